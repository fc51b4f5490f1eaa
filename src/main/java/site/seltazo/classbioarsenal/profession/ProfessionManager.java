/*
 * Loads profession definitions from data files into one insertion-ordered map keyed by profession
 * id and links each profession to its upper profession once every file is read. Callers get
 * lookups by id, lists of normal and advanced professions, and attribute modifiers sized to a
 * player's level. On the client, updateProfessionsFromServer replaces the same map with synced
 * data, relinks the parents and keeps gear known from before. reload and the client sync clear and
 * refill this map in place, and getAllProfessions hands it out directly, so holders of it see the
 * contents change.
 */
package site.seltazo.classbioarsenal.profession;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.Classbioarsenal;
import site.seltazo.classbioarsenal.profession.network.ModVariables;

/**
 * 职业管理器：加载 data/<ns>/professions/*.json，按职业ID保存。
 */
public class ProfessionManager {
    /**
     * Each file is read into a JsonObject and its fields are picked out by hand in parse.
     */
    private static final Gson GSON = new Gson();
    // 职业ID -> 职业（加载顺序）
    private static final Map<String, Profession> PROFESSIONS = new LinkedHashMap<>();

    /**
     * 重载职业系统配置。上级职业在全部文件加载后按名称解析，未知名称为 null。
     */
    public static void reload(ResourceManager resourceManager) {
        PROFESSIONS.clear();
        // Parent names wait here until every file is read, since a parent may load after its
        // child.
        Map<String, String> upperNames = new HashMap<>();
        Map<ResourceLocation, Resource> files = resourceManager.m_214159_("professions", rl -> rl.m_135815_().endsWith(".json"));

        for (Map.Entry<ResourceLocation, Resource> entry : files.entrySet()) {
            ResourceLocation id = entry.getKey();
            // A broken file is logged and skipped; the others still load.
            try (InputStream in = entry.getValue().m_215507_();
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                if (json == null) continue;
                // 文件中没有 name 时用文件名作为职业ID
                String path = id.m_135815_();
                // Takes the text after the last '/' without the ".json" ending, so
                // "professions/sub/knight.json" gives "knight".
                String fileName = path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
                Profession profession = parse(json, fileName);
                PROFESSIONS.put(profession.getName(), profession);
                // "" means no parent. A later file with the same profession name also replaces
                // this entry.
                upperNames.put(profession.getName(), getString(json, "upperProfession", ""));
            } catch (Exception e) {
                Classbioarsenal.LOGGER.error("Failed to load profession: {}", id, e);
            }
        }

        for (Map.Entry<String, String> entry : upperNames.entrySet()) {
            // An empty name leaves the link at null.
            if (!entry.getValue().isEmpty()) {
                Profession upper = PROFESSIONS.get(entry.getValue());
                if (upper == null) {
                    Classbioarsenal.LOGGER.warn("Profession {} names unknown upper profession {}", entry.getKey(), entry.getValue());
                }
                // After the warning, the child stays loaded with a null parent.
                PROFESSIONS.get(entry.getKey()).setUpperProfession(upper);
            }
        }

        Classbioarsenal.LOGGER.info("Loaded {} professions", PROFESSIONS.size());
    }

