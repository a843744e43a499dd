// Stand-in for the host.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

/**
 * This stub holds only a writer into a CompoundTag and a reader from one, while Mojang's builder
 * encodes and decodes through any DynamicOps.
 */
public final class RecordCodecBuilder<O, F> {
    final BiConsumer<CompoundTag, O> writer;
    final Function<CompoundTag, F> reader;

    public RecordCodecBuilder(BiConsumer<CompoundTag, O> writer, Function<CompoundTag, F> reader) {
        this.writer = writer;
        this.reader = reader;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return Codec.of(value -> {
            CompoundTag tag = new CompoundTag();
            record.writer.accept(tag, value);
            return tag;
        }, tag -> record.reader.apply((CompoundTag) tag));
    }

    public void write(CompoundTag tag, O value) {
        writer.accept(tag, value);
    }

    public F read(CompoundTag tag) { return reader.apply(tag); }

    public static final class Instance<O> {

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                                                             RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                                                                     RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }
    }
}
