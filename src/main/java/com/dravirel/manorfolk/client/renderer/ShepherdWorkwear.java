package com.dravirel.manorfolk.client.renderer;

import com.dravirel.manorfolk.registry.ManorfolkProfessions;
import com.dravirel.manorfolk.villager.WorkerOutfitManager;

import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/**
 * The shepherd's outfit textures for each variant: body, arms, and either the
 * hat with its brim or a hood. Index 0 uses the unsuffixed textures and is the
 * fallback for out-of-range variants.
 *
 * @see LumberjackWorkwear
 */
public final class ShepherdWorkwear {

    /**
     * Array position is the variant number. WEARS_HOOD is indexed by the same number, so it must
     * keep the same length and order as this array.
     */
    private static final String[] SUFFIXES = {
        "", "_downland", "_drover", "_fold", "_lambing",
        "_fell", "_flockmaster", "_wanderer", "_bellwether", "_winter"
    };
    public static final int VARIANT_COUNT = SUFFIXES.length;

    /** Which variants wear the hood instead of the hat. */
    private static final boolean[] WEARS_HOOD = {false, false, false, true, false, true, false, false, false, true};

    /**
     * These initialisers need SUFFIXES to be already assigned, so it has to stay declared above
     * them. Otherwise textures() streams a null array.
     */
    private static final ResourceLocation[] BODY = textures("shepherd_workwear");
    private static final ResourceLocation[] ARMS = textures("shepherd_arms");
    private static final ResourceLocation[] HAT = textures("shepherd_hat");
    private static final ResourceLocation[] BRIM = textures("shepherd_hat_brim");
    private static final ResourceLocation[] HOOD = textures("shepherd_hood");

    private ShepherdWorkwear() {}

    private static ResourceLocation[] textures(String name) {
        return java.util.Arrays.stream(SUFFIXES)
            .map(s -> ResourceLocation.fromNamespaceAndPath("manorfolk", "textures/entity/villager/" + name + s + ".png"))
            .toArray(ResourceLocation[]::new);
    }

    private static int variant(Villager worker) {
        int v = WorkerOutfitManager.get(worker);
        // Any value below 0 or at or above VARIANT_COUNT (10) falls back to variant 0.
        return v >= 0 && v < VARIANT_COUNT ? v : 0;
    }

    public static boolean applies(Villager worker) {
        return !worker.isBaby() && worker.getVillagerData().getProfession() == ManorfolkProfessions.SHEPHERD.get();
    }

    public static ResourceLocation bodyTexture(Villager worker) {
        return BODY[variant(worker)];
    }

    public static ResourceLocation armTexture(Villager worker) {
        return ARMS[variant(worker)];
    }

    public static boolean wearsHood(Villager worker) {
        return WEARS_HOOD[variant(worker)];
    }

    public static ResourceLocation headTexture(Villager worker) {
        // For example, variant 3 ("_fold") wears the hood, so this returns shepherd_hood_fold.png.
        return (wearsHood(worker) ? HOOD : HAT)[variant(worker)];
    }

    /** The hat's brim; {@code null} for variants wearing the hood. */
    public static ResourceLocation brimTexture(Villager worker) {
        return wearsHood(worker) ? null : BRIM[variant(worker)];
    }
}
