// Stand-in for the host class net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone"), WOOD = of("wood"), GRAVEL = of("gravel"), GRASS = of("grass"), CROP = of("crop"),
            WOOL = of("wool"), METAL = of("metal"), ANVIL = of("anvil"),
            GLASS = of("glass"), MOSS = of("moss");
    public final float volume, pitch;
    private final SoundEvent placeSound;

    /**
     * Only the place sound is kept; the real class also stores the break, step, hit and fall
     * sounds.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch;
        this.placeSound = placeSound;
    }
    private static SoundType of(String name) {
        return new SoundType(1.0f, 1.0f, ev(name, "break"), ev(name, "step"), ev(name, "place"), ev(name, "hit"), ev(name, "fall"));
    }
    private static SoundEvent ev(String name, String what) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + what)); }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
