package com.dravirel.manorfolk.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;
import com.dravirel.manorfolk.villager.WorkerAnvilWork;
import com.dravirel.manorfolk.villager.WorkerChopping;
import com.dravirel.manorfolk.villager.WorkerMeal;
import com.dravirel.manorfolk.villager.WorkerSawing;
import com.dravirel.manorfolk.villager.WorkerShearing;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws separate working arms for hired workers, lumberjacks and shepherds: each arm
 * is an upper arm with a forearm child, posed for walking, sitting, eating, chopping,
 * shearing, anvil work and sawing, together with the items held in either hand.
 *
 * @see WorkerWorkwear
 * @see LumberjackWorkwear
 * @see ShepherdWorkwear
 * @see WorkerChopping
 * @see WorkerShearing
 * @see WorkerSawing
 * @see WorkerAnvilWork
 */
public final class WorkerArmsLayer extends RenderLayer<Villager, VillagerModel<Villager>> {
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ItemInHandRenderer itemRenderer;

    /** Builds both arms, each an upper arm cube with a forearm child. */
    public WorkerArmsLayer(RenderLayerParent<Villager, VillagerModel<Villager>> renderer, ItemInHandRenderer itemRenderer) {
        super(renderer);
        this.itemRenderer = itemRenderer;
        MeshDefinition mesh = new MeshDefinition();
        for (boolean left : new boolean[] {false, true}) {
            PartDefinition arm = mesh
                .getRoot()
                .addOrReplaceChild(
                    left ? "left_arm" : "right_arm",
                    CubeListBuilder.create()
                        .texOffs(0, 0).mirror(left).addBox(-2.0f, -2.0f, -2.0f, 4.0f, 6.0f, 4.0f),
                    PartPose.offset(left ? 6.0f : -6.0f, 2.0f, 0.0f)
                );
            // The forearm pivots 4 pixels below the shoulder pivot. That 4 is the upper-arm length
            // poseGrip assumes, and the forearm box's 6 is the forearm length.
            arm.addOrReplaceChild("forearm",
                CubeListBuilder.create()
                    .texOffs(16, 0).mirror(left).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 6.0f, 4.0f),
                PartPose.offset(0.0f, 4.0f, 0.0f));
        }
        // Each 4x6x4 box unwraps to 16x10 texels. The upper arm at u 0 and the forearm at u 16
        // therefore fill a 32x16 texture.
        ModelPart root = LayerDefinition.create(mesh, 32, 16).bakeRoot();
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    /** Adult villagers that are hired, or are lumberjacks or shepherds. */
    public static boolean applies(Villager villager) {
        return !villager.isBaby()
            && (Boolean.TRUE.equals(villager.getExistingDataOrNull(ManorfolkAttachments.WORKER_HIRED.get()))
                || LumberjackWorkwear.applies(villager)
                || ShepherdWorkwear.applies(villager));
    }

