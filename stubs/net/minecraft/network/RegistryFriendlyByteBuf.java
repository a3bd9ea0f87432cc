// Stand-in for the host class net.minecraft.network.RegistryFriendlyByteBuf.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends net.minecraft.network.FriendlyByteBuf {
}
