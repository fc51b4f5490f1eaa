/*
 * Checks the mod's network channel and the rules other tests build on. The first test builds each
 * message from known values and then alters or clears the shared state the receiver writes to. It
 * sends the message and compares, so a value can only match if it crossed the wire; configs and
 * managers are snapshotted first and restored in a finally block. The second test runs the
 * profession export command under several NBT modes and reads the written JSON. The third
 * registers six extra-drop rules on skeletons, has a logged-in guest kill one, and checks the
 * drops, commands and summon, removing its rules afterwards.
 */
package site.seltazo.classbioarsenal;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import site.seltazo.classbioarsenal.api.MechanicsAPI;
import site.seltazo.classbioarsenal.api.ProfessionAPI;
import site.seltazo.classbioarsenal.mechanics.config.EntityConfig;
import site.seltazo.classbioarsenal.mechanics.config.EntitySystemManager;
import site.seltazo.classbioarsenal.mechanics.entity.EntityData;
import site.seltazo.classbioarsenal.network.packet.SyncEntityApotheosisPacket;
import site.seltazo.classbioarsenal.network.packet.SyncEntityLevelPacket;
import site.seltazo.classbioarsenal.network.packet.SyncEntityTagsPacket;
import site.seltazo.classbioarsenal.network.packet.SyncWeaponConfigsPacket;
import site.seltazo.classbioarsenal.profession.ItemProfessionConfigManager;
import site.seltazo.classbioarsenal.profession.Profession;
import site.seltazo.classbioarsenal.profession.ProfessionDetailLayout;
import site.seltazo.classbioarsenal.profession.ProfessionDetailLayoutManager;
import site.seltazo.classbioarsenal.profession.ProfessionLayout;
import site.seltazo.classbioarsenal.profession.ProfessionLayoutManager;
import site.seltazo.classbioarsenal.profession.ProfessionManager;
import site.seltazo.classbioarsenal.profession.gui.ProfessionTreeScreen;
import site.seltazo.classbioarsenal.profession.network.C2SSelectProfessionMessage;
import site.seltazo.classbioarsenal.profession.network.ModVariables;
import site.seltazo.classbioarsenal.profession.network.S2COpenProfessionTreeMessage;
import site.seltazo.classbioarsenal.profession.network.S2CSyncProfessionDetailLayoutMessage;
import site.seltazo.classbioarsenal.profession.network.S2CSyncProfessionLayoutMessage;
import site.seltazo.classbioarsenal.profession.network.SyncItemProfessionConfigsPacket;
import site.seltazo.classbioarsenal.profession.network.SyncProfessionsPacket;
import site.seltazo.classbioarsenal.weapon.ConfigManager;
import site.seltazo.classbioarsenal.weapon.config.AffixConfig;
import site.seltazo.classbioarsenal.weapon.config.LevelingConfig;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;

/** The rules the jobs rest on: every message survives the wire, the export NBT filter, and the extra-drop conditions. */
class ProtocolRulesTest extends ModTestBase {
    /**
     * One Gson instance writes both the snapshots and the received state, so the two JSON forms
     * are comparable.
     */
    private static final Gson GSON = new Gson();

