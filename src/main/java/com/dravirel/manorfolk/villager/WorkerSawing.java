package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.registry.ManorfolkAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Timing and cues for a worker sawing a log on a block: placing, sawing strokes, taking the result back.
 */
public final class WorkerSawing {
    /** Ticks for reaching the log onto the block. */
    public static final int PLACE = 8;
    /** Number of sawing strokes. */
    public static final int STROKES = 4;
    /**
     * Ticks per sawing stroke; with PLACE 8 and 4 strokes, the strokes end at tick 48 and the
     * whole job at 56.
     */
    public static final int STROKE_TICKS = 10;
    /** Ticks for taking the result back. */
    public static final int TAKE = 8;
    /** End of the last stroke. */
    public static final int STROKES_END = PLACE + STROKES * STROKE_TICKS;
    /** Total job length in ticks. */
    public static final int DURATION = STROKES_END + TAKE;

    private WorkerSawing() {
    }

    public static void start(Villager worker, BlockPos block, ItemStack log) {
        start(worker, block, log, 100);
    }

    public static void start(Villager worker, BlockPos block, ItemStack log, int speedPercent) {
        // Speed is a percentage floored at 50, so a job never takes longer than twice DURATION
        // (112 game ticks at 50%).
        worker.setData(ManorfolkAttachments.SAW_SPEED, Math.max(50, speedPercent));
        worker.setData(ManorfolkAttachments.SAW_BLOCK, block.asLong());
        // Only a single item of the stack is shown being sawed.
        worker.setData(ManorfolkAttachments.SAW_LOG, log.copyWithCount(1));
        // A non-negative start time marks the job active; cancel writes -1 rather than removing
        // the data.
        worker.setData(ManorfolkAttachments.SAW_STARTED, worker.level().getGameTime());
    }

    /** True while a sawing job is underway. */
    public static boolean active(Villager worker) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.SAW_STARTED.get());
        return started != null && started >= 0;
    }

    /**
     * Only the start time and the log are reset; the stored block and speed stay until the next
     * start overwrites them.
     */
    public static void cancel(Villager worker) {
        if (!active(worker)) return;
        worker.setData(ManorfolkAttachments.SAW_STARTED, -1L);
        worker.setData(ManorfolkAttachments.SAW_LOG, ItemStack.EMPTY);
    }

    /** Per server tick: a sound and splinter particles once per stroke; true once the job is done. */
    public static boolean tick(Villager worker, ServerLevel level, BlockPos block, ItemStack log) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.SAW_STARTED.get());
        if (started == null || started < 0) return false;

        // Calculate cues and completion from the same playback clock as the visible body animation.
        float speed = speed(worker);
        float age = (level.getGameTime() - started) * speed;
        // The clock one server tick earlier, so each stroke boundary is crossed exactly once
        // whatever speed scales the step to.
        float previous = age - speed;
        // A cue fires when the clock crosses 5 ticks into a stroke (13, 23, 33, 43 at normal
        // speed), where stroke() peaks at 1.
        if (age >= PLACE && age < STROKES_END
                && Math.floor((age - PLACE - 5) / STROKE_TICKS) != Math.floor((previous - PLACE - 5) / STROKE_TICKS)) {
            level.playSound(null, block, SoundEvents.UI_STONECUTTER_TAKE_RESULT,
                SoundSource.BLOCKS, 0.35f, 0.9f + worker.getRandom().nextFloat() * 0.25f);
            if (log.getItem() instanceof BlockItem blockItem) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, blockItem.getBlock().defaultBlockState()),
                    block.getX() + 0.5, block.getY() + 0.95, block.getZ() + 0.5, 5,
                    0.15d, 0.05d, 0.15d, 0.02d);
            }
        }
        // Completion uses the scaled clock, so at 200% speed the job finishes after 28 game ticks.
        return age >= DURATION;
    }

    private static float speed(Villager worker) {
        Integer value = worker.getExistingDataOrNull(ManorfolkAttachments.SAW_SPEED.get());
        return (value == null ? 100 : Math.max(50, value)) / 100f;
    }

    /** Animation clock (ticks since start, extended by partial tick), -1 when idle/expired. */
    public static float age(Villager worker, float partialTick) {
        Long started = worker.getExistingDataOrNull(ManorfolkAttachments.SAW_STARTED.get());
        if (started == null || started < 0) return -1f;
        // Scaled by the same speed as the server clock so animation and job stay in step.
        float age = Math.max(0f, worker.level().getGameTime() - started + partialTick) * speed(worker);
        // The clock stays readable for 10 ticks past DURATION, then reads as idle.
        return age > DURATION + 10f ? -1f : age;
    }

    /** Whether the log sits on the block. */
    public static boolean logOnBlock(float age) {
        // The log stays on the block until halfway through taking, tick 52 at normal speed.
        return age >= PLACE && age < STROKES_END + TAKE * 0.5f;
    }

    /** Whether the blade is performing sawing strokes. */
    public static boolean sawing(float age) {
        return age >= PLACE && age < STROKES_END;
    }

    /**
     * Stroke position 0–1 within one stroke, eased with a cosine; 0 outside the sawing phase.
     */
    public static float stroke(float age) {
        if (!sawing(age)) return 0f;
        // t runs 0 to 1 within each 10-tick stroke; the cosine gives 0 at both ends and 1 at the
        // midpoint.
        float t = ((age - PLACE) % STROKE_TICKS) / STROKE_TICKS;
        return (float) (0.5 - 0.5 * Math.cos(t * Math.PI * 2));
    }

    /**
     * Arm reach 0–1: eases in while placing, holds during the strokes, and rises and falls back while taking.
     */
    public static float reach(float age) {
        if (age < 0f) return 0f;
        if (age < PLACE) return (float) Math.sin((Math.PI / 2.0) * (age / PLACE));
        if (age >= STROKES_END) {
            // Half a sine period: reaches 1 midway through TAKE, returns to 0 at its end and stays
            // there.
            return (float) Math.sin(Math.PI * Math.min(1f, (age - STROKES_END) / TAKE));
        }
        return 1f;
    }
}
