// Stand-in for the host class net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod and the example host name, registered under their real ids. */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission().noLootTable()));
    /**
     * Stone, bricks, the wall, magma, grindstone, brewing stand, iron bars and iron door lack
     * requiresCorrectToolForDrops here, though Minecraft sets it on all of them.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6f)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f).sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().strength(0.6f).randomTicks().sound(SoundType.GRAVEL)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(0.1f).sound(SoundType.MOSS)));
    public static final Block BRICKS = register("bricks", new Block(Properties.of().strength(2f, 6f)));
    public static final Block GLASS = register("glass", new HalfTransparentBlock(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission().strength(100f).liquid().replaceable().noLootTable()));
    /**
     * Magma, cactus, bee nest, campfire, grindstone and brewing stand are plain Block instances
     * here, so they lack the behaviour of their Minecraft classes, such as the damage that magma
     * and cactus deal.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5f)));
    public static final Block CACTUS = register("cactus", new Block(Properties.of().strength(0.4f).sound(SoundType.WOOL).randomTicks()));
    public static final Block HAY_BLOCK = register("hay_block", new RotatedPillarBlock(Properties.of().strength(0.5f).sound(SoundType.GRASS)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().strength(0.8f).sound(SoundType.WOOL)));
    public static final Block LIGHT_BLUE_WOOL = register("light_blue_wool", new Block(Properties.of().strength(0.8f).sound(SoundType.WOOL)));
    public static final Block BEE_NEST = register("bee_nest", new Block(Properties.of().strength(0.3f).sound(SoundType.WOOD)));
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of().strength(2f).sound(SoundType.WOOD).noOcclusion()));
    public static final Block GRINDSTONE = register("grindstone", new Block(Properties.of().strength(2f, 6f)));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(Properties.of().strength(0.5f).noOcclusion()));
    public static final Block IRON_BARS = register("iron_bars", new IronBarsBlock(Properties.of().strength(5f, 6f).sound(SoundType.METAL).noOcclusion()));

    public static final Block WHEAT = register("wheat", new CropBlock(crop()).drops("minecraft:wheat_seeds", "minecraft:wheat", 1, 1, 3));
    public static final Block CARROTS = register("carrots", new CropBlock(crop()).drops("minecraft:carrot", "minecraft:carrot", 2, 5, 0));
    public static final Block POTATOES = register("potatoes", new CropBlock(crop()).drops("minecraft:potato", "minecraft:potato", 2, 5, 0));
    public static final Block BEETROOTS = register("beetroots", new BeetrootBlock(crop()).drops("minecraft:beetroot_seeds", "minecraft:beetroot", 1, 1, 3));

    public static final Block OAK_LOG = log("oak_log"), SPRUCE_LOG = log("spruce_log"), BIRCH_LOG = log("birch_log"), JUNGLE_LOG = log("jungle_log"),
            ACACIA_LOG = log("acacia_log"), DARK_OAK_LOG = log("dark_oak_log"), CHERRY_LOG = log("cherry_log");
    public static final Block STRIPPED_OAK_LOG = log("stripped_oak_log"), STRIPPED_SPRUCE_LOG = log("stripped_spruce_log"), STRIPPED_BIRCH_LOG = log("stripped_birch_log"),
            STRIPPED_JUNGLE_LOG = log("stripped_jungle_log"), STRIPPED_ACACIA_LOG = log("stripped_acacia_log"), STRIPPED_DARK_OAK_LOG = log("stripped_dark_oak_log"),
            STRIPPED_CHERRY_LOG = log("stripped_cherry_log");
    public static final Block OAK_LEAVES = leaves("oak_leaves"), SPRUCE_LEAVES = leaves("spruce_leaves"), BIRCH_LEAVES = leaves("birch_leaves"),
            JUNGLE_LEAVES = leaves("jungle_leaves"), ACACIA_LEAVES = leaves("acacia_leaves"), DARK_OAK_LEAVES = leaves("dark_oak_leaves"), CHERRY_LEAVES = leaves("cherry_leaves");
    public static final Block OAK_SAPLING = sapling("oak_sapling"), SPRUCE_SAPLING = sapling("spruce_sapling"), BIRCH_SAPLING = sapling("birch_sapling"),
            JUNGLE_SAPLING = sapling("jungle_sapling"), ACACIA_SAPLING = sapling("acacia_sapling"), DARK_OAK_SAPLING = sapling("dark_oak_sapling"), CHERRY_SAPLING = sapling("cherry_sapling");
    public static final Block OAK_PLANKS = planks("oak_planks"), SPRUCE_PLANKS = planks("spruce_planks"), BIRCH_PLANKS = planks("birch_planks"),
            JUNGLE_PLANKS = planks("jungle_planks"), ACACIA_PLANKS = planks("acacia_planks"), DARK_OAK_PLANKS = planks("dark_oak_planks"), CHERRY_PLANKS = planks("cherry_planks");
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), wood()));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(wood()));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(wood()));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(wood()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(wood()));
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate", new FenceGateBlock(wood()));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new WallBlock(Properties.of().strength(2f, 6f)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, wood().strength(3f).noOcclusion()));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockSetType.IRON, Properties.of().strength(5f).sound(SoundType.METAL).noOcclusion()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(DyeColor.WHITE, Properties.of().strength(0.2f).sound(SoundType.WOOD).noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(DyeColor.RED, Properties.of().strength(0.2f).sound(SoundType.WOOD).noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(wood().strength(2.5f)));
    public static final Block BARREL = register("barrel", new BarrelBlock(wood().strength(2.5f)));
    public static final Block ANVIL = register("anvil", new AnvilBlock(anvil()));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new AnvilBlock(anvil()));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new AnvilBlock(anvil()));

    static {
        // These tags are filled in code with only blocks registered here; Minecraft loads them
        // from data, where they hold many more blocks.
        BlockTags.DIRT.add(DIRT, GRASS_BLOCK, COARSE_DIRT, MOSS_BLOCK);
        BlockTags.LOGS.add(OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, CHERRY_LOG, STRIPPED_OAK_LOG, STRIPPED_SPRUCE_LOG,
                STRIPPED_BIRCH_LOG, STRIPPED_JUNGLE_LOG, STRIPPED_ACACIA_LOG, STRIPPED_DARK_OAK_LOG, STRIPPED_CHERRY_LOG);
        BlockTags.LEAVES.add(OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES, CHERRY_LEAVES);
        BlockTags.PLANKS.add(OAK_PLANKS, SPRUCE_PLANKS, BIRCH_PLANKS, JUNGLE_PLANKS, ACACIA_PLANKS, DARK_OAK_PLANKS, CHERRY_PLANKS);
        BlockTags.FENCES.add(OAK_FENCE, SPRUCE_FENCE);
        BlockTags.FENCE_GATES.add(OAK_FENCE_GATE, SPRUCE_FENCE_GATE);
        BlockTags.WALLS.add(COBBLESTONE_WALL);
        BlockTags.CAMPFIRES.add(CAMPFIRE);
        BlockTags.MOB_INTERACTABLE_DOORS.add(OAK_DOOR);
    }

    private static <T extends Block> T register(String id, T block) { return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + id, block); }
    private static Properties crop() { return Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.CROP); }
    private static Properties wood() { return Properties.of().strength(2f, 3f).sound(SoundType.WOOD).ignitedByLava(); }
    private static Properties anvil() { return Properties.of().strength(5f, 1200f).sound(SoundType.ANVIL).requiresCorrectToolForDrops(); }
    /**
     * Logs get explosion resistance 3 from wood(); Minecraft builds logs with strength(2.0F), so
     * their resistance is 2.
     */
    private static Block log(String id) { return register(id, new RotatedPillarBlock(wood())); }
    private static Block planks(String id) { return register(id, new Block(wood())); }
    private static Block leaves(String id) { return register(id, new LeavesBlock(Properties.of().strength(0.2f).randomTicks().sound(SoundType.GRASS).noOcclusion())); }
    private static Block sapling(String id) { return register(id, new SaplingBlock(Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.GRASS))); }
}
