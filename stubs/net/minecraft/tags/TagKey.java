// Stand-in for the host class net.minecraft.tags.TagKey.
package net.minecraft.tags;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in: a tag holds its member set; whoever registers vanilla entries says e.g. BlockTags.LOGS.add(Blocks.OAK_LOG), and state.is(tag) asks tag.contains(block). */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    @SafeVarargs
    public final TagKey<T> add(T... values) {
        synchronized (MEMBERS) { Collections.addAll(MEMBERS.computeIfAbsent(this, k -> Collections.newSetFromMap(new IdentityHashMap<>())), values); }
        return this;
    }

    public boolean contains(Object value) {
        synchronized (MEMBERS) { Set<Object> set = MEMBERS.get(this); return set != null && set.contains(value); }
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
