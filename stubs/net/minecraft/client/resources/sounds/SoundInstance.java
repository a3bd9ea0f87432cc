// Stand-in for the host class net.minecraft.client.resources.sounds.SoundInstance.
package net.minecraft.client.resources.sounds;

/** A sound to be played on the client. */
public interface SoundInstance {
}