    @Override
    public void render(
        PoseStack poses,
        MultiBufferSource buffers,
        int light,
        Villager villager,
        float limbSwing,
        float limbAmount,
        float partialTick,
        float age,
        float headYaw,
        float headPitch
    ) {
        if (!applies(villager) || villager.isInvisible()) {
            return;
        }
        // The same parts pose every villager this layer draws. Without the reset, rotations and
        // the z shifts set by work poses would carry over to the next villager.
        rightArm.resetPose();
        leftArm.resetPose();
        rightArm.getChild("forearm").resetPose();
        leftArm.getChild("forearm").resetPose();

        // Walking swing, with the arms hung slightly outward.
        float swing = Mth.cos(limbSwing * 0.6662f) * 0.45f * Mth.clamp(limbAmount, 0.0f, 1.0f);
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightArm.zRot = 0.035f;
        leftArm.zRot = -0.035f;
        rightArm.getChild("forearm").xRot = -0.04f;
        leftArm.getChild("forearm").xRot = -0.04f;

        boolean seated = villager.getVehicle() instanceof BenchSeatEntity;
        if (seated) {
            // Seated: arms and forearms bent forward.
            rightArm.xRot = -0.2f;
            leftArm.xRot = -0.2f;
            rightArm.getChild("forearm").xRot = -0.55f;
            leftArm.getChild("forearm").xRot = -0.55f;
            // Resting on the ground: the arms fold across each other.
            if (((BenchSeatEntity) villager.getVehicle()).isGroundRest()) {
                leftArm.xRot = 0.15f;
                leftArm.zRot = 0.35f;
                leftArm.getChild("forearm").xRot = -1.25f;
                rightArm.xRot = 0.05f;
                rightArm.yRot = -0.5f;
                rightArm.zRot = -0.35f;
                rightArm.getChild("forearm").xRot = -1.35f;
            }
        }

        boolean mainLeft = villager.getMainArm() == HumanoidArm.LEFT;
        // Time since the offhand item started being eaten, or -1 when not eating.
        float meal = -1.0f;
        if (villager.getOffhandItem().getUseAnimation() == UseAnim.EAT) {
            // On the first eating frame the start is recorded as the current age, so meal begins
            // at 0. The entry is removed as soon as the offhand stops eating, so the next meal
            // starts from 0 again.
            meal = age - MEAL_STARTS.computeIfAbsent(villager, v -> age);
        } else {
            MEAL_STARTS.remove(villager);
        }
        // Base pose for each hand's held item.
        poseHand(mainLeft ? leftArm : rightArm, villager.getMainHandItem(), false, meal, mainLeft, seated);
        poseHand(mainLeft ? rightArm : leftArm, villager.getOffhandItem(), true, meal, !mainLeft, seated);

        ModelPart mainArm = mainLeft ? leftArm : rightArm;
        // Eating: the offhand lifts the food up in front of the mouth.
        Vec3 food = null;
        if (meal >= 0.0f) {
            boolean offLeft = !mainLeft;
            float bob = WorkerMeal.bob(meal);
            // Body-space pixels, mirrored to the offhand side. WorkerMeal.bob lowers the food and
            // draws it back.
            food = new Vec3((offLeft ? 1 : -1) * 2.5, -0.3 - bob * 0.5, -5.9 - bob * 0.4);
            // The hand sits 0.4 outward, 2.6 below and 0.6 behind the food point.
            poseGrip(offLeft ? leftArm : rightArm, food.add((offLeft ? 1 : -1) * 0.4, 2.6, 0.6), offLeft);
        }

        // Chopping: both hands on the axe, swung from overhead down.
        float chopAge = WorkerChopping.age(villager, partialTick);
        // Work poses are exclusive, in priority order: chopping, shearing, anvil work, sawing.
        // Each later test excludes the earlier ones.
        boolean chopping = !seated
            && LumberjackWorkwear.applies(villager)
            && villager.getMainHandItem().getItem() instanceof AxeItem
            && villager.getOffhandItem().isEmpty()
            && chopAge >= 0.0f;
        Vec3 chopGrip = null;
        float chopPitch = 0.0f;
        if (chopping) {
            float lift = WorkerChopping.lift(chopAge);
            // For example, lift 0 gives pitch 1.9 with the grip at y 6, z -5. Lift 1 gives pitch 0
            // with the grip at y -2.5, z -7. Lift 0.5 gives pitch 0.95 with the grip at (0, 1.75,
            // -6).
            chopPitch = (1.0f - lift) * 1.9f;
            // This must precede poseGrip, which reads the arm's x, y, z as the shoulder position.
            rightArm.z = -0.5f;
            leftArm.z = -0.5f;
            chopGrip = new Vec3(0.0, Mth.lerp(lift, 6.0f, -2.5f), Mth.lerp(lift, -5.0f, -7.0f));
            // The other hand grips further down the handle.
            Vec3 lowerGrip = chopGrip.add(0.0, Math.cos(chopPitch) * 2.4, Math.sin(chopPitch) * 2.4);
            poseGrip(mainArm, chopGrip, mainLeft);
            poseGrip(mainLeft ? rightArm : leftArm, lowerGrip, !mainLeft);
        }

        // Shearing: the main hand snips while moving along, the other hand stays in front.
        float shearAge = WorkerShearing.age(villager, partialTick);
        boolean shearing = !seated && !chopping && ShepherdWorkwear.applies(villager) && shearAge >= 0.0f;
        if (shearing) {
            float snip = WorkerShearing.snip(shearAge);
            float along = Mth.sin(shearAge * 0.06f) * 1.2f;
            float side = mainLeft ? 1.0f : -1.0f;
            rightArm.z = -0.5f;
            leftArm.z = -0.5f;
            poseGrip(mainArm, new Vec3(
                side * (2.2f - snip * 0.5f) + along * 0.4f, 8.6f - snip * 0.7f, -6.4f + along * 0.3f), mainLeft);
            poseGrip(mainLeft ? rightArm : leftArm, new Vec3(-side * 2.8f, 9.2f, -5.4f), !mainLeft);
        }

        // Anvil work: striking with the held item, or reaching between strikes.
        float anvilAge = WorkerAnvilWork.age(villager, partialTick);
        boolean hammering = !seated && !chopping && !shearing && anvilAge >= 0.0f;
        // Sawing reuses hammerGrip and hammerPitch. A non-null hammerGrip later selects
        // renderHammer. Between strikes or strokes it stays null and the item is drawn at the
        // forearm.
        Vec3 hammerGrip = null;
        float hammerPitch = 0.0f;
        if (hammering) {
            float side = mainLeft ? 1.0f : -1.0f;
            rightArm.z = -0.5f;
            leftArm.z = -0.5f;
            ModelPart offArm = mainLeft ? rightArm : leftArm;
            if (WorkerAnvilWork.striking(anvilAge)) {
                float lift = WorkerAnvilWork.lift(anvilAge);
                hammerGrip = new Vec3(side * 1.4f, Mth.lerp(lift, 5.4f, -1.5f), Mth.lerp(lift, -7.4f, -5.2f));
                hammerPitch = Mth.lerp(lift, 1.75f, 0.25f);
                poseGrip(mainArm, hammerGrip, mainLeft);
                poseGrip(offArm, new Vec3(-side * 2.4f, 6.4f, -7.6f), !mainLeft);
            } else {
                float reach = WorkerAnvilWork.reach(anvilAge);
                poseGrip(mainArm, new Vec3(
                    Mth.lerp(reach, side * 4.6f, side * 0.6f),
                    Mth.lerp(reach, 8.5f, 6.3f),
                    Mth.lerp(reach, -3.2f, -7.8f)), mainLeft);
            }
        }

        // Sawing: strokes back and forth with the held item, or reaching between strokes.
        float sawAge = WorkerSawing.age(villager, partialTick);
        boolean sawing = !seated && !chopping && !shearing && !hammering && sawAge >= 0.0f;
        if (sawing) {
            float side = mainLeft ? 1.0f : -1.0f;
            rightArm.z = -0.5f;
            leftArm.z = -0.5f;
            ModelPart offArm = mainLeft ? rightArm : leftArm;
            if (WorkerSawing.sawing(sawAge)) {
                float stroke = WorkerSawing.stroke(sawAge);
                hammerGrip = new Vec3(side * 1.2f, Mth.lerp(stroke, 5.4f, 6.0f), Mth.lerp(stroke, -4.2f, -8.0f));
                hammerPitch = 1.62f;
                poseGrip(mainArm, hammerGrip, mainLeft);
                poseGrip(offArm, new Vec3(-side * 2.8f, 5.6f, -6.8f), !mainLeft);
            } else {
                float reach = WorkerSawing.reach(sawAge);
                poseGrip(mainArm, new Vec3(
                    Mth.lerp(reach, side * 4.6f, side * 0.8f),
                    Mth.lerp(reach, 8.5f, 5.8f),
                    Mth.lerp(reach, -3.2f, -7.0f)), mainLeft);
            }
        }

        // Otherwise the main arm follows the attack swing.
        if (!hammering && !sawing && !chopping && !shearing) {
            // For attack progress a from 0 to 1, the raise peaks at 0.9 rad when a is 0.25 (sqrt
            // 0.5 times pi) and returns to 0 at both ends.
            mainArm.xRot -= Mth.sin(Mth.sqrt(villager.getAttackAnim(partialTick)) * (float) Math.PI) * 0.9f;
        }

        // Render in the body part's space.
        poses.pushPose();
        // The arm pivots at (±6, 2, 0) are expressed in the body part's space, so they follow its
        // translation and rotation.
        this.getParentModel().root().getChild("body").translateAndRotate(poses);
        ResourceLocation texture = WorkerWorkwear.arms(villager);
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        // A white-flash progress of 0 leaves only the hurt tint from the overlay.
        int overlay = LivingEntityRenderer.getOverlayCoords(villager, 0.0f);
        rightArm.render(poses, vertices, light, overlay);
        leftArm.render(poses, vertices, light, overlay);
        // The axe and hammer paths draw the main-hand item at a computed grip instead of at the
        // forearm. Chopping already guarantees an axe in the main hand.
        if (chopping) {
            renderChoppingAxe(poses, buffers, light, villager, chopGrip, chopPitch);
        } else if (hammerGrip != null) {
            renderHammer(poses, buffers, light, villager, hammerGrip, hammerPitch, sawing);
        } else {
            renderItem(poses, buffers, light, villager, villager.getMainHandItem(), mainArm, mainLeft);
        }
        // While eating, the food is drawn at the mouth point instead of the offhand's usual place.
        if (food != null) {
            renderMeal(poses, buffers, light, villager, food, !mainLeft);
        } else {
            renderItem(poses, buffers, light, villager, villager.getOffhandItem(), mainLeft ? rightArm : leftArm, !mainLeft);
        }
        poses.popPose();
    }

