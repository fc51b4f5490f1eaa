// Stand-in for Brigadier's Message (not the game): a piece of text with a plain string form.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
