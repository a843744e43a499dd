// Stand-in for the host.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public abstract class MapCodec<A> {

    /** Writes this field into a compound tag (the stand-in's encoding). */
    public abstract void write(CompoundTag tag, A value);

    public abstract A read(CompoundTag tag);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>((tag, object) -> write(tag, getter.apply(object)), this::read);
    }
}
