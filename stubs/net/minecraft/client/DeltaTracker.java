// Stand-in for the host class net.minecraft.client.DeltaTracker.
package net.minecraft.client;

/** The fraction of a tick that has passed at the current frame. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
