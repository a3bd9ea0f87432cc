// Stand-in for the host class net.minecraft.network.syncher.EntityDataSerializer.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
