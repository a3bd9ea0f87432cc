/*
 * Sends death notices for a hired villager to the stewards of the fields it was assigned to, and
 * clears the villager's stored problem observation. The death path runs only on the server:
 * `findStewardFields` scans every server level for the villager's assigned field positions and
 * condenses them into one entry per steward. `notifyWorkerDeath` then sends each online steward a
 * colored chat message built from that entry. `minPositive` is the merge rule used when one
 * steward owns several of those fields.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FarmRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

/** Keeps the owner's chat informed about hired-worker problems. */
public final class WorkerProblemNotifier {

    private static final String OBSERVED_PROBLEM_TAG = "ManorfolkObservedProblem";
    private static final String OBSERVED_SINCE_TAG = "ManorfolkObservedProblemSince";
    private static final String LAST_PROBLEM_DAY_PREFIX = "ManorfolkProblemDay_";
    private static final int SUPPLY_CONFIRMATION_TICKS = 40;
    private static final int MESSAGE_COLOR = 0xE98279;

    private WorkerProblemNotifier() {
    }

    /** Sends no message; only clears any stored problem observation. */
    public static void notifySteward(Villager villager, WorkerStatus status) {
        clearObservation(villager.getPersistentData());
    }

    /** Tells every online steward of a loaded field the worker was assigned to that it died. */
    public static void notifyWorkerDeath(Villager villager, Component deathMessage) {
        // Only a server-side level has a server and player list, so on the client nothing is sent.
        if (!(villager.level() instanceof ServerLevel currentLevel)) {
            return;
        }

        MinecraftServer server = currentLevel.getServer();
        Map<UUID, int[]> stewardFields = findStewardFields(villager, server);

        for (Map.Entry<UUID, int[]> entry : stewardFields.entrySet()) {
            // `getPlayer` returns null for stewards who are not online, and those are skipped.
            ServerPlayer steward = server.getPlayerList().getPlayer(entry.getKey());
            if (steward == null) {
                continue;
            }

            int[] field = entry.getValue();
            // A field number is named only when the steward has exactly one such field with a
            // positive number. For example, [7, 0] gives the field message with 7, while [7, 1] or
            // [0, 0] use the generic message.
            Component message = field[1] == 0 && field[0] > 0
                    ? Component.translatable("message.manorfolk.worker_died_field", field[0], deathMessage)
                    : Component.translatable("message.manorfolk.worker_died", deathMessage);
            // `copy()` yields a mutable component that the color style can be applied to.
            steward.sendSystemMessage(message.copy()
                    .withStyle(style -> style.withColor(MESSAGE_COLOR)));
        }
    }

    /** Maps each steward to [lowest field number, 1 if several fields else 0], from loaded fields only. */
    private static Map<UUID, int[]> findStewardFields(Villager villager, MinecraftServer server) {
        Map<UUID, int[]> references = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (BlockPos fieldPos : AssignedWorkerManager.getAssignedFieldPositions(villager, level)) {
                // Fields in unloaded chunks are skipped, so their stewards are not counted.
                if (level.hasChunkAt(fieldPos)
                        && level.getBlockEntity(fieldPos) instanceof FieldFlagBlockEntity field
                        && !field.getStewardId().isEmpty()) {
                    // A field with a non-positive number is passed to `FarmRegistry.update` before
                    // its number is read below.
                    if (field.getFieldNumber() <= 0) {
                        FarmRegistry.update(field);
                    }

                    UUID stewardId = field.getStewardId().orElseThrow();
                    // The first field for a steward is stored as [number, 0]. Any further field
                    // keeps the smaller positive number and sets the flag to 1; for example,
                    // fields 4 then 2 give [4, 0] and then [2, 1].
                    references.merge(stewardId, new int[] {field.getFieldNumber(), 0},
                            (existing, added) -> new int[] {
                                    minPositive(existing[0], added[0]),
                                    1
                            });
                }
            }
        }

        return references;
    }

    /** The smaller of two positive values; when one isn't positive, the other is returned. */
    private static int minPositive(int first, int second) {
        // Non-positive values count as absent: `minPositive(0, 5)` is 5, `minPositive(3, 5)` is 3,
        // and `minPositive(0, -1)` returns the second value, -1.
        if (first <= 0) {
            return second;
        }

        if (second <= 0) {
            return first;
        }

        return Math.min(first, second);
    }

    private static boolean requiresSupplyConfirmation(WorkerStatus status) {
        return status == WorkerStatus.MISSING_HOE
                || status == WorkerStatus.MISSING_SEEDS
                || status == WorkerStatus.MISSING_WATER_BUCKET;
    }

    private static void clearObservation(CompoundTag data) {
        // Both keys are removed together, so no start time remains without its problem.
        data.remove(OBSERVED_PROBLEM_TAG);
        data.remove(OBSERVED_SINCE_TAG);
    }
}
