/*
 * Tracks per-player recruitment sessions started from an estate ledger. Sessions live in a static
 * map keyed by player UUID, and `cancel` and `clear` remove them. `handleVillager` works in two
 * clicks: a first click on a villager makes it the candidate and shows the fee and wage. A second
 * click on the same villager hires or adopts it through the ledger. `handleVillager` returns false
 * only when the player has no session.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

public final class RecruitmentManager {
    /**
     * Holds at most one session per player; a new `begin` replaces any earlier one, including its
     * candidate.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private RecruitmentManager() {}

    /**
     * Ownership is claimed only when the position holds a ledger, but the session is stored either
     * way; `handleVillager` cancels it later if no ledger is found.
     */
    public static void begin(ServerPlayer player, ServerLevel level, BlockPos ledgerPos) {
        if (level.getBlockEntity(ledgerPos) instanceof EstateLedgerBlockEntity ledger) {
            ledger.claimOwner(player);
        }
        SESSIONS.put(player.getUUID(), new Session(level.dimension().location().toString(),
                ledgerPos.immutable(), null));
        player.closeContainer();
        player.displayClientMessage(Component.translatable("message.manorfolk.recruit_prompt"), true);
    }

    public static boolean handleVillager(ServerPlayer player, Villager villager) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return false;
        // A dimension change or a missing ledger cancels the session, though the click still
        // counts as handled.
        if (!(player.level() instanceof ServerLevel level)
                || !session.dimension.equals(level.dimension().location().toString())
                || !(level.getBlockEntity(session.ledgerPos) instanceof EstateLedgerBlockEntity ledger)) {
            cancel(player);
            return true;
        }
        if (!villager.isAlive() || villager.isBaby()) {
            player.displayClientMessage(Component.translatable("message.manorfolk.recruit_invalid"), true);
            return true;
        }
        if (!WorkerEmploymentManager.canBeEstateWorker(villager)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.recruit_invalid"), true);
            return true;
        }
        // Adoptable villagers may be recruited even when already hired, and their review shows a
        // fee of 0.
        boolean adoptable = WorkerEmploymentManager.isUnclaimedLegacyWorker(villager)
                || WorkerEmploymentManager.isOrphanedWorker(villager);
        if (WorkerEmploymentManager.isHired(villager) && !adoptable) {
            player.displayClientMessage(Component.translatable("message.manorfolk.recruit_already_hired"), true);
            return true;
        }
        // Clicking a different villager switches the candidate and repeats the review, so hiring
        // always takes two clicks on the same villager.
        if (!villager.getUUID().equals(session.candidate)) {
            SESSIONS.put(player.getUUID(), new Session(session.dimension, session.ledgerPos, villager.getUUID()));
            player.displayClientMessage(Component.translatable("message.manorfolk.recruit_review",
                    villager.getDisplayName(), adoptable ? 0 : ManorfolkConfig.hiringFee(),
                    ManorfolkConfig.wage(0)), false);
            return true;
        }
        // On failure the session keeps the same candidate, so the next click on that villager
        // retries.
        if (adoptable ? !ledger.adoptWorker(villager) : !ledger.hire(villager)) {
            player.displayClientMessage(Component.translatable("message.manorfolk.recruit_insufficient_funds",
                    ManorfolkConfig.hiringFee()), false);
            return true;
        }
        SESSIONS.remove(player.getUUID());
        player.displayClientMessage(Component.translatable("message.manorfolk.recruit_complete",
                WorkerEmploymentManager.getWorkerName(villager)), false);
        return true;
    }

    /**
     * Returns whether a session existed, and shows the cancellation message only in that case.
     */
    public static boolean cancel(ServerPlayer player) {
        if (SESSIONS.remove(player.getUUID()) == null) return false;
        player.displayClientMessage(Component.translatable("message.manorfolk.recruit_cancelled"), true);
        return true;
    }

    public static boolean isRecruiting(UUID playerId) { return SESSIONS.containsKey(playerId); }
    /**
     * Removes the session without any message.
     */
    public static void clear(UUID playerId) { SESSIONS.remove(playerId); }

    /**
     * `candidate` is null until the first review click.
     */
    private record Session(String dimension, BlockPos ledgerPos, UUID candidate) {}
}
