/*
 * Chooses the clothing textures for a villager. Body and arm textures go to shepherd first, then
 * lumberjack, then farmer, and otherwise to an unemployed outfit picked by the index from
 * WorkerOutfitManager. Head texture and hood checks go to lumberjack, then shepherd, then the
 * unemployed tables, and headTexture returns null for farmers and for villagers that
 * WorkerArmsLayer does not cover.
 */
package com.dravirel.manorfolk.client.renderer;

import com.dravirel.manorfolk.villager.WorkerOutfitManager;

import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/**
 * Picks the clothing textures shown on a worker: profession workwear where it
 * applies, otherwise one of the unemployed outfits.
 */
public final class WorkerWorkwear {
    /**
     * UNEMPLOYED and UNEMPLOYED_HEAD are parallel arrays indexed by the same variant number. A
     * null head entry means the variant has no head texture, and only "hood" entries make
     * wearsHood true.
     */
    private static final String[] UNEMPLOYED = {
            "undyed_wool", "walnut_brown", "moss_green", "woad_blue", "hodden_grey",
            "flax_smock", "russet_hood", "shepherd_cape", "checked_tunic", "patched_vest"
    };
    private static final String[] UNEMPLOYED_HEAD = {
            null, null, null, null, null, "hood", "hood", "cap", null, "cap"
    };
    /**
     * Built once in UNEMPLOYED order. For example, BODY[1] is unemployed_walnut_brown_body.png.
     */
    private static final ResourceLocation[] BODY = unemployed("body");
    private static final ResourceLocation[] ARMS = unemployed("arms");

    private WorkerWorkwear() {}

    private static ResourceLocation[] unemployed(String part) {
        return Arrays.stream(UNEMPLOYED)
                .map(name -> texture(name, part)).toArray(ResourceLocation[]::new);
    }

    private static ResourceLocation texture(String variant, String part) {
        return ResourceLocation.fromNamespaceAndPath("manorfolk",
                "textures/entity/villager/unemployed_" + variant + "_" + part + ".png");
    }

    /**
     * Any index outside 0 to 9, such as -1 or 10, falls back to variant 0 so the array lookups
     * cannot go out of bounds.
     */
    private static int unemployedVariant(Villager villager) {
        int assigned = WorkerOutfitManager.get(villager);
        return assigned >= 0 && assigned < UNEMPLOYED.length ? assigned : 0;
    }

    private static boolean unemployed(Villager villager) {
        return WorkerArmsLayer.applies(villager) && !LumberjackWorkwear.applies(villager)
                && !ShepherdWorkwear.applies(villager) && !FarmerWorkwear.applies(villager);
    }

    public static ResourceLocation headTexture(Villager villager) {
        if (LumberjackWorkwear.applies(villager)) return LumberjackWorkwear.headTexture(villager);
        if (ShepherdWorkwear.applies(villager)) return ShepherdWorkwear.headTexture(villager);
        if (!unemployed(villager)) return null;
        String head = UNEMPLOYED_HEAD[unemployedVariant(villager)];
        // Variant 5 has head "hood" and gives unemployed_flax_smock_hood.png. Variant 0 has a null
        // head and gives null.
        return head == null ? null : texture(UNEMPLOYED[unemployedVariant(villager)], head);
    }

    public static boolean wearsHood(Villager villager) {
        if (LumberjackWorkwear.applies(villager)) return LumberjackWorkwear.wearsHood(villager);
        if (ShepherdWorkwear.applies(villager)) return ShepherdWorkwear.wearsHood(villager);
        return "hood".equals(UNEMPLOYED_HEAD[unemployedVariant(villager)]);
    }

    public static ResourceLocation body(Villager villager) {
        // Shepherd is checked before lumberjack here, so a villager matching both gets shepherd
        // body and arm textures, while headTexture and wearsHood give it the lumberjack ones.
        if (ShepherdWorkwear.applies(villager)) return ShepherdWorkwear.bodyTexture(villager);
        return LumberjackWorkwear.applies(villager) ? LumberjackWorkwear.bodyTexture(villager)
                : FarmerWorkwear.applies(villager) ? FarmerWorkwear.bodyTexture(villager)
                : BODY[unemployedVariant(villager)];
    }

    public static ResourceLocation arms(Villager villager) {
        if (ShepherdWorkwear.applies(villager)) return ShepherdWorkwear.armTexture(villager);
        return LumberjackWorkwear.applies(villager) ? LumberjackWorkwear.armTexture(villager)
                : FarmerWorkwear.applies(villager) ? FarmerWorkwear.armTexture(villager)
                : ARMS[unemployedVariant(villager)];
    }
}
