/*
 * Maps a villager's outfit variant, read from WorkerOutfitManager, to lumberjack body, arm, cap
 * and hood texture locations, and says whether that variant wears a hood. Every texture array is
 * built from the same suffix table, so one variant index selects the matching file in each set.
 */
package com.dravirel.manorfolk.client.renderer;

import com.dravirel.manorfolk.registry.ManorfolkProfessions;
import com.dravirel.manorfolk.villager.WorkerOutfitManager;

import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/**
 * Lumberjack workwear textures, chosen by the worker's outfit variant.
 */
public final class LumberjackWorkwear {
    /**
     * The index is the variant number. VARIANT_COUNT and every texture array take their length
     * from this table.
     */
    private static final String[] SUFFIXES = {
        "", "_pine", "_russet", "_slate", "_sawyer", "_axeman", "_forester", "_charcoal",
        "_sheepskin", "_ward"
    };
    public static final int VARIANT_COUNT = SUFFIXES.length;

    /**
     * For example, stem lumberjack_cap with index 1 gives
     * manorfolk:textures/entity/villager/lumberjack_cap_pine.png.
     */
    private static ResourceLocation[] textures(String stem) {
        return Arrays.stream(SUFFIXES)
            .map(s -> ResourceLocation.fromNamespaceAndPath("manorfolk",
                "textures/entity/villager/" + stem + s + ".png"))
            .toArray(ResourceLocation[]::new);
    }

    /**
     * Static fields initialise in declaration order, so these arrays must stay below SUFFIXES;
     * above it, textures() would read a null array.
     */
    private static final ResourceLocation[] BODY_TEXTURES = textures("lumberjack_workwear");
    private static final ResourceLocation[] ARM_TEXTURES = textures("lumberjack_arms");

    // Out-of-range outfit values fall back to the plain variant.
    private static int variant(Villager villager) {
        int v = WorkerOutfitManager.get(villager);
        // For example, -1 and 10 both give 0, while 3 stays 3.
        return v >= 0 && v < VARIANT_COUNT ? v : 0;
    }

    public static ResourceLocation bodyTexture(Villager villager) { return BODY_TEXTURES[variant(villager)]; }
    public static ResourceLocation armTexture(Villager villager) { return ARM_TEXTURES[variant(villager)]; }

    // One entry per variant in SUFFIXES.
    private static final boolean[] WEARS_HOOD =
        {false, true, false, true, false, true, true, true, false, false};

    private static final ResourceLocation[] CAP_TEXTURES = textures("lumberjack_cap");
    private static final ResourceLocation[] HOOD_TEXTURES = textures("lumberjack_hood");

    /** True where the layer draws the hood model; false = cap. */
    public static boolean wearsHood(Villager villager) { return WEARS_HOOD[variant(villager)]; }

    /**
     * Variant 1 (_pine) wears a hood and gets lumberjack_hood_pine.png; variant 2 gets
     * lumberjack_cap_russet.png.
     */
    public static ResourceLocation headTexture(Villager villager) {
        return wearsHood(villager) ? HOOD_TEXTURES[variant(villager)] : CAP_TEXTURES[variant(villager)];
    }

    private LumberjackWorkwear() {}

    public static boolean applies(Villager villager) {
        // Only adult villagers whose profession is the registered lumberjack profession qualify;
        // babies never do.
        return !villager.isBaby() && villager.getVillagerData().getProfession() == ManorfolkProfessions.LUMBERJACK.get();
    }

}
