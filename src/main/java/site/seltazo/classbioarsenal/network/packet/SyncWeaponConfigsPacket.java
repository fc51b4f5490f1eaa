/*
 * Moves six configs (rarity, affix and leveling, for weapons and for armor) from ConfigManager's
 * static fields to the receiver as JSON strings. fromServerConfigs serializes each field with
 * Gson, encode writes the six strings in a fixed order, decode reads them back through the buffer
 * constructor in the same order, and handle parses them into the same ConfigManager fields. A
 * config that is absent travels as an empty string and arrives as null, so a missing config stays
 * missing on the other side. Unlike the entity packets, encode, decode and handle are static and
 * take the message as an argument.
 */
package site.seltazo.classbioarsenal.network.packet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.weapon.ConfigManager;
import site.seltazo.classbioarsenal.weapon.config.AffixConfig;
import site.seltazo.classbioarsenal.weapon.config.LevelingConfig;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;

public class SyncWeaponConfigsPacket {
    private final String weaponRarityJson;
    private final String weaponAffixJson;
    private final String weaponLevelingJson;
    private final String armorRarityJson;
    private final String armorAffixJson;
    private final String armorLevelingJson;

    public SyncWeaponConfigsPacket(String weaponRarityJson, String weaponAffixJson, String weaponLevelingJson,
                                   String armorRarityJson, String armorAffixJson, String armorLevelingJson) {
        this.weaponRarityJson = weaponRarityJson;
        this.weaponAffixJson = weaponAffixJson;
        this.weaponLevelingJson = weaponLevelingJson;
        this.armorRarityJson = armorRarityJson;
        this.armorAffixJson = armorAffixJson;
        this.armorLevelingJson = armorLevelingJson;
    }

    /**
     * The read order must mirror encode. weaponRarityJson and armorRarityJson both parse into
     * RarityConfig, so if those two reads were swapped, the weapon and armor settings would be
     * exchanged with no error.
     */
    public SyncWeaponConfigsPacket(FriendlyByteBuf buf) {
        this.weaponRarityJson = buf.m_130277_();
        this.weaponAffixJson = buf.m_130277_();
        this.weaponLevelingJson = buf.m_130277_();
        this.armorRarityJson = buf.m_130277_();
        this.armorAffixJson = buf.m_130277_();
        this.armorLevelingJson = buf.m_130277_();
    }

    public static void encode(SyncWeaponConfigsPacket msg, FriendlyByteBuf buf) {
        // Null fields are written as empty strings, and handle maps empty strings back to null
        // configs.
        buf.m_130070_(msg.weaponRarityJson != null ? msg.weaponRarityJson : "");
        buf.m_130070_(msg.weaponAffixJson != null ? msg.weaponAffixJson : "");
        buf.m_130070_(msg.weaponLevelingJson != null ? msg.weaponLevelingJson : "");
        buf.m_130070_(msg.armorRarityJson != null ? msg.armorRarityJson : "");
        buf.m_130070_(msg.armorAffixJson != null ? msg.armorAffixJson : "");
        buf.m_130070_(msg.armorLevelingJson != null ? msg.armorLevelingJson : "");
    }

    public static SyncWeaponConfigsPacket decode(FriendlyByteBuf buf) {
        return new SyncWeaponConfigsPacket(buf);
    }

