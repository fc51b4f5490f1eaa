// Stand-in for Minecraft's TridentItem (not the game): the trident, 8 attack damage in the main hand.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class TridentItem extends Item {
    public TridentItem() {
        super(250);
    }

    @Override
    public Map<Attribute, List<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return WeaponModifiers.attackDamage(slot, 8.0);
    }
}
