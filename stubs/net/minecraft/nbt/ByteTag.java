// Stand-in for Minecraft's ByteTag (not the game): a byte (also booleans), SNBT "1b".
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public byte getId() {
        return 1;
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
        return value + "b";
    }
}
