/*
 * Registers the bench seat entity type, a tiny miscellaneous entity under the manorfolk namespace.
 */
package com.dravirel.manorfolk.registry;

import com.dravirel.manorfolk.entity.BenchSeatEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManorfolkEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "manorfolk");

    public static final DeferredHolder<EntityType<?>, EntityType<BenchSeatEntity>> BENCH_SEAT =
            ENTITIES.register("bench_seat",
                    () -> EntityType.Builder.<BenchSeatEntity>of(BenchSeatEntity::new, MobCategory.MISC)
                            .sized(0.1F, 0.1F)
                            .clientTrackingRange(8)
                            .updateInterval(20)
                            .build("manorfolk:bench_seat"));

    private ManorfolkEntities() {
    }
}
