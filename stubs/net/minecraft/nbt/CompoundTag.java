// Stand-in for Minecraft's CompoundTag (not the game): named tags in insertion order, typed put/get.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Insertion order is kept here, so toString lists keys in the order they were put, whereas
     * Minecraft's CompoundTag uses a HashMap and its SNBT writer sorts the keys.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte getId() {
        return 10;
    }

    // put

    /** put: returns the previous tag under the key, or null. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    public void m_128359_(String key, String value) {
        m_128365_(key, new StringTag(value));
    }

    public void m_128405_(String key, int value) {
        m_128365_(key, new IntTag(value));
    }

    public void m_128350_(String key, float value) {
        m_128365_(key, new FloatTag(value));
    }

    public void m_128347_(String key, double value) {
        m_128365_(key, new DoubleTag(value));
    }

    public void m_128379_(String key, boolean value) {
        m_128365_(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    // get (a missing or wrong-typed key gives the empty value)

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public String m_128461_(String key) {
        return m_128425_(key, 8) ? ((StringTag) tags.get(key)).value() : "";
    }

    public int m_128451_(String key) {
        return m_128425_(key, 99) ? ((NumericTag) tags.get(key)).number().intValue() : 0;
    }

    public float m_128457_(String key) {
        return m_128425_(key, 99) ? ((NumericTag) tags.get(key)).number().floatValue() : 0f;
    }

    public double m_128459_(String key) {
        return m_128425_(key, 99) ? ((NumericTag) tags.get(key)).number().doubleValue() : 0d;
    }

    public boolean m_128471_(String key) {
        return m_128425_(key, 99) && ((NumericTag) tags.get(key)).number().byteValue() != 0;
    }

    public CompoundTag m_128469_(String key) {
        return m_128425_(key, 10) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    /** getList: the stored list when its elements have the given type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (m_128425_(key, 9)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.elementType() == elementType) {
                return list;
            }
        }
        return new ListTag();
    }

    // queries

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains with type; 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == 99 && tag instanceof NumericTag);
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof CompoundTag other && tags.equals(other.tags));
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            String key = e.getKey();
            sb.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quote(key));
            sb.append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
