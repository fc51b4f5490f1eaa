// Stand-in for Minecraft's Font (not the game): fixed-width text metrics; records world-space text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    // Every visible character is 6 pixels wide (5 of glyph, 1 of spacing).
    private static final int CHAR_WIDTH = 6;

    private final List<String> worldText = new ArrayList<>();

    /** Removes "§x" formatting codes. */
    public static String strip(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') {
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public int m_92895_(String text) {
        // Every character counts 6 pixels here, so widths and wraps differ from Minecraft, whose
        // glyph widths vary (its "i" is narrower than its "w").
        return text == null ? 0 : strip(text).length() * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /** Word-wraps at spaces; a word wider than maxWidth is broken between characters. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int width = 0;
            int lastSpace = -1;
            for (int i = 0; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                if (c == '§' && i + 1 < paragraph.length()) {
                    line.append(c).append(paragraph.charAt(++i));
                    continue;
                }
                if (width + CHAR_WIDTH > maxWidth && width > 0) {
                    if (c == ' ') {
                        lines.add(FormattedCharSequence.of(line.toString()));
                        line.setLength(0);
                        width = 0;
                        lastSpace = -1;
                        continue;
                    }
                    if (lastSpace >= 0) {
                        lines.add(FormattedCharSequence.of(line.substring(0, lastSpace)));
                        String rest = line.substring(lastSpace + 1);
                        line.setLength(0);
                        line.append(rest);
                        width = m_92895_(rest);
                    } else {
                        lines.add(FormattedCharSequence.of(line.toString()));
                        line.setLength(0);
                        width = 0;
                    }
                    lastSpace = -1;
                }
                if (c == ' ') {
                    lastSpace = line.length();
                }
                line.append(c);
                width += CHAR_WIDTH;
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // Nothing is drawn, and colour, shadow, pose, buffers, mode, background and light are
        // ignored; Minecraft renders the glyphs into the buffers instead.
        String plain = strip(text.getString());
        worldText.add(plain);
        return (int) x + plain.length() * CHAR_WIDTH;
    }

    /** Stand-in: text drawn in the world since the client last cleared it (once per frame). */
    public List<String> worldText() {
        return worldText;
    }

    public enum DisplayMode {
        NORMAL
    }
}
