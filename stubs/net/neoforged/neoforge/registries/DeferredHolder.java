// Stand-in for the host class net.neoforged.neoforge.registries.DeferredHolder.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R,T extends R> implements net.minecraft.core.Holder<R>, java.util.function.Supplier<T> {
}
