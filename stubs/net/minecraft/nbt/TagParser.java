// Stand-in for Minecraft's TagParser (not the game): reads SNBT text (as CompoundTag.toString writes it).
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX =
            Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    /**
     * No short pattern exists here, so text such as 5s becomes a string tag, where Minecraft's
     * parser reads it as a short.
     */
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag: the whole text must be one compound. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(what, text, pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!peek(c)) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (peek('{')) {
            return readCompound();
        }
        if (peek('[')) {
            return readList();
        }
        if (peek('"') || peek('\'')) {
            return new StringTag(readQuoted());
        }
        String token = readUnquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) {
                return new FloatTag(Float.parseFloat(s.substring(0, s.length() - 1)));
            }
            if (BYTE.matcher(s).matches()) {
                return new ByteTag(Byte.parseByte(s.substring(0, s.length() - 1)));
            }
            if (LONG.matcher(s).matches()) {
                return new LongTag(Long.parseLong(s.substring(0, s.length() - 1)));
            }
            if (INT.matcher(s).matches()) {
                return new IntTag(Integer.parseInt(s));
            }
            if (DOUBLE.matcher(s).matches()) {
                return new DoubleTag(Double.parseDouble(s.substring(0, s.length() - 1)));
            }
            if (DOUBLE_NO_SUFFIX.matcher(s).matches()) {
                return new DoubleTag(Double.parseDouble(s));
            }
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as unquoted text is
        }
        if (s.equalsIgnoreCase("true")) {
            return new ByteTag((byte) 1);
        }
        if (s.equalsIgnoreCase("false")) {
            return new ByteTag((byte) 0);
        }
        return new StringTag(s);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (!peek('}')) {
            int keyStart = pos;
            String key = peek('"') || peek('\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) {
                pos = keyStart;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, readValue());
            skipWhitespace();
            if (!peek(',')) {
                break;
            }
            pos++;
            skipWhitespace();
        }
        expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (!peek(']')) {
            int valueStart = pos;
            Tag value = readValue();
            try {
                list.add(value);
            } catch (UnsupportedOperationException e) {
                pos = valueStart;
                throw error("Can't insert tag of type " + value.getId() + " into list of type " + list.elementType());
            }
            skipWhitespace();
            if (!peek(',')) {
                break;
            }
            pos++;
            skipWhitespace();
        }
        expect(']');
        return list;
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                    || c == '_' || c == '-' || c == '.' || c == '+') {
                pos++;
            } else {
                break;
            }
        }
        return text.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (pos >= text.length()) {
                    break;
                }
                char next = text.charAt(pos);
                if (next != '\\' && next != quote) {
                    throw error("Invalid escape sequence '\\" + next + "' in quoted string");
                }
                sb.append(next);
                pos++;
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }
}
