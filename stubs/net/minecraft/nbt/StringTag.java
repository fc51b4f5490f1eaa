// Stand-in for Minecraft's StringTag (not the game): a string, SNBT quoted with escapes.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public StringTag {
        if (value == null) {
            throw new NullPointerException("Null string not allowed");
        }
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /** "text" with backslash and double quote escaped. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
