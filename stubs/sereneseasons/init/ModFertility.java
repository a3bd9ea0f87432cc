// Stand-in for the host class sereneseasons.init.ModFertility.
package sereneseasons.init;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import sereneseasons.api.season.Season;
import sereneseasons.api.season.SeasonHelper;

/** Seasonal crops: every crop block is one, and crops are fertile in every season but winter. */
public final class ModFertility {
    private ModFertility() {}

    public static boolean isCrop(BlockState state) { return state.getBlock() instanceof CropBlock; }

    public static boolean isCropFertile(String blockId, Level level, BlockPos pos) {
        return SeasonHelper.getSeasonState(level).getSeason() != Season.WINTER;
    }
}
