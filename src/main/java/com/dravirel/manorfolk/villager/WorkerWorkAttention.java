/*
 * Keeps a per-villager look focus and turns the villager's head, pitch and, optionally, body
 * toward a work target in capped steps on each applyLook call. Callers renew the focus with focus
 * each tick, and can pin the current target for an arm swing with holdForSwing; applyLook prefers
 * that pinned target while the swing lasts. Entries sit in a WeakHashMap keyed by villager, so
 * they do not keep the entity reachable. applyLook drops an entry when the villager dies, sleeps,
 * trades, is not hired or has a release pending, and after a stale focus has eased its pitch back
 * to level.
 */
package com.dravirel.manorfolk.villager;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.Vec3;

public final class WorkerWorkAttention {
    /**
     * Maximum degrees moved per applyLook call, so head yaw turns faster than pitch or body.
     */
    private static final float HEAD_STEP = 12.0F;
    private static final float PITCH_STEP = 8.0F;
    private static final float BODY_STEP = 8.0F;

    private static final Map<Villager, Focus> FOCUS = new WeakHashMap<>();

    private WorkerWorkAttention() {
    }

    public static void focus(Villager villager, Vec3 target, boolean setBodyFacing) {
        Focus focus = FOCUS.computeIfAbsent(villager, ignored -> new Focus());
        focus.target = target;
        focus.bodyFacing = setBodyFacing;
        // The tick stamp lets applyLook treat a focus not renewed within two ticks as stale.
        focus.touchedTick = villager.tickCount;
    }

    public static void holdForSwing(Villager villager) {
        Focus focus = FOCUS.get(villager);
        if (focus == null) {
            return;
        }
        // The pinned copy survives release or a later focus call, keeping the swing aimed at the
        // original spot.
        focus.swingTarget = focus.target;
        focus.swingBodyFacing = focus.bodyFacing;
    }

    public static void release(Villager villager) {
        Focus focus = FOCUS.get(villager);
        if (focus != null) {
            focus.target = null;
        }
    }

    public static void cancel(Villager villager) {
        FOCUS.remove(villager);
    }

    public static boolean applyLook(Villager villager) {
        Focus focus = FOCUS.get(villager);
        if (focus == null) {
            return false;
        }
        if (!villager.isAlive()
            || villager.isSleeping()
            || villager.isTrading()
            || !WorkerEmploymentManager.isHired(villager)
            || WorkerReleaseManager.isPending(villager)) {
            cancel(villager);
            return false;
        }
        // A pinned target lasts only while swinging is true and is discarded once the swing ends.
        if (!villager.swinging) {
            focus.swingTarget = null;
        }
        boolean active = focus.swingTarget != null;
        Vec3 target = active ? focus.swingTarget : focus.target;
        // A focus not renewed within two ticks is stale unless a swing is holding it.
        if (target == null || !active && villager.tickCount - focus.touchedTick > 2) {
            focus.target = null;
            // Within one pitch step of level the entry is removed: pitch 5 is removed at once,
            // while pitch 20 steps to 12 and keeps easing on the next call.
            if (Math.abs(villager.getXRot()) <= PITCH_STEP) {
                cancel(villager);
                return false;
            }

            villager.setXRot(Mth.approachDegrees(villager.getXRot(), 0.0F, PITCH_STEP));
            villager.yHeadRot = Mth.approachDegrees(villager.yHeadRot, villager.yBodyRot, HEAD_STEP);
            return true;
        }

        boolean bodyFacing = active ? focus.swingBodyFacing : focus.bodyFacing;
        Angles angles = angles(villager, target);
        if (bodyFacing) {
            villager.setYRot(Mth.approachDegrees(villager.getYRot(), angles.yaw, BODY_STEP));
            villager.yBodyRot = Mth.approachDegrees(villager.yBodyRot, angles.yaw, BODY_STEP);
        }
        // Head yaw stays within 65 degrees of the body, so a target 100 degrees right of the body
        // gives body yaw plus 65.
        float headTarget = villager.yBodyRot + Mth.clamp(
            Mth.wrapDegrees(angles.yaw - villager.yBodyRot),
            -65.0F,
            65.0F
        );
        villager.yHeadRot = Mth.approachDegrees(villager.yHeadRot, headTarget, HEAD_STEP);
        villager.setXRot(Mth.approachDegrees(villager.getXRot(), angles.pitch, PITCH_STEP));
        return true;
    }

    public static boolean isFacing(Villager villager, Vec3 target) {
        Angles angles = angles(villager, target);
        // Head yaw, pitch and body yaw must each be within 15, 12 and 25 degrees respectively.
        return Math.abs(Mth.wrapDegrees(angles.yaw - villager.yHeadRot)) <= 15.0F
            && Math.abs(angles.pitch - villager.getXRot()) <= 12.0F
            && Math.abs(Mth.wrapDegrees(angles.yaw - villager.getYRot())) <= 25.0F;
    }

    private static Angles angles(Villager villager, Vec3 target) {
        double deltaX = target.x - villager.getX();
        double deltaZ = target.z - villager.getZ();
        double horizontal = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        // A target almost straight above or below keeps the current yaw. Otherwise, subtracting 90
        // maps atan2 onto Minecraft yaw, where 0 faces +Z: dx 0, dz 1 gives 90 minus 90, which is
        // 0.
        float yaw = horizontal < 0.05D
            ? villager.getYRot()
            : (float) (Mth.atan2(deltaZ, deltaX) * 180.0D / Math.PI) - 90.0F;
        float pitch = Mth.clamp(
            (float) (-Mth.atan2(target.y - villager.getEyeY(), horizontal) * 180.0D / Math.PI),
            -60.0F,
            60.0F
        );
        return new Angles(yaw, pitch);
    }

    private record Angles(float yaw, float pitch) {
    }

    private static final class Focus {
        Vec3 target;
        Vec3 swingTarget;
        int touchedTick;
        boolean bodyFacing;
        boolean swingBodyFacing;
    }
}
