// Stand-in for Minecraft's GuiGraphics (not the game): records what is drawn instead of drawing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    // Plain text of every string drawn, in draw order.
    private final List<String> text = new ArrayList<>();
    // Everything drawn, in draw order: text as "text <left x>,<y> <text>", shapes as "fill …", "item …", "blit …".
    private final List<String> drawn = new ArrayList<>();

    public PoseStack m_280168_() {
        return pose;
    }

    private int drawText(Font font, String s, int x, int y) {
        String plain = Font.strip(s);
        text.add(plain);
        drawn.add("text " + x + "," + y + " " + plain);
        return x + font.m_92895_(plain);
    }

    /** drawCenteredString: centred on x. */
    public void m_280137_(Font font, String s, int x, int y, int color) {
        drawText(font, s, x - font.m_92895_(s) / 2, y);
    }

    public void m_280364_(Font font, FormattedCharSequence s, int x, int y, int color) {
        drawText(font, s.text(), x - font.m_92724_(s) / 2, y);
    }

    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) {
        return drawText(font, s, x, y);
    }

    public int m_280649_(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) {
        return drawText(font, s.text(), x, y);
    }

    public int m_280488_(Font font, String s, int x, int y, int color) {
        return drawText(font, s, x, y);
    }

    public void m_280557_(Font font, Component s, int x, int y) {
        drawText(font, s.getString(), x, y);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + "," + x2 + "," + y2 + "," + String.format("%08x", color));
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) {
            drawn.add("item " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " " + x + "," + y);
        }
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        drawn.add("blit " + texture + " " + x + "," + y);
    }

    /** Stand-in: the plain text drawn so far. */
    public List<String> drawnText() {
        return text;
    }

    /** Stand-in: everything drawn so far (text, fills, items, blits). */
    public List<String> drawn() {
        return drawn;
    }
}
