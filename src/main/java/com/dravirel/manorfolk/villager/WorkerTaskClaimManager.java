/*
 * Lets workers reserve a block position for a named action so two workers don't do the same task;
 * each claim lasts CLAIM_LIFETIME_TICKS after it is made or refreshed. A worker calls claim before
 * starting, refresh while working, and release when done. Claims are keyed by dimension, position
 * and action, so different actions on one block do not conflict.
 */
package com.dravirel.manorfolk.villager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class WorkerTaskClaimManager {
    /**
     * 100 ticks is five seconds at the normal 20 ticks per second; a worker that stops refreshing
     * loses the claim after that.
     */
    private static final long CLAIM_LIFETIME_TICKS = 100L;
    private static final Map<ClaimKey, Claim> CLAIMS = new HashMap<>();

    private WorkerTaskClaimManager() {
    }

    public static boolean isClaimedByOther(ServerLevel level, BlockPos position, String action, UUID workerId) {
        ClaimKey key = key(level, position, action);
        Claim claim = CLAIMS.get(key);
        if (claim == null) {
            return false;
        }
        // Expired claims are dropped lazily on lookup.
        if (claim.expiresAt() <= level.getGameTime()) {
            CLAIMS.remove(key);
            return false;
        }
        return !claim.workerId().equals(workerId);
    }

    public static boolean claim(ServerLevel level, BlockPos position, String action, UUID workerId) {
        if (isClaimedByOther(level, position, action, workerId)) {
            return false;
        }
        // Also overwrites the worker's own claim, renewing it. A claim made at game time 1000
        // expires at 1100, and at 1100 the <= check above already treats it as free.
        CLAIMS.put(key(level, position, action), new Claim(workerId, level.getGameTime() + CLAIM_LIFETIME_TICKS));
        return true;
    }

    public static void refresh(ServerLevel level, BlockPos position, String action, UUID workerId) {
        ClaimKey key = key(level, position, action);
        Claim claim = CLAIMS.get(key);
        // Only the owner renews, and an expired claim not yet dropped by a lookup is still renewed
        // here.
        if (claim != null && claim.workerId().equals(workerId)) {
            CLAIMS.put(key, new Claim(workerId, level.getGameTime() + CLAIM_LIFETIME_TICKS));
        }
    }

    public static void release(ServerLevel level, BlockPos position, String action, UUID workerId) {
        ClaimKey key = key(level, position, action);
        Claim claim = CLAIMS.get(key);
        if (claim != null && claim.workerId().equals(workerId)) {
            CLAIMS.remove(key);
        }
    }

    private static ClaimKey key(ServerLevel level, BlockPos position, String action) {
        return new ClaimKey(level.dimension().location(), position.immutable(), action);
    }

    private record ClaimKey(ResourceLocation dimension, BlockPos position, String action) {
    }

    private record Claim(UUID workerId, long expiresAt) {
    }
}
