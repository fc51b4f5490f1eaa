// Stand-in helper (not the game): the main-hand attack damage modifier a weapon item gives.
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

final class WeaponModifiers {
    static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.nameUUIDFromBytes("standin-base-attack-damage".getBytes());

    private WeaponModifiers() {
    }

    /**
     * Only attack damage is added here; the game's swords and trident also get a main-hand attack
     * speed modifier.
     */
    static Map<Attribute, List<AttributeModifier>> attackDamage(EquipmentSlot slot, double amount) {
        Map<Attribute, List<AttributeModifier>> map = new LinkedHashMap<>();
        if (slot == EquipmentSlot.MAINHAND) {
            List<AttributeModifier> list = new ArrayList<>();
            list.add(new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", amount, AttributeModifier.Operation.ADDITION));
            map.put(Attributes.f_22281_, list);
        }
        return map;
    }
}
