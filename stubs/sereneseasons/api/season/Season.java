// Stand-in for the host class sereneseasons.api.season.Season.
package sereneseasons.api.season;

/** The four seasons, each made of three sub-seasons; the tropical year has six seasons of two sub-seasons each. */
public enum Season {
    SPRING, SUMMER, AUTUMN, WINTER;

    public enum SubSeason {
        EARLY_SPRING, MID_SPRING, LATE_SPRING, EARLY_SUMMER, MID_SUMMER, LATE_SUMMER,
        EARLY_AUTUMN, MID_AUTUMN, LATE_AUTUMN, EARLY_WINTER, MID_WINTER, LATE_WINTER;

        public Season getSeason() { return Season.values()[ordinal() / 3]; }
    }

    public enum TropicalSeason { EARLY_DRY, MID_DRY, LATE_DRY, EARLY_WET, MID_WET, LATE_WET }
}
