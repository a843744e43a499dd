// Stand-in for the host.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte getId() { return TAG_LONG; }
}
