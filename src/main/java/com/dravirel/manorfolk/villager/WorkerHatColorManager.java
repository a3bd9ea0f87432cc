/*
 * Stores a worker's hat color as a FieldFlagColor ordinal in a data attachment and derives it from
 * the nearest loaded field flag that still lists the worker. Writes happen only on the server, and
 * get turns any invalid stored value into no color.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FieldFlagColor;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;

/** Keeps a worker's hat color matched to the nearest field flag it is assigned to. */
public final class WorkerHatColorManager {
    private WorkerHatColorManager() {}

    public static FieldFlagColor get(Villager villager) {
        Integer stored = villager.getExistingDataOrNull(
                ManorfolkAttachments.WORKER_HAT_COLOR.get());
        // A missing, negative or too-large ordinal reads as no color rather than throwing.
        if (stored == null || stored < 0 || stored >= FieldFlagColor.values().length) return null;
        return FieldFlagColor.values()[stored];
    }

    public static void set(Villager villager, FieldFlagColor color) {
        // Does nothing when the color already matches, to avoid rewriting the attachment.
        if (villager.level().isClientSide || color == null || color == get(villager)) return;
        villager.setData(ManorfolkAttachments.WORKER_HAT_COLOR, color.ordinal());
    }

    public static void clear(Villager villager) {
        if (!villager.level().isClientSide
                && villager.getExistingDataOrNull(ManorfolkAttachments.WORKER_HAT_COLOR.get()) != null) {
            villager.removeData(ManorfolkAttachments.WORKER_HAT_COLOR);
        }
    }

    public static void ensureAssignedColor(Villager villager) {
        if (get(villager) == null) refreshFromNearestAssignment(villager);
    }

    public static void refreshFromNearestAssignment(Villager villager) {
        if (!(villager.level() instanceof ServerLevel level)) return;
        // Positions in unloaded chunks are skipped. The rest are sorted by squared distance to the
        // worker, and the first flag that still lists this worker supplies the color.
        AssignedWorkerManager.getAssignedFieldPositions(villager, level).stream()
                .filter(level::hasChunkAt)
                .sorted(Comparator.comparingDouble(pos -> pos.distSqr(villager.blockPosition())))
                .map(level::getBlockEntity)
                .filter(FieldFlagBlockEntity.class::isInstance)
                .map(FieldFlagBlockEntity.class::cast)
                .filter(field -> field.isAssigned(villager.getUUID()))
                .findFirst()
                .ifPresentOrElse(
                        field -> set(villager, field.getFlagColor()),
                        () -> {
                            // When no loaded flag matches, the color is kept as long as the worker
                            // still has persistent assignments, such as fields in unloaded chunks.
                            // Otherwise it is cleared.
                            if (!AssignedWorkerManager.hasPersistentAssignments(villager)) clear(villager);
                        });
    }
}
