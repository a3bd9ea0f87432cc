// Stand-in for the host class net.minecraft.core.MappedRegistry.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private java.util.function.Function<ResourceLocation, T> loader;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    /** defaultKey: the entry returned by get() for unknown ids (e.g. minecraft:air), null for none. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    /** For data registries: makes an entry for an id not yet present (null when there is none), e.g. from data/<ns>/damage_type/<path>.json. */
    public void setLoader(java.util.function.Function<ResourceLocation, T> loader) { this.loader = loader; }

    /**
     * Unknown ids go through the loader and are registered on first lookup, so get, containsKey
     * and getHolder can add entries here; lookups in the game's registry never add any.
     */
    private synchronized Holder.Reference<T> find(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && id != null && loader != null) {
            T loaded = loader.apply(id);
            if (loaded != null) ref = register(ResourceKey.create(key, id), loaded);
        }
        return ref;
    }

    /**
     * Registering an id twice replaces the value in place here and keeps its numeric id, whereas
     * the game's MappedRegistry throws IllegalStateException on a duplicate key and refuses new
     * entries once frozen.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        Holder.Reference<T> old = byId.get(k.location());
        if (old != null && old.isBound()) { byValue.remove(old.value()); byIndex.set(byIndex.indexOf(old.value()), value); }
        else byIndex.add(value);
        Holder.Reference<T> ref = old != null ? old : new Holder.Reference<>(k, value);
        ref.bindValue(value);
        byId.put(k.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultKey;
    }

    @Override public int getId(T value) { return byIndex.indexOf(value); }
    @Override public T byId(int id) { return id >= 0 && id < byIndex.size() ? byIndex.get(id) : defaultKey != null ? get(defaultKey) : null; }

    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> ref = find(id);
        if (ref == null && defaultKey != null) ref = byId.get(defaultKey);
        return ref != null && ref.isBound() ? ref.value() : null;
    }

    @Override public boolean containsKey(ResourceLocation id) { return find(id) != null; }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId.values()) if (ref.isBound()) out.add(Map.entry(ref.key(), ref.value()));
        return out;
    }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(find(k.location())); }

    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
        };
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
