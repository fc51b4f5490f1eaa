/*
 * Sets the mod up as it loads. The constructor registers two configs and eleven message types on
 * one shared channel. Three nested subscribers then register two capabilities, load weapon configs
 * in common setup, add the client HUD overlay, register four command trees and add the data reload
 * listeners. On each server player login, that player gets their own variables, followed by the
 * current profession, layout, detail layout and item profession data. The client copies then match
 * what the reload listeners last loaded. Message ids come from one counter, so the order of
 * registration in the constructor fixes each id on both sides.
 */
package site.seltazo.classbioarsenal;

import com.mojang.logging.LogUtils;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

import site.seltazo.classbioarsenal.cmd.EntitySystemCommand;
import site.seltazo.classbioarsenal.cmd.ProfessionCommandRoot;
import site.seltazo.classbioarsenal.cmd.ProfessionLayoutReloadCommand;
import site.seltazo.classbioarsenal.cmd.WeaponSystemCommand;
import site.seltazo.classbioarsenal.datapack.DataPackConfig;
import site.seltazo.classbioarsenal.mechanics.entity.EntityData;
import site.seltazo.classbioarsenal.network.packet.SyncEntityApotheosisPacket;
import site.seltazo.classbioarsenal.network.packet.SyncEntityLevelPacket;
import site.seltazo.classbioarsenal.network.packet.SyncEntityTagsPacket;
import site.seltazo.classbioarsenal.network.packet.SyncWeaponConfigsPacket;
import site.seltazo.classbioarsenal.profession.ItemProfessionConfigManager;
import site.seltazo.classbioarsenal.profession.ProfessionClientConfig;
import site.seltazo.classbioarsenal.profession.ProfessionDetailLayoutManager;
import site.seltazo.classbioarsenal.profession.ProfessionLayoutManager;
import site.seltazo.classbioarsenal.profession.ProfessionManager;
import site.seltazo.classbioarsenal.profession.gui.ProfessionHUDOverlay;
import site.seltazo.classbioarsenal.profession.network.C2SSelectProfessionMessage;
import site.seltazo.classbioarsenal.profession.network.ModVariables;
import site.seltazo.classbioarsenal.profession.network.S2COpenProfessionTreeMessage;
import site.seltazo.classbioarsenal.profession.network.S2CSyncProfessionDetailLayoutMessage;
import site.seltazo.classbioarsenal.profession.network.S2CSyncProfessionLayoutMessage;
import site.seltazo.classbioarsenal.profession.network.SyncItemProfessionConfigsPacket;
import site.seltazo.classbioarsenal.profession.network.SyncProfessionsPacket;
import site.seltazo.classbioarsenal.weapon.ConfigManager;

/**
 * 模组主类
 * 注册配置、网络消息、能力、命令与重载监听器
 */
@Mod(Classbioarsenal.MODID)
public class Classbioarsenal {

    /**
     * Namespace of the channel name and the id the nested subscribers bind to. ExtraDropHandler
     * and ItemProfessionConfigManager spell the same string out literally, so a change must be
     * made there too.
     */
    public static final String MODID = "classbioarsenal";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Both acceptance predicates are equals, so client and server connect only when their strings
     * match exactly. Any change to how a message is encoded needs a new value, or mismatched sides
     * would read each other's bytes wrongly.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Every message registered below travels on this one channel, named "classbioarsenal:main".
     */
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, "main"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    /**
     * Discriminator for the next registration. It starts at 0 and is post-incremented, so the
     * eleven constructor calls take ids 0 through 10 in order.
     */
    private static int messageID = 0;

