/*
 * Times a villager's anvil repair as an 88-tick sequence that starts at the REPAIR_STARTED game
 * time kept in a data attachment. The phases are 12 ticks to place the tool, four 16-tick hammer
 * strikes, then 12 ticks to take it back. On the server, path and stepIn bring the worker to a
 * spot beside the anvil, start records the anvil, tool and start time, and tick plays sounds and
 * sparks until it reports the end. The render helpers age, held, reach and lift read the same
 * clock, so the animation and the held item stay in step with the server. cancel marks the repair
 * idle by setting the start time to −1.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.registry.ManorfolkAttachments;
import com.dravirel.manorfolk.registry.ManorfolkItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class WorkerAnvilWork {
    public static final int PLACE = 12;
    public static final int STRIKES = 4;
    public static final int STRIKE_TICKS = 16;
    public static final int TAKE = 12;
    /**
     * 12 + 4 × 16 = 76 is where the strikes end; DURATION is 76 + 12 = 88.
     */
    public static final int STRIKES_END = PLACE + STRIKES * STRIKE_TICKS;
    public static final int DURATION = STRIKES_END + TAKE;

    /** Tick within each strike cycle at which the hammer lands. */
    public static final int IMPACT = STRIKE_TICKS - 5;

    static final double WORK_DISTANCE = 0.95;

    static final double STEP_IN_DISTANCE = 1.9;

    private WorkerAnvilWork() {}

    public static ItemStack hammer() {
        return new ItemStack(ManorfolkItems.FORGING_HAMMER.get());
    }

    private static double horizontal(Villager worker, BlockPos anvil) {
        double x = worker.getX() - (anvil.getX() + 0.5);
        double z = worker.getZ() - (anvil.getZ() + 0.5);
        return Math.sqrt(x * x + z * z);
    }

    public static boolean atAnvil(Villager worker, BlockPos anvil) {
        return Math.abs(worker.getY() - anvil.getY()) <= 1.2 && horizontal(worker, anvil) <= WORK_DISTANCE;
    }

    private static List<BlockPos> sides(Villager worker, BlockPos anvil) {
        BlockState state = worker.level().getBlockState(anvil);
        // A block that is not an anvil is treated as facing north, so the method still returns
        // four sides.
        Direction facing = state.getBlock() instanceof AnvilBlock
                ? state.getValue(AnvilBlock.FACING)
                : Direction.NORTH;
        List<BlockPos> sides = new ArrayList<>(List.of(
                anvil.relative(facing),
                anvil.relative(facing.getOpposite()),
                anvil.relative(facing.getClockWise()),
                anvil.relative(facing.getCounterClockWise())));
        // The first two entries are the neighbours along the facing axis. Sorting the sublist
        // reorders the backing list, so the nearer of the two comes first. The other two sides
        // stay in clockwise, then counter-clockwise order.
        List<BlockPos> longSides = sides.subList(0, 2);
        longSides.sort(Comparator.comparingDouble(pos -> pos.distSqr(worker.blockPosition())));
        return sides;
    }

    /** A reachable approach path to a side of the anvil; the two facing sides are tried first, nearer one first. */
    public static Path path(Villager worker, BlockPos anvil) {
        for (BlockPos side : sides(worker, anvil)) {
            Path path = worker.getNavigation().createPath(side, 0);
            if (path != null && path.canReach()) {
                return path;
            }
        }
        // Null means none of the four sides could be reached.
        return null;
    }

    public static boolean stepIn(Villager worker, BlockPos anvil) {
        double distance = horizontal(worker, anvil);
        if (distance > STEP_IN_DISTANCE || Math.abs(worker.getY() - anvil.getY()) > 1.2) {
            return false;
        }

        // Aims for a point 0.75 from the anvil's centre on the worker's side. That lies inside
        // WORK_DISTANCE (0.95), so atAnvil holds once the worker arrives. A worker standing
        // exactly on the centre is sent toward +X.
        Vec3 centre = Vec3.atBottomCenterOf(anvil);
        Vec3 away = worker.position().subtract(centre).multiply(1, 0, 1);
        if (away.lengthSqr() < 0.0001) {
            away = new Vec3(1, 0, 0);
        }
        Vec3 spot = centre.add(away.normalize().scale(0.75));

        // Navigation is stopped first so that it does not override the direct move target set
        // next.
        worker.getNavigation().stop();
        worker.getMoveControl().setWantedPosition(spot.x, worker.getY(), spot.z, 0.5);
        return true;
    }

    public static void start(Villager worker, BlockPos anvil, ItemStack tool) {
        // The anvil is stored as a packed long, and the tool as a one-item copy so the caller's
        // stack is left alone.
        worker.setData(ManorfolkAttachments.REPAIR_ANVIL, anvil.asLong());
        worker.setData(ManorfolkAttachments.REPAIR_TOOL, tool.copyWithCount(1));
        worker.setData(ManorfolkAttachments.REPAIR_STARTED, worker.level().getGameTime());
    }

    public static boolean active(Villager worker) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_STARTED.get());
        return started != null && started >= 0;
    }

    public static void cancel(Villager worker) {
        if (!active(worker)) {
            return;
        }
        // Idle is marked by a negative start time. The anvil position is left in place.
        worker.setData(ManorfolkAttachments.REPAIR_STARTED, -1L);
        worker.setData(ManorfolkAttachments.REPAIR_TOOL, ItemStack.EMPTY);
    }

    private static long serverAge(Villager worker) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_STARTED.get());
        return started == null || started < 0 ? -1 : worker.level().getGameTime() - started;
    }

    /** The item in the worker's hand at this moment: the tool while placing, the hammer during the
     *  strikes, empty for the first half of the take, then the tool again. */
    public static ItemStack held(Villager worker, ItemStack tool) {
        long age = serverAge(worker);
        if (age < 0) {
            return tool;
        }
        if (age < PLACE) {
            return tool;
        }
        if (age < STRIKES_END) {
            return hammer();
        }
        // Ages 76–81 show an empty hand, and from 82 the tool is back.
        return age < STRIKES_END + TAKE / 2 ? ItemStack.EMPTY : tool;
    }

    public static boolean tick(Villager worker, ServerLevel level, BlockPos anvil) {
        long age = serverAge(worker);
        if (age < 0) {
            return false;
        }
        long strike = age - PLACE;
        // Effects fire only on impact ticks (23, 39, 55, 71). The equip sound below plays once, at
        // age 12, when the tool is set down.
        if (strike >= 0 && age < STRIKES_END && strike % STRIKE_TICKS == IMPACT) {
            Vec3 at = toolSpot(worker.position(), anvil);
            level.playSound(null, anvil, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS,
                    0.22F, 1.75F + worker.getRandom().nextFloat() * 0.2F);
            // Strike sparks: a crit burst, a small flame and a few electric sparks.
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y + 0.08, at.z, 12, 0.1, 0.03, 0.1, 0.35);
            level.sendParticles(ParticleTypes.SMALL_FLAME, at.x, at.y + 0.08, at.z, 3, 0.06, 0.02, 0.06, 0.04);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.08, at.z, 4, 0.08, 0.02, 0.08, 0.15);
        }
        if (age == PLACE) {
            level.playSound(null, anvil, SoundEvents.ARMOR_EQUIP_IRON.value(),
                    SoundSource.BLOCKS, 0.5F, 1.2F);
        }
        // Returns true from age 88 onward; the caller ends the repair.
        return age >= DURATION;
    }

    /** Where the tool lies on the anvil's top face, nudged slightly from the centre toward the worker. */
    public static Vec3 toolSpot(Vec3 worker, BlockPos anvil) {
        // The point sits just above the top face, 1.01 above the block's base, and is moved 0.16
        // sideways toward the worker.
        Vec3 centre = Vec3.atBottomCenterOf(anvil).add(0, 1.01, 0);
        Vec3 toward = worker.subtract(centre).multiply(1, 0, 1);
        return toward.lengthSqr() < 0.0001 ? centre : centre.add(toward.normalize().scale(0.16));
    }

    /** Render-side phase timer on the same clock as the held-tool swap; -1 when idle or long finished. */
    public static float age(Villager worker, float partialTick) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_STARTED.get());
        if (started == null || started < 0) {
            return -1;
        }
        float age = Math.max(0, worker.level().getGameTime() - started + partialTick);
        // Once 10 ticks past the end (age above 98), the sequence reads as idle.
        return age > DURATION + 10 ? -1 : age;
    }

    public static boolean toolOnAnvil(float age) {
        return age >= PLACE && age < STRIKES_END + TAKE / 2f;
    }

    public static float reach(float age) {
        if (age < 0) {
            return 0;
        }
        if (age < PLACE) {
            // The arm eases out over the first 12 ticks.
            return smooth(age / PLACE);
        }
        if (age >= STRIKES_END) {
            // After the strikes, reach follows a sine arc: 0 at 76, 1 at 82 when the tool is
            // picked up, and 0 again at 88.
            return (float) Math.sin(Math.PI * Math.min(1, (age - STRIKES_END) / TAKE));
        }
        return 1;
    }

    public static boolean striking(float age) {
        return age >= PLACE && age < STRIKES_END;
    }

    public static float lift(float age) {
        if (!striking(age)) {
            return 0;
        }
        // Each 16-tick cycle raises the hammer over 8 ticks, brings it down over 3 to land at
        // phase 11, then rests at 0 until the cycle ends.
        float phase = (age - PLACE) % STRIKE_TICKS;
        float rise = STRIKE_TICKS / 2f;
        if (phase < rise) {
            return smooth(phase / rise);
        }
        if (phase < IMPACT) {
            return 1 - smooth((phase - rise) / (IMPACT - rise));
        }
        return 0;
    }

    private static float smooth(float value) {
        // Smoothstep 3v² − 2v³ maps 0 to 0, 0.5 to 0.5 and 1 to 1, with a flat slope at both ends.
        return value * value * (3 - 2 * value);
    }
}
