/*
 * Keeps each player's profession name, level and experience as a Forge capability, saves it with
 * the player, carries it over when the player entity is replaced, and mirrors it to that player's
 * client. The provider attached to players holds one PlayerVariables, and the clone handler copies
 * it through the writeNBT/readNBT pair. Each change made through setProfession, clearProfession or
 * addExperience ends with syncPlayerVariables, which sends a PlayerVariablesSyncMessage carrying
 * the four fields; the client handler writes them into the local player's capability. Profession
 * definitions come from ProfessionManager, which applies the attribute bonuses; they are removed
 * here by a name-based modifier id per attribute.
 */
package site.seltazo.classbioarsenal.profession.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.Classbioarsenal;
import site.seltazo.classbioarsenal.profession.Profession;
import site.seltazo.classbioarsenal.profession.ProfessionManager;

/**
 * 玩家职业数据（能力）：附加到每个玩家，随玩家保存，死亡复制，变化时同步到客户端。
 */
public class ModVariables {
    /**
     * Used both to look the data up on a player and, in the provider, to answer only requests for
     * this capability.
     */
    public static Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<>(){});

    @Mod.EventBusSubscriber(modid = "classbioarsenal")
    public static class PlayerVariablesEvents {
        @SubscribeEvent
        public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            // Only players get the data from this handler; other entities get nothing attached
            // here.
            if (event.getObject() instanceof Player) {
                // This key names the data within the entity's saved capabilities, so changing it
                // would stop old saves from loading into it.
                event.addCapability(new ResourceLocation("classbioarsenal", "player_variables"), new PlayerVariablesProvider());
            }
        }

        /**
         * The new player object (respawn, return from the End) takes over the original's
         * profession, and its bonuses are applied to it again. The original is removed by then,
         * so its capabilities are revived to be read, then invalidated again.
         */
        @SubscribeEvent
        public static void onPlayerClone(PlayerEvent.Clone event) {
            Player newPlayer = event.getEntity();
            event.getOriginal().reviveCaps();
            PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            event.getOriginal().invalidateCaps();
            PlayerVariables clone = newPlayer.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            // If either side lacks the capability nothing is copied, and the new player keeps the
            // defaults of having no profession.
            if (original == null || clone == null) return;
            // A full NBT round trip copies every field that writeNBT writes, so a field added to
            // writeNBT and readNBT is carried over here without further changes.
            clone.readNBT(original.writeNBT());
            // Skipped for players without a profession, so no bonuses are looked up for an empty
            // name.
            if (clone.hasProfession()) {
                ProfessionManager.setAttributeByProfessionInPlayer(clone.professionName, newPlayer);
            }
        }

        @SubscribeEvent
        public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            Player player = event.getEntity();
            // The clone handler sends nothing, so the client's copy is refreshed here after
            // respawn; ifPresent makes this a no-op when the capability is absent.
            player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> vars.syncPlayerVariables(player));
        }
    }

    /**
     * The same PlayerVariables object backs both capability lookups and saving, so what is read at
     * runtime is what gets written to disk.
     */
    public static class PlayerVariablesProvider implements ICapabilitySerializable<CompoundTag> {
        private final PlayerVariables variables = new PlayerVariables();
        /**
         * Built once, so every lookup returns the same lazy wrapper around the same object.
         */
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> variables);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // orEmpty yields the instance only when cap is this capability and an empty optional
            // otherwise; the side argument is ignored.
            return PLAYER_VARIABLES_CAPABILITY.orEmpty(cap, instance);
        }

        @Override
        public CompoundTag serializeNBT() {
            // Saving and loading reuse the same writeNBT/readNBT pair as the clone handler.
            return variables.writeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            variables.readNBT(nbt);
        }
    }

    public static class PlayerVariables {
        /**
         * The empty string means no profession; in that state level, experience and threshold are
         * all zero, as clearProfession restores them.
         */
        public String professionName = "";
        public int professionLevel = 0;
        public int currentExperience = 0;
        public int maxExperience = 0;

        public boolean hasProfession() {
            // A null name is treated the same as an empty one.
            return professionName != null && !professionName.isEmpty();
        }

        /**
         * 设置职业：从 max(1, 职业等级) 级、0 经验开始，移除旧职业加成，施加新加成，发放初始装备并同步。
         */
        public void setProfession(String name, Player player) {
            Profession profession = ProfessionManager.getProfessionByName(name);
            // An unknown name leaves everything unchanged: no modifiers are removed and nothing is
            // synced.
            if (profession == null) return;
            // Old bonuses are removed before the new ones are applied, so switching professions
            // does not stack both sets.
            removeProfessionModifiers(player);
            this.professionName = name;
            // A profession level below 1 is raised to 1, so expForLevel is never asked for level 0
            // here.
            this.professionLevel = Math.max(1, profession.getProfessionLevel());
            this.currentExperience = 0;
            this.maxExperience = expForLevel(profession, this.professionLevel);
            ProfessionManager.setAttributeByProfessionInPlayer(name, player);
            giveStartingGear(profession, player);
            // Sent last so the client receives the final level and threshold.
            syncPlayerVariables(player);
        }

        /**
         * 清除职业及其属性加成。
         */
        public void clearProfession(Player player) {
            // Runs even when no profession is set, so it also clears any leftover profession
            // modifiers.
            removeProfessionModifiers(player);
            this.professionName = "";
            this.professionLevel = 0;
            this.currentExperience = 0;
            this.maxExperience = 0;
            syncPlayerVariables(player);
        }

        /**
         * 增加经验，多余经验带入下一级直到最高等级；返回是否升级。
         * 职业已不存在时只加经验。
         */
        public boolean addExperience(int amount, Player player) {
            Profession profession = ProfessionManager.getProfessionByName(professionName);
            // The amount is added even if the profession no longer resolves; then no level changes
            // and the total is not capped. A negative amount lowers the total and never lowers the
            // level.
            currentExperience += amount;
            boolean leveledUp = false;
            if (profession != null) {
                // Example with max experience 100 and multiplier 1.5: at level 1 with 90 of 100,
                // adding 130 gives 220; the first pass leaves 120 at level 2 with threshold 150,
                // and 120 < 150 ends the loop. The max-level check also ends the loop when a
                // threshold is zero or below.
                while (professionLevel < profession.getMaxLevel() && currentExperience >= maxExperience) {
                    currentExperience -= maxExperience;
                    professionLevel++;
                    maxExperience = expForLevel(profession, professionLevel);
                    leveledUp = true;
                }
                // At the top level the bar stays full at most.
                if (professionLevel >= profession.getMaxLevel()) {
                    // Excess above the top-level threshold is discarded.
                    currentExperience = Math.min(currentExperience, maxExperience);
                }
                if (leveledUp) {
                    // Bonuses are reapplied only when at least one level was gained.
                    ProfessionManager.setAttributeByProfessionInPlayer(professionName, player);
                }
            }
            // Synced even without a level-up, so the client's bar follows every gain.
            syncPlayerVariables(player);
            return leveledUp;
        }

        public float getExperienceProgress() {
            // A zero threshold, as with no profession, gives 0 rather than dividing by zero; for
            // example 30 of 150 gives 0.2.
            return maxExperience <= 0 ? 0.0F : (float) currentExperience / (float) maxExperience;
        }

        public void syncPlayerVariables(Entity entity) {
            // Only a server-side player can be sent a packet; for any other entity this does
            // nothing.
            if (entity instanceof ServerPlayer serverPlayer) {
                // The message keeps a reference to this object rather than a copy.
                Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new PlayerVariablesSyncMessage(this));
            }
        }

        /**
         * The key names must match those read in readNBT, or the saved values are not found on
         * load.
         */
        public CompoundTag writeNBT() {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128359_("professionName", professionName);
            nbt.m_128405_("professionLevel", professionLevel);
            nbt.m_128405_("currentExperience", currentExperience);
            nbt.m_128405_("maxExperience", maxExperience);
            return nbt;
        }

        public void readNBT(Tag tag) {
            // The cast throws ClassCastException for any tag that is not a CompoundTag.
            CompoundTag nbt = (CompoundTag) tag;
            professionName = nbt.m_128461_("professionName");
            professionLevel = nbt.m_128451_("professionLevel");
            currentExperience = nbt.m_128451_("currentExperience");
            maxExperience = nbt.m_128451_("maxExperience");
        }

        // 等级 L 升级所需经验：round(maxExp × multiplier^(L−1))
        private static int expForLevel(Profession profession, int level) {
            // Level 1 needs exactly getMaxExp; with max experience 100 and multiplier 1.5, level 3
            // gives round(100 × 2.25) = 225. Math.round returns a long, which is narrowed to int.
            return (int) Math.round(profession.getMaxExp() * Math.pow(profession.getMultiplier(), level - 1));
        }

        /**
         * Removes the profession modifier from every attribute the player has. The modifier id
         * depends only on the attribute id, so this also works when the old profession no longer
         * resolves.
         */
        private static void removeProfessionModifiers(Player player) {
            for (ResourceLocation attributeId : ForgeRegistries.ATTRIBUTES.getKeys()) {
                Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
                AttributeInstance instance = attribute != null ? player.m_21051_(attribute) : null;
                // Attributes missing from the registry or absent on the player yield null and are
                // skipped.
                if (instance != null) {
                    // nameUUIDFromBytes is name-based, so the same attribute id always yields the
                    // same UUID, and removal needs no record of which profession was active.
                    instance.m_22120_(UUID.nameUUIDFromBytes(("cba-profession|" + attributeId).getBytes(StandardCharsets.UTF_8)));
                }
            }
        }

        /**
         * 发放初始装备：有槽位的放入该槽位（原物品移入背包），其余放入背包，背包满则掉落。
         */
        private static void giveStartingGear(Profession profession, Player player) {
            for (Profession.StartingGear gear : profession.getStartingGear()) {
                ResourceLocation itemId = ResourceLocation.m_135820_(gear.getItemId());
                Item item = itemId != null ? ForgeRegistries.ITEMS.getValue(itemId) : null;
                // A null parse result is reported the same way as an item missing from the
                // registry, and that entry is skipped.
                if (item == null) {
                    Classbioarsenal.LOGGER.warn("Profession {}: unknown starting item {}", profession.getName(), gear.getItemId());
                    continue;
                }
                // Counts of zero or below become one.
                ItemStack stack = new ItemStack(item, Math.max(1, gear.getCount()));
                if (stack.m_41619_()) continue;
                // Missing or blank NBT leaves the stack as it is; NBT that fails to parse is
                // logged and the item is still given without it.
                if (gear.getNbt() != null && !gear.getNbt().isEmpty()) {
                    try {
                        stack.m_41751_(TagParser.m_129359_(gear.getNbt()));
                    } catch (CommandSyntaxException e) {
                        Classbioarsenal.LOGGER.warn("Profession {}: bad nbt for {}: {}", profession.getName(), gear.getItemId(), e.getMessage());
                    }
                }

                EquipmentSlot slot = null;
                if (gear.getSlot() != null && !gear.getSlot().isEmpty()) {
                    try {
                        // An unrecognised slot name throws IllegalArgumentException, which leaves
                        // slot null so the item goes to the inventory instead.
                        slot = EquipmentSlot.m_20747_(gear.getSlot());
                    } catch (IllegalArgumentException e) {
                        Classbioarsenal.LOGGER.warn("Profession {}: unknown slot {}", profession.getName(), gear.getSlot());
                    }
                }
                if (slot != null) {
                    // Whatever was in the slot moves to the inventory, so nothing is lost.
                    ItemStack previous = player.m_6844_(slot);
                    player.m_8061_(slot, stack);
                    // From here on stack is the displaced item, so the inventory step below
                    // handles it rather than the new gear.
                    stack = previous;
                }
                // An empty displaced stack means the slot was free, and nothing more is done for
                // it.
                if (!stack.m_41619_() && !player.m_36356_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
        }
    }

    /**
     * 服务器 -> 客户端：玩家职业数据同步。
     */
    public static class PlayerVariablesSyncMessage {
        /**
         * When built for sending, this holds the sender's PlayerVariables itself; when decoded, a
         * fresh instance.
         */
        private final PlayerVariables data;

        public PlayerVariablesSyncMessage(PlayerVariables data) {
            this.data = data;
        }

        /**
         * Reads a string and three ints in the same order that buffer writes them; changing one
         * side requires the same change on the other.
         */
        public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
            this.data = new PlayerVariables();
            this.data.professionName = buffer.m_130277_();
            this.data.professionLevel = buffer.readInt();
            this.data.currentExperience = buffer.readInt();
            this.data.maxExperience = buffer.readInt();
        }

        public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
            buffer.m_130070_(message.data.professionName);
            buffer.writeInt(message.data.professionLevel);
            buffer.writeInt(message.data.currentExperience);
            buffer.writeInt(message.data.maxExperience);
        }

        public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // enqueueWork runs the update on the main thread rather than the network thread, and
            // DistExecutor keeps the client-only code from running on a server.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Player player = Minecraft.m_91087_().f_91074_;
                // The message is dropped when there is no local player.
                if (player == null) return;
                player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                    // Fields are copied into the existing capability object, so the client keeps
                    // its own instance.
                    vars.professionName = message.data.professionName;
                    vars.professionLevel = message.data.professionLevel;
                    vars.currentExperience = message.data.currentExperience;
                    vars.maxExperience = message.data.maxExperience;
                });
            }));
            // Marked handled whether or not the client update ran.
            context.setPacketHandled(true);
        }
    }
}
