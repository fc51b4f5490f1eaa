// Stand-in for Minecraft's AbstractWidget (not the game): a rectangle with a message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() {
        return x;
    }

    public int m_252907_() {
        return y;
    }

    public int m_5711_() {
        return width;
    }

    public int m_93694_() {
        return height;
    }

    public Component m_6035_() {
        return message;
    }

    /**
     * Draws without first updating a hover state, unlike Minecraft's widget, which records whether
     * the mouse is over it.
     */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            m_87963_(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** Active, visible and the point inside the rectangle. */
    protected boolean m_93680_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
