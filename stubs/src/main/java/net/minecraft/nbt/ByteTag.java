// Stand-in for the host.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override
    public byte getId() { return TAG_BYTE; }
}
