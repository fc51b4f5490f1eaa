// Stand-in for Minecraft's ArmorItem (not the game): an armour piece with its slot, defense and durability.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;
    private final int defense;

    public ArmorItem(EquipmentSlot slot, int defense, int durability) {
        super(durability);
        this.slot = slot;
        this.defense = defense;
    }

    public EquipmentSlot m_40402_() {
        return slot;
    }

    public int m_40404_() {
        return defense;
    }

    @Override
    public Map<Attribute, List<AttributeModifier>> getDefaultAttributeModifiers(EquipmentSlot slot) {
        // Unlike the game, only the armor value is given, with no armor toughness or knockback
        // resistance modifier.
        Map<Attribute, List<AttributeModifier>> map = new LinkedHashMap<>();
        if (slot == this.slot) {
            UUID id = UUID.nameUUIDFromBytes(("standin-armor-" + slot.m_20751_()).getBytes());
            List<AttributeModifier> list = new ArrayList<>();
            list.add(new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
            map.put(Attributes.f_22284_, list);
        }
        return map;
    }
}
