// Stand-in for the host class net.minecraft.client.DeltaTracker.
package net.minecraft.client;

/** The fraction of a tick that has passed at the current frame. */
public interface DeltaTracker {
    DeltaTracker ZERO = partial -> 0.0F;
    DeltaTracker ONE = partial -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
