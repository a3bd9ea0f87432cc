// Stand-in for the host class net.minecraft.world.entity.ai.village.poi.PoiManager.
package net.minecraft.world.entity.ai.village.poi;

import java.util.*;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;

/** Points of interest read straight from the level's blocks; tickets taken on them are kept here. */
public class PoiManager {
    private final ServerLevel level;
    /**
     * Tickets live only in this map, keyed by position; they are not saved and outlive a removed
     * block, whereas the game keeps them on stored records that go with the block.
     */
    private final Map<BlockPos, Integer> taken = new HashMap<>();

    static { Objects.requireNonNull(PoiTypes.HOME); }

    public PoiManager(ServerLevel level) { this.level = level; }

    public Optional<Holder<PoiType>> getType(BlockPos pos) {
        var state = level.getBlockState(pos);
        for (PoiType type : BuiltInRegistries.POINT_OF_INTEREST_TYPE)
            if (type.is(state)) return Optional.of(BuiltInRegistries.POINT_OF_INTEREST_TYPE.wrapAsHolder(type));
        return Optional.empty();
    }

    public boolean existsAtPosition(ResourceKey<PoiType> key, BlockPos pos) { return getType(pos).filter(h -> h.is(key)).isPresent(); }

    public int getFreeTickets(BlockPos pos) {
        return getType(pos).map(h -> h.value().maxTickets() - taken.getOrDefault(pos.immutable(), 0)).orElse(0);
    }

    public Optional<BlockPos> take(Predicate<Holder<PoiType>> type, BiPredicate<Holder<PoiType>, BlockPos> filter, BlockPos center, int distance) {
        BlockPos best = null;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-distance, -distance, -distance), center.offset(distance, distance, distance))) {
            if (p.distSqr(center) > (double) distance * distance) continue;
            Optional<Holder<PoiType>> h = getType(p);
            if (h.isEmpty() || !type.test(h.get()) || !filter.test(h.get(), p) || getFreeTickets(p) <= 0) continue;
            if (best == null || p.distSqr(center) < best.distSqr(center)) best = p.immutable();
        }
        if (best != null) taken.merge(best, 1, Integer::sum);
        return Optional.ofNullable(best);
    }

    public boolean release(BlockPos pos) {
        BlockPos key = pos.immutable();
        Integer n = taken.get(key);
        if (n == null) return false;
        if (n <= 1) taken.remove(key); else taken.put(key, n - 1);
        return true;
    }
}
