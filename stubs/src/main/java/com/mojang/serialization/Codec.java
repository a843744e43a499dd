// Stand-in for the host.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Each codec converts directly to and from NBT tags, while Mojang's codecs work through any
 * DynamicOps and return DataResult values.
 */
public interface Codec<A> {
    Codec<String> STRING = of(StringTag::valueOf, tag -> ((StringTag) tag).value());
    Codec<Integer> INT = of(IntTag::valueOf, tag -> ((IntTag) tag).value());
    Codec<Long> LONG = of(LongTag::valueOf, tag -> ((LongTag) tag).value());
    /** Writes one value as a tag (the stand-in's encoding). */
    Tag write(A value);

    /** Reads one value from a tag; throws when the tag does not fit. */
    A read(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> writer, Function<Tag, A> reader) {
        return new Codec<>() {
            @Override
            public Tag write(A value) { return writer.apply(value); }

            @Override
            public A read(Tag tag) { return reader.apply(tag); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> write(from.apply(value)), tag -> to.apply(read(tag)));
    }

    default Codec<List<A>> listOf() {
        return of(values -> {
            ListTag list = new ListTag();
            values.forEach(value -> list.add(write(value)));
            return list;
        }, tag -> {
            List<A> values = new ArrayList<>();
            ((ListTag) tag).forEach(element -> values.add(read(element)));
            return List.copyOf(values);
        });
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public void write(CompoundTag tag, Optional<A> value) {
                value.ifPresent(present -> tag.put(name, codec.write(present)));
            }

            @Override
            public Optional<A> read(CompoundTag tag) {
                return tag.contains(name) ? Optional.of(codec.read(tag.get(name))) : Optional.empty();
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public void write(CompoundTag tag, A value) {
                optional.write(tag, value.equals(defaultValue) ? Optional.empty() : Optional.of(value));
            }

            @Override
            public A read(CompoundTag tag) { return optional.read(tag).orElse(defaultValue); }
        };
    }
}
