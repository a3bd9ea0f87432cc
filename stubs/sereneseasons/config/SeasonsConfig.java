// Stand-in for the host class sereneseasons.config.SeasonsConfig.
package sereneseasons.config;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Seasons pass only in whitelisted dimensions (the overworld by default). */
public class SeasonsConfig {
    public final Set<ResourceKey<Level>> whitelistedDimensions = new HashSet<>(Set.of(Level.OVERWORLD));

    public boolean isDimensionWhitelisted(ResourceKey<Level> dimension) { return whitelistedDimensions.contains(dimension); }
}
