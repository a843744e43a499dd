// Stand-in for the host.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Products {
    private Products() {
    }

    public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        /**
         * The instance argument is unused here, while DataFixerUpper's apply combines the fields
         * through it.
         */
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, O> function) {
            return new RecordCodecBuilder<>((tag, value) -> {
                t1.write(tag, value);
                t2.write(tag, value);
                t3.write(tag, value);
            }, tag -> function.apply(t1.read(tag), t2.read(tag), t3.read(tag)));
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                                        RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return new RecordCodecBuilder<>((tag, value) -> {
                t1.write(tag, value);
                t2.write(tag, value);
                t3.write(tag, value);
                t4.write(tag, value);
            }, tag -> function.apply(t1.read(tag), t2.read(tag), t3.read(tag), t4.read(tag)));
        }
    }
}
