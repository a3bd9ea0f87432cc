// Stand-in for the host class net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * The client's player. In this integrated stand-in the one player object serves both sides, so it
 * is the server player with the client's connection added.
 */
public class LocalPlayer extends net.minecraft.server.level.ServerPlayer {
    public final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(net.minecraft.server.level.ServerLevel level, String name) { super(level, name); }
}
