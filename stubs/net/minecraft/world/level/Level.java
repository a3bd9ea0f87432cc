// Stand-in for the host class net.minecraft.world.level.Level.
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import org.jetbrains.annotations.Nullable;

/**
 * The stand-in world: block states and block entities in maps keyed by packed position (absent = air),
 * entities in a list, game and day time. A client level shares the storage of its server level.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64, HEIGHT = 384, SECTIONS = HEIGHT / 16;

    public final boolean isClientSide;
    public final RandomSource random;
    protected final Storage storage;

    /** What a server level and its client view share. */
    protected static final class Storage {
        final ResourceKey<Level> dimension;
        final Map<Long, Map<Long, BlockState>> chunks = new HashMap<>();
        final Map<Long, int[]> sectionCounts = new HashMap<>();
        final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
        final List<Entity> entities = new ArrayList<>();
        final Map<UUID, Entity> byUuid = new HashMap<>();
        final Map<Integer, Entity> byId = new HashMap<>();
        final List<Object[]> scheduledTicks = new ArrayList<>();
        final RandomSource random = RandomSource.create();
        final DamageSources damageSources = new DamageSources();
        long gameTime, dayTime;
        RecipeManager recipes;

        Storage(ResourceKey<Level> dimension) { this.dimension = dimension; }
        public Entity byUuid(UUID id) { return byUuid.get(id); }
    }

    /** Host hook: told of every block change (the example host prints them). */
    public static java.util.function.BiConsumer<BlockPos, BlockState> blockChanged = (pos, state) -> {};

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this(new Storage(dimension), clientSide); }
    protected Level(Storage storage, boolean clientSide) { this.storage = storage; this.isClientSide = clientSide; this.random = storage.random; }
    protected static Storage storageOf(Level level) { return level.storage; }

    public ResourceKey<Level> dimension() { return storage.dimension; }
    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public DamageSources damageSources() { return storage.damageSources; }
    public RecipeManager getRecipeManager() { if (storage.recipes == null) storage.recipes = new RecipeManager(); return storage.recipes; }
    public ChunkSource getChunkSource() { return new ChunkSource(this); }

    // ---- time
    public long getGameTime() { return storage.gameTime; }
    public long getDayTime() { return storage.dayTime; }
    public void setDayTime(long time) { storage.dayTime = time; }
    /**
     * A fixed window of the 24000-tick day with no weather; the game asks whether the sky is
     * darkened, so rain, thunder and fixed-time dimensions change the answer there.
     */
    public boolean isDay() { long t = Math.floorMod(storage.dayTime, 24000L); return t < 12542 || t >= 23460; }
    public boolean isNight() { return !isDay(); }

    // ---- heights
    @Override public int getMinBuildHeight() { return MIN_Y; }
    @Override public int getHeight() { return HEIGHT; }
    public int getSectionsCount() { return SECTIONS; }
    public int getMinSection() { return MIN_Y >> 4; }

    // ---- blocks
    static long chunkKey(int cx, int cz) { return (long) cx << 32 | (cz & 0xFFFFFFFFL); }
    public Map<Long, BlockState> blocksInChunk(int cx, int cz) { return storage.chunks.getOrDefault(chunkKey(cx, cz), Map.of()); }
    public int nonAirInSection(int cx, int cz, int sectionIndex) {
        int[] counts = storage.sectionCounts.get(chunkKey(cx, cz));
        return counts == null || sectionIndex < 0 || sectionIndex >= SECTIONS ? 0 : counts[sectionIndex];
    }
    @Override public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air, where the game gives void air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        Map<Long, BlockState> chunk = storage.chunks.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        BlockState state = chunk == null ? null : chunk.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }
    private void store(BlockPos pos, BlockState state, BlockState old) {
        long ck = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
        Map<Long, BlockState> chunk = storage.chunks.computeIfAbsent(ck, k -> new HashMap<>());
        int[] counts = storage.sectionCounts.computeIfAbsent(ck, k -> new int[SECTIONS]);
        int section = (pos.getY() - MIN_Y) >> 4;
        if (!old.isAir()) counts[section]--;
        if (state.isAir()) chunk.remove(pos.asLong()); else { chunk.put(pos.asLong(), state); counts[section]++; }
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        store(pos, state, old);
        blockChanged.accept(pos, state);
        boolean newBlock = old.getBlock() != state.getBlock();
        if (newBlock && !isClientSide) old.onRemove(this, pos, state, false);
        if (state.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(pos);
            if (be != null && be.getType().isValid(state)) be.setBlockState(state);
            else if (getBlockState(pos) == state && state.getBlock() instanceof EntityBlock eb) {
                BlockEntity created = eb.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            }
        } else if (storage.blockEntities.containsKey(pos.asLong())) removeBlockEntity(pos);
        if (newBlock && !isClientSide) state.onPlace(this, pos, old, false);
        // Only shape updates run here; the game also calls neighborChanged on adjacent blocks when
        // the neighbour flag is set.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction dir : Direction.values()) {
                BlockPos np = pos.relative(dir);
                BlockState neighbor = getBlockState(np);
                if (neighbor.isAir()) continue;
                BlockState updated = neighbor.updateShape(dir.getOpposite(), getBlockState(pos), this, np, pos);
                // Sets the neighbour straight even when it turns to air; the game destroys it
                // instead, dropping items unless told not to.
                if (updated != neighbor) setBlock(np, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
            }
        }
        return true;
    }
    /**
     * Always leaves air; the game leaves the block of the fluid there, so a waterlogged block
     * removed this way becomes water.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0)); }
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity entity) { return destroyBlock(pos, drop, entity, 512); }
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        // Also air regardless of fluid, and without the break particles and sound event the game
        // sends.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }
    /**
     * Adds a tick even when the same block already has one pending at this position; the game
     * keeps only one.
     */
    public void scheduleTick(BlockPos pos, Block block, int delay) { storage.scheduledTicks.add(new Object[]{pos.immutable(), block, getGameTime() + Math.max(1, delay)}); }

    // ---- block entities
    @Nullable public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = storage.blockEntities.get(pos.asLong());
        return be == null || be.isRemoved() ? null : be;
    }
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        // Stored even if the block here has no block entity; the game's chunk refuses it and logs
        // a warning.
        BlockEntity old = storage.blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = storage.blockEntities.remove(pos.asLong());
        if (be != null) be.setRemoved();
    }
    public Collection<BlockEntity> blockEntities() { return storage.blockEntities.values(); }
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public void blockEvent(BlockPos pos, Block block, int type, int data) {}

    // ---- collisions
    public boolean noCollision(AABB box) { return noCollision(null, box); }
    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    /**
     * Checks blocks only; the game's check also fails on entities with hard collision boxes and on
     * the world border.
     */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX - 1.0E-7); x++)
            for (int y = (int) Math.floor(box.minY) - 1; y <= (int) Math.floor(box.maxY - 1.0E-7); y++)
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ - 1.0E-7); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(p).getCollisionShape(this, p, ctx);
                    if (!shape.isEmpty() && shape.intersectsAt(p, box)) return false;
                }
        return true;
    }

    // ---- entities
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || storage.byUuid.containsKey(entity.getUUID())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        storage.entities.add(entity);
        storage.byUuid.put(entity.getUUID(), entity);
        storage.byId.put(entity.getId(), entity);
        return true;
    }
    protected void removeEntityNow(Entity entity) {
        if (!storage.entities.remove(entity)) return;
        storage.byUuid.remove(entity.getUUID(), entity);
        storage.byId.remove(entity.getId(), entity);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }
    @Nullable public Entity getEntity(int id) { Entity e = storage.byId.get(id); return e == null || e.isRemoved() ? null : e; }
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(storage.entities))
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(storage.entities))
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : storage.entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }
    protected List<Entity> entityList() { return storage.entities; }

    // ---- effects nobody observes: ignored
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void levelEvent(int type, BlockPos pos, int data) {}
    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) {}

    // ---- ticking (the server level runs it)
    protected void tickWorld() {
        storage.gameTime++;
        // Always advances; the game stops the day clock when the doDaylightCycle rule is off.
        storage.dayTime++;
        net.minecraft.server.level.ServerLevel server = (net.minecraft.server.level.ServerLevel) this;
        List<Object[]> due = new ArrayList<>();
        for (Iterator<Object[]> it = storage.scheduledTicks.iterator(); it.hasNext(); ) { Object[] t = it.next(); if ((long) t[2] <= storage.gameTime) { due.add(t); it.remove(); } }
        for (Object[] t : due) { BlockPos p = (BlockPos) t[0]; BlockState s = getBlockState(p); if (s.getBlock() == t[1]) s.tick(server, p, random); }
        for (Map.Entry<Long, int[]> chunk : List.copyOf(storage.sectionCounts.entrySet())) {
            int cx = (int) (chunk.getKey() >> 32), cz = (int) (long) chunk.getKey();
            for (int s = 0; s < SECTIONS; s++) {
                if (chunk.getValue()[s] == 0) continue;
                // Three picks per section, the game's default randomTickSpeed, fixed here rather
                // than read from the game rule; fluid states get no random ticks here.
                for (int i = 0; i < 3; i++) {
                    BlockPos p = new BlockPos((cx << 4) + random.nextInt(16), MIN_Y + (s << 4) + random.nextInt(16), (cz << 4) + random.nextInt(16));
                    BlockState st = getBlockState(p);
                    if (st.isRandomlyTicking()) st.randomTick(server, p, random);
                }
            }
        }
        for (BlockEntity be : List.copyOf(storage.blockEntities.values())) tickBlockEntity(be);
        for (Entity e : List.copyOf(storage.entities)) {
            if (e.isRemoved() || e.isPassenger()) continue;
            tickEntity(e, false);
            for (Entity p : List.copyOf(e.getPassengers())) if (!p.isRemoved()) tickEntity(p, true);
        }
        // Dead non-players go at once; in the game a dying mob stays through its death animation
        // and removes itself later.
        for (Entity e : List.copyOf(storage.entities)) if (e.isRemoved() || !(e instanceof Player) && !e.isAlive()) removeEntityNow(e);
    }
    private void tickEntity(Entity e, boolean riding) {
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(e)).isCanceled()) return;
        if (riding) e.rideTick(); else e.tick();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(e));
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(BlockEntity be) {
        if (be.isRemoved()) return;
        BlockState state = getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock eb)) return;
        var ticker = eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType());
        if (ticker != null) ((net.minecraft.world.level.block.entity.BlockEntityTicker) ticker).tick(this, be.getBlockPos(), state, be);
    }
}
