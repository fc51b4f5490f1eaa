// Stand-in for Minecraft's DoubleTag (not the game): a double, SNBT "2.0d".
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    @Override
    public byte getId() {
        return 6;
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
        return value + "d";
    }
}
