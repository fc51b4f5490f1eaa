/*
 * Holds one profession's settings: its id and display name, whether it is normal or advanced,
 * level limits, experience curve inputs, per-level attribute bonuses and starting gear. Most
 * fields are fixed at construction. The upper profession, bonuses and gear are set afterwards, the
 * first and last only by code in this package, so a loader can create every profession first and
 * link the parents later. The two nested types hold final values for one bonus and one gear entry.
 */
package site.seltazo.classbioarsenal.profession;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * 职业定义：data/<ns>/professions/<id>.json 中的一个文件（格式同 /profession export）。
 * name 是职业ID；upperProfession 是上级职业，没有时为 null。
 */
public class Profession {
    private final String name;
    private final String displayName;
    /**
     * False marks an advanced profession, which ProfessionManager.getAdvancedProfessions lists
     * under its upper profession.
     */
    private final boolean isNormal;
    /**
     * Not final, because it is linked only after every profession is loaded and relinked again
     * after a client sync.
     */
    private Profession upperProfession;
    private final int professionLevel;
    private final int maxLevel;
    private final int maxExp;
    /**
     * Growth per level of the experience curve. With maxExp 100 and multiplier 1.5, level 3 needs
     * round(100 × 1.5²) = 225.
     */
    private final double multiplier;
    private List<AttributeBonus> attributeBonuses = new ArrayList<>();
    // 选择职业时发放的初始装备（服务端数据，同步包不携带）
    private List<StartingGear> startingGear = new ArrayList<>();

    public Profession(String name, String displayName, boolean isNormal, Profession upperProfession, int professionLevel, int maxLevel, int maxExp, double multiplier) {
        this.name = name;
        this.displayName = displayName;
        this.isNormal = isNormal;
        this.upperProfession = upperProfession;
        this.professionLevel = professionLevel;
        this.maxLevel = maxLevel;
        this.maxExp = maxExp;
        this.multiplier = multiplier;
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public boolean isNormal() { return isNormal; }
    public Profession getUpperProfession() { return upperProfession; }
    /**
     * Package-private, so only the loader and the client sync in this package can relink it.
     */
    void setUpperProfession(Profession upperProfession) { this.upperProfession = upperProfession; }
    public int getProfessionLevel() { return professionLevel; }
    public int getMaxLevel() { return maxLevel; }
    // 1 级升级所需经验；L 级为 round(maxExp × multiplier^(L−1))
    public int getMaxExp() { return maxExp; }
    public double getMultiplier() { return multiplier; }

    public List<AttributeBonus> getAttributeBonuses() { return attributeBonuses; }

    public void setAttributeBonuses(List<AttributeBonus> attributeBonuses) {
        // Never null, so callers can iterate without a check.
        this.attributeBonuses = attributeBonuses != null ? attributeBonuses : new ArrayList<>();
    }

    public List<StartingGear> getStartingGear() { return startingGear; }

    /**
     * Package-private, with the same null-to-empty rule as the bonuses.
     */
    void setStartingGear(List<StartingGear> startingGear) {
        this.startingGear = startingGear != null ? startingGear : new ArrayList<>();
    }

    /**
     * 每级属性加成：等级 L 时修饰符数值为 amountPerLevel × L。
     */
    public static class AttributeBonus {
        private final ResourceLocation attributeId;
        /**
         * With amountPerLevel 2.0 at level 3, the modifier's value is 6.0.
         */
        private final double amountPerLevel;
        private final AttributeModifier.Operation operation;
        /**
         * The loader derives this from the attribute id alone. Two bonuses on the same attribute,
         * in one profession or in different ones, therefore share one id and replace each other's
         * modifier.
         */
        private final UUID modifierId;

        public AttributeBonus(ResourceLocation attributeId, double amountPerLevel, AttributeModifier.Operation operation, UUID modifierId) {
            this.attributeId = attributeId;
            this.amountPerLevel = amountPerLevel;
            this.operation = operation;
            this.modifierId = modifierId;
        }

        public ResourceLocation getAttributeId() { return attributeId; }
        public double getAmountPerLevel() { return amountPerLevel; }
        public AttributeModifier.Operation getOperation() { return operation; }
        public UUID getModifierId() { return modifierId; }
    }

    /**
     * startingGear 的一项：{ "itemId", "count", "slot"?, "nbt"? }，slot 为
     * mainhand/offhand/head/chest/legs/feet，nbt 为 SNBT 字符串。
     */
    public static class StartingGear {
        private final String itemId;
        /**
         * The loader sets 1 when the key is absent.
         */
        private final int count;
        /**
         * Null when absent, as is nbt.
         */
        private final String slot;
        private final String nbt;

        public StartingGear(String itemId, int count, String slot, String nbt) {
            this.itemId = itemId;
            this.count = count;
            this.slot = slot;
            this.nbt = nbt;
        }

        public String getItemId() { return itemId; }
        public int getCount() { return count; }
        public String getSlot() { return slot; }
        public String getNbt() { return nbt; }
    }
}
