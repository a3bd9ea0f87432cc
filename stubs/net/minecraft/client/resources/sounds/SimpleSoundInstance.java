// Stand-in for the host class net.minecraft.client.resources.sounds.SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A sound event played once at a volume and pitch. */
public class SimpleSoundInstance implements SoundInstance {
    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {}

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound.getLocation(), 0.25F, pitch); }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return forUI(sound.value(), pitch); }
}
