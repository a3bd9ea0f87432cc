// Stand-in for the host class net.minecraft.client.resources.sounds.SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A sound event played once at a volume and pitch. */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume, pitch;

    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound.getLocation(), 0.25F, pitch); }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return forUI(sound.value(), pitch); }

    @Override
    public String toString() { return location + " (volume " + volume + ", pitch " + pitch + ")"; }
}
