/*
 * Holds one armor item's progression data: base armor, level, XP, rarity id and a list of affixes
 * with their levels. save nests all of it in a compound under the ArmorStats key, with each affix
 * as an Id/Level compound in a list. load reads that layout back and returns null when the entry
 * is absent, which callers use to tell armor items apart.
 */
package site.seltazo.classbioarsenal.weapon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class ArmorStats {
    public static final String TAG_STATS = "ArmorStats";

    public double baseArmor;
    public int level;
    public int xp;
    public String rarityId;
    public List<AffixInstance> affixes = new ArrayList<>();

    /**
     * Defaults match a fresh item: level 1, no XP and rarity common. baseArmor keeps its 0.0
     * default until it is set.
     */
    public ArmorStats() {
        this.level = 1;
        this.xp = 0;
        this.rarityId = "common";
    }

    public void save(CompoundTag tag) {
        CompoundTag statsTag = new CompoundTag();
        statsTag.m_128347_("BaseArmor", this.baseArmor);
        statsTag.m_128405_("Level", this.level);
        statsTag.m_128405_("XP", this.xp);
        // A null rarity is written as common, so a saved tag never lacks a rarity id.
        statsTag.m_128359_("Rarity", this.rarityId != null ? this.rarityId : "common");
        
        ListTag affixesTag = new ListTag();
        for (AffixInstance affix : this.affixes) {
            CompoundTag affixTag = new CompoundTag();
            affixTag.m_128359_("Id", affix.affixId);
            affixTag.m_128405_("Level", affix.level);
            affixesTag.add(affixTag);
        }
        statsTag.m_128365_("Affixes", affixesTag);
        
        tag.m_128365_(TAG_STATS, statsTag);
    }

    public static ArmorStats load(CompoundTag tag) {
        // Null here means the item carries no armor stats at all, and ClientGameEvents relies on
        // that to decide whether to draw an armor tooltip.
        if (tag == null || !tag.m_128441_(TAG_STATS)) return null;
        CompoundTag statsTag = tag.m_128469_(TAG_STATS);
        ArmorStats stats = new ArmorStats();
        stats.baseArmor = statsTag.m_128459_("BaseArmor");
        stats.level = statsTag.m_128451_("Level");
        stats.xp = statsTag.m_128451_("XP");
        stats.rarityId = statsTag.m_128461_("Rarity");
        
        // Affixes are optional: a tag without this entry loads with an empty affix list.
        if (statsTag.m_128441_("Affixes")) {
            ListTag affixesTag = statsTag.m_128437_("Affixes", 10);
            for (int i = 0; i < affixesTag.size(); i++) {
                CompoundTag affixTag = affixesTag.m_128728_(i);
                stats.affixes.add(new AffixInstance(
                    affixTag.m_128461_("Id"),
                    affixTag.m_128451_("Level")
                ));
            }
        }
        return stats;
    }

    /**
     * One affix on an armor piece: its config id and its level, stored as Id and Level.
     */
    public static class AffixInstance {
        public String affixId;
        public int level;
        public AffixInstance(String affixId, int level) {
            this.affixId = affixId;
            this.level = level;
        }
    }
}
