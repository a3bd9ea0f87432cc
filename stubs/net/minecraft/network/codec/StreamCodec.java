// Stand-in for the host class net.minecraft.network.codec.StreamCodec.
package net.minecraft.network.codec;

public interface StreamCodec<B,V> {
}
