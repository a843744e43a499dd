// Stand-in for the host.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Accepts mixed element types, which the game's list tag refuses.
 */
public class ListTag extends ArrayList<Tag> implements Tag {

    @Override
    public byte getId() { return TAG_LIST; }

    public String getString(int index) { return get(index) instanceof StringTag tag ? tag.value() : ""; }
}
