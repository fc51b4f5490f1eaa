// Stand-in for Minecraft's AttributeInstance (not the game): an entity's base value and modifiers for one attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Runnable onChange;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue, Runnable onChange) {
        this.attribute = attribute;
        this.baseValue = baseValue;
        this.onChange = onChange;
    }

    public double m_22115_() {
        return baseValue;
    }

    /**
     * The game marks the instance dirty only when the value actually changes; here the callback
     * runs on every call.
     */
    public void m_22100_(double value) {
        baseValue = value;
        onChange.run();
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onChange.run();
    }

    /**
     * In the game a permanent modifier is also kept for saving; here it is added exactly like a
     * transient one.
     */
    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
    }

    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) onChange.run();
    }

    public double m_22135_() {
        double base = baseValue;
        List<AttributeModifier> all = new ArrayList<>(modifiers.values());
        for (AttributeModifier m : all) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        }
        double value = base;
        for (AttributeModifier m : all) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        }
        for (AttributeModifier m : all) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        }
        return attribute.m_6740_(value);
    }
}
