/*
 * Supplies outfit-variant workwear and arm textures for villagers, and hides villager model parts
 * around each villager render. beforeRender hides parts and records their earlier visibility in
 * HIDDEN_PARTS, and afterRender, or the next beforeRender, puts them back. The restore is needed
 * because a renderer reuses one model for every villager it draws, so a hidden part would
 * otherwise carry over to the next villager. setCoatVisible changes coat parts without recording
 * them, leaving the restore to its caller.
 */
package com.dravirel.manorfolk.client.renderer;

import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;
import com.dravirel.manorfolk.villager.WorkerOutfitManager;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

@EventBusSubscriber(modid = "manorfolk", value = Dist.CLIENT)
public final class FarmerWorkwear {

    /**
     * Maps each hidden part to its visibility before hiding; weak keys stop discarded models being
     * held here.
     */
    private static final Map<ModelPart, Boolean> HIDDEN_PARTS = new WeakHashMap<>();

    /**
     * Suffix index i is outfit variant i, and index 0 is the bare name.
     */
    private static final String[] SUFFIXES = {"", "_weathered", "_earthy", "_rustic", "_madder",
            "_gardener", "_haymaker", "_orchard", "_herder", "_winter"};

    /**
     * For example, "farmer_arms" at index 2 gives
     * manorfolk:textures/entity/villager/farmer_arms_earthy.png.
     */
    private static ResourceLocation[] textures(String name) {
        return Arrays.stream(SUFFIXES)
                .map(suffix -> ResourceLocation.fromNamespaceAndPath("manorfolk",
                        "textures/entity/villager/" + name + suffix + ".png"))
                .toArray(ResourceLocation[]::new);
    }

    private static final ResourceLocation[] BODY_TEXTURES = textures("farmer_workwear");
    private static final ResourceLocation[] ARM_TEXTURES = textures("farmer_arms");

    private static int variant(Villager worker) {
        int v = WorkerOutfitManager.get(worker);
        // Values outside 0 to 9, such as -1 or 10, fall back to variant 0.
        return v >= 0 && v < SUFFIXES.length ? v : 0;
    }

    public static ResourceLocation bodyTexture(Villager worker) {
        return BODY_TEXTURES[variant(worker)];
    }

    public static ResourceLocation armTexture(Villager worker) {
        return ARM_TEXTURES[variant(worker)];
    }

    private FarmerWorkwear() {
    }

    /**
     * All three conditions must hold: adult, farmer profession, and WORKER_HIRED set to TRUE.
     */
    public static boolean applies(Villager villager) {
        return !villager.isBaby()
                && villager.getVillagerData().getProfession() == VillagerProfession.FARMER
                && Boolean.TRUE.equals(villager.getExistingDataOrNull(ManorfolkAttachments.WORKER_HIRED.get()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforeRender(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getRenderer().getModel() instanceof VillagerModel<?> model)) {
            return;
        }
        ModelPart body = model.root().getChild("body");
        // Undoes anything still hidden from an earlier render before deciding what to hide for
        // this villager.
        restore();
        if (event.getEntity() instanceof Villager villager && WorkerArmsLayer.applies(villager)) {
            // The arm layer draws the arms, so the model's folded arms are hidden
            if (model.root().hasChild("arms")) {
                hide(model.root().getChild("arms"));
            }
            // Legs are hidden while seated on a bench
            if (villager.getVehicle() instanceof BenchSeatEntity) {
                hide(model.root().getChild("right_leg"));
                hide(model.root().getChild("left_leg"));
            }
            // Coats are hidden for the same villagers that get the arm layer, alongside the arms.
            coats(body).forEach(FarmerWorkwear::hide);
        }
    }

    /**
     * Coat parts of the body: a direct {@code jacket} child, if present, and every
     * {@code EMF_coat} nested inside the body's parts.
     */
    private static java.util.stream.Stream<ModelPart> coats(ModelPart body) {
        // Every part under the body that has an EMF_coat child contributes that child.
        java.util.stream.Stream<ModelPart> emf = body.getAllParts()
                .filter(part -> part.hasChild("EMF_coat"))
                .map(part -> part.getChild("EMF_coat"));
        return body.hasChild("jacket")
                ? java.util.stream.Stream.concat(java.util.stream.Stream.of(body.getChild("jacket")), emf)
                : emf;
    }

    /**
     * Shows or hides every coat part of the given villager model, without recording
     * it in HIDDEN_PARTS.
     */
    static void setCoatVisible(VillagerModel<?> model, boolean visible) {
        coats(model.root().getChild("body")).forEach(part -> part.visible = visible);
    }

    @SubscribeEvent
    public static void afterRender(RenderLivingEvent.Post<?, ?> event) {
        if (event.getRenderer().getModel() instanceof VillagerModel) {
            restore();
        }
    }

    private static void hide(ModelPart part) {
        // putIfAbsent keeps the first recorded visibility, so hiding a part twice before a restore
        // still brings back its real state rather than false.
        HIDDEN_PARTS.putIfAbsent(part, part.visible);
        part.visible = false;
    }

    private static void restore() {
        // Clearing after restoring leaves the map empty, so the next render starts with nothing
        // recorded.
        HIDDEN_PARTS.forEach((part, visible) -> part.visible = visible);
        HIDDEN_PARTS.clear();
    }
}
