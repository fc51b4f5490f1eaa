// Stand-in for Minecraft's KeyMapping (not the game): a named key binding.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private final String category;

    /**
     * Unlike the game's, this constructor registers the binding in no global key map.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = new InputConstants.Key(type, keyCode);
        this.category = category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public Component m_90863_() {
        return key.m_84875_();
    }
}
