// Stand-in for the host class net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = simple("angry_villager");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final ParticleType<BlockParticleOption> BLOCK = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "minecraft:block", new ParticleType<>(false));
    public static final ParticleType<ItemParticleOption> ITEM = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "minecraft:item", new ParticleType<>(false));

    private static SimpleParticleType simple(String name) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, "minecraft:" + name, new SimpleParticleType(false)); }
}
