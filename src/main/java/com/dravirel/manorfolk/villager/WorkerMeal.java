package com.dravirel.manorfolk.villager;

/** Timing of meal crunches and the matching head bob. */
public final class WorkerMeal {
    public static final int FIRST_CRUNCH = 7;
    public static final int CRUNCH_INTERVAL = 4;

    private WorkerMeal() {}

    public static boolean crunchAt(int mealTicks, int duration) {
        // Crunches are counted back from the duration in steps of 4, never before tick 7. A
        // duration of 32 crunches at 8, 12, and so on up to 32.
        return mealTicks >= FIRST_CRUNCH && mealTicks <= duration
            && (duration - mealTicks) % CRUNCH_INTERVAL == 0;
    }

    /** Zero before the first crunch, then a bob that peaks once per crunch interval. */
    public static float bob(float mealTicks) {
        if (mealTicks < FIRST_CRUNCH) return 0f;
        // |cos(pi*t/4)| peaks at every multiple of 4. It matches the crunches only when the
        // duration is a multiple of 4.
        return Math.abs((float) Math.cos((mealTicks / CRUNCH_INTERVAL) * Math.PI));
    }
}
