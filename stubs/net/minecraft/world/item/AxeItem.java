// Stand-in for Minecraft's AxeItem (not the game): an axe adding attack damage in the main hand.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class AxeItem extends TieredItem {
    private final float attackDamage;

    public AxeItem(Tier tier, float attackDamageModifier) {
        super(tier);
        this.attackDamage = attackDamageModifier + tier.m_6631_();
    }

    @Override
    public Map<Attribute, List<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return WeaponModifiers.attackDamage(slot, attackDamage);
    }
}
