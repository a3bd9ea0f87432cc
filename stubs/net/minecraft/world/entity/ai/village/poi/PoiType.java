// Stand-in for the host class net.minecraft.world.entity.ai.village.poi.PoiType.
package net.minecraft.world.entity.ai.village.poi;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/** A point-of-interest kind: which block states are one, and how many mobs may hold a ticket on it. */
public record PoiType(Predicate<BlockState> matches, int maxTickets, int validRange) {
    public boolean is(BlockState state) { return matches.test(state); }
}
