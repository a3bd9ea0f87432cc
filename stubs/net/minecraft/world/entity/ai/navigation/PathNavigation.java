// Stand-in for the host class net.minecraft.world.entity.ai.navigation.PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Plain grid pathfinding (A* over standable blocks: walk, step up one, drop up to three) and
 * path following: each tick the mob is sent toward the next node by its move control.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected boolean canOpenDoors;
    private double lastDist = Double.MAX_VALUE;
    private int stuckTicks;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    public Path createPath(BlockPos target, int accuracy) { return findPath(target, accuracy); }
    public Path createPath(Entity entity, int accuracy) { return findPath(entity.blockPosition(), accuracy); }
    public Path createPath(double x, double y, double z, int accuracy) { return findPath(BlockPos.containing(x, y, z), accuracy); }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }
    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity, 1), speed); }
    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null || newPath.getNodeCount() == 0) { path = null; return false; }
        path = newPath;
        speedModifier = speed;
        lastDist = Double.MAX_VALUE;
        stuckTicks = 0;
        skipReachedNodes();
        return !path.isDone();
    }

    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; mob.getMoveControl().stop(); }

    public void tick() {
        if (isDone()) return;
        skipReachedNodes();
        if (path.isDone()) { mob.getMoveControl().stop(); return; }
        Node next = path.getNextNode();
        double tx = next.x + 0.5, tz = next.z + 0.5, dist = Math.hypot(tx - mob.getX(), tz - mob.getZ()) + Math.abs(next.y - mob.getY());
        if (dist < lastDist - 1.0E-3) { lastDist = dist; stuckTicks = 0; } else if (++stuckTicks > 60) { stop(); return; }
        mob.getMoveControl().setWantedPosition(tx, next.y, tz, speedModifier);
    }

    private void skipReachedNodes() {
        while (!path.isDone()) {
            Node n = path.getNextNode();
            if (Math.abs(n.x + 0.5 - mob.getX()) < 0.35 && Math.abs(n.z + 0.5 - mob.getZ()) < 0.35 && Math.abs(n.y - mob.getY()) < 1.0) {
                path.advance();
                lastDist = Double.MAX_VALUE;
            } else break;
        }
    }

    // ---- the grid
    public static boolean blocks(Mob mob, BlockPos pos) {
        Level level = mob.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        Block block = state.getBlock();
        if (block instanceof DoorBlock) {
            return !state.getValue(DoorBlock.OPEN) && !(mob.getNavigation().canOpenDoors && !"iron_door".equals(BuiltInRegistries.BLOCK.getKey(block).getPath()));
        }
        if (block instanceof FenceGateBlock) return !state.getValue(FenceGateBlock.OPEN);
        return !state.getCollisionShape(level, pos).isEmpty();
    }

    /** Fences, walls and closed gates stand one and a half blocks tall: nothing walks on or over them. */
    public static boolean tall(Mob mob, BlockPos pos) {
        BlockState state = mob.level().getBlockState(pos);
        Block block = state.getBlock();
        return block instanceof FenceBlock || block instanceof WallBlock || (block instanceof FenceGateBlock && !state.getValue(FenceGateBlock.OPEN));
    }

    public static boolean standable(Mob mob, BlockPos pos) {
        return !blocks(mob, pos) && !blocks(mob, pos.above()) && blocks(mob, pos.below()) && !tall(mob, pos.below());
    }

    private BlockPos adjustTarget(BlockPos target) {
        BlockPos t = target;
        for (int i = 0; i < 8 && blocks(mob, t); i++) t = t.above();
        for (int i = 0; i < 8 && !blocks(mob, t.below()) && t.getY() > level.getMinBuildHeight(); i++) t = t.below();
        return t;
    }

    protected int searchRange() { return mob.getPathRange(); }

    protected Path findPath(BlockPos rawTarget, int accuracy) {
        if (rawTarget == null || level == null) return null;
        BlockPos target = adjustTarget(rawTarget.immutable());
        BlockPos start = mob.blockPosition();
        int range = searchRange();
        if (start.distManhattan(target) > range * 3) return null;
        double reach = accuracy + 1.0E-3;
        Map<BlockPos, BlockPos> parent = new HashMap<>();
        Map<BlockPos, Integer> cost = new HashMap<>();
        PriorityQueue<Entry> open = new PriorityQueue<>(Comparator.comparingDouble(Entry::f));
        Set<BlockPos> closed = new HashSet<>();
        cost.put(start, 0);
        open.add(new Entry(start, h(start, target)));
        BlockPos best = start, found = null;
        // Search stops after 6000 closed nodes; Minecraft's node limit scales with the mob's
        // follow range.
        while (!open.isEmpty() && closed.size() < 6000) {
            BlockPos cur = open.poll().pos();
            if (!closed.add(cur)) continue;
            if (Math.sqrt(cur.distSqr(target)) <= reach) { found = cur; break; }
            if (h(cur, target) < h(best, target)) best = cur;
            for (BlockPos next : neighbours(cur)) {
                if (next.distManhattan(start) > range * 2) continue;
                // Every step costs 1, so path type maluses set through Mob.setPathfindingMalus
                // have no effect, unlike Minecraft, which adds them to the node cost.
                int c = cost.get(cur) + 1;
                Integer old = cost.get(next);
                if (old == null || c < old) { cost.put(next, c); parent.put(next, cur); open.add(new Entry(next, c + h(next, target))); }
            }
        }
        BlockPos end = found != null ? found : best;
        LinkedList<Node> nodes = new LinkedList<>();
        for (BlockPos p = end; p != null; p = parent.get(p)) nodes.addFirst(new Node(p.getX(), p.getY(), p.getZ()));
        return new Path(new ArrayList<>(nodes), target, found != null);
    }

    private record Entry(BlockPos pos, double f) { }

    private static double h(BlockPos a, BlockPos b) { return Math.abs(a.getX() - b.getX()) + Math.abs(a.getY() - b.getY()) + Math.abs(a.getZ() - b.getZ()); }

    private List<BlockPos> neighbours(BlockPos cur) {
        List<BlockPos> out = new ArrayList<>(4);
        // Only the four sides are searched; Minecraft's walk evaluator also takes diagonal steps,
        // so paths here run in straight, right-angled legs.
        for (Direction d : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BlockPos side = cur.relative(d);
            if (standable(mob, side)) { out.add(side); continue; }
            if (!blocks(mob, cur.above(2)) && standable(mob, side.above()) && !tall(mob, side)) { out.add(side.above()); continue; }
            if (blocks(mob, side) || blocks(mob, side.above())) continue;
            for (int drop = 1; drop <= 3; drop++) {
                BlockPos down = side.below(drop);
                if (standable(mob, down)) { out.add(down); break; }
                if (blocks(mob, down)) break;
            }
        }
        return out;
    }
}
