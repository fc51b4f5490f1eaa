/*
 * Pairs an affix id string with a mutable integer level, and writes it to and reads it from a
 * small compound tag under the keys "id" and "lvl".
 */
package site.seltazo.classbioarsenal.mechanics.entity;

import net.minecraft.nbt.CompoundTag;

public class AffixInstance {
    private String affixId;
    private int level;
    
    public AffixInstance(String affixId, int level) {
        this.affixId = affixId;
        this.level = level;
    }
    
    public String getAffixId() { return affixId; }
    public int getLevel() { return level; }
    
    public void setLevel(int level) { this.level = level; }
    
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", affixId);
        tag.m_128405_("lvl", level);
        return tag;
    }
    
    /**
     * Reads the same two keys that save writes, so renaming a key on only one side breaks the
     * round trip.
     */
    public static AffixInstance load(CompoundTag tag) {
        return new AffixInstance(tag.m_128461_("id"), tag.m_128451_("lvl"));
    }
}
