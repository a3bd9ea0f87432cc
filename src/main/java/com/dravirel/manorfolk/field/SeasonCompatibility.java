/*
 * Optional bridge to the Serene Seasons mod that works only through reflection, so the game runs
 * whether or not that mod is installed. available() resolves every reflective handle once; after
 * an absent class or any later reflective error the failed flag latches, and each query returns
 * its fallback from then on. The season and calendar readout come from the mod's season state.
 * Crop growth follows its fertility rules plus greenhouse glass. Calendar detection looks for the
 * calendar item in item-frame entities, wall calendar block entities and Fast Item Frames block
 * entities within a cylinder around a flag.
 */
package com.dravirel.manorfolk.field;

import com.mojang.logging.LogUtils;
import com.dravirel.manorfolk.block.entity.WallCalendarBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;

public final class SeasonCompatibility {
    /**
     * Horizontal radius and vertical tolerance of the calendar search. They set both the coarse
     * box query and the exact cylinder test.
     */
    public static final int CALENDAR_RADIUS = 32;
    public static final int CALENDAR_HEIGHT = 8;
    private static final ResourceLocation CALENDAR = ResourceLocation.fromNamespaceAndPath("sereneseasons", "calendar");
    private static final TagKey<Block> GLASS = TagKey.create(Registries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("sereneseasons", "greenhouse_glass"));
    /**
     * initialized ensures lookup is tried once; failed latches permanently. present records that
     * the helper class was found, which lets canGrow tell an absent mod from one that failed.
     */
    private static boolean initialized;
    private static boolean failed;
    private static boolean present;
    private static Method seasonState;
    private static Method season;
    private static Method fertile;
    private static Method isCrop;
    private static Method dimensionAllowed;
    private static Method subSeason;
    private static Method tropicalSeason;
    private static Method day;
    private static Method dayDuration;
    private static Method subSeasonDuration;
    private static Field fertilityConfig;
    private static Field seasonalCrops;
    private static Field seasonsConfig;

    private SeasonCompatibility() {
    }

    /**
     * initialized is set before the try, so a lookup that throws is never retried. present is set
     * right after the helper class loads, so a later missing member leaves present and failed both
     * true. An absent class sets failed without logging.
     */
    public static boolean available() {
        if (!initialized) {
            initialized = true;
            try {
                Class<?> helper = Class.forName("sereneseasons.api.season.SeasonHelper");
                present = true;
                seasonState = helper.getMethod("getSeasonState", Level.class);
                season = Class.forName("sereneseasons.api.season.ISeasonState").getMethod("getSeason");
                Class<?> state = Class.forName("sereneseasons.api.season.ISeasonState");
                subSeason = state.getMethod("getSubSeason");
                tropicalSeason = state.getMethod("getTropicalSeason");
                day = state.getMethod("getDay");
                dayDuration = state.getMethod("getDayDuration");
                subSeasonDuration = state.getMethod("getSubSeasonDuration");
                Class<?> crops = Class.forName("sereneseasons.init.ModFertility");
                fertile = crops.getMethod("isCropFertile", String.class, Level.class, BlockPos.class);
                isCrop = crops.getMethod("isCrop", BlockState.class);
                Class<?> config = Class.forName("sereneseasons.init.ModConfig");
                fertilityConfig = config.getField("fertility");
                seasonsConfig = config.getField("seasons");
                seasonalCrops = Class.forName("sereneseasons.config.FertilityConfig").getField("seasonalCrops");
                dimensionAllowed = Class.forName("sereneseasons.config.SeasonsConfig").getMethod("isDimensionWhitelisted", ResourceKey.class);
            } catch (ClassNotFoundException absent) {
                failed = true;
            } catch (LinkageError | ReflectiveOperationException error) {
                fail(error);
            }
        }
        return !failed;
    }

