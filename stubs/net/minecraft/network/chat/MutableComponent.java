// Stand-in for Minecraft's MutableComponent (not the game): own text (literal or key + args), styles and siblings.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;

/**
 * No equals or hashCode is defined, so two components are equal only when they are the same
 * object, unlike Minecraft, whose MutableComponent compares contents, style and siblings.
 */
public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> styles = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append literal text */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    /** withStyle: a colour replaces the previous colour; RESET clears. */
    public MutableComponent m_130940_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            styles.clear();
        } else {
            if (format.isColor()) {
                styles.removeIf(ChatFormatting::isColor);
            }
            if (!styles.contains(format)) {
                styles.add(format);
            }
        }
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.styles.addAll(styles);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : Language.translate(key, args));
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
