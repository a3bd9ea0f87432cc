// Stand-in for the host class sereneseasons.config.FertilityConfig.
package sereneseasons.config;

public class FertilityConfig {
    public boolean seasonalCrops = true;
}
