// Stand-in for the host.
package net.minecraft.core;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {

    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(@Nullable ResourceLocation name);

    @Nullable
    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();

    static <T> T register(Registry<? super T> registry, ResourceLocation name, T value) {
        ((MappedRegistry<? super T>) registry).add(name, value);
        return value;
    }
}
