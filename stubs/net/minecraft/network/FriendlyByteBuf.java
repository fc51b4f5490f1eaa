// Stand-in for Minecraft's FriendlyByteBuf (not the game): a growable byte buffer with read and write indexes.
package net.minecraft.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void ensureWritable(int n) {
        if (writerIndex + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
        }
    }

    private void ensureReadable(int n) {
        if (n < 0 || readerIndex + n > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    // plain values (big-endian, as netty)

    public FriendlyByteBuf writeByte(int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        ensureReadable(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    private byte[] readBytes(int length) {
        ensureReadable(length);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        ensureWritable(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            data[writerIndex++] = (byte) (value >>> shift);
        }
        return this;
    }

    public int readInt() {
        ensureReadable(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (data[readerIndex++] & 0xFF);
        }
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        ensureReadable(8);
        long high = readInt() & 0xFFFFFFFFL;
        return (high << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    // Minecraft encodings

    /** writeVarInt: 7 bits per byte, high bit = more bytes follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt. */
    public int m_130242_() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** writeByteArray: VarInt length then the bytes. */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readByteArray. */
    public byte[] m_130052_() {
        int length = m_130242_();
        if (length > readableBytes()) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + readableBytes());
        }
        return readBytes(length);
    }

    /** writeUtf: VarInt byte length then UTF-8; at most 32767 chars. */
    public FriendlyByteBuf m_130070_(String text) {
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        return m_130087_(text.getBytes(StandardCharsets.UTF_8));
    }

    /** readUtf: at most 32767 chars. */
    public String m_130277_() {
        int length = m_130242_();
        if (length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + MAX_STRING_LENGTH * 3 + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + text.length() + " > " + MAX_STRING_LENGTH + ")");
        }
        return text;
    }

    /** writeNbt: a presence byte, then the tag's SNBT as a byte array (null writes only the 0 byte). */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            return writeByte(0);
        }
        // Minecraft writes the compound as binary NBT, whose first byte is the tag id 10; this
        // stub writes a 1 and then the SNBT text as a VarInt-prefixed byte array.
        writeByte(1);
        return m_130087_(tag.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** readNbt: nullable. */
    public CompoundTag m_130260_() {
        // Only a 0 byte means null here, and any other byte is taken as a presence flag before an
        // SNBT array, unlike Minecraft, which reads that byte as the binary tag id.
        if (readByte() == 0) {
            return null;
        }
        String snbt = new String(m_130052_(), StandardCharsets.UTF_8);
        try {
            return TagParser.m_129359_(snbt);
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException("Bad NBT in buffer: " + e.getMessage(), e);
        }
    }
}
