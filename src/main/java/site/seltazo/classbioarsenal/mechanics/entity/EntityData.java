/*
 * Keeps per-entity state: a level, affixes keyed by id, apotheosis counters with three float
 * bonuses, a desperate flag and an optional server boss bar. initBossBar builds the bar once,
 * updateBossBar refreshes it and removeBossBar tears it down. The bar is left out of copyFrom,
 * saveNBT and loadNBT, so an instance filled by loadNBT has no bar until initBossBar runs. saveNBT
 * and loadNBT share the same keys, with the apotheosis values nested under "Apotheosis".
 */
package site.seltazo.classbioarsenal.mechanics.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;

import site.seltazo.classbioarsenal.mechanics.config.EntityConfig;

public class EntityData {
    private int level = 0;
    /**
     * Holds one entry per id. getAffixes returns this map itself, so changes made through it
     * change this object.
     */
    private final Map<String, AffixInstance> affixes = new HashMap<>();
    
    private int apotheosisKillCount = 0;
    private int apotheosisLevel = 0;
    
    private float bonusHealth = 0;
    private float bonusDamage = 0;
    private float bonusArmor = 0;
    
    private boolean isDesperateTriggered = false;

    private ServerBossEvent bossEvent = null;

    public EntityData() {}

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    
    public Map<String, AffixInstance> getAffixes() { return affixes; }
    /**
     * Replaces any existing affix with the same id instead of adding a second one: adding COLD at
     * level 1 and then at level 3 leaves one entry at level 3.
     */
    public void addAffix(String id, int level) { this.affixes.put(id, new AffixInstance(id, level)); }
    public boolean hasAffix(String id) { return this.affixes.containsKey(id); }
    public AffixInstance getAffix(String id) { return this.affixes.get(id); }
    public void removeAffix(String id) { this.affixes.remove(id); }

    public int getApotheosisKillCount() { return apotheosisKillCount; }
    public void setApotheosisKillCount(int count) { this.apotheosisKillCount = count; }
    public int getApotheosisLevel() { return apotheosisLevel; }
    public void setApotheosisLevel(int level) { this.apotheosisLevel = level; }
    
    public float getBonusHealth() { return bonusHealth; }
    public void setBonusHealth(float val) { this.bonusHealth = val; }
    public float getBonusDamage() { return bonusDamage; }
    public void setBonusDamage(float val) { this.bonusDamage = val; }
    public float getBonusArmor() { return bonusArmor; }
    public void setBonusArmor(float val) { this.bonusArmor = val; }
    
    public boolean isDesperateTriggered() { return isDesperateTriggered; }
    public void setDesperateTriggered(boolean triggered) { this.isDesperateTriggered = triggered; }

    public void initBossBar(LivingEntity entity, EntityConfig.BossBarConfig config) {
        // Once a bar exists, later calls do nothing, so a changed config takes effect only after
        // removeBossBar.
        if (this.bossEvent != null) return;
        // Enum valueOf needs the config strings to match the constant names exactly, case
        // included. Otherwise it throws IllegalArgumentException, or NullPointerException for a
        // null string.
        this.bossEvent = new ServerBossEvent(entity.m_5446_(), 
                BossEvent.BossBarColor.valueOf(config.color), 
                BossEvent.BossBarOverlay.valueOf(config.overlay));
        this.bossEvent.m_7003_(config.darken_screen);
        this.bossEvent.m_7005_(config.play_boss_music);
        this.bossEvent.m_7006_(config.create_world_fog);
        // Starting progress is the float quotient of the two entity readings. updateBossBar
        // recomputes it and refreshes the name on every call.
        this.bossEvent.m_142711_(entity.m_21223_() / entity.m_21233_());
    }

    public ServerBossEvent getBossEvent() { return bossEvent; }

    public void updateBossBar(LivingEntity entity) {
        if (bossEvent != null) {
            bossEvent.m_142711_(entity.m_21223_() / entity.m_21233_());
            bossEvent.m_6456_(entity.m_5446_());
        }
    }

    /**
     * Clearing the field after m_7706_ lets a later initBossBar build a fresh bar. Calling this
     * with no bar does nothing.
     */
    public void removeBossBar() {
        if (bossEvent != null) {
            bossEvent.m_7706_();
            bossEvent = null;
        }
    }
    
    public void copyFrom(EntityData other) {
        this.level = other.level;
        this.affixes.clear();
        // putAll copies references, so both objects share the same AffixInstance objects, and
        // setLevel through one shows in the other.
        this.affixes.putAll(other.affixes);
        this.apotheosisKillCount = other.apotheosisKillCount;
        this.apotheosisLevel = other.apotheosisLevel;
        this.bonusHealth = other.bonusHealth;
        this.bonusDamage = other.bonusDamage;
        this.bonusArmor = other.bonusArmor;
        this.isDesperateTriggered = other.isDesperateTriggered;
    }
    
    public CompoundTag saveNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128405_("Level", level);
        
        ListTag affixList = new ListTag();
        // Entries are written in HashMap iteration order, which loadNBT does not rely on because
        // it keys them by id again.
        for (AffixInstance affix : affixes.values()) {
            affixList.add(affix.save());
        }
        nbt.m_128365_("Affixes", affixList);
        
        CompoundTag apo = new CompoundTag();
        apo.m_128405_("KillCount", apotheosisKillCount);
        apo.m_128405_("Level", apotheosisLevel);
        apo.m_128350_("BonusHealth", bonusHealth);
        apo.m_128350_("BonusDamage", bonusDamage);
        apo.m_128350_("BonusArmor", bonusArmor);
        nbt.m_128365_("Apotheosis", apo);
        
        nbt.m_128379_("DesperateTriggered", isDesperateTriggered);
        return nbt;
    }
    
    /**
     * Each field is assigned only inside its key guard, so fields whose keys are absent keep their
     * current values.
     */
    public void loadNBT(CompoundTag nbt) {
        if (nbt.m_128441_("Level")) level = nbt.m_128451_("Level");
        
        // 9 = list tag, 10 = compound tag
        if (nbt.m_128425_("Affixes", 9)) {
            ListTag list = nbt.m_128437_("Affixes", 10);
            // The old affixes are cleared only when a list is present, so a tag without "Affixes"
            // leaves the current map unchanged.
            affixes.clear();
            for (int i = 0; i < list.size(); i++) {
                AffixInstance inst = AffixInstance.load(list.m_128728_(i));
                // If two entries share an id, the later one in the list wins.
                affixes.put(inst.getAffixId(), inst);
            }
        }
        
        if (nbt.m_128441_("Apotheosis")) {
            CompoundTag apo = nbt.m_128469_("Apotheosis");
            apotheosisKillCount = apo.m_128451_("KillCount");
            apotheosisLevel = apo.m_128451_("Level");
            bonusHealth = apo.m_128457_("BonusHealth");
            bonusDamage = apo.m_128457_("BonusDamage");
            bonusArmor = apo.m_128457_("BonusArmor");
        }
        
        if (nbt.m_128441_("DesperateTriggered")) isDesperateTriggered = nbt.m_128471_("DesperateTriggered");
    }
}
