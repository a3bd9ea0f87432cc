// Stand-in for the host class net.minecraft.world.entity.ai.Brain.
package net.minecraft.world.entity.ai;

import java.util.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

/** Memories (with optional expiry in ticks) and the set of active activities; the stand-in runs no behaviours. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    private final Set<Activity> activeActivities = new HashSet<>(Set.of(Activity.CORE, Activity.IDLE));

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }
    public boolean hasMemoryValue(MemoryModuleType<?> type) { return memories.containsKey(type); }
    public <U> void setMemory(MemoryModuleType<U> type, U value) { if (value == null) eraseMemory(type); else { memories.put(type, value); expiries.remove(type); } }
    public <U> void eraseMemory(MemoryModuleType<U> type) { memories.remove(type); expiries.remove(type); }

    public boolean isActive(Activity activity) { return activeActivities.contains(activity); }
    /**
     * Switches without checking the activity's memory requirements, unlike Minecraft.
     */
    public void setActiveActivityIfPossible(Activity activity) {
        activeActivities.removeIf(a -> a != Activity.CORE);
        activeActivities.add(activity);
    }

    /** Counts memory expiry down by one tick. */
    public void tick() {
        for (Iterator<Map.Entry<MemoryModuleType<?>, Long>> it = expiries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<MemoryModuleType<?>, Long> e = it.next();
            if (e.getValue() <= 1) { memories.remove(e.getKey()); it.remove(); } else e.setValue(e.getValue() - 1);
        }
    }
}