    /**
     * The parsing runs on the queued main-thread task with no dist check, so it overwrites
     * ConfigManager's static fields on whichever side receives the packet. The six fields are
     * independent. A non-empty string replaces its config with a freshly parsed object, while null
     * or empty sets it to null, so nothing from the receiver's previous values survives. If
     * Gson.fromJson throws on malformed JSON, the lambda stops, and the configs after that field
     * keep their old values.
     */
    public static void handle(SyncWeaponConfigsPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            Gson gson = new GsonBuilder().create();
            
            // For example, an empty weaponRarityJson leads to the else branch and sets
            // RARITY_CONFIG to null.
            if (msg.weaponRarityJson != null && !msg.weaponRarityJson.isEmpty()) {
                ConfigManager.RARITY_CONFIG = gson.fromJson(msg.weaponRarityJson, RarityConfig.class);
            } else {
                ConfigManager.RARITY_CONFIG = null;
            }
            
            if (msg.weaponAffixJson != null && !msg.weaponAffixJson.isEmpty()) {
                ConfigManager.AFFIX_CONFIG = gson.fromJson(msg.weaponAffixJson, AffixConfig.class);
            } else {
                ConfigManager.AFFIX_CONFIG = null;
            }
            
            if (msg.weaponLevelingJson != null && !msg.weaponLevelingJson.isEmpty()) {
                ConfigManager.LEVELING_CONFIG = gson.fromJson(msg.weaponLevelingJson, LevelingConfig.class);
            } else {
                ConfigManager.LEVELING_CONFIG = null;
            }
            
            if (msg.armorRarityJson != null && !msg.armorRarityJson.isEmpty()) {
                ConfigManager.ARMOR_RARITY_CONFIG = gson.fromJson(msg.armorRarityJson, RarityConfig.class);
            } else {
                ConfigManager.ARMOR_RARITY_CONFIG = null;
            }
            
            if (msg.armorAffixJson != null && !msg.armorAffixJson.isEmpty()) {
                ConfigManager.ARMOR_AFFIX_CONFIG = gson.fromJson(msg.armorAffixJson, AffixConfig.class);
            } else {
                ConfigManager.ARMOR_AFFIX_CONFIG = null;
            }
            
            if (msg.armorLevelingJson != null && !msg.armorLevelingJson.isEmpty()) {
                ConfigManager.ARMOR_LEVELING_CONFIG = gson.fromJson(msg.armorLevelingJson, LevelingConfig.class);
            } else {
                ConfigManager.ARMOR_LEVELING_CONFIG = null;
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Builds a packet from the current ConfigManager values. It should be called only after those
     * fields are loaded, because each null field is sent as "". For example, if only
     * ARMOR_AFFIX_CONFIG is null, the packet carries five JSON strings and one empty string, and
     * the receiver ends with ARMOR_AFFIX_CONFIG set to null.
     */
    public static SyncWeaponConfigsPacket fromServerConfigs() {
        Gson gson = new GsonBuilder().create();
        
        // Passing the class makes Gson serialize by that declared type, which is the same class
        // handle later parses the string into.
        String weaponRarityJson = ConfigManager.RARITY_CONFIG != null 
            ? gson.toJson(ConfigManager.RARITY_CONFIG, RarityConfig.class) : "";
        String weaponAffixJson = ConfigManager.AFFIX_CONFIG != null 
            ? gson.toJson(ConfigManager.AFFIX_CONFIG, AffixConfig.class) : "";
        String weaponLevelingJson = ConfigManager.LEVELING_CONFIG != null 
            ? gson.toJson(ConfigManager.LEVELING_CONFIG, LevelingConfig.class) : "";
        String armorRarityJson = ConfigManager.ARMOR_RARITY_CONFIG != null 
            ? gson.toJson(ConfigManager.ARMOR_RARITY_CONFIG, RarityConfig.class) : "";
        String armorAffixJson = ConfigManager.ARMOR_AFFIX_CONFIG != null 
            ? gson.toJson(ConfigManager.ARMOR_AFFIX_CONFIG, AffixConfig.class) : "";
        String armorLevelingJson = ConfigManager.ARMOR_LEVELING_CONFIG != null 
            ? gson.toJson(ConfigManager.ARMOR_LEVELING_CONFIG, LevelingConfig.class) : "";
        
        return new SyncWeaponConfigsPacket(weaponRarityJson, weaponAffixJson, weaponLevelingJson,
                                            armorRarityJson, armorAffixJson, armorLevelingJson);
    }
}
