// Stand-in for the host class net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

/** The client's connection to the (integrated) server: chat commands go to Minecraft.commandRunner. */
public class ClientPacketListener {
    /** Sends a chat command (without its leading slash). */
    public void sendCommand(String command) { Minecraft.commandRunner.accept(command); }
}