    /**
     * Two-bone IK: poses the upper arm (length 4) and the forearm (length 6) so the hand
     * reaches the grip point, with the elbow bending outward. The reach is capped just
     * under full length.
     */
    private static void poseGrip(ModelPart arm, Vec3 grip, boolean left) {
        Vec3 shoulder = new Vec3(arm.x, arm.y, arm.z);
        Vec3 to = grip.subtract(shoulder);
        // The upper arm is 4 and the forearm 6, so full reach is 10. The cap keeps the elbow term
        // at or above zero near full stretch. At d 10, along is 4 and the outward offset is 0.
        double d = Math.min(9.999, to.length());
        Vec3 unit = to.normalize();
        // The bend direction: outward, made perpendicular to the reach direction.
        Vec3 out = new Vec3(left ? 1.0 : -1.0, 0.0, 0.0);
        // Removing the reach component leaves an outward direction at right angles to the reach,
        // so the elbow bends away from the body.
        Vec3 bend = out.subtract(unit.scale(out.dot(unit))).normalize();
        // Where the elbow sits along the reach, and how far it stands out from it.
        double along = (d * d + 16.0 - 36.0) / (2.0 * d);
        Vec3 elbow = unit.scale(along).add(bend.scale(Math.sqrt(Math.max(0.0, 16.0 - along * along))));
        // Upper arm rotation from the direction to the elbow.
        arm.xRot = (float) Math.atan2(elbow.z, Math.hypot(elbow.x, elbow.y));
        arm.zRot = (float) Math.atan2(-elbow.x, elbow.y);
        // yRot is forced to 0 so undoing the upper arm's rotation below needs only the z and x
        // steps.
        arm.yRot = 0.0f;

        // The forearm's direction, rotated into the upper arm's frame (z roll, then x pitch).
        Vec3 rest = to.subtract(elbow);
        // The forearm vector is rotated by -zRot about z, then by -xRot about x. This expresses it
        // in the upper arm's frame so the forearm angles are relative to it.
        double cz = Math.cos(arm.zRot), sz = Math.sin(arm.zRot);
        double cx = Math.cos(arm.xRot), sx = Math.sin(arm.xRot);
        double rx = cz * rest.x + sz * rest.y;
        double ry = -sz * rest.x + cz * rest.y;
        double forearmY = cx * ry + sx * rest.z;
        double forearmZ = -sx * ry + cx * rest.z;
        ModelPart forearm = arm.getChild("forearm");
        forearm.xRot = (float) Math.atan2(forearmZ, Math.hypot(rx, forearmY));
        forearm.zRot = (float) Math.atan2(-rx, forearmY);
        forearm.yRot = 0.0f;
    }

