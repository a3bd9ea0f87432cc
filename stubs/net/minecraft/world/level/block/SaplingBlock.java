// Stand-in for the host class net.minecraft.world.level.block.SaplingBlock.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Grows into a plain tree of the log and leaves named after it (oak_sapling -> oak_log, oak_leaves). */
public class SaplingBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty STAGE = BlockStateProperties.STAGE;

    public SaplingBlock(Properties properties) { super(properties); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(STAGE); }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return box(2, 0, 2, 14, 12, 14); }
    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.empty(); }
    /**
     * Minecraft accepts farmland and any block in the dirt tag, such as podzol, mycelium or mud.
     * This list has only five blocks.
     */
    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return below.is(Blocks.DIRT) || below.is(Blocks.GRASS_BLOCK) || below.is(Blocks.COARSE_DIRT) || below.is(Blocks.FARMLAND) || below.is(Blocks.MOSS_BLOCK);
    }
    @Override protected boolean isRandomlyTicking(BlockState state) { return true; }
    /**
     * Minecraft also requires light of 9 or more above the sapling before this 1 in 7 roll.
     */
    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(7) == 0) advanceTree(level, pos, state, random);
    }
    public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.getValue(STAGE) == 0) level.setBlock(pos, state.cycle(STAGE), UPDATE_NONE);
        else growTree(level, pos, random);
    }
    /**
     * Minecraft grows a configured tree for each wood kind. This stub builds a plain trunk 4 to 6
     * tall with four leaf layers around its top, and sets each leaf's DISTANCE to its Manhattan
     * distance from the nearest log, so a leaf two blocks out on the lowest layer gets 2.
     */
    private void growTree(ServerLevel level, BlockPos pos, RandomSource random) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        if (id == null || !id.getPath().endsWith("_sapling")) return;
        String wood = id.getPath().substring(0, id.getPath().length() - "_sapling".length());
        Block log = BuiltInRegistries.BLOCK.get(id.withPath(wood + "_log")), leaves = BuiltInRegistries.BLOCK.get(id.withPath(wood + "_leaves"));
        if (log == null || leaves == null || log.defaultBlockState().isAir() || leaves.defaultBlockState().isAir()) return;
        int height = 4 + random.nextInt(3);
        for (int y = 1; y <= height + 1; y++) if (!level.getBlockState(pos.above(y)).canBeReplaced() && !level.getBlockState(pos.above(y)).isAir()) return;
        List<BlockPos> trunk = new ArrayList<>();
        for (int y = 0; y < height; y++) { trunk.add(pos.above(y)); level.setBlock(pos.above(y), log.defaultBlockState(), UPDATE_ALL); }
        BlockPos top = pos.above(height - 1);
        for (int dy = -2; dy <= 1; dy++) {
            int r = dy < 0 ? 2 : 1;
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                if (Math.abs(dx) == r && Math.abs(dz) == r && (dy >= 0 || random.nextBoolean())) continue;
                BlockPos p = top.offset(dx, dy, dz);
                if (!level.getBlockState(p).isAir()) continue;
                int distance = 7;
                for (BlockPos t : trunk) distance = Math.min(distance, t.distManhattan(p));
                level.setBlock(p, leaves.defaultBlockState().setValue(LeavesBlock.DISTANCE, Math.max(1, distance)), UPDATE_ALL);
            }
        }
    }
    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return true; }
    @Override public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return random.nextFloat() < 0.45f; }
    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) { advanceTree(level, pos, state, random); }
}
