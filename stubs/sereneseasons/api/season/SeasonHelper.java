// Stand-in for the host class sereneseasons.api.season.SeasonHelper.
package sereneseasons.api.season;

import net.minecraft.world.level.Level;

/** The season worked out from the level's day time: days of 24000 ticks, eight days per sub-season, the year starting in early spring. */
public final class SeasonHelper {
    public static final int DAY_DURATION = 24000;
    public static final int DAYS_PER_SUB_SEASON = 8;

    private SeasonHelper() {}

    public static ISeasonState getSeasonState(Level level) {
        int day = (int) Math.floorDiv(level.getDayTime(), DAY_DURATION);
        int sub = Math.floorMod(day / DAYS_PER_SUB_SEASON, 12);
        return new ISeasonState() {
            public int getDayDuration() { return DAY_DURATION; }
            public int getSubSeasonDuration() { return DAY_DURATION * DAYS_PER_SUB_SEASON; }
            public int getDay() { return day; }
            public Season.SubSeason getSubSeason() { return Season.SubSeason.values()[sub]; }
            public Season getSeason() { return getSubSeason().getSeason(); }
            // The tropical year starts one sub-season before spring: late winter and early spring are early dry.
            public Season.TropicalSeason getTropicalSeason() { return Season.TropicalSeason.values()[(sub + 1) % 12 / 2]; }
        };
    }
}