    /** Returns the current season, or null when Serene Seasons is unavailable or the dimension is not whitelisted. */
    public static PlantingSeason currentSeason(Level level) {
        if (level == null || !available()) {
            return null;
        }
        try {
            // The seasons config is a static field, read with a null target. The mod's season enum
            // is mapped onto PlantingSeason by name; an unknown name throws from valueOf, is
            // caught as a RuntimeException, and disables the integration.
            return !(boolean) dimensionAllowed.invoke(seasonsConfig.get(null), level.dimension())
                ? null
                : PlantingSeason.valueOf(((Enum<?>) season.invoke(seasonState.invoke(null, level))).name());
        } catch (RuntimeException | LinkageError | ReflectiveOperationException error) {
            fail(error);
            return null;
        }
    }

    /** Formats the current Serene Seasons date; any failure or absent season yields the unavailable message. */
    public static Component calendarReadout(Level level) {
        if (currentSeason(level) == null) {
            return Component.translatable("message.manorfolk.calendar_unavailable");
        }
        try {
            Object state = seasonState.invoke(null, level);
            // Days per sub-season are sub-season ticks divided by day ticks, with the divisor kept
            // at least 1. Example: 48000 / 24000 gives 2.
            int days = (int) subSeasonDuration.invoke(state) / Math.max(1, (int) dayDuration.invoke(state));
            return formatCalendarReadout(
                ((Enum<?>) subSeason.invoke(state)).name(),
                ((Enum<?>) tropicalSeason.invoke(state)).name(),
                (int) day.invoke(state),
                days);
        } catch (RuntimeException | LinkageError | ReflectiveOperationException error) {
            fail(error);
            return Component.translatable("message.manorfolk.calendar_unavailable");
        }
    }

    /**
     * day is a running day count. floorMod gives a 1-based day within the sub-season, and the
     * tropical counter spans two sub-seasons. Example: days=8, day=19 gives 19 mod 8 + 1 = 4 of 8,
     * and (19+8) mod 16 + 1 = 12 of 16; floorMod keeps negative counts in range.
     */
    static Component formatCalendarReadout(String subSeason, String tropicalSeason, int day, int days) {
        days = Math.max(1, days);
        return Component.translatable("desc.sereneseasons." + subSeason.toLowerCase(Locale.ROOT))
            .append(" (")
            .append(Component.translatable("desc.sereneseasons." + tropicalSeason.toLowerCase(Locale.ROOT)))
            .append(") • ")
            .append(Component.translatable("desc.sereneseasons.day_counter", Math.floorMod(day, days) + 1, days))
            .append(Component.translatable("desc.sereneseasons.tropical_day_counter", Math.floorMod(day + days, days * 2) + 1, days * 2));
    }

    /**
     * The entity box query is coarse, so each frame is rechecked against the exact cylinder. The
     * block-entity scan runs only if no frame entity matched. && binds tighter than ||, so the
     * predicate accepts a wall calendar holding the item or a Fast Item Frames calendar.
     */
    public static boolean hasCalendar(Level level, BlockPos flag) {
        return !level.getEntitiesOfClass(ItemFrame.class, new AABB(flag).inflate(CALENDAR_RADIUS, CALENDAR_HEIGHT, CALENDAR_RADIUS),
            frame -> frame.isAlive() && !frame.isRemoved() && withinCalendarRange(flag, frame.blockPosition()) && isCalendarItem(frame.getItem())).isEmpty()
            || hasCalendarInLoadedFrames(level, flag, entity -> entity instanceof WallCalendarBlockEntity calendar && isCalendarItem(calendar.getCalendar()) || FastFrames.isCalendar(entity));
    }

    public static boolean isCalendarItem(ItemStack item) {
        return !item.isEmpty() && CALENDAR.equals(BuiltInRegistries.ITEM.getKey(item.getItem()));
    }

