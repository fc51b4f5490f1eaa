// Stand-in for Minecraft's NumericTag (not the game): a tag holding a number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number number();
}
