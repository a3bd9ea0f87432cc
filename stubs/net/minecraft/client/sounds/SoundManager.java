// Stand-in for the host class net.minecraft.client.sounds.SoundManager.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** No sound is heard here: playing one does nothing. */
public class SoundManager {
    public void play(SoundInstance sound) {}
}
