/*
 * Registers two villager professions, lumberjack and shepherd, under the manorfolk namespace.
 */
package com.dravirel.manorfolk.registry;

import com.google.common.collect.ImmutableSet;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManorfolkProfessions {
    public static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(Registries.VILLAGER_PROFESSION, "manorfolk");

    public static final DeferredHolder<VillagerProfession, VillagerProfession> LUMBERJACK =
            PROFESSIONS.register("lumberjack",
                    () -> new VillagerProfession("manorfolk.lumberjack", poi -> false, poi -> false,
                            ImmutableSet.of(), ImmutableSet.of(), null));

    public static final DeferredHolder<VillagerProfession, VillagerProfession> SHEPHERD =
            PROFESSIONS.register("shepherd",
                    () -> new VillagerProfession("manorfolk.shepherd", poi -> false, poi -> false,
                            ImmutableSet.of(), ImmutableSet.of(), null));

    private ManorfolkProfessions() {
    }
}
