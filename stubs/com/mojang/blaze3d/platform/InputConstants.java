// Stand-in for Minecraft's InputConstants (not the game): key codes over a set of held keys.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public class InputConstants {
    // No real keyboard here: tests and the launcher press and release keys by GLFW code.
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    public static boolean m_84830_(long window, int key) {
        return HELD.contains(key);
    }

    public static void press(int key) {
        HELD.add(key);
    }

    public static void release(int key) {
        HELD.remove(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public int m_84873_() {
            return value;
        }

        public Type m_84868_() {
            return type;
        }

        public Component m_84875_() {
            if (type == Type.MOUSE) {
                return Component.m_237113_("Button " + (value + 1));
            }
            // GLFW codes of letters and digits are their ASCII codes.
            if ((value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9')) {
                return Component.m_237113_(String.valueOf((char) value));
            }
            return Component.m_237113_("Key " + value);
        }
    }
}
