// Stand-in for Minecraft's Button (not the game): a widget that runs its OnPress.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Stand-in: a press, as a click on the button makes; does nothing while inactive. */
    public void onPress() {
        if (f_93623_) {
            onPress.m_93750_(this);
        }
    }

    /** A left click at the point presses the button when it is active and visible there. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // No click sound is played here, unlike Minecraft's widget, which plays one before
        // pressing.
        if (button == 0 && m_93680_(mouseX, mouseY)) {
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A flat grey box stands in for Minecraft's textured button background.
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(),
                f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, m_6035_().getString(),
                m_252754_() + m_5711_() / 2, m_252907_() + (m_93694_() - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    public interface OnPress {
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
