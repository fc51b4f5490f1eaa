/*
 * Holds one weapon's rolled and progressed state and converts it to and from a nested compound
 * stored under the key TAG_STATS. Callers load a fresh copy from a stack, change its public
 * fields, and call save to write it back. Nothing links two loaded copies of the same stack.
 */
package site.seltazo.classbioarsenal.weapon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class WeaponStats {
    public static final String TAG_STATS = "WeaponStats";

    public double baseDamage;
    public int level;
    public int xp;
    public String rarityId;
    /**
     * Insertion order is kept: forced affixes first, then rolled ones, then unlocks. Lookups by id
     * use the first match.
     */
    public List<AffixInstance> affixes = new ArrayList<>();

    public static class AffixInstance {
        public String affixId;
        public int level; // Upgrade level of this affix instance

        public AffixInstance(String affixId, int level) {
            this.affixId = affixId;
            this.level = level;
        }
    }

    /**
     * These defaults seed new weapons; load overwrites every field from the tag.
     */
    public WeaponStats() {
        this.level = 1;
        this.xp = 0;
        this.rarityId = "common";
    }

    public void save(CompoundTag tag) {
        CompoundTag statsTag = new CompoundTag();
        statsTag.m_128347_("BaseDamage", baseDamage);
        statsTag.m_128405_("Level", level);
        statsTag.m_128405_("XP", xp);
        // A null rarity is written as "common" so a later load gets a usable id.
        statsTag.m_128359_("Rarity", rarityId != null ? rarityId : "common");

        ListTag affixesTag = new ListTag();
        for (AffixInstance affix : affixes) {
            CompoundTag affixTag = new CompoundTag();
            affixTag.m_128359_("Id", affix.affixId);
            affixTag.m_128405_("Level", affix.level);
            affixesTag.add(affixTag);
        }
        statsTag.m_128365_("Affixes", affixesTag);

        tag.m_128365_(TAG_STATS, statsTag);
    }

    public static WeaponStats load(CompoundTag tag) {
        // A null result means the stack has not been rolled; the handlers use it to decide when to
        // initialize.
        if (tag == null || !tag.m_128441_(TAG_STATS)) return null;

        CompoundTag statsTag = tag.m_128469_(TAG_STATS);
        WeaponStats stats = new WeaponStats();
        stats.baseDamage = statsTag.m_128459_("BaseDamage");
        stats.level = statsTag.m_128451_("Level");
        stats.xp = statsTag.m_128451_("XP");
        stats.rarityId = statsTag.m_128461_("Rarity");

        // A tag without an Affixes entry loads with an empty affix list.
        if (statsTag.m_128441_("Affixes")) {
            ListTag affixesTag = statsTag.m_128437_("Affixes", 10);
            for (int i = 0; i < affixesTag.size(); i++) {
                CompoundTag affixTag = affixesTag.m_128728_(i);
                stats.affixes.add(new AffixInstance(affixTag.m_128461_("Id"), affixTag.m_128451_("Level")));
            }
        }
        return stats;
    }
}
