// Stand-in for the host class net.minecraft.network.FriendlyByteBuf.
package net.minecraft.network;

public class FriendlyByteBuf {
}
