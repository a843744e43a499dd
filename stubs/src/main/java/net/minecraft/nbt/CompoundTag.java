// Stand-in for the host.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public Set<String> getAllKeys() { return tags.keySet(); }

    @Nullable
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public String getString(String key) { return tags.get(key) instanceof StringTag tag ? tag.value() : ""; }

    /**
     * Only an IntTag counts here and any other tag gives 0; the real tag reads any numeric tag.
     */
    public int getInt(String key) { return tags.get(key) instanceof IntTag tag ? tag.value() : 0; }

    public long getLong(String key) { return tags.get(key) instanceof LongTag tag ? tag.value() : 0L; }

    public boolean getBoolean(String key) { return tags.get(key) instanceof ByteTag tag && tag.value() != 0; }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == elementType) ? list : new ListTag();
    }
}
