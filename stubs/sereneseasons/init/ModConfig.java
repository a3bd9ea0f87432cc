// Stand-in for the host class sereneseasons.init.ModConfig.
package sereneseasons.init;

import sereneseasons.config.FertilityConfig;
import sereneseasons.config.SeasonsConfig;

public final class ModConfig {
    public static FertilityConfig fertility = new FertilityConfig();
    public static SeasonsConfig seasons = new SeasonsConfig();

    private ModConfig() {}
}
