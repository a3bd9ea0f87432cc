// Stand-in for the host class sereneseasons.config.SeasonsConfig.
package sereneseasons.config;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Seasons pass only in whitelisted dimensions: the overworld. */
public class SeasonsConfig {
    public boolean isDimensionWhitelisted(ResourceKey<Level> dimension) { return Level.OVERWORLD.equals(dimension); }
}
