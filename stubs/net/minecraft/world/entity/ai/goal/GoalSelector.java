// Stand-in for the host class net.minecraft.world.entity.ai.goal.GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.*;
import java.util.function.Predicate;

/** Runs goals by priority; a goal may only start when every flag it needs is free or held by a lower-priority, interruptable goal. */
public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override public boolean canUse() { return false; }
        @Override public boolean isInterruptable() { return true; }
    });
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    /**
     * Nothing in this stub adds to this set, so no flag is ever disabled; Minecraft lets a mob
     * disable flags.
     */
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() { }

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (Iterator<WrappedGoal> it = availableGoals.iterator(); it.hasNext(); ) {
            WrappedGoal w = it.next();
            if (filter.test(w.getGoal())) { if (w.isRunning()) w.stop(); it.remove(); }
        }
    }

    private boolean usable(WrappedGoal w) { return Collections.disjoint(w.getFlags(), disabledFlags); }

    private boolean flagsFree(WrappedGoal w) {
        for (Goal.Flag flag : w.getFlags())
            if (!lockedFlags.getOrDefault(flag, NO_GOAL).canBeReplacedBy(w)) return false;
        return true;
    }

    /** Stops goals that may not continue, starts the best usable ones, then ticks every running goal. */
    public void tick() {
        for (WrappedGoal w : List.copyOf(availableGoals))
            if (w.isRunning() && (!usable(w) || !w.canContinueToUse())) w.stop();
        lockedFlags.values().removeIf(w -> !w.isRunning());
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        // Goals are tried in priority order here; Minecraft walks them in insertion order and
        // relies on the flag check alone.
        sorted.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : sorted) {
            if (w.isRunning() || !availableGoals.contains(w) || !usable(w) || !flagsFree(w) || !w.canUse()) continue;
            for (Goal.Flag flag : w.getFlags()) {
                WrappedGoal old = lockedFlags.get(flag);
                if (old != null && old != w) old.stop();
                lockedFlags.put(flag, w);
            }
            w.start();
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean all) {
        for (WrappedGoal w : List.copyOf(availableGoals))
            if (w.isRunning() && (all || w.requiresUpdateEveryTick())) w.tick();
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }
}
