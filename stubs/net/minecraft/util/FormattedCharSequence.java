// Stand-in for Minecraft's FormattedCharSequence (not the game): one line of laid-out text.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
