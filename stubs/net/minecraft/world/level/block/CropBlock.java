// Stand-in for the host class net.minecraft.world.level.block.CropBlock.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CropBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    // vanilla drops when no loot table is on the class path: seed item, produce item and counts at full age
    String seed = "minecraft:wheat_seeds", produce = "minecraft:wheat";
    int produceMin = 1, produceMax = 1, extraSeeds = 3;

    public CropBlock(Properties properties) { super(properties); }
    CropBlock drops(String seed, String produce, int min, int max, int extraSeeds) {
        this.seed = seed; this.produce = produce; produceMin = min; produceMax = max; this.extraSeeds = extraSeeds; return this;
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }
    protected IntegerProperty getAgeProperty() { return AGE; }
    public int getMaxAge() { return 7; }
    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(getAgeProperty(), Math.min(age, getMaxAge())); }
    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return box(0, 0, 0, 16, 2 + 14.0 * getAge(state) / getMaxAge(), 16); }
    @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return net.minecraft.world.phys.shapes.Shapes.empty(); }
    /**
     * Minecraft's crop also needs raw light of at least 8 or open sky to survive. This stub checks
     * only for farmland below.
     */
    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return level.getBlockState(pos.below()).getBlock() instanceof FarmBlock; }
    @Override protected boolean isRandomlyTicking(BlockState state) { return !isMaxAge(state); }
    @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState soil = level.getBlockState(pos.below());
        // Minecraft's growth speed also counts the eight neighbouring farmland and matching crops,
        // and it needs light 9 or more. Here the speed is 4 on moist farmland, 2 on dry and 1
        // otherwise, so the odds are 1 in 7, 13 or 26.
        float speed = soil.getBlock() instanceof FarmBlock ? (soil.getValue(FarmBlock.MOISTURE) > 0 ? 4f : 2f) : 1f;
        if (!isMaxAge(state) && random.nextInt((int) (25f / speed) + 1) == 0) level.setBlock(pos, getStateForAge(getAge(state) + 1), UPDATE_CLIENTS);
    }
    @Override public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) { return !isMaxAge(state); }
    @Override public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        level.setBlock(pos, getStateForAge(getAge(state) + 2 + random.nextInt(4)), UPDATE_CLIENTS);
    }
    /**
     * Drops come from these fields rather than a loot table. At full age the seed count is 1 to
     * extraSeeds+1 with even odds, where wheat's table gives 1 plus a binomial extra.
     */
    @Override List<ItemStack> builtInDrops(BlockState state, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        if (!isMaxAge(state)) { out.add(stackOf(seed, 1)); return out; }
        out.add(stackOf(produce, produceMin + random.nextInt(produceMax - produceMin + 1)));
        if (!seed.equals(produce)) { ItemStack s = stackOf(seed, 1 + random.nextInt(extraSeeds + 1)); if (!s.isEmpty()) out.add(s); }
        out.removeIf(ItemStack::isEmpty);
        return out;
    }
}
