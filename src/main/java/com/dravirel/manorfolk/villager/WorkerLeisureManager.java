/*
 * Works out where an idle worker should hang around and whether leisure behaviour may take over
 * its movement. Each profession can register two providers: one for a workplace anchor and one for
 * a list of inspection points. The static block registers both for farmers, using the farmer's
 * assigned field flags. anchor() stores the chosen position in the villager's persistent data so
 * it carries over between calls, and local() tests positions against it. canIdle() and
 * canKeepSeatForMeal() combine status, hunger, social and goal checks from sibling managers to
 * decide when leisure is allowed.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.phys.Vec3;

/** Decides where idle workers linger and whether leisure may steer a villager. */
public final class WorkerLeisureManager {
    public static final int LOCAL_RADIUS = 10;
    /**
     * Provider registries keyed by profession. A second registration for the same profession
     * replaces the first, and professions with no entry get an empty result from the default
     * lambdas below.
     */
    private static final Map<VillagerProfession, Function<Villager, Optional<BlockPos>>> ANCHORS = new HashMap<>();
    private static final Map<VillagerProfession, Function<Villager, List<BlockPos>>> INSPECTION_POINTS = new HashMap<>();

    static {
        // The farmer's anchor is the assigned field flag nearest to the worker by squared block
        // distance. Off the server level, or when the farmer has no assigned fields, the result is
        // empty and anchor() falls back to its stored position.
        registerWorkArea(VillagerProfession.FARMER, worker -> worker.level() instanceof ServerLevel level
            ? AssignedWorkerManager.getAssignedFieldPositions(worker, level).stream()
                .min(Comparator.comparingDouble(pos -> pos.distSqr(worker.blockPosition())))
            : Optional.empty());
        registerInspectionPoints(VillagerProfession.FARMER, worker -> {
            if (!(worker.level() instanceof ServerLevel level)) return List.of();
            List<BlockPos> points = new ArrayList<>();
            // Flags in unloaded chunks, and positions that no longer hold a field flag, are
            // skipped, so the result only covers fields that can be checked right now.
            for (BlockPos flagPos : AssignedWorkerManager.getAssignedFieldPositions(worker, level)) {
                if (!level.hasChunkAt(flagPos)) continue;
                if (!(level.getBlockEntity(flagPos) instanceof FieldFlagBlockEntity flag)) continue;
                // A custom field gives its own ground cells. Otherwise the points are the square
                // of side 2*FIELD_RADIUS+1 one block below the flag. The positions from
                // betweenClosedStream are mutable and reused, so each one is copied with
                // immutable() before it is kept.
                if (flag.hasCustomField()) points.addAll(flag.getCustomFieldGroundPositions());
                else points.addAll(BlockPos.betweenClosedStream(flagPos.offset(-FieldFlagBlockEntity.FIELD_RADIUS, -1, -FieldFlagBlockEntity.FIELD_RADIUS), flagPos.offset(FieldFlagBlockEntity.FIELD_RADIUS, -1, FieldFlagBlockEntity.FIELD_RADIUS))
                    .map(BlockPos::immutable).toList());
            }
            return points;
        });
    }

    private WorkerLeisureManager() {}

    public static void registerWorkArea(VillagerProfession job, Function<Villager, Optional<BlockPos>> provider) {
        ANCHORS.put(job, provider);
    }

    public static void registerInspectionPoints(VillagerProfession job, Function<Villager, List<BlockPos>> provider) {
        INSPECTION_POINTS.put(job, provider);
    }

    /** Positions a worker may inspect around its workplace; empty for professions without a provider. */
    public static List<BlockPos> inspectionPoints(Villager worker) {
        // Evaluated fresh on each call and never cached, so the list follows the current
        // assignments and loaded chunks.
        return INSPECTION_POINTS.getOrDefault(worker.getVillagerData().getProfession(), w -> List.of()).apply(worker);
    }

