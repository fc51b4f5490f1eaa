// Stand-in for Minecraft's Tag (not the game): one NBT value, printed as SNBT by toString().
package net.minecraft.nbt;

public interface Tag {
    /** Type id: 1 byte/boolean, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound. */
    byte getId();

    /** copy: deep for lists and compounds; value tags are immutable. */
    Tag m_6426_();
}