    /**
     * Searches the block entities of already-loaded chunks within the calendar radius
     * for one that the given predicate accepts as a calendar.
     */
    static boolean hasCalendarInLoadedFrames(Level level, BlockPos flag, Predicate<BlockEntity> isCalendar) {
        // Shift binds looser than +/-, so this is (x - 32) >> 4, and the arithmetic shift floors
        // negatives to chunk coordinates. Example: flag x=-5 gives -37>>4 = -3 and 27>>4 = 1, so
        // chunks -3 to 1.
        int minX = flag.getX() - CALENDAR_RADIUS >> 4;
        int maxX = flag.getX() + CALENDAR_RADIUS >> 4;
        int minZ = flag.getZ() - CALENDAR_RADIUS >> 4;
        int maxZ = flag.getZ() + CALENDAR_RADIUS >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Passing false never loads a chunk, so unloaded chunks come back as
                // non-LevelChunk values and are skipped.
                var chunk = level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                if (chunk instanceof LevelChunk loaded) {
                    for (BlockEntity frame : loaded.getBlockEntities().values()) {
                        if (!frame.isRemoved() && withinCalendarRange(flag, frame.getBlockPos()) && isCalendar.test(frame)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean withinCalendarRange(BlockPos flag, BlockPos calendar) {
        // Long arithmetic keeps squared differences from overflowing at large coordinates.
        // Example: dx=30, dz=10 gives 1000 ≤ 1024, inside the radius; dz=12 gives 1044, outside.
        long dx = (long) flag.getX() - calendar.getX();
        long dz = (long) flag.getZ() - calendar.getZ();
        return dx * dx + dz * dz <= (long) CALENDAR_RADIUS * CALENDAR_RADIUS
            && Math.abs((long) flag.getY() - calendar.getY()) <= CALENDAR_HEIGHT;
    }

    /**
     * When unavailable, growth is allowed only if the mod is absent; when its classes exist but
     * lookup or a call failed, this returns false.
     */
    public static boolean canGrow(Level level, BlockPos pos, BlockState crop) {
        if (!available()) {
            return !present;
        }
        try {
            // Crops are unrestricted when seasonal crops are disabled in the mod's config or the
            // block is not one of its crops.
            if (!(boolean) seasonalCrops.get(fertilityConfig.get(null)) || !(boolean) isCrop.invoke(null, crop)) {
                return true;
            }
            if ((boolean) fertile.invoke(null, BuiltInRegistries.BLOCK.getKey(crop.getBlock()).toString(), level, pos)) {
                return true;
            }
            // Greenhouse glass anywhere within 16 blocks above lets an out-of-season crop grow.
            for (int y = 1; y <= 16; y++) {
                if (level.getBlockState(pos.above(y)).is(GLASS)) {
                    return true;
                }
            }
        } catch (RuntimeException | LinkageError | ReflectiveOperationException error) {
            fail(error);
        }
        return false;
    }

    /**
     * Logs only on the first failure, then latches failed, which every public query checks through
     * available().
     */
    private static void fail(Throwable error) {
        if (!failed) {
            LogUtils.getLogger().warn("Manorfolk could not read Serene Seasons; seasonal plans use manual fallback", error);
        }
        failed = true;
    }

    /**
     * Holder for the optional Fast Item Frames integration. ITEM is resolved when this class is
     * first used, and is null when that mod is absent or cannot be read.
     */
    private static final class FastFrames {
        private static final Method ITEM = findItemMethod();
        private static boolean warned;

        private static Method findItemMethod() {
            try {
                return Class.forName("fuzs.fastitemframes.world.level.block.entity.ItemFrameBlockEntity").getMethod("getItem");
            } catch (ClassNotFoundException absent) {
                return null;
            } catch (LinkageError | ReflectiveOperationException error) {
                LogUtils.getLogger().warn("Manorfolk could not initialize Fast Item Frames calendar support", error);
                return null;
            }
        }

        private static boolean isCalendar(BlockEntity frame) {
            // The declaring-class check makes sure the reflective call is only made on that mod's
            // frame block entity.
            if (ITEM == null || !ITEM.getDeclaringClass().isInstance(frame)) {
                return false;
            }
            try {
                return ITEM.invoke(frame) instanceof ItemStack item && isCalendarItem(item);
            } catch (RuntimeException | LinkageError | ReflectiveOperationException error) {
                // Unlike fail, a read error here only suppresses repeated warnings; later calls
                // still try the read.
                if (!warned) {
                    LogUtils.getLogger().warn("Manorfolk could not read a Fast Item Frames calendar", error);
                }
                warned = true;
                return false;
            }
        }
    }
}