    /**
     * The worker's anchor, rebound whenever the profession supplies a workplace or the dimension changes; otherwise
     * the last stored position.
     */
    public static BlockPos anchor(Villager worker) {
        CompoundTag tag = worker.getPersistentData();
        String dimension = worker.level().dimension().location().toString();
        java.util.Optional<BlockPos> supplied =
            ANCHORS.getOrDefault(worker.getVillagerData().getProfession(), w -> java.util.Optional.empty()).apply(worker);
        // The anchor is rewritten when a workplace is supplied, when none is stored yet, or when
        // the stored dimension differs from the current one. Without a workplace, a worker keeps
        // the spot where it was first recorded until it changes dimension.
        if (supplied.isPresent() || !tag.contains("ManorfolkLeisureAnchor")
            || !dimension.equals(tag.getString("ManorfolkLeisureDimension"))) {
            // With no workplace this falls back to the worker's current block position.
            tag.putLong("ManorfolkLeisureAnchor", supplied.orElse(worker.blockPosition()).asLong());
            tag.putString("ManorfolkLeisureDimension", dimension);
        }
        return BlockPos.of(tag.getLong("ManorfolkLeisureAnchor"));
    }

    public static boolean local(BlockPos anchor, Vec3 position) {
        // Horizontal distance is measured from the anchor's block centre. For anchor (0,64,0) and
        // position (7.5,66,7.5), dx = dz = 7, so 98 <= 100 and |66-64| = 2 <= 4, which makes the
        // position local.
        double dx = position.x - (anchor.getX() + .5);
        double dz = position.z - (anchor.getZ() + .5);
        return dx * dx + dz * dz <= LOCAL_RADIUS * LOCAL_RADIUS && Math.abs(position.y - anchor.getY()) <= 4;
    }

    public static boolean canIdle(Villager worker) {
        // Riding is allowed only on a bench seat. Any active-work status, or resting, eating,
        // hunger or a pending release, blocks idling.
        return WorkerSocialManager.safeForDowntime(worker)
            && (!worker.isPassenger() || worker.getVehicle() instanceof BenchSeatEntity)
            && !WorkerStatusManager.get(worker).isActiveWork()
            && switch (WorkerStatusManager.get(worker)) {
                case RESTING, EATING, HUNGRY, RELEASE_PENDING -> false;
                default -> true;
            };
    }

    /** Leisure steers navigation exactly when the worker may idle. */
    public static boolean controlsNavigation(Villager worker) {
        return canIdle(worker);
    }

    /**
     * Whether a worker seated on a bench may stay there to eat: no higher-priority movement goal other than hunger is
     * running, and it is already eating or hungry with safe food at hand.
     */
    public static boolean canKeepSeatForMeal(Villager worker) {
        if (!(worker.getVehicle() instanceof BenchSeatEntity)) return false;
        if (!WorkerSocialManager.safeAtRest(worker) || WorkerStatusManager.get(worker).isActiveWork()) return false;
        // A running goal with priority below 3 that holds the MOVE flag and is not the hunger goal
        // means something more urgent wants to move the worker off the seat.
        boolean movingElsewhere = worker.goalSelector.getAvailableGoals().stream().anyMatch(goal ->
            goal.isRunning() && goal.getPriority() < 3 && !(goal.getGoal() instanceof ManorfolkWorkerHungerGoal)
                && goal.getFlags().contains(Goal.Flag.MOVE));
        if (movingElsewhere) return false;
        // An eating worker keeps the seat. Otherwise the worker must be at or below its seek-food
        // threshold, and its first usable provision must pass the safe-food check.
        return WorkerStatusManager.get(worker) == WorkerStatus.EATING
            || (WorkerHungerManager.getHunger(worker) <= WorkerHungerManager.getSeekFoodThreshold(worker)
            && WorkerHungerManager.isSafeFood(worker, WorkerInventoryManager.firstUsableProvision(worker)));
    }
}