    /** Renders the offhand food at the given point in front of the mouth. */
    private void renderMeal(PoseStack poses, MultiBufferSource buffers, int light, Villager worker,
        Vec3 grip, boolean left) {
        poses.pushPose();
        // Grip points are in model pixels, and 16 pixels make one block.
        poses.translate(grip.x / 16.0, grip.y / 16.0, grip.z / 16.0);
        poses.mulPose(Axis.YP.rotationDegrees(left ? -35.0f : 35.0f));
        poses.mulPose(Axis.XP.rotationDegrees(180.0f));
        poses.scale(0.4f, 0.4f, 0.4f);
        itemRenderer.renderItem(worker, worker.getOffhandItem(), ItemDisplayContext.NONE, false, poses, buffers, light);
        poses.popPose();
    }

    /**
     * Renders the main-hand item at the grip, pitched by the given angle, for anvil work
     * and sawing; {@code teethDown} flips it for sawing.
     */
    private void renderHammer(PoseStack poses, MultiBufferSource buffers, int light, Villager worker,
        Vec3 grip, float pitch, boolean teethDown) {
        if (worker.getMainHandItem().isEmpty()) {
            return;
        }
        poses.pushPose();
        poses.translate(grip.x / 16.0, grip.y / 16.0, grip.z / 16.0);
        poses.mulPose(Axis.XP.rotation(pitch));
        poses.scale(0.8f, 0.8f, 0.8f);
        poses.translate(0.0, -0.3, 0.0);
        poses.mulPose(Axis.YP.rotationDegrees(270.0f));
        poses.mulPose(Axis.ZP.rotationDegrees(-45.0f));
        poses.mulPose(Axis.XP.rotationDegrees(180.0f));
        if (teethDown) {
            // A half turn about the unit axis (1, 1, 0)/√2 swaps the item's x and y and flips z,
            // turning the saw's teeth downward.
            poses.mulPose(new Quaternionf().rotationAxis((float) Math.PI, 0.7071f, 0.7071f, 0.0f));
        }
        itemRenderer.renderItem(worker, worker.getMainHandItem(), ItemDisplayContext.NONE, false, poses, buffers, light);
        poses.popPose();
    }

