// Stand-in for the host class sereneseasons.api.season.ISeasonState.
package sereneseasons.api.season;

/** A level's date: durations in ticks, the day a running count since the world began. */
public interface ISeasonState {
    int getDayDuration();
    int getSubSeasonDuration();
    int getDay();
    Season.SubSeason getSubSeason();
    Season getSeason();
    Season.TropicalSeason getTropicalSeason();
}
