// Stand-in for Minecraft's SwordItem (not the game): a sword adding attack damage in the main hand.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class SwordItem extends TieredItem {
    private final float attackDamage;

    public SwordItem(Tier tier, int attackDamageModifier) {
        super(tier);
        this.attackDamage = attackDamageModifier + tier.m_6631_();
    }

    @Override
    public Map<Attribute, List<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return WeaponModifiers.attackDamage(slot, attackDamage);
    }
}
