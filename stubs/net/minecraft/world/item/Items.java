// Stand-in for the host class net.minecraft.world.item.Items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod and the host name, registered under their real ids; block items wrap the registered vanilla block of the same id. */
public class Items {
    private static final Block BOOT = Blocks.AIR; // the vanilla blocks first, so block items find them
    public static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "cherry"};

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item DIRT = block("dirt"), GRASS_BLOCK = block("grass_block"), MOSS_BLOCK = block("moss_block"), BRICKS = block("bricks"),
            HAY_BLOCK = block("hay_block"), BARRIER = block("barrier"), CHEST = block("chest"), ANVIL = block("anvil"), GRINDSTONE = block("grindstone"),
            BREWING_STAND = block("brewing_stand"), OAK_FENCE = block("oak_fence");
    public static final Item OAK_LOG = block("oak_log"), SPRUCE_LOG = block("spruce_log"), STRIPPED_OAK_LOG = block("stripped_oak_log"),
            OAK_PLANKS = block("oak_planks"), OAK_SAPLING = block("oak_sapling"), SPRUCE_SAPLING = block("spruce_sapling");
    public static final Item WHITE_WOOL = block("white_wool"), LIGHT_BLUE_WOOL = block("light_blue_wool");
    public static final Item WHITE_BANNER = register("white_banner", new Item(new Item.Properties().stacksTo(16)));

    public static final Item WHEAT_SEEDS = register("wheat_seeds", new ItemNameBlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new ItemNameBlockItem(Blocks.BEETROOTS, new Item.Properties()));
    public static final Item CARROT = register("carrot", new ItemNameBlockItem(Blocks.CARROTS, food(3, 0.6f, false)));
    public static final Item POTATO = register("potato", new ItemNameBlockItem(Blocks.POTATOES, food(1, 0.3f, false)));
    public static final Item WHEAT = item("wheat"), BEETROOT = register("beetroot", new Item(food(1, 0.6f, false)));
    public static final Item APPLE = register("apple", new Item(food(4, 0.3f, false)));
    public static final Item BREAD = register("bread", new Item(food(5, 0.6f, false)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(food(8, 0.8f, false)));
    public static final Item MUTTON = register("mutton", new Item(food(2, 0.3f, false)));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item(food(6, 0.8f, false)));
    /**
     * No effects: the game's golden apple gives regeneration and absorption, and the enchanted one
     * gives more, none of which these properties carry.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(food(4, 1.2f, true)));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(food(4, 1.2f, true)));
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(food(4, 0.3f, true)));
    public static final Item BOWL = item("bowl");
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item(new Item.Properties().stacksTo(1)
            .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6f).alwaysEdible().usingConvertsTo(BOWL).build())));

    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    /**
     * Plain Item: in the game the buckets, banner, fishing rod, chestplate, bundle and writable
     * book are subclasses with their own use behaviour, none of which exists here.
     */
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SHEARS = register("shears", new ShearsItem(new Item.Properties().durability(238)));
    public static final Item FISHING_ROD = register("fishing_rod", new Item(new Item.Properties().durability(64)));
    public static final Item WOODEN_HOE = register("wooden_hoe", new HoeItem(Tiers.WOOD, new Item.Properties()));
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(Tiers.IRON,
            TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/pickaxe")), new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties().durability(240)));
    /**
     * All plain items; in the game several of these, such as arrow, lead, map and the spawn egg,
     * are subclasses with their own behaviour.
     */
    public static final Item ARROW = item("arrow"), BOOK = item("book"), CLOCK = item("clock"), EMERALD = item("emerald"),
            EXPERIENCE_BOTTLE = item("experience_bottle"), GOLD_NUGGET = item("gold_nugget"), IRON_INGOT = item("iron_ingot"),
            LEAD = item("lead"), LEATHER = item("leather"), MAP = item("map"), PAPER = item("paper"), STICK = item("stick"),
            VILLAGER_SPAWN_EGG = item("villager_spawn_egg");
    public static final Item BUNDLE = register("bundle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));

    static {
        // Tags are filled here in code when the class loads. In the game these item tags come from
        // data pack files and are bound when data loads.
        for (Tiers tier : new Tiers[] {Tiers.WOOD, Tiers.STONE, Tiers.GOLD, Tiers.DIAMOND, Tiers.NETHERITE}) {
            String name = tier == Tiers.WOOD ? "wooden" : tier == Tiers.GOLD ? "golden" : tier.name().toLowerCase();
            register(name + "_axe", new AxeItem(tier, new Item.Properties()));
            if (tier != Tiers.WOOD) register(name + "_hoe", new HoeItem(tier, new Item.Properties()));
        }
        for (DyeColor color : DyeColor.values()) ItemTags.WOOL.add(lookup(color.getName() + "_wool"));
        for (String wood : WOODS) {
            // Only these seven woods; the game's tags hold more entries, such as mangrove and the
            // wood blocks.
            ItemTags.LOGS.add(lookup(wood + "_log"), lookup("stripped_" + wood + "_log"));
            ItemTags.PLANKS.add(lookup(wood + "_planks"));
            ItemTags.LEAVES.add(lookup(wood + "_leaves"));
            ItemTags.SAPLINGS.add(lookup(wood + "_sapling"));
        }
        for (Item item : BuiltInRegistries.ITEM) if (item instanceof HoeItem) ItemTags.HOES.add(item);
    }

    private static Item.Properties food(int nutrition, float saturationModifier, boolean alwaysEdible) {
        FoodProperties.Builder food = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier);
        return new Item.Properties().food((alwaysEdible ? food.alwaysEdible() : food).build());
    }

    private static Item item(String id) { return register(id, new Item(new Item.Properties())); }

    /** A BlockItem for the vanilla block of that id, or a plain item where the stand-in has no such block. */
    private static Item block(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id));
        return register(id, block == null || block == Blocks.AIR ? new Item(new Item.Properties()) : new BlockItem(block, new Item.Properties()));
    }

    /** The registered item of that id, registering it (as {@link #block}) when missing. */
    private static Item lookup(String id) {
        ResourceLocation key = ResourceLocation.withDefaultNamespace(id);
        if (BuiltInRegistries.ITEM.containsKey(key)) return BuiltInRegistries.ITEM.get(key);
        return block(id);
    }

    private static <T extends Item> T register(String id, T item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item); }
}
