// Stand-in for the host class net.minecraft.world.level.gameevent.GameEvent.
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
