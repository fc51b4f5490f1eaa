// Stand-in for Minecraft's LongTag (not the game): a long, SNBT "1L".
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override
    public byte getId() {
        return 4;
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
        return value + "L";
    }
}
