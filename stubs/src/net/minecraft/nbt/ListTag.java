// Stand-in for the host API (not the real one): only what the mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() { }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }

    @Override public Tag set(int i, Tag tag) {
        checkType(tag);
        return list.set(i, tag);
    }

    @Override public void add(int i, Tag tag) {
        checkType(tag);
        list.add(i, tag);
    }

    @Override public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    private void checkType(Tag tag) {
        if (type == TAG_END) type = tag.getId();
        else if (type != tag.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    public byte getElementType() { return type; }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        return i >= 0 && i < list.size() ? list.get(i).getAsString() : "";
    }

    public int getInt(int i) {
        // Accepts any numeric element and truncates it; the host's getInt returns 0 unless the
        // element is an int tag.
        return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }

    /**
     * Prints Java list text, not the host's SNBT.
     */
    @Override public String toString() { return list.toString(); }
}
