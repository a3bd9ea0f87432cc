/*
 * Keeps the tools of hired farmers, lumberjacks and shepherds in repair in two ways. Once per
 * in-game day, a worker with a tool-care rank and a valid bed regains durability on each damaged
 * tool. Separately, a worker with a repair skill whose chosen tool is at or below a quarter of its
 * durability takes repair materials from a container with takeMaterials. It then finds a nearby
 * anvil with findAnvil and spends what it carries there with repairAtAnvil. A static map caches
 * anvil searches per dimension and centre, and repairAtAnvil evicts an anvil it breaks.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.item.HandSawItem;
import com.dravirel.manorfolk.item.ShepherdsKnifeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class WorkerToolMaintenanceManager {
    public static final int REPAIR_PERCENT = 25;
    public static final int ANVIL_RANGE = 50;
    /**
     * Anvils more than 24 blocks above or below the search centre are ignored, and a search result
     * is reused for 200 game ticks.
     */
    private static final int ANVIL_VERTICAL_RANGE = 24, ANVIL_CACHE_TICKS = 200;
    public static final float ANVIL_WEAR_CHANCE = 0.12f;
    private static final String CARE_TICKS = "ManorfolkToolCareTicks", CARE_DAY = "ManorfolkToolCareDay";
    /**
     * Keyed by "dimension@packed centre position"; an entry with a null position records a search
     * that found nothing, so misses are cached too.
     */
    private static final Map<String, CachedAnvil> ANVILS = new HashMap<>();

    /**
     * expires is an absolute game time, compared against level.getGameTime().
     */
    private record CachedAnvil(BlockPos pos, long expires) {}
    private WorkerToolMaintenanceManager() {}

    /**
     * Runs on the server only. The first call for a worker just records the current day, so
     * healing starts at the next day boundary. The day is dayTime / 24000; for example, dayTime
     * 50,000 gives day 2.
     */
    public static void tick(Villager worker) {
        if (worker.level().isClientSide()) return;
        int rank = WorkerSkillManager.toolCareRank(worker);
        CompoundTag data = worker.getPersistentData();
        data.remove(CARE_TICKS);
        if (!hired(worker) || rank == 0) return;
        long day = worker.level().getDayTime() / 24_000L;
        if (!data.contains(CARE_DAY)) {
            data.putLong(CARE_DAY, day);
            return;
        }
        // If day time is set backwards, nothing is repaired until the day number passes the stored
        // one again.
        if (day <= data.getLong(CARE_DAY)) return;
        // The day is stored before the bed check, so a worker with no valid bed on that day loses
        // that day's repair.
        data.putLong(CARE_DAY, day);
        if (!WorkerBedAssignmentManager.hasValidAssignedBed(worker)) return;
        boolean mended = false;
        for (ItemStack tool : tools(worker)) {
            if (!repairable(tool)) continue;
            // Each damaged tool regains toolCareDurability(rank) points, clamped so damage never
            // goes below 0; the inventory is saved once, and only if something changed.
            tool.setDamageValue(Math.max(0, tool.getDamageValue() - FarmerSkill.toolCareDurability(rank)));
            mended = true;
        }
        if (mended) WorkerInventoryManager.save(worker.getUUID());
    }

    private static boolean hired(Villager worker) {
        return worker.isAlive() && !worker.isRemoved() && WorkerEmploymentManager.isHired(worker);
    }

    private static boolean repairable(ItemStack tool) {
        return !tool.isEmpty() && tool.isDamageableItem() && tool.isDamaged();
    }

    /**
     * Farmers get a one-element list holding whatever firstHoe returns. Lumberjacks are checked
     * before shepherds, and each reads slot 0 and slot 1: axe and hand saw, or shears and
     * shepherd's knife. A slot holding the wrong item type is left out, and any other worker gets
     * an empty list.
     */
    public static List<ItemStack> tools(Villager worker) {
        if (worker.getVillagerData().getProfession() == VillagerProfession.FARMER)
            return List.of(WorkerInventoryManager.firstHoe(worker.getUUID()));
        SimpleContainer inventory = WorkerInventoryManager.get(worker.getUUID());
        ItemStack first = inventory.getItem(0), second = inventory.getItem(1);
        List<ItemStack> tools = new ArrayList<>();
        if (LumberjackLevels.isLumberjack(worker)) {
            if (first.getItem() instanceof AxeItem) tools.add(first);
            if (second.getItem() instanceof HandSawItem) tools.add(second);
        } else if (ShepherdLevels.isShepherd(worker)) {
            if (first.getItem() instanceof ShearsItem) tools.add(first);
            if (second.getItem() instanceof ShepherdsKnifeItem) tools.add(second);
        }
        return tools;
    }

    /**
     * Worn means remaining durability is at most REPAIR_PERCENT of the maximum. The maths is done
     * in long so the multiplication cannot overflow. With max 250 and damage 200, 50*100 = 5000 <=
     * 6250, so the tool is worn; with damage 180, 7000 > 6250, so it is not.
     */
    private static boolean worn(ItemStack tool) {
        return repairable(tool) && (long) (tool.getMaxDamage() - tool.getDamageValue()) * 100L
                <= (long) tool.getMaxDamage() * REPAIR_PERCENT;
    }

    /**
     * Prefers the first worn tool in tools() order, then the first listed tool, and returns
     * ItemStack.EMPTY when the list is empty.
     */
    public static ItemStack repairTool(Villager worker) {
        List<ItemStack> tools = tools(worker);
        for (ItemStack tool : tools) if (worn(tool)) return tool;
        return tools.isEmpty() ? ItemStack.EMPTY : tools.getFirst();
    }

    /**
     * The first matching profession decides which skill is checked: farmers use FIELD_REPAIRS,
     * shepherds PASTURE_REPAIRS and lumberjacks FOREST_REPAIRS. Every other worker gets false.
     */
    public static boolean canRepair(Villager worker) {
        if (!hired(worker)) return false;
        if (worker.getVillagerData().getProfession() == VillagerProfession.FARMER)
            return WorkerSkillManager.rank(worker, FarmerSkill.FIELD_REPAIRS) > 0;
        if (ShepherdLevels.isShepherd(worker))
            return ShepherdSkill.rank(worker, ShepherdSkill.PASTURE_REPAIRS) > 0;
        return LumberjackLevels.isLumberjack(worker)
                && LumberjackSkill.rank(worker, LumberjackSkill.FOREST_REPAIRS) > 0;
    }

    /**
     * An empty repairTool result is never worn, because repairable rejects empty stacks.
     */
    public static boolean needsRepair(Villager worker) {
        return canRepair(worker) && worn(repairTool(worker));
    }

    /**
     * Returns the same result as needsRepair.
     */
    public static boolean needsFieldRepair(Villager worker) {
        return needsRepair(worker);
    }

    /**
     * One material restores repairPercent() percent of max durability, and at least 1. For
     * example, with max 250 and a setting of 25, that is 62.
     */
    public static int durabilityPerMaterial(ItemStack tool) {
        return Math.max(1, (int) ((long) tool.getMaxDamage()
                * ManorfolkConfig.repairPercent() / 100L));
    }

    public static int materialsNeeded(ItemStack tool) {
        if (!repairable(tool)) return 0;
        int per = durabilityPerMaterial(tool);
        // Ceiling division: with damage 130 and 62 per material, (130 + 61) / 62 = 3 materials.
        return (tool.getDamageValue() + per - 1) / per;
    }

    public static boolean isRepairMaterial(ItemStack tool, ItemStack stack) {
        if (tool.isEmpty() || stack.isEmpty()) return false;
        // Shears accept only iron ingots; every other tool uses its item's own repair check.
        if (tool.getItem() instanceof ShearsItem) return stack.is(Items.IRON_INGOT);
        return tool.getItem().isValidRepairItem(tool, stack);
    }

    /**
     * Counts matching stacks only in slots CARRY_START up to but not including USED_SIZE, matched
     * against the tool chosen by repairTool.
     */
    public static int carriedMaterials(Villager worker) {
        ItemStack tool = repairTool(worker);
        Container inventory = WorkerInventoryManager.get(worker.getUUID());
        int count = 0;
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (isRepairMaterial(tool, stack)) count += stack.getCount();
        }
        return count;
    }

    public static int materialSlot(Villager worker, Container storage) {
        // Returns -1 when there is no storage or no repair is needed, so callers can loop on this
        // until it fails.
        if (storage == null || !needsRepair(worker)) return -1;
        ItemStack tool = repairTool(worker);
        for (int slot = 0; slot < storage.getContainerSize(); slot++) {
            // A per-iteration copy, because the lambda below needs an effectively final variable.
            int candidateSlot = slot;
            ItemStack material = storage.getItem(slot);
            // For a sided container, a slot qualifies only if it is exposed on the top face and
            // allows extraction upward; plain containers skip that test.
            if (!material.isEmpty()
                    && storage.canTakeItem(WorkerInventoryManager.get(worker.getUUID()), slot, material)
                    && (!(storage instanceof WorldlyContainer sided) || Arrays.stream(
                    sided.getSlotsForFace(Direction.UP)).anyMatch(i -> i == candidateSlot)
                    && sided.canTakeItemThroughFace(slot, material, Direction.UP))
                    && isRepairMaterial(tool, material)) return slot;
        }
        return -1;
    }

    public static int takeMaterials(Villager worker, Container storage) {
        if (worker.level().isClientSide() || storage == null) return 0;
        // wanted can be zero or negative when enough is already carried, and then the loop does
        // not run. For example, needing 3 while carrying 1 gives wanted 2.
        int taken = 0, wanted = materialsNeeded(repairTool(worker)) - carriedMaterials(worker);
        for (; taken < wanted; ) {
            int slot = materialSlot(worker, storage); if (slot < 0) break;
            ItemStack stack = storage.getItem(slot);
            // Offers a copy of at most the remaining amount and removes from storage only what add
            // reports as moved, so nothing is lost if the inventory is partly full.
            int moved = WorkerInventoryManager.add(worker.getUUID(),
                    stack.copyWithCount(Math.min(wanted - taken, stack.getCount())));
            // Stops when nothing fits, which would otherwise loop forever on the same slot.
            if (moved <= 0) break;
            storage.removeItem(slot, moved); taken += moved;
        }
        // The container is marked changed and the inventory saved once, and only if something
        // moved.
        if (taken > 0) {
            storage.setChanged();
            WorkerInventoryManager.save(worker.getUUID());
        }
        return taken;
    }

    public static boolean repairAtAnvil(Villager worker, ServerLevel level, BlockPos anvil) {
        if (!needsRepair(worker) || !level.hasChunkAt(anvil)) return false;
        BlockState state = level.getBlockState(anvil); if (!isAnvil(state)) return false;
        ItemStack tool = repairTool(worker);
        // Uses only as many materials as are carried, so a partial repair is possible; with 3
        // needed and 2 carried, use is 2.
        int use = Math.min(materialsNeeded(tool), carriedMaterials(worker));
        if (use <= 0) return false;
        Container inventory = WorkerInventoryManager.get(worker.getUUID());
        int left = use;
        // Shrinks matching carried stacks in slot order until use materials are consumed.
        for (int slot = WorkerInventoryManager.CARRY_START; slot < WorkerInventoryManager.USED_SIZE && left > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!isRepairMaterial(tool, stack)) continue;
            int take = Math.min(left, stack.getCount()); stack.shrink(take); left -= take;
        }
        // With 62 per material, use 3 and damage 130, damage becomes max(0, 130 - 186) = 0.
        tool.setDamageValue(Math.max(0, tool.getDamageValue() - durabilityPerMaterial(tool) * use));
        inventory.setChanged(); WorkerInventoryManager.save(worker.getUUID());
        // Level event 1029 plays the anvil breaking, 1030 the anvil being used.
        if (worker.getRandom().nextFloat() < ManorfolkConfig.anvilWearChance()) {
            // AnvilBlock.damage gives the next, more worn anvil state, or null past the most
            // damaged stage, and then the anvil is removed.
            BlockState worn = AnvilBlock.damage(state);
            if (worn == null) {
                level.removeBlock(anvil, false);
                level.levelEvent(1029, anvil, 0);
                // Drops cached entries pointing at the removed anvil.
                forgetAnvil(anvil);
            } else {
                // UPDATE_CLIENTS sends the change to clients without a neighbour update.
                level.setBlock(anvil, worn, Block.UPDATE_CLIENTS);
                level.levelEvent(1030, anvil, 0);
            }
        } else level.levelEvent(1030, anvil, 0);
        return true;
    }

    /**
     * Finds the nearest anvil within the configured horizontal radius and 24 blocks vertically,
     * looking only in loaded chunks, and caches the result under this dimension and centre.
     */
    public static BlockPos findAnvil(ServerLevel level, BlockPos center) {
        String key = level.dimension().location() + "@" + center.asLong(); long now = level.getGameTime();
        CachedAnvil cached = ANVILS.get(key);
        if (cached != null && now < cached.expires()) {
            // A cached miss returns null without rescanning until the entry expires.
            if (cached.pos() == null) return null;
            // A cached hit is rechecked; if its chunk is unloaded or the block is no longer an
            // anvil, a full rescan follows.
            if (level.hasChunkAt(cached.pos()) && isAnvil(level.getBlockState(cached.pos()))) return cached.pos();
        }
        BlockPos best = null; double bestDistance = Double.MAX_VALUE;
        // The vertical window is clamped to the build height.
        int minY = Math.max(level.getMinBuildHeight(), center.getY() - ANVIL_VERTICAL_RANGE);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, center.getY() + ANVIL_VERTICAL_RANGE);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Subtraction binds before >>, and the arithmetic shift floors negative coordinates. With
        // a range of 50 and centre x 100, chunk x runs from 50 >> 4 = 3 to 150 >> 4 = 9.
        for (int cx = center.getX() - ManorfolkConfig.anvilRange() >> 4;
             cx <= center.getX() + ManorfolkConfig.anvilRange() >> 4; cx++)
            for (int cz = center.getZ() - ManorfolkConfig.anvilRange() >> 4;
                 cz <= center.getZ() + ManorfolkConfig.anvilRange() >> 4; cz++) {
                // getChunkNow returns only already-loaded chunks, so the search never loads
                // chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (int index = chunk.getSectionIndex(minY); index <= chunk.getSectionIndex(maxY); index++) {
                    // Section indices from clamped heights are still bounds-checked before use.
                    if (index < 0 || index >= chunk.getSectionsCount()) continue;
                    LevelChunkSection section = chunk.getSection(index);
                    // Sections with only air, or whose palette cannot hold an anvil, are skipped
                    // without scanning their 4096 blocks.
                    if (section.hasOnlyAir() || !section.maybeHas(WorkerToolMaintenanceManager::isAnvil)) continue;
                    int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(index));
                    for (int y = 0; y < 16; y++)
                        for (int z = 0; z < 16; z++)
                            for (int x = 0; x < 16; x++) {
                                if (!isAnvil(section.getBlockState(x, y, z))) continue;
                                cursor.set((cx << 4) + x, baseY + y, (cz << 4) + z);
                                // Sections extend past the vertical window, so each found anvil's
                                // height is checked again.
                                if (Math.abs(cursor.getY() - center.getY()) > ANVIL_VERTICAL_RANGE) continue;
                                double distance = cursor.distSqr(center);
                                // Squared distances are compared with the squared range; the
                                // strict < keeps the first anvil found when distances tie.
                                if (distance <= (double) ManorfolkConfig.anvilRange() * ManorfolkConfig.anvilRange()
                                        && distance < bestDistance) {
                                    bestDistance = distance; best = cursor.immutable();
                                }
                            }
                }
            }
        // Expired entries are pruned on each full search, so the cache does not keep stale keys.
        ANVILS.values().removeIf(entry -> now >= entry.expires());
        ANVILS.put(key, new CachedAnvil(best, now + ANVIL_CACHE_TICKS)); return best;
    }

    /**
     * Chipped and damaged anvils are also AnvilBlock instances, so they count.
     */
    public static boolean isAnvil(BlockState state) {
        return state.getBlock() instanceof AnvilBlock;
    }

    private static void forgetAnvil(BlockPos anvil) {
        ANVILS.values().removeIf(cached -> anvil.equals(cached.pos()));
    }
}
