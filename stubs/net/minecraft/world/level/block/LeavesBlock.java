// Stand-in for the host class net.minecraft.world.level.block.LeavesBlock.
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LeavesBlock extends Block {
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;

    public LeavesBlock(Properties properties) {
        super(properties);
        // Minecraft's leaves also carry a WATERLOGGED property, which is absent here.
        registerDefaultState(stateDefinition.any().setValue(DISTANCE, 7).setValue(PERSISTENT, false));
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(DISTANCE, PERSISTENT); }
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(PERSISTENT, true).setValue(DISTANCE, distanceToLog(ctx.getLevel(), ctx.getClickedPos()));
    }
    @Override protected boolean isRandomlyTicking(BlockState state) { return state.getValue(DISTANCE) == 7 && !state.getValue(PERSISTENT); }
    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (isRandomlyTicking(state)) { dropResources(state, level, pos); level.removeBlock(pos, false); }
    }
    @Override protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int d = distanceToLog(level, pos);
        if (d != state.getValue(DISTANCE)) level.setBlock(pos, state.setValue(DISTANCE, d), UPDATE_ALL);
    }
    /**
     * Minecraft schedules this tick only when the neighbour would change the distance. Here every
     * neighbour update schedules one.
     */
    @Override protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        level.scheduleTick(pos, this, 1);
        return state;
    }
    /** Steps through leaves to the nearest log, 7 when none is within 6 steps. */
    static int distanceToLog(BlockGetter level, BlockPos start) {
        Set<BlockPos> seen = new HashSet<>(List.of(start));
        List<BlockPos> frontier = List.of(start);
        // Minecraft takes the least stored DISTANCE of the six neighbours plus one. This search
        // walks through leaves and ignores their stored values.
        for (int d = 1; d < 7; d++) {
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos p : frontier) for (Direction dir : Direction.values()) {
                BlockPos n = p.relative(dir);
                if (!seen.add(n)) continue;
                BlockState s = level.getBlockState(n);
                if (s.is(BlockTags.LOGS)) return d;
                if (s.getBlock() instanceof LeavesBlock) next.add(n);
            }
            frontier = next;
        }
        return 7;
    }
    @Override List<ItemStack> builtInDrops(BlockState state, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        String wood = id.getPath().replace("_leaves", "");
        // Every kind of leaves here gets a 5% sapling chance, where Minecraft's jungle leaves use
        // 2.5%. No tool makes the leaves drop themselves.
        if (random.nextFloat() < 0.05f) out.add(stackOf("minecraft:" + wood + "_sapling", 1));
        if (random.nextFloat() < 0.02f) out.add(stackOf("minecraft:stick", 1 + random.nextInt(2)));
        if ((wood.equals("oak") || wood.equals("dark_oak")) && random.nextFloat() < 0.005f) out.add(stackOf("minecraft:apple", 1));
        out.removeIf(ItemStack::isEmpty);
        return out;
    }
}