    private void renderChoppingAxe(PoseStack poses, MultiBufferSource buffers, int light, Villager worker,
        Vec3 grip, float pitch) {
        poses.pushPose();
        poses.translate(grip.x / 16.0, grip.y / 16.0, grip.z / 16.0);
        poses.mulPose(Axis.XP.rotation(pitch));
        poses.scale(0.85f, 0.85f, 0.85f);
        poses.translate(0.0, -0.265, 0.0);
        // Same yaw and roll as the hammer.
        poses.mulPose(Axis.YP.rotationDegrees(270.0f));
        poses.mulPose(Axis.ZP.rotationDegrees(-45.0f));
        poses.mulPose(Axis.XP.rotationDegrees(180.0f));
        itemRenderer.renderItem(worker, worker.getMainHandItem(), ItemDisplayContext.NONE, false, poses, buffers, light);
        poses.popPose();
    }

    /** Render age at which each villager started eating. */
    private static final Map<Villager, Float> MEAL_STARTS = new WeakHashMap<>();

    /** Base pose for a held item: raised to the mouth when eating from the offhand,
     *  otherwise carried slightly forward. */
    private static void poseHand(ModelPart arm, ItemStack item, boolean offhand, float meal, boolean left, boolean seated) {
        if (item.isEmpty()) {
            return;
        }
        if (offhand && item.getUseAnimation() == UseAnim.EAT) {
            float bob = WorkerMeal.bob(Math.max(0.0f, meal));
            // The bob lifts the arm slightly, a little more when seated.
            arm.xRot = -1.15f + bob * (seated ? 0.07f : 0.05f);
            arm.yRot = left ? 0.55f : -0.55f;
            arm.zRot = 0.0f;
            arm.getChild("forearm").xRot = -1.2f + bob * (seated ? 0.04f : 0.03f);
        } else {
            // A carried item halves the walk swing and tilts the arm 0.2 rad forward.
            arm.xRot = arm.xRot * 0.5f - 0.2f;
            arm.getChild("forearm").xRot = -0.12f;
        }
    }

    /** Renders a held item at the end of the forearm. */
    private void renderItem(PoseStack poses, MultiBufferSource buffers, int light, Villager villager, ItemStack stack, ModelPart arm, boolean left) {
        if (stack.isEmpty()) {
            return;
        }
        poses.pushPose();
        // Upper arm then forearm, so the item follows both bones. This is still inside the body
        // transform pushed in render.
        arm.translateAndRotate(poses);
        arm.getChild("forearm").translateAndRotate(poses);
        poses.mulPose(Axis.XP.rotationDegrees(-90.0f));
        poses.mulPose(Axis.YP.rotationDegrees(180.0f));
        // One pixel sideways, mirrored for the left hand, 2 pixels along and 4.5 pixels off the
        // forearm.
        poses.translate((left ? -1 : 1) / 16.0f, 0.125f, -0.28125f);
        itemRenderer.renderItem(villager, stack, left
            ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, poses, buffers, light);
        poses.popPose();
    }
}
