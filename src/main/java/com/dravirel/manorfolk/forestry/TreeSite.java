/*
 * Holds one tree-removal job: the root and footprint, the logs still to cut, progress flags, and
 * the hit count on the log currently being chopped. beginHarvest fills the remaining logs top-down
 * and resets progress, and strike counts hits against one log at a time. save and load carry all
 * of this through NBT. load rejects any tag whose footprint, kind or logs break the limits
 * TreeRecognition enforces.
 */
package com.dravirel.manorfolk.forestry;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;

/** One marked removal job. */
public final class TreeSite {
    public static final int HITS_PER_LOG = 3;

    public final BlockPos root;
    public final TreeKind kind;
    public final List<BlockPos> footprint;
    /**
     * Insertion order is the cutting order set by beginHarvest; save writes the list in this order
     * and load reads it back the same way, so the order survives a reload.
     */
    public final LinkedHashMap<BlockPos, BlockState> remaining = new LinkedHashMap<>();
    public boolean harvesting;
    public boolean awaitingPlanting;
    public String status = "ready";
    public long retryAt;
    public int logsCut;
    public UUID owner;
    /**
     * Only one log holds partial hits at a time.
     */
    private BlockPos struckLog;
    private int strikes;

    public TreeSite(BlockPos root, TreeKind kind, List<BlockPos> footprint) {
        this.root = root.immutable();
        this.kind = kind;
        this.footprint = List.copyOf(footprint);
    }

    public void beginHarvest(Map<BlockPos, BlockState> logs) {
        remaining.clear();
        clearStrikes();
        logsCut = 0;
        // Highest y first, with ties broken by packed position, so the crown is queued before the
        // trunk.
        logs.entrySet().stream()
                .sorted(Map.Entry.<BlockPos, BlockState>comparingByKey(Comparator
                        .comparingInt(BlockPos::getY).reversed().thenComparingLong(BlockPos::asLong)))
                .forEach(e -> remaining.put(e.getKey(), e.getValue()));
        harvesting = true;
        awaitingPlanting = false;
        status = "cutting";
    }

    public int strikesAt(BlockPos pos) { return pos.equals(struckLog) ? strikes : 0; }

    public boolean strike(BlockPos pos) { return strike(pos, HITS_PER_LOG); }

    /**
     * hitsNeeded is clamped to 1..3, and hitting any log other than struckLog starts again at 1.
     * For example, three calls on p return false, false, true; a fourth on p stays at 3 and
     * returns true; a call on another log then returns false with strikes at 1. A position not in
     * remaining returns false and leaves the count untouched.
     */
    public boolean strike(BlockPos pos, int hitsNeeded) {
        if (!remaining.containsKey(pos)) return false;
        int needed = Math.clamp(hitsNeeded, 1, HITS_PER_LOG);
        strikes = Math.min(needed, strikesAt(pos) + 1);
        struckLog = pos.immutable();
        return strikes >= needed;
    }

    public void clearStrikes() { struckLog = null; strikes = 0; }
    public boolean hasPartialLog() { return struckLog != null && strikes > 0; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Root", root.asLong());
        tag.putString("Kind", kind.name());
        tag.putLongArray("Footprint", footprint.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putBoolean("Harvesting", harvesting);
        tag.putBoolean("AwaitingPlanting", awaitingPlanting);
        tag.putString("Status", status);
        ListTag logs = new ListTag();
        remaining.forEach((pos, state) -> {
            CompoundTag e = new CompoundTag();
            e.putLong("Pos", pos.asLong());
            e.put("State", NbtUtils.writeBlockState(state));
            logs.add(e);
        });
        tag.put("Logs", logs);
        tag.putInt("LogsCut", logsCut);
        if (owner != null) tag.putUUID("Owner", owner);
        // Only persist hits against a log that still exists.
        if (harvesting && struckLog != null && remaining.containsKey(struckLog) && strikes > 0) {
            tag.putLong("StruckLog", struckLog.asLong());
            tag.putInt("Strikes", strikes);
        }
        return tag;
    }

    public static TreeSite load(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            TreeKind kind = TreeKind.valueOf(tag.getString("Kind"));
            List<BlockPos> footprint = Arrays.stream(tag.getLongArray("Footprint"))
                    .mapToObj(BlockPos::of).toList();
            // These checks mirror recognize: one root equal to Root, or the 2×2 square with Root
            // as its smallest corner; large trees only for kinds that allow them; and Dark Oak
            // only in 2×2 form.
            if (footprint.size() != 1 && footprint.size() != 4) return null;
            BlockPos root = BlockPos.of(tag.getLong("Root"));
            Set<BlockPos> expected = footprint.size() == 1 ? Set.of(root)
                    : Set.of(root, root.east(), root.south(), root.east().south());
            if (!new HashSet<>(footprint).equals(expected)) return null;
            if (footprint.size() == 4 && !kind.allowsLarge) return null;
            if (footprint.size() == 1 && kind == TreeKind.DARK_OAK) return null;
            TreeSite site = new TreeSite(root, kind, footprint);
            site.harvesting = tag.getBoolean("Harvesting");
            site.awaitingPlanting = tag.getBoolean("AwaitingPlanting");
            site.status = tag.getString("Status");
            // A negative count becomes zero.
            site.logsCut = Math.max(0, tag.getInt("LogsCut"));
            if (tag.hasUUID("Owner")) site.owner = tag.getUUID("Owner");
            for (Tag raw : tag.getList("Logs", Tag.TAG_COMPOUND)) {
                CompoundTag e = (CompoundTag) raw;
                BlockPos pos = BlockPos.of(e.getLong("Pos"));
                BlockState state = NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK),
                        e.getCompound("State"));
                // The size test runs before each put, so up to MAX_LOGS logs load; a block of
                // another kind, a position outside the root's bounds, or one log too many rejects
                // the whole site.
                if (site.remaining.size() >= TreeRecognition.MAX_LOGS || !state.is(kind.log)
                        || !TreeRecognition.inBounds(site.root, pos)) return null;
                site.remaining.put(pos, state);
            }
            if (site.harvesting && tag.contains("StruckLog", Tag.TAG_LONG)) {
                BlockPos struck = BlockPos.of(tag.getLong("StruckLog"));
                int hits = tag.getInt("Strikes");
                // Only 1 or 2 saved hits are restored; a full count, or a log no longer remaining,
                // leaves the strike state cleared.
                if (site.remaining.containsKey(struck) && hits > 0 && hits < HITS_PER_LOG) {
                    site.struckLog = struck;
                    site.strikes = hits;
                }
            }
            return site;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