    private static Profession parse(JsonObject json, String fileName) {
        String name = getString(json, "name", fileName);
        // An empty object from "mage.json" gives name and displayName "mage", normal,
        // professionLevel 1, maxLevel 1, maxExp 100 and multiplier 1.0.
        Profession profession = new Profession(
            name,
            getString(json, "displayName", name),
            !json.has("isNormal") || json.get("isNormal").getAsBoolean(),
            null,
            json.has("professionLevel") ? json.get("professionLevel").getAsInt() : 1,
            json.has("maxLevel") ? json.get("maxLevel").getAsInt() : 1,
            json.has("maxExp") ? json.get("maxExp").getAsInt() : 100,
            json.has("multiplier") ? json.get("multiplier").getAsDouble() : 1.0
        );

        // attributeBonuses: [{ "attribute", "amountPerLevel", "operation" (小写) }]
        List<Profession.AttributeBonus> bonuses = new ArrayList<>();
        if (json.has("attributeBonuses")) {
            for (JsonElement element : json.getAsJsonArray("attributeBonuses")) {
                JsonObject b = element.getAsJsonObject();
                // A missing key parses as "". A null result skips only this bonus, while a wrongly
                // typed value throws and drops the whole file through the catch in reload.
                ResourceLocation attrId = ResourceLocation.m_135820_(getString(b, "attribute", ""));
                if (attrId == null) {
                    Classbioarsenal.LOGGER.warn("Profession {}: bad attribute id {}", name, b.get("attribute"));
                    continue;
                }
                AttributeModifier.Operation op = AttributeModifier.Operation.ADDITION;
                try {
                    // Lowercase names are uppercased to the enum constants, so "multiply_total"
                    // becomes MULTIPLY_TOTAL. Locale.ROOT keeps the case mapping the same in every
                    // locale.
                    op = AttributeModifier.Operation.valueOf(getString(b, "operation", "addition").toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    Classbioarsenal.LOGGER.warn("Profession {}: unknown operation {}, using addition", name, b.get("operation"));
                }
                // A missing amount gives 0.0, which adds a zero modifier at any level.
                double amount = b.has("amountPerLevel") ? b.get("amountPerLevel").getAsDouble() : 0.0;
                // A name-based UUID from the attribute id alone stays the same across reloads and
                // restarts. setAttributeByProfessionInPlayer can therefore find and remove the
                // earlier modifier by this id.
                UUID modifierId = UUID.nameUUIDFromBytes(("cba-profession|" + attrId).getBytes(StandardCharsets.UTF_8));
                bonuses.add(new Profession.AttributeBonus(attrId, amount, op, modifierId));
            }
        }
        profession.setAttributeBonuses(bonuses);

        // startingGear: [{ "itemId", "count", "slot"?, "nbt"? }]
        List<Profession.StartingGear> gear = new ArrayList<>();
        if (json.has("startingGear")) {
            for (JsonElement element : json.getAsJsonArray("startingGear")) {
                JsonObject g = element.getAsJsonObject();
                gear.add(new Profession.StartingGear(
                    getString(g, "itemId", ""),
                    g.has("count") ? g.get("count").getAsInt() : 1,
                    getString(g, "slot", null),
                    getString(g, "nbt", null)));
            }
        }
        profession.setStartingGear(gear);
        return profession;
    }

    private static String getString(JsonObject json, String key, String fallback) {
        // A JSON null counts as absent and gives the fallback; a number or boolean is turned into
        // its text.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
    }

    public static Profession getProfessionByName(String name) {
        // A null name returns null without a lookup; an unknown id also gives null.
        return name == null ? null : PROFESSIONS.get(name);
    }

    /**
     * The live map keyed by profession id, not a copy.
     */
    public static Map<String, Profession> getAllProfessions() {
        // Cleared and refilled in place on every reload and client sync.
        return PROFESSIONS;
    }

    /**
     * A new list on each call, in load order.
     */
    public static List<Profession> getNormalProfessions() {
        List<Profession> list = new ArrayList<>();
        for (Profession p : PROFESSIONS.values()) {
            if (p.isNormal()) list.add(p);
        }
        return list;
    }

    /**
     * 获取上级职业为 baseProfessionId 的所有进阶职业
     */
    public static List<Profession> getAdvancedProfessions(String baseProfessionId) {
        List<Profession> list = new ArrayList<>();
        for (Profession p : PROFESSIONS.values()) {
            // Matches on the parent's name, so it also works with the name-only parents a client
            // sync leaves unresolved. A normal profession is left out even when it has a parent.
            if (!p.isNormal() && p.getUpperProfession() != null && p.getUpperProfession().getName().equals(baseProfessionId)) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * 按职业和玩家当前职业等级施加属性加成：amountPerLevel × 等级，旧的修饰符先移除。
     */
    public static void setAttributeByProfessionInPlayer(String professionId, Player player) {
        Profession profession = getProfessionByName(professionId);
        ModVariables.PlayerVariables vars = player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A missing profession or capability applies nothing.
        if (profession == null || vars == null) return;
        // Read at call time, so the amounts follow the level only when this method is called again
        // after a level change.
        int level = vars.professionLevel;

        for (Profession.AttributeBonus bonus : profession.getAttributeBonuses()) {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(bonus.getAttributeId());
            AttributeInstance instance = attribute != null ? player.m_21051_(attribute) : null;
            if (instance == null) {
                Classbioarsenal.LOGGER.warn("Profession {}: player has no attribute {}", professionId, bonus.getAttributeId());
                continue;
            }
            UUID id = bonus.getModifierId();
            instance.m_22120_(id);
            // With amountPerLevel 0.5 at level 4, the value is 2.0. Calling again at level 5
            // replaces it with 2.5 instead of adding a second modifier.
            instance.m_22125_(new AttributeModifier(id, "cba-profession " + professionId, bonus.getAmountPerLevel() * level, bonus.getOperation()));
        }
    }

    /**
     * 客户端：用服务器同步来的职业替换本地条目。
     */
    public static void updateProfessionsFromServer(Map<String, Profession> professions) {
        // A copy taken before clearing, so the gear of the old entries can still be read below.
        Map<String, Profession> old = new HashMap<>(PROFESSIONS);
        PROFESSIONS.clear();
        PROFESSIONS.putAll(professions);
        for (Profession p : PROFESSIONS.values()) {
            // The packet carries the upper profession as a name-only placeholder; point it at the
            // received entry of that name when there is one.
            if (p.getUpperProfession() != null && PROFESSIONS.containsKey(p.getUpperProfession().getName())) {
                // A parent name that was not received keeps its placeholder.
                p.setUpperProfession(PROFESSIONS.get(p.getUpperProfession().getName()));
            }
            // The packet does not carry startingGear. Where server and client share this map (one
            // process), the gear already loaded for the same id is kept.
            Profession before = old.get(p.getName());
            if (p.getStartingGear().isEmpty() && before != null) {
                p.setStartingGear(before.getStartingGear());
            }
        }
    }
}
