// Stand-in for Minecraft's FloatTag (not the game): a float, SNBT "1.5f".
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override
    public byte getId() {
        return 5;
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
        return value + "f";
    }
}