    /**
     * Sends the message through the mod's channel with the player as target.
     */
    private static void toClient(Object message) {
        Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player()), message);
    }

    /** What the profession packet is meant to carry (not the starting gear). */
    private static List<String> professionsOnWire() {
        // Flattens each profession into one line of the fields the packet carries, separated by
        // "|", with each attribute bonus appended.
        List<String> out = new ArrayList<>();
        for (Profession p : ProfessionManager.getAllProfessions().values()) {
            // The upper profession is written by name or left empty, so lines compare by value,
            // not by object.
            StringBuilder line = new StringBuilder(p.getName() + "|" + p.getDisplayName() + "|" + p.isNormal() + "|"
                    + (p.getUpperProfession() == null ? "" : p.getUpperProfession().getName()) + "|" + p.getProfessionLevel()
                    + "|" + p.getMaxLevel() + "|" + p.getMaxExp() + "|" + p.getMultiplier());
            for (Profession.AttributeBonus b : p.getAttributeBonuses()) {
                line.append("|").append(b.getAttributeId()).append(" ").append(b.getAmountPerLevel()).append(" ").append(b.getOperation());
            }
            out.add(line.toString());
        }
        // Natural order, so the map's iteration order cannot affect the comparison.
        out.sort(null);
        return out;
    }

    private static List<String> weaponConfigsJson() {
        // The six configs in a fixed order. A null config serializes to "null", which the guard
        // below rejects.
        return List.of(GSON.toJson(ConfigManager.RARITY_CONFIG), GSON.toJson(ConfigManager.AFFIX_CONFIG), GSON.toJson(ConfigManager.LEVELING_CONFIG),
                GSON.toJson(ConfigManager.ARMOR_RARITY_CONFIG), GSON.toJson(ConfigManager.ARMOR_AFFIX_CONFIG), GSON.toJson(ConfigManager.ARMOR_LEVELING_CONFIG));
    }

    @Test
    void everyMessageCrossesTheChannelIntact() {
        // Entity data: the client and server share the mob here, so each value is changed after the message is built.
        LivingEntity mob = summon("minecraft:skeleton", 3, 64, 0);
        EntityData data = MechanicsAPI.getEntityData(mob);
        data.setLevel(23);
        // The packet is built while the level is 23. Setting it to 0 afterwards means a 23 read
        // back can only have come from the message.
        SyncEntityLevelPacket level = new SyncEntityLevelPacket(mob.m_19879_(), data.getLevel());
        data.setLevel(0);
        toClient(level);
        assertEquals(23, MechanicsAPI.getEntityLevel(mob));

        data.getAffixes().clear();
        data.addAffix("classbioarsenal:tag_brutal", 2);
        data.addAffix("classbioarsenal:tag_resurrect", 3);
        // The NBT snapshot holds brutal 2 and resurrect 3. Apotheosis is added after it, so its
        // absence on arrival shows the packet replaces the affixes rather than merging them.
        SyncEntityTagsPacket tags = new SyncEntityTagsPacket(mob.m_19879_(), data.saveNBT());
        data.getAffixes().clear();
        data.addAffix("classbioarsenal:tag_apotheosis", 1);
        toClient(tags);
        assertEquals(Map.of("classbioarsenal:tag_brutal", 2, "classbioarsenal:tag_resurrect", 3), MechanicsAPI.getEntityAffixLevels(mob));

        // Five distinct values, so two swapped fields would show.
        SyncEntityApotheosisPacket apotheosis = new SyncEntityApotheosisPacket(mob.m_19879_(), 3, 2, 1.5f, 2.5f, 3.5f);
        toClient(apotheosis);
        assertEquals(List.of(3, 2, 1.5f, 2.5f, 3.5f), List.of(data.getApotheosisKillCount(), data.getApotheosisLevel(),
                data.getBonusHealth(), data.getBonusDamage(), data.getBonusArmor()));

        // Server data: snapshot what is sent, clear the shared copy, and check the client got it all back.
        List<String> weapon = weaponConfigsJson();
        // The config objects themselves are kept so the finally block can put them back.
        RarityConfig rarity = ConfigManager.RARITY_CONFIG, armorRarity = ConfigManager.ARMOR_RARITY_CONFIG;
        AffixConfig affixes = ConfigManager.AFFIX_CONFIG, armorAffixes = ConfigManager.ARMOR_AFFIX_CONFIG;
        LevelingConfig leveling = ConfigManager.LEVELING_CONFIG, armorLeveling = ConfigManager.ARMOR_LEVELING_CONFIG;
        // A copy, because the clear below empties the live map.
        Map<String, Profession> professions = new LinkedHashMap<>(ProfessionManager.getAllProfessions());
        Map<String, ProfessionLayout> layouts = new HashMap<>(ProfessionLayoutManager.getLayouts());
        Map<String, ProfessionDetailLayout> details = new HashMap<>(ProfessionDetailLayoutManager.getLayouts());
        List<ItemProfessionConfigManager.ItemProfessionData> items = ItemProfessionConfigManager.getAllItemConfigsAsList();
        Map<String, ProfessionDetailLayout> sentDetails = new HashMap<>(details);
        sentDetails.put("狂战士", GSON.fromJson("{\"professionId\":\"狂战士\"}", ProfessionDetailLayout.class)); // the JSON travels as UTF-8
        List<String> professionLines = professionsOnWire();
        // TreeMap orders the keys, so two hash maps with equal entries give equal JSON.
        String layoutJson = GSON.toJson(new TreeMap<>(layouts)), detailJson = GSON.toJson(new TreeMap<>(sentDetails)), itemJson = GSON.toJson(items);
        // Guards against a pass on empty data: every snapshot must hold something, and no weapon
        // config may be null.
        assertTrue(weapon.stream().noneMatch("null"::equals) && professions.size() > 2 && !details.isEmpty() && !items.isEmpty());
        try {
            // These three are built from server state before it is wiped. The layout messages are
            // built from the saved maps instead.
            SyncWeaponConfigsPacket weaponMessage = SyncWeaponConfigsPacket.fromServerConfigs();
            SyncProfessionsPacket professionMessage = SyncProfessionsPacket.fromServerProfessions();
            SyncItemProfessionConfigsPacket itemMessage = SyncItemProfessionConfigsPacket.fromServerConfigs();
            ConfigManager.RARITY_CONFIG = null;
            ConfigManager.AFFIX_CONFIG = null;
            ConfigManager.LEVELING_CONFIG = null;
            ConfigManager.ARMOR_RARITY_CONFIG = null;
            ConfigManager.ARMOR_AFFIX_CONFIG = null;
            ConfigManager.ARMOR_LEVELING_CONFIG = null;
            ProfessionManager.getAllProfessions().clear();
            ProfessionLayoutManager.setLayouts(Map.of());
            // The detail layouts are set to null rather than an empty map, so the incoming message
            // has to replace them entirely.
            ProfessionDetailLayoutManager.setLayouts(null);
            ItemProfessionConfigManager.applyNetworkData(List.of());

            toClient(weaponMessage);
            toClient(professionMessage);
            toClient(new S2CSyncProfessionLayoutMessage(layouts));
            toClient(new S2CSyncProfessionDetailLayoutMessage(sentDetails));
            toClient(itemMessage);
            assertEquals(weapon, weaponConfigsJson());
            assertEquals(professionLines, professionsOnWire());
            assertEquals(layoutJson, GSON.toJson(new TreeMap<>(ProfessionLayoutManager.getLayouts())));
            assertEquals(detailJson, GSON.toJson(new TreeMap<>(ProfessionDetailLayoutManager.getLayouts())));
            assertEquals(itemJson, GSON.toJson(ItemProfessionConfigManager.getAllItemConfigsAsList()));
        } finally {
            // Runs whether or not an assertion failed, so later tests see the original configs.
            ConfigManager.RARITY_CONFIG = rarity;
            ConfigManager.AFFIX_CONFIG = affixes;
            ConfigManager.LEVELING_CONFIG = leveling;
            ConfigManager.ARMOR_RARITY_CONFIG = armorRarity;
            ConfigManager.ARMOR_AFFIX_CONFIG = armorAffixes;
            ConfigManager.ARMOR_LEVELING_CONFIG = armorLeveling;
            ProfessionManager.updateProfessionsFromServer(professions);
            ProfessionLayoutManager.setLayouts(layouts);
            ProfessionDetailLayoutManager.setLayouts(details);
            ItemProfessionConfigManager.applyNetworkData(items);
        }

        toClient(new S2COpenProfessionTreeMessage());
        assertInstanceOf(ProfessionTreeScreen.class, Minecraft.m_91087_().f_91080_);

        // The fresh player holds no profession, so a basic one is accepted, and the result is read
        // as soon as the send returns.
        Classbioarsenal.PACKET_HANDLER.sendToServer(new C2SSelectProfessionMessage("archer"));
        assertEquals("archer", ProfessionAPI.getProfessionId(player()));

        // Four distinct values, so each capability field can be told apart on arrival.
        ModVariables.PlayerVariables sent = new ModVariables.PlayerVariables();
        sent.professionName = "warrior";
        sent.professionLevel = 4;
        sent.currentExperience = 7;
        sent.maxExperience = 9;
        toClient(new ModVariables.PlayerVariablesSyncMessage(sent));
        ModVariables.PlayerVariables seen = player().getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        assertEquals(List.of("warrior", 4, 7, 9), List.of(seen.professionName, seen.professionLevel, seen.currentExperience, seen.maxExperience));
    }

    @Test
    void exportKeepsNbtOnlyForTheSlotsItsModeNames() throws Exception {
        Inventory inventory = player().m_150109_();
        // Four stacks: the held hotbar item, a trident in a separate slot list that only the
        // main-and-off mode keeps, a head item, and one more hotbar item.
        ItemStack main = hold("minecraft:iron_sword");
        ItemStack off = stack("minecraft:trident");
        ItemStack head = stack("minecraft:iron_helmet");
        ItemStack other = stack("minecraft:diamond_sword");
        inventory.f_35976_.set(0, off);
        player().m_8061_(EquipmentSlot.HEAD, head);
        // The next hotbar slot, wrapping from 8 to 0, so the diamond sword is not the held stack.
        inventory.f_35974_.set((inventory.f_35977_ + 1) % 9, other);
        // Every stack gets the same tag, so an nbt entry in the export marks a slot the mode kept.
        for (ItemStack s : List.of(main, off, head, other)) s.m_41784_().m_128359_("k", "v");

        // Every mode is expected to list all four items, and only which ones carry nbt differs.
        String all = "minecraft:iron_sword minecraft:trident minecraft:iron_helmet minecraft:diamond_sword";
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("none", "");
        expected.put("all", all);
        // equip_main keeps the held item and the head item, but not the trident.
        expected.put("equip_main", "minecraft:iron_sword minecraft:iron_helmet");
        // Upper case is expected to behave like lower case.
        expected.put("EQUIP_MAIN_OFF", "minecraft:iron_sword minecraft:trident minecraft:iron_helmet");
        // An unknown mode is expected to behave like all.
        expected.put("whatever", all);
        Path file = Path.of("logs/profession_nbtmodes.json");
        try {
            for (Map.Entry<String, String> mode : expected.entrySet()) {
                assertOut("profession export nbtmodes " + mode.getKey(), "已导出职业配置文件至");
                Set<String> ids = new TreeSet<>(), withNbt = new TreeSet<>();
                // Reads the startingGear array of the written file, recording each itemId and
                // whether the entry has an nbt field.
                for (JsonElement gear : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("startingGear")) {
                    ids.add(gear.getAsJsonObject().get("itemId").getAsString());
                    if (gear.getAsJsonObject().has("nbt")) withNbt.add(gear.getAsJsonObject().get("itemId").getAsString());
                }
                assertEquals(new TreeSet<>(List.of(all.split(" "))), ids);
                // An empty expectation string means no entry may carry nbt, and the mode name is
                // the failure message.
                assertEquals(mode.getValue().isEmpty() ? Set.of() : new TreeSet<>(List.of(mode.getValue().split(" "))), withNbt, mode.getKey());
            }
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /**
     * Registers the rule on skeletons immediately and returns it, so callers add conditions to the
     * object that is already registered.
     */
    private static EntityConfig.ExtraDropRule dropRule(String item) {
        EntityConfig.ExtraDropRule rule = new EntityConfig.ExtraDropRule();
        EntityConfig.ExtraDropItem drop = new EntityConfig.ExtraDropItem();
        drop.item = item;
        rule.items = List.of(drop);
        MechanicsAPI.addExtraDropRule("minecraft:skeleton", rule, false);
        return rule;
    }

    /**
     * A null bound leaves that side of the range open.
     */
    private static EntityConfig.AffixCondition needs(String affix, Integer min, Integer max) {
        EntityConfig.AffixCondition condition = new EntityConfig.AffixCondition();
        condition.affix_id = affix;
        condition.min_level = min;
        condition.max_level = max;
        return condition;
    }

    private static EntityConfig.CommandAction command(String type, Boolean asOp, String line) {
        EntityConfig.CommandAction action = new EntityConfig.CommandAction();
        action.type = type;
        action.as_op = asOp;
        action.command = line;
        return action;
    }

    @Test
    void extraDropRulesCheckAffixesChancesAndRunCommandsAsTheKiller() {
        String brutal = "classbioarsenal:tag_brutal";
        List<EntityConfig.ExtraDropRule> rules = new ArrayList<>();
        rules.add(dropRule("minecraft:iron_helmet"));
        // The skeleton has brutal at level 2, so rule 0, which needs exactly 2, drops its item.
        rules.get(0).required_affixes = List.of(needs(brutal, 2, 2));
        rules.add(dropRule("minecraft:iron_chestplate"));
        // Rule 1 needs 3 or more and rule 2 at most 1, so neither drops.
        rules.get(1).required_affixes = List.of(needs(brutal, 3, null));
        rules.add(dropRule("minecraft:iron_leggings"));
        rules.get(2).required_affixes = List.of(needs(brutal, null, 1));
        rules.add(dropRule("minecraft:iron_boots"));
        // Rule 3 also needs resurrect, which the plain skeleton lacks.
        rules.get(3).required_affixes = List.of(needs(brutal, null, null), needs("classbioarsenal:tag_resurrect", null, null));
        rules.add(dropRule("minecraft:diamond_helmet"));
        rules.get(4).chance = 0.0;
        rules.add(dropRule("minecraft:diamond_chestplate"));
        EntityConfig.ExtraDropItem never = new EntityConfig.ExtraDropItem();
        never.item = "minecraft:diamond_leggings";
        never.chance = 0.0;
        // Rule 5 pays out, but its diamond leggings carry their own chance of 0, so only the
        // chestplate drops.
        rules.get(5).items = List.of(never, rules.get(5).items.get(0));
        // No y is given, so the zombie is expected at the skeleton's height, at x=40 and z=7.
        EntityConfig.CommandAction summonAway = command("server", null, "summon minecraft:zombie");
        summonAway.x = "40";
        summonAway.z = "7";
        // The guest is not an operator. The as_op command gives the stick, and the one without
        // as_op is refused, so the guest ends with only a stick.
        rules.get(5).commands = List.of(command("player", true, "give @s minecraft:stick 1"),
                command("player", false, "give @s minecraft:bone 1"), summonAway);

        // A separate player, so the killer the commands run as differs from player().
        ServerPlayer guest = server.login("Guest", 0);
        try {
            // A plain skeleton, so the brutal level set below is its only affix.
            LivingEntity skeleton = MobJobsTest.plainMob("minecraft:skeleton");
            MechanicsAPI.addOrSetEntityAffix(skeleton, brutal, 2);
            skeleton.m_6469_(guest.m_269291_().m_269075_(guest), 10000f);
            Set<String> dropped = new TreeSet<>();
            for (ItemEntity e : server.m_129783_().m_45976_(ItemEntity.class, skeleton.m_20191_().m_82400_(3))) {
                dropped.add(ForgeRegistries.ITEMS.getKey(e.m_32055_().m_41720_()).toString());
            }
            assertTrue(dropped.contains("minecraft:iron_helmet") && dropped.contains("minecraft:diamond_chestplate"), dropped.toString());
            for (String id : List.of("iron_chestplate", "iron_leggings", "iron_boots", "diamond_helmet", "diamond_leggings")) {
                assertFalse(dropped.contains("minecraft:" + id), id);
            }

            List<String> guestItems = new ArrayList<>();
            for (ItemStack s : guest.m_150109_().f_35974_) if (!s.m_41619_()) guestItems.add(ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString());
            assertEquals(List.of("minecraft:stick"), guestItems, "as_op lets the non-op killer's own command give; without it the command is refused");
            assertTrue(player().m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_), "the command runs as the killer, not the nearest player");
            assertTrue(server.m_129783_().entityList().stream().anyMatch(e -> e instanceof LivingEntity && e != skeleton
                    && e.m_20182_().f_82479_ == 40 && e.m_20182_().f_82480_ == skeleton.m_20182_().f_82480_ && e.m_20182_().f_82481_ == 7));
        } finally {
            server.logout(guest);
            // Removes only this test's rules from the shared skeleton list.
            EntitySystemManager.EXTRA_DROPS.get("minecraft:skeleton").removeAll(rules);
        }
    }
}
