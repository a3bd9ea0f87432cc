/*
 * Pairs two hired workers for a short idle talk, with per-worker state held in a weak map keyed by
 * the villager. begin checks availability, spacing and sight, then stores one shared Session on
 * both workers' states. partner rechecks those conditions on every call and ends the session when
 * any fails or time runs out. Ending clears the session on both sides and sets a general cooldown
 * plus a per-partner cooldown. forget also drops the worker's state.
 */
package com.dravirel.manorfolk.villager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;

/** Short, paired idle conversations between downtime-safe hired workers. */
public final class WorkerSocialManager {
    /**
     * Running MOVE goals with a priority number below this one count as higher-priority work that
     * blocks idle talk.
     */
    public static final int GOAL_PRIORITY = 3;
    /**
     * At 20 ticks a second, a talk lasts 7 seconds, the general cooldown is 30 seconds and the
     * same pair waits 2 minutes.
     */
    static final int CONVERSATION_TICKS = 140;
    static final int COOLDOWN_TICKS = 600;
    static final int PARTNER_COOLDOWN_TICKS = 2_400;
    public static final int IDLE_MURMUR_ODDS = 10;

    /**
     * Weak keys let a villager that is no longer referenced elsewhere drop out of the map with its
     * state.
     */
    private static final Map<Villager, State> STATES = new WeakHashMap<>();

    private WorkerSocialManager() {
    }

    public static boolean available(Villager worker) {
        if (!safeForDowntime(worker)) return false;

        // Only idle or waiting statuses leave room for a conversation.
        return switch (WorkerStatusManager.get(worker)) {
            case UNASSIGNED, WAITING_FOR_CROPS, WAITING_FOR_TREES, WAITING_FOR_SHEEP,
                 FALLOW, WAITING_FOR_SEASON -> true;
            default -> false;
        };
    }

    /** Status-independent checks that a hired worker is free for idle talk. */
    public static boolean safeForDowntime(Villager worker) {
        // The worker must be above the hunger level at which it seeks food.
        return safeAtRest(worker)
            && WorkerHungerManager.getHunger(worker) > WorkerHungerManager.getSeekFoodThreshold(worker)
            // A running movement goal of higher priority keeps the worker busy.
            && !worker.goalSelector.getAvailableGoals().stream().anyMatch(goal ->  goal.isRunning()
                && goal.getPriority() < GOAL_PRIORITY
                && goal.getFlags().contains(Goal.Flag.MOVE));
    }

    /**
     * Basic conditions under which a hired worker is calm and safe: awake, not trading, not being released,
     * daytime, and not in danger or recently hurt.
     */
    public static boolean safeAtRest(Villager worker) {
        return worker.isAlive() && !worker.isBaby() && !worker.isSleeping() && !worker.isTrading()
            && WorkerEmploymentManager.isHired(worker)
            && !WorkerReleaseManager.isPending(worker)
            && !worker.level().isNight()
            && worker.hurtTime <= 0
            && worker.getTarget() == null
            && !worker.getBrain().isActive(Activity.PANIC)
            && !worker.getBrain().isActive(Activity.HIDE)
            && !worker.getBrain().isActive(Activity.RAID)
            && !worker.getBrain().isActive(Activity.PRE_RAID)
            && !worker.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY);
    }

    /** Starts a conversation between two workers if both are free, close enough and in sight of each other. */
    public static boolean begin(Villager first, Villager second) {
        if (first == second || first.isPassenger() || second.isPassenger()
                || first.level() != second.level()
                || !available(first) || !available(second)
                || !first.getNavigation().isDone() || !second.getNavigation().isDone()
                || !first.hasLineOfSight(second) || !second.hasLineOfSight(first)) return false;
        double distance = first.distanceToSqr(second);
        // Squared distances of 2.25 and 12.25 keep the pair between 1.5 and 3.5 blocks apart.
        if (distance < 2.25 || distance > 12.25) return false;

        long now = first.level().getGameTime();
        State firstState = STATES.computeIfAbsent(first, worker -> new State());
        State secondState = STATES.computeIfAbsent(second, worker -> new State());
        // Each side must have no session, be past its cooldown, and not have talked with the other
        // recently.
        if (!firstState.ready(second, now) || !secondState.ready(first, now)) return false;

        // One Session object is shared by both states, and finish compares against it by identity.
        Session session = new Session(first, second, now + CONVERSATION_TICKS);
        firstState.session = session;
        secondState.session = session;
        return true;
    }

    public static Villager partner(Villager worker) {
        State state = STATES.get(worker);
        if (state == null || state.session == null) return null;
        Session session = state.session;
        Villager first = session.first.get();
        Villager second = session.second.get();
        // 0.36 allows 0.6 blocks of drift from where each worker stood when the talk began. A
        // cleared weak reference also ends the talk.
        if (first == null || second == null || first.level() != second.level()
                || worker.level().getGameTime() >= session.until
                || !available(first) || !available(second)
                || !first.getNavigation().isDone() || !second.getNavigation().isDone()
                || first.position().distanceToSqr(session.firstPosition) > 0.36
                || second.position().distanceToSqr(session.secondPosition) > 0.36
                || first.distanceToSqr(second) < 2.25 || first.distanceToSqr(second) > 12.25
                || !first.hasLineOfSight(second) || !second.hasLineOfSight(first)) {
            end(worker);
            return null;
        }
        return worker == first ? second : first;
    }

    public static boolean inConversation(Villager worker) {
        State state = STATES.get(worker);
        // Only the end time is checked here. A session that breaks its other conditions stays
        // stored until partner or end clears it.
        return state != null && state.session != null && worker.level().getGameTime() < state.session.until;
    }

    public static void end(Villager worker) {
        State state = STATES.get(worker);
        if (state == null || state.session == null) return;
        Session session = state.session;
        // finish runs once per side, each time with the other worker as the partner.
        finish(session.first.get(), session.second.get(), session);
        finish(session.second.get(), session.first.get(), session);
    }

    private static void finish(Villager worker, Villager partner, Session session) {
        if (worker == null) return;
        State state = STATES.get(worker);
        // Skips a state that already holds a different session, so a stale end never clears a
        // newer talk.
        if (state == null || state.session != session) return;
        state.session = null;
        long now = worker.level().getGameTime();
        state.nextConversation = now + COOLDOWN_TICKS;
        if (partner != null) {
            // Maps the partner's UUID to the game time when talking with it becomes allowed again.
            state.recentPartners.put(partner.getUUID(), now + PARTNER_COOLDOWN_TICKS);
        }
    }

    public static void forget(Villager worker) {
        end(worker);
        STATES.remove(worker);
    }

    private static final class Session {
        final WeakReference<Villager> first;
        final WeakReference<Villager> second;
        final Vec3 firstPosition;
        final Vec3 secondPosition;
        final long until;

        Session(Villager first, Villager second, long until) {
            this.first = new WeakReference<>(first);
            this.second = new WeakReference<>(second);
            this.firstPosition = first.position();
            this.secondPosition = second.position();
            this.until = until;
        }
    }

    private static final class State {
        Session session;
        long nextConversation;
        final Map<UUID, Long> recentPartners = new HashMap<>();

        boolean ready(Villager partner, long now) {
            // Expired partner entries are pruned first. An entry counts as expired once its time
            // is at or before now.
            recentPartners.values().removeIf(previousTime -> previousTime <= now);
            return session == null && now >= nextConversation
                && !recentPartners.containsKey(partner.getUUID());
        }
    }
}
