// Stand-in for the host class net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_KNOWN_SHAPE = 16,
            UPDATE_MOVE_BY_PISTON = 64, UPDATE_NONE = 4, UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16); }

    @Nullable public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}
    /**
     * Returns the state untouched; Minecraft also spawns break particles, angers guarding piglins
     * and emits a block-destroy game event.
     */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) { return soundType; }

    @Override public Item asItem() { Item air = Items.AIR, item = Item.BY_BLOCK.get(this); return item == null ? air : item; }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }

    // ---- drops: the block's loot table JSON on the class path, else the plain built-in drops of vanilla blocks ----
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        // blockEntity, entity and tool are never read here, while Minecraft passes them to the
        // loot table as context.
        Block block = state.getBlock();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null || block.dropsNothing || state.isAir()) return List.of();
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = Block.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) return fromLootTable(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(), state, level.getRandom());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // With no loot table, Minecraft drops nothing; this stub instead drops one of the block
        // itself for minecraft ids.
        return "minecraft".equals(id.getNamespace()) ? block.builtInDrops(state, level.getRandom()) : List.of();
    }

    /** What a vanilla block drops when no loot table is on the class path: itself. */
    List<ItemStack> builtInDrops(BlockState state, RandomSource random) {
        Item item = asItem();
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }
    static ItemStack stackOf(String id, int count) {
        Item air = Items.AIR, item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        return item == null || item == air || count <= 0 ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    private static List<ItemStack> fromLootTable(JsonObject table, BlockState state, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        if (!table.has("pools")) return out;
        for (JsonElement pe : table.getAsJsonArray("pools")) {
            JsonObject pool = pe.getAsJsonObject();
            if (!conditions(pool, state, random)) continue;
            int rolls = number(pool.get("rolls"), random, 1);
            for (int r = 0; r < rolls; r++) {
                // Takes the first entry that yields a result and ignores weight, quality and
                // bonus_rolls; Minecraft picks one entry at random by weight from those whose
                // conditions pass.
                for (JsonElement ee : pool.getAsJsonArray("entries")) {
                    ItemStack stack = entry(ee.getAsJsonObject(), state, random);
                    if (stack != null) { if (!stack.isEmpty()) out.add(stack); break; }
                }
            }
        }
        return out;
    }
    private static ItemStack entry(JsonObject e, BlockState state, RandomSource random) {
        if (!conditions(e, state, random)) return null;
        String type = e.has("type") ? e.get("type").getAsString() : "minecraft:item";
        // All three composite types act like alternatives here and stop at the first child that
        // gives a stack; in Minecraft a group adds every child and a sequence adds children until
        // one fails.
        if (type.endsWith("alternatives") || type.endsWith("group") || type.endsWith("sequence")) {
            for (JsonElement c : e.getAsJsonArray("children")) { ItemStack s = entry(c.getAsJsonObject(), state, random); if (s != null) return s; }
            return null;
        }
        if (!type.endsWith("item")) return ItemStack.EMPTY;
        ItemStack stack = stackOf(e.get("name").getAsString(), 1);
        if (e.has("functions")) for (JsonElement fe : e.getAsJsonArray("functions")) {
            JsonObject f = fe.getAsJsonObject();
            if (stack.isEmpty() || !conditions(f, state, random)) continue;
            String fn = f.get("function").getAsString();
            if (fn.endsWith("set_count")) stack.setCount(number(f.get("count"), random, 1));
            else if (fn.endsWith("copy_state")) {
                Map<String, String> props = new LinkedHashMap<>(stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).properties());
                for (JsonElement pn : f.getAsJsonArray("properties")) {
                    Property<?> p = state.getBlock().getStateDefinition().getProperty(pn.getAsString());
                    if (p != null && state.hasProperty(p)) props.put(p.getName(), valueName(state, p));
                }
                stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(props));
            }
        }
        return stack;
    }
    private static boolean conditions(JsonObject o, BlockState state, RandomSource random) {
        if (!o.has("conditions")) return true;
        // Only random_chance and block_state_property are tested; any other condition, such as
        // match_tool or survives_explosion, passes here.
        for (JsonElement ce : o.getAsJsonArray("conditions")) {
            JsonObject c = ce.getAsJsonObject();
            String name = c.get("condition").getAsString();
            if (name.endsWith("random_chance") && random.nextFloat() >= c.get("chance").getAsFloat()) return false;
            if (name.endsWith("block_state_property") && c.has("properties"))
                for (Map.Entry<String, JsonElement> pe : c.getAsJsonObject("properties").entrySet()) {
                    Property<?> p = state.getBlock().getStateDefinition().getProperty(pe.getKey());
                    if (p == null || !valueName(state, p).equals(pe.getValue().getAsString())) return false;
                }
        }
        return true;
    }
    private static int number(JsonElement e, RandomSource random, int fallback) {
        if (e == null) return fallback;
        if (e.isJsonPrimitive()) return (int) e.getAsFloat();
        JsonObject o = e.getAsJsonObject();
        if (o.has("value")) return (int) o.get("value").getAsFloat();
        if (o.has("min") && o.has("max")) { int lo = (int) o.get("min").getAsFloat(), hi = (int) o.get("max").getAsFloat(); return lo + random.nextInt(hi - lo + 1); }
        return fallback;
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> p) { return p.getName(state.getValue(p)); }

    public static void dropResources(BlockState state, Level level, BlockPos pos) { dropResources(state, level, pos, null, null, ItemStack.EMPTY); }
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) for (ItemStack stack : getDrops(state, server, pos, blockEntity, entity, tool)) popResource(level, pos, stack);
    }
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        // Spawns at the exact block center and ignores the doTileDrops game rule; Minecraft
        // offsets the spawn point by a random amount of up to a quarter block.
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }
}