    /**
     * Configs are registered before any message. Each addNetworkMessage call takes the next id, so
     * SyncWeaponConfigsPacket is 0 and ModVariables.PlayerVariablesSyncMessage is 10. Reordering
     * these calls changes the ids, and both sides must agree.
     */
    public Classbioarsenal() {
        DataPackConfig.register();
        ProfessionClientConfig.register();

        // Some messages decode through a static method and others through a constructor taking the
        // buffer; either form fits the Function<FriendlyByteBuf, T> decoder.
        addNetworkMessage(SyncWeaponConfigsPacket.class, SyncWeaponConfigsPacket::encode, SyncWeaponConfigsPacket::decode, SyncWeaponConfigsPacket::handle);
        addNetworkMessage(SyncEntityLevelPacket.class, SyncEntityLevelPacket::encode, SyncEntityLevelPacket::new, SyncEntityLevelPacket::handle);
        addNetworkMessage(SyncEntityTagsPacket.class, SyncEntityTagsPacket::encode, SyncEntityTagsPacket::new, SyncEntityTagsPacket::handle);
        addNetworkMessage(SyncEntityApotheosisPacket.class, SyncEntityApotheosisPacket::encode, SyncEntityApotheosisPacket::new, SyncEntityApotheosisPacket::handle);
        addNetworkMessage(SyncProfessionsPacket.class, SyncProfessionsPacket::toBytes, SyncProfessionsPacket::new, SyncProfessionsPacket::handle);
        addNetworkMessage(SyncItemProfessionConfigsPacket.class, SyncItemProfessionConfigsPacket::encode, SyncItemProfessionConfigsPacket::new, SyncItemProfessionConfigsPacket::handle);
        addNetworkMessage(S2CSyncProfessionLayoutMessage.class, S2CSyncProfessionLayoutMessage::buffer, S2CSyncProfessionLayoutMessage::new, S2CSyncProfessionLayoutMessage::handler);
        addNetworkMessage(S2CSyncProfessionDetailLayoutMessage.class, S2CSyncProfessionDetailLayoutMessage::buffer, S2CSyncProfessionDetailLayoutMessage::new, S2CSyncProfessionDetailLayoutMessage::handler);
        addNetworkMessage(C2SSelectProfessionMessage.class, C2SSelectProfessionMessage::buffer, C2SSelectProfessionMessage::new, C2SSelectProfessionMessage::handler);
        addNetworkMessage(S2COpenProfessionTreeMessage.class, S2COpenProfessionTreeMessage::buffer, S2COpenProfessionTreeMessage::new, S2COpenProfessionTreeMessage::handler);
        addNetworkMessage(ModVariables.PlayerVariablesSyncMessage.class, ModVariables.PlayerVariablesSyncMessage::buffer, ModVariables.PlayerVariablesSyncMessage::new, ModVariables.PlayerVariablesSyncMessage::handler);
    }

    /**
     * The single type parameter ties encoder, decoder and handler to the same message class, so a
     * mismatched method reference fails to compile.
     */
    private static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder,
            BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        PACKET_HANDLER.registerMessage(messageID++, messageType, encoder, decoder, handler);
    }

    /**
     * Mod-bus events on both physical sides.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModEvents {

        @SubscribeEvent
        public static void registerCapabilities(RegisterCapabilitiesEvent event) {
            // Registers both capability types, so tokens obtained through CapabilityManager.get,
            // such as EntityDataProvider.ENTITY_DATA, resolve to a live capability.
            event.register(EntityData.class);
            event.register(ModVariables.PlayerVariables.class);
        }

        @SubscribeEvent
        public static void commonSetup(FMLCommonSetupEvent event) {
            // DataPackConfig is loaded by now, so the external data pack path can be read
            event.enqueueWork(ConfigManager::loadConfigs);
        }
    }

    /**
     * Limited to the client, so the overlay class is only touched where a screen exists.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        @SubscribeEvent
        public static void registerOverlays(RegisterGuiOverlaysEvent event) {
            // Drawn above every other overlay, under the id "profession_hud".
            event.registerAboveAll("profession_hud", new ProfessionHUDOverlay());
        }
    }

    /**
     * Default Forge bus: game events such as commands, reloads and logins.
     */
    @Mod.EventBusSubscriber(modid = MODID)
    public static class ForgeEvents {

        @SubscribeEvent
        public static void registerCommands(RegisterCommandsEvent event) {
            // ProfessionCommandRoot goes first: the merged /profession root keeps the first root's permission check
            ProfessionCommandRoot.register(event.getDispatcher());
            ProfessionLayoutReloadCommand.register(event.getDispatcher());
            EntitySystemCommand.register(event.getDispatcher());
            WeaponSystemCommand.register(event.getDispatcher());
        }

        @SubscribeEvent
        public static void addReloadListeners(AddReloadListenerEvent event) {
            // Each data reload runs both layout managers as listeners, plus one listener that
            // reloads professions before item profession configs.
            event.addListener(new ProfessionLayoutManager());
            event.addListener(new ProfessionDetailLayoutManager());
            // The cast turns the lambda into a ResourceManagerReloadListener, whose single method
            // receives the resource manager during the reload.
            event.addListener((ResourceManagerReloadListener) resourceManager -> {
                ProfessionManager.reload(resourceManager);
                ItemProfessionConfigManager.reload(resourceManager);
            });
        }

        /**
         * Only a ServerPlayer gets packets. The player's variables go first, then professions,
         * then both layout sets, then item configs.
         */
        @SubscribeEvent
        public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // When the capability is absent, ifPresent skips the variable sync, but the four
                // data packets below are still sent.
                player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> vars.syncPlayerVariables(player));
                // Every send below goes to this one player only.
                PacketDistributor.PacketTarget target = PacketDistributor.PLAYER.with(() -> player);
                PACKET_HANDLER.send(target, SyncProfessionsPacket.fromServerProfessions());
                PACKET_HANDLER.send(target, new S2CSyncProfessionLayoutMessage(ProfessionLayoutManager.getLayouts()));
                PACKET_HANDLER.send(target, new S2CSyncProfessionDetailLayoutMessage(ProfessionDetailLayoutManager.getLayouts()));
                PACKET_HANDLER.send(target, SyncItemProfessionConfigsPacket.fromServerConfigs());
            }
        }
    }
}
