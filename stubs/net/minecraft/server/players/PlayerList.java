// Stand-in for the host class net.minecraft.server.players.PlayerList.
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    /** The host's join: the player is listed until removed. */
    public void addPlayer(ServerPlayer player) { if (!players.contains(player)) players.add(player); }
    public void remove(ServerPlayer player) { players.remove(player); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }


}
