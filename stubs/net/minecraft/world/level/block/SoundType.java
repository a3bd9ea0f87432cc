// Stand-in for the host class net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone"), WOOD = of("wood"), GRAVEL = of("gravel"), GRASS = of("grass"), CROP = of("crop"),
            WOOL = of("wool"), METAL = of("metal"), ANVIL = of("anvil"), CHERRY_WOOD = of("cherry_wood"), CHERRY_SAPLING = of("cherry_sapling"),
            CHERRY_LEAVES = of("cherry_leaves"), AZALEA_LEAVES = of("azalea_leaves"), GLASS = of("glass"), MOSS = of("moss");
    public final float volume, pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch;
        this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }
    private static SoundType of(String name) {
        return new SoundType(1.0f, 1.0f, ev(name, "break"), ev(name, "step"), ev(name, "place"), ev(name, "hit"), ev(name, "fall"));
    }
    private static SoundEvent ev(String name, String what) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + what)); }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
