// Stand-in for Minecraft's Component (not the game): chat text, literal or translated, with appended parts.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    @Override
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable with arguments (%s, %d, %1$s) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }

    /** copy: a mutable copy (MutableComponent keeps its parts and style). */
    default MutableComponent m_6881_() {
        return m_237113_(getString());
    }
}
