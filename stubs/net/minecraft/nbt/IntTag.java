// Stand-in for Minecraft's IntTag (not the game): an int, SNBT "1".
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
