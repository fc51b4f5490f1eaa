// Stand-in for Minecraft's ListTag (not the game): a list of tags that all have one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType;

    public ListTag() {
    }

    @Override
    public byte getId() {
        return 9;
    }

    /** Type id of the elements (0 while the list has never held one). */
    public byte elementType() {
        return elementType;
    }

    private void checkType(Tag tag, boolean replacingOnly) {
        if (tag == null) {
            throw new NullPointerException("Null tag in ListTag");
        }
        // The game's ListTag rejects a mismatched type on set() too; this stub lets set() change
        // the type of a one-element list.
        if (elementType != 0 && tag.getId() != elementType && !(replacingOnly && list.size() == 1)) {
            throw new UnsupportedOperationException(
                    "Trying to add tag of type " + tag.getId() + " to list of type " + elementType);
        }
        elementType = tag.getId();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag, false);
        list.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        Objects.checkIndex(index, list.size());
        checkType(tag, true);
        return list.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            elementType = 0;
        }
        return old;
    }

    /** getCompound: the element as a compound, or an empty compound. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag) {
            return tag;
        }
        return new CompoundTag();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
