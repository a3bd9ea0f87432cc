/*
 * Holds one farm field's settings on a flag block: the crop plan, how far each planted cell has
 * moved through its rotation, the field's shape, the linked storages and the villagers assigned to
 * it. A manual rotation is used unless seasonal mode is on, a calendar is nearby and a season is
 * known; in that case the current season's plan is used instead. Ground cells and storages are
 * kept as offsets from the flag and turned back into world positions when read. Most mutators end
 * in markUpdated, which saves, syncs clients and updates FarmRegistry. LinkedStorageManager and
 * AssignedWorkerManager are kept in step on every add or remove, and again in loadAdditional,
 * onLoad and setRemoved.
 */
package com.dravirel.manorfolk.block.entity;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.FieldFlagBlock;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.field.FieldCrop;
import com.dravirel.manorfolk.field.FieldFlagColor;
import com.dravirel.manorfolk.field.FieldIrrigationPlanner;
import com.dravirel.manorfolk.field.LinkedStorageManager;
import com.dravirel.manorfolk.field.PlantingSeason;
import com.dravirel.manorfolk.field.SeasonCompatibility;
import com.dravirel.manorfolk.field.StorageContainerResolver;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.dravirel.manorfolk.villager.WorkerLevelManager;
import com.dravirel.manorfolk.villager.WorkstationWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class FieldFlagBlockEntity extends BlockEntity {
    /**
     * Half-width of the default square field; with the value 4 the square is 9 by 9, which is the
     * 81 that getFieldBlockCount returns when no custom shape is saved.
     */
    public static final int FIELD_RADIUS = 4;
    public static final int MAX_CUSTOM_FIELD_DISTANCE = 32;
    public static final int MAX_CUSTOM_FIELD_HEIGHT_DIFFERENCE = 8;
    public static final int MAX_CUSTOM_FIELD_BLOCKS = 1024;
    /**
     * Water source as an offset from the flag, one block below by default; loadAdditional restores
     * this default when the saved offset is all zeros.
     */
    private BlockPos waterOffset = new BlockPos(0, -1, 0);
    /**
     * Insertion-ordered, so getLinkedStoragePositions and the saved LinkedStorages list keep the
     * order in which storages were linked.
     */
    private final Set<BlockPos> linkedStorageOffsets = new LinkedHashSet<>();
    /**
     * Offsets from linkedStorageOffsets that are flagged unreachable; setStorageAccessible only
     * flags offsets that are linked, and every unlink also removes the flag.
     */
    private final Set<BlockPos> inaccessibleStorageOffsets = new HashSet<>();
    /**
     * Copy of the first manual crop, saved as "Crop" and used on load when the saved rotation list
     * is empty; getCrop reads the active rotation instead of this field.
     */
    private FieldCrop crop = FieldCrop.WHEAT;
    /**
     * Manual rotation, kept to at most three distinct crops, or FALLOW alone, by normalizePlan and
     * by the load loop.
     */
    private final List<FieldCrop> cropRotation = new ArrayList<>(List.of(FieldCrop.WHEAT));
    /**
     * Per-cell position in the active rotation, keyed by offset from the flag; a missing key means
     * index 0, so only cells at index 1 or higher are stored.
     */
    private final Map<BlockPos, Integer> nextCropIndexes = new HashMap<>();
    private final Set<UUID> assignedVillagers = new HashSet<>();
    /**
     * Cached display names and farmer levels of assigned villagers, refreshed from the live
     * entities by refreshWorkerNames and kept so they can still be shown when an entity is not
     * loaded.
     */
    private final Map<UUID, String> assignedVillagerNames = new HashMap<>();
    private final Map<UUID, Integer> assignedVillagerLevels = new HashMap<>();
    /**
     * Game tick before which refreshWorkerNames does nothing; it is moved 40 ticks ahead on each
     * run.
     */
    private long nextWorkerNameCheck;
    private final Map<PlantingSeason, List<FieldCrop>> seasonalPlans = new EnumMap<>(PlantingSeason.class);
    private boolean seasonalSelected;
    private boolean calendarNearby;
    private PlantingSeason currentSeason;
    /**
     * Ordinal of the season whose plan is active, or -1 when the manual rotation applies; only
     * updateActivePlan and loadAdditional set it.
     */
    private int activePlan = -1;
    /**
     * Counter raised on every rotation reset, so anyone holding an older value can tell that the
     * plan or its progress has changed.
     */
    private int plantingRevision;
    private long nextSeasonCheck;
    private boolean clearCropsRequested;
    private int fullStorageCount;
    private long nextStorageCheck;
    /**
     * When set, only cells listed in plantedInPlan advance their rotation on harvest, so crops
     * planted before the last reset do not move the new plan along.
     */
    private boolean freshRotation;
    private final Set<BlockPos> plantedInPlan = new HashSet<>();
    private UUID stewardId;
    private int fieldNumber;
    private final Set<BlockPos> customGroundOffsets = new HashSet<>();
    private final Set<BlockPos> inaccessibleGroundOffsets = new HashSet<>();
    /**
     * Player currently editing the shape, or null; only this player may toggle, save or cancel the
     * draft.
     */
    private UUID customFieldEditor;
    private final Set<BlockPos> draftGroundOffsets = new HashSet<>();
    /**
     * Lazily computed water layout for the custom shape; set to null whenever the shape or the
     * water offset changes, so the next read plans it again.
     */
    private List<BlockPos> customIrrigationWaterPositions;
    private List<BlockPos> draftIrrigationWaterPositions;

    public FieldFlagBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(ManorfolkBlockEntities.FIELD_FLAG.get(), worldPosition, blockState);
    }

    public int getFieldRadius() {
        return FIELD_RADIUS;
    }

    public BlockPos getWaterOffset() {
        return waterOffset;
    }

    public BlockPos getWaterPos() {
        return worldPosition.offset(waterOffset);
    }

    public int getAssignedVillagerCount() {
        return assignedVillagers.size();
    }

    public Set<UUID> getAssignedVillagerIds() {
        return Set.copyOf(assignedVillagers);
    }

    /**
     * Empty names sort after real ones because false orders before true, then the rest sort
     * case-insensitively; an assigned villager with no cached name shows as an empty string at the
     * end.
     */
    public List<String> getAssignedWorkerNames() {
        return assignedVillagers.stream()
                .map(id -> assignedVillagerNames.getOrDefault(id, ""))
                .sorted(Comparator.comparing(String::isEmpty)
                        .thenComparing(String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Same ordering as getAssignedWorkerNames; a villager whose level was never recorded gets
     * WorkstationWorker.LEVEL_UNKNOWN.
     */
    public List<WorkstationWorker> getAssignedWorkers() {
        return assignedVillagers.stream()
                .map(id -> new WorkstationWorker(
                        id,
                        assignedVillagerNames.getOrDefault(id, ""),
                        assignedVillagerLevels.getOrDefault(id, WorkstationWorker.LEVEL_UNKNOWN)))
                .sorted(Comparator.comparing(
                        (WorkstationWorker worker) -> worker.name().isEmpty()
                ).thenComparing(
                        WorkstationWorker::name,
                        String.CASE_INSENSITIVE_ORDER
                ))
                .toList();
    }

    /**
     * Returns true only when the stored level actually changed, so refreshWorkerNames syncs
     * clients only when something differs; unassigned ids are ignored and nothing is stored for
     * them.
     */
    public boolean rememberWorkerLevel(UUID villagerId, int workerLevel) {
        if (!assignedVillagers.contains(villagerId)) {
            return false;
        }
        Integer previous = assignedVillagerLevels.put(villagerId, workerLevel);
        // The comparison unboxes previous; the null check comes first because a first entry counts
        // as a change.
        return previous == null || previous != workerLevel;
    }

    /**
     * The && stops before the put for an unassigned id, so nothing is cached for it; for a first
     * entry put returns null, equals gives false, and the result is true.
     */
    public boolean rememberWorkerName(UUID villagerId, String name) {
        return assignedVillagers.contains(villagerId)
                && !name.equals(assignedVillagerNames.put(villagerId, name));
    }

    /**
     * Runs on the server at most once every 40 ticks, and only for villagers whose entities are
     * loaded; others keep their cached name and level.
     */
    public void refreshWorkerNames() {
        if (!(level instanceof ServerLevel serverLevel)
                || level.getGameTime() < nextWorkerNameCheck) {
            return;
        }
        nextWorkerNameCheck = level.getGameTime() + 40L;
        // Drops cached names and levels of villagers that are no longer assigned, which covers
        // entries left behind by unassignVillager and replaceAssignedVillager.
        boolean changed = assignedVillagerNames.keySet().retainAll(assignedVillagers);
        changed |= assignedVillagerLevels.keySet().retainAll(assignedVillagers);
        for (UUID villagerId : assignedVillagers) {
            if (serverLevel.getEntity(villagerId) instanceof Villager villager) {
                changed |= rememberWorkerName(villagerId, villager.getName().getString());
                changed |= rememberWorkerLevel(
                        villagerId,
                        WorkerLevelManager.getFarmerLevel(villager));
            }
        }
        // Uses setChanged and a block update rather than markUpdated, so a change to a name or
        // level does not trigger FarmRegistry.update.
        if (changed) {
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
    public Optional<UUID> getStewardId() {
        return Optional.ofNullable(stewardId);
    }

    public int getFieldNumber() {
        return fieldNumber;
    }

    /**
     * Negative numbers are clamped to 0, and an unchanged number returns at once without saving or
     * syncing; this path also does not call FarmRegistry.update.
     */
    public void setFieldNumberFromRegistry(int fieldNumber) {
        int normalizedNumber = Math.max(0, fieldNumber);
        if (this.fieldNumber == normalizedNumber) {
            return;
        }
        this.fieldNumber = normalizedNumber;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * The first player to claim the field becomes steward, and later calls return false without
     * replacing them.
     */
    public boolean assignStewardIfAbsent(UUID playerId) {
        if (stewardId != null) {
            return false;
        }
        stewardId = playerId;
        markUpdated();
        return true;
    }

    /**
     * Reads the active rotation, so in seasonal mode this is the season's first crop and not the
     * crop field.
     */
    public FieldCrop getCrop() {
        return getCropRotation().getFirst();
    }

    public List<FieldCrop> getManualRotation() {
        return List.copyOf(cropRotation);
    }

    /**
     * A season without a stored plan is treated as FALLOW only.
     */
    public List<FieldCrop> getSeasonalRotation(PlantingSeason season) {
        return seasonalPlans.getOrDefault(season, List.of(FieldCrop.FALLOW));
    }

    /**
     * activePlan doubles as an index into PlantingSeason.values(); any negative value falls back
     * to the manual rotation.
     */
    public List<FieldCrop> getCropRotation() {
        return activePlan >= 0
                ? getSeasonalRotation(PlantingSeason.values()[activePlan])
                : getManualRotation();
    }

    public boolean hasCropRotation() {
        return getCropRotation().size() > 1;
    }

    public boolean isFallow() {
        return getCrop() == FieldCrop.FALLOW;
    }

    public boolean isSeasonalSelected() {
        return seasonalSelected;
    }

    public boolean hasSeasonalCalendar() {
        return calendarNearby;
    }

    public PlantingSeason getCurrentSeason() {
        return currentSeason;
    }

    public boolean isSeasonalActive() {
        return activePlan >= 0;
    }

    public int getPlantingRevision() {
        return plantingRevision;
    }

    public boolean isClearingCrops() {
        return clearCropsRequested;
    }

    /**
     * Resetting nextSeasonCheck to 0 makes the following refreshSeasonContext call run at once
     * rather than waiting up to 100 ticks, so the plan switch happens in the same call.
     */
    public void setSeasonalSelected(boolean selected) {
        seasonalSelected = selected;
        nextSeasonCheck = 0L;
        refreshSeasonContext();
        updateActivePlan();
        markUpdated();
    }

    /**
     * Rotation progress is reset only when the edited season is the active one; editing an
     * inactive season's plan leaves the current progress alone.
     */
    public void setSeasonalRotation(PlantingSeason season, List<FieldCrop> crops) {
        seasonalPlans.put(season, normalizePlan(crops));
        if (activePlan == season.ordinal()) {
            resetPlantingRotation();
        }
        markUpdated();
    }

    /**
     * A plan containing FALLOW, or an empty one, becomes FALLOW alone; otherwise duplicates are
     * dropped and at most the first three distinct crops are kept, for example A, A, B, C, D
     * becomes A, B, C.
     */
    public static List<FieldCrop> normalizePlan(List<FieldCrop> crops) {
        if (crops.isEmpty() || crops.contains(FieldCrop.FALLOW)) {
            return List.of(FieldCrop.FALLOW);
        }
        return crops.stream().distinct().limit(3).toList();
    }

    public int getFullStorageCount() {
        return fullStorageCount;
    }

    /**
     * Recounts full linked storages at most every 40 ticks on the server; a changed count is only
     * sent to clients and is not marked for saving.
     */
    public void refreshStorageFullness() {
        if (level == null || level.isClientSide || level.getGameTime() < nextStorageCheck) {
            return;
        }
        nextStorageCheck = level.getGameTime() + 40L;
        int full = StorageContainerResolver.countFull(level, getLinkedStoragePositions());
        if (full != fullStorageCount) {
            fullStorageCount = full;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Checks the season and calendar at most every 100 ticks on the server; a calendar only counts
     * when a season is known.
     */
    public void refreshSeasonContext() {
        if (level == null || level.isClientSide || level.getGameTime() < nextSeasonCheck) {
            return;
        }
        nextSeasonCheck = level.getGameTime() + 100L;
        PlantingSeason season = SeasonCompatibility.currentSeason(level);
        boolean calendar = season != null && SeasonCompatibility.hasCalendar(level, worldPosition);
        // The active plan is recomputed only when the season or the calendar state changes, so a
        // steady state does not reset rotation progress.
        if (season != currentSeason || calendar != calendarNearby) {
            currentSeason = season;
            calendarNearby = calendar;
            updateActivePlan();
            markUpdated();
        }
    }

    /**
     * A season plan applies only when all three conditions hold, for example seasonal mode on and
     * a season known but no calendar nearby gives -1, the manual rotation.
     */
    private void updateActivePlan() {
        int next = seasonalSelected && calendarNearby && currentSeason != null
                ? currentSeason.ordinal()
                : -1;
        // Progress is reset only on an actual switch, because stored per-cell indexes refer to
        // positions in the previous plan.
        if (next != activePlan) {
            activePlan = next;
            resetPlantingRotation();
        }
    }

    /**
     * Forgets every cell's rotation position and the planted-since-reset set, and bumps
     * plantingRevision so any consumer comparing revisions sees the change.
     */
    private void resetPlantingRotation() {
        nextCropIndexes.clear();
        plantedInPlan.clear();
        freshRotation = true;
        plantingRevision++;
    }

    /**
     * Repeated requests do nothing; the first one also resets rotation progress.
     */
    public void requestClearCrops() {
        if (clearCropsRequested) {
            return;
        }
        clearCropsRequested = true;
        resetPlantingRotation();
        markUpdated();
    }

    public void cancelClearCrops() {
        if (!clearCropsRequested) {
            return;
        }
        clearCropsRequested = false;
        markUpdated();
    }

    /**
     * Resets rotation progress again, so cells planted after clearing start their plan from the
     * first crop.
     */
    public void finishClearCrops() {
        clearCropsRequested = false;
        resetPlantingRotation();
        markUpdated();
    }

    /**
     * Only recorded while freshRotation is set, and always saved so the set survives a reload.
     */
    public void recordPlanted(BlockPos groundPos) {
        if (freshRotation) {
            plantedInPlan.add(groundPos.subtract(worldPosition));
        }
        setChanged();
    }

    /**
     * floorMod keeps a stored index in range if the plan has shrunk since, for example an index of
     * 2 with a two-crop plan gives crop 0; a cell with no entry gets the first crop.
     */
    public FieldCrop getNextCrop(BlockPos groundPos) {
        List<FieldCrop> plan = getCropRotation();
        int index = Math.floorMod(
                nextCropIndexes.getOrDefault(groundPos.subtract(worldPosition), 0),
                plan.size());
        return plan.get(index);
    }

    /**
     * Falls back to GREEN when the block state has no COLOR property.
     */
    public FieldFlagColor getFlagColor() {
        return getBlockState().hasProperty(FieldFlagBlock.COLOR)
                ? getBlockState().getValue(FieldFlagBlock.COLOR)
                : FieldFlagColor.GREEN;
    }

    public boolean hasCustomField() {
        return !customGroundOffsets.isEmpty();
    }

    /**
     * 81 is the default square of (2 × FIELD_RADIUS + 1) squared cells; a custom shape counts its
     * own cells.
     */
    public int getFieldBlockCount() {
        return hasCustomField() ? customGroundOffsets.size() : 81;
    }

    public List<BlockPos> getCustomFieldGroundPositions() {
        return absolutePositions(customGroundOffsets);
    }

    public List<BlockPos> getInaccessibleGroundPositions() {
        return absolutePositions(inaccessibleGroundOffsets);
    }

    /**
     * Compares by offset from the flag, the same key markGroundPositionInaccessible stores.
     */
    public boolean isGroundPositionInaccessible(BlockPos groundPos) {
        return inaccessibleGroundOffsets.contains(groundPos.subtract(worldPosition));
    }

    public void markGroundPositionInaccessible(BlockPos groundPos) {
        if (inaccessibleGroundOffsets.add(groundPos.subtract(worldPosition))) {
            markUpdated();
        }
    }

    public void clearGroundPositionInaccessible(BlockPos groundPos) {
        if (inaccessibleGroundOffsets.remove(groundPos.subtract(worldPosition))) {
            markUpdated();
        }
    }

    public List<BlockPos> getDraftFieldGroundPositions() {
        return absolutePositions(draftGroundOffsets);
    }

    /**
     * Without a custom shape the single water position is used; with one the planner result is
     * cached until the shape or the water offset changes.
     */
    public List<BlockPos> getIrrigationWaterPositions() {
        if (!hasCustomField()) {
            return List.of(getWaterPos());
        }
        if (customIrrigationWaterPositions == null) {
            customIrrigationWaterPositions =
                    FieldIrrigationPlanner.plan(getWaterPos(), getCustomFieldGroundPositions());
        }
        return customIrrigationWaterPositions;
    }

    /**
     * Hidden while a shape is being edited, since the saved layout may not match the draft.
     */
    public List<BlockPos> getRenderedIrrigationWaterPositions() {
        return isCustomFieldEditing()
                ? List.of()
                : getIrrigationWaterPositions();
    }

    public boolean isCustomFieldEditing() {
        return customFieldEditor != null;
    }

    public boolean isCustomFieldEditor(UUID playerId) {
        return playerId.equals(customFieldEditor);
    }

    public boolean isDraftGroundPosition(BlockPos groundPos) {
        return draftGroundOffsets.contains(groundPos.subtract(worldPosition));
    }

    /**
     * The same player may begin again, which reloads the draft from the saved shape and discards
     * unsaved toggles; another player is refused while an edit is open.
     */
    public boolean beginCustomFieldEdit(UUID playerId) {
        if (customFieldEditor != null && !customFieldEditor.equals(playerId)) {
            return false;
        }
        customFieldEditor = playerId;
        draftGroundOffsets.clear();
        draftGroundOffsets.addAll(customGroundOffsets);
        draftIrrigationWaterPositions = null;
        markUpdated();
        return true;
    }

    /**
     * Only the editor can toggle, and the water position can never be part of the field; removing
     * a cell is always allowed, while adding one fails once the draft holds customFieldMaxBlocks
     * cells.
     */
    public boolean toggleDraftGroundPosition(UUID playerId, BlockPos groundPos) {
        if (!playerId.equals(customFieldEditor) || groundPos.equals(getWaterPos())) {
            return false;
        }
        BlockPos offset = groundPos.subtract(worldPosition);
        if (!draftGroundOffsets.remove(offset)) {
            if (draftGroundOffsets.size() >= ManorfolkConfig.customFieldMaxBlocks()) {
                return false;
            }
            draftGroundOffsets.add(offset);
        }
        draftIrrigationWaterPositions = null;
        markUpdated();
        return true;
    }

    public int getDraftFieldBlockCount() {
        return draftGroundOffsets.size();
    }

    /**
     * An empty draft cannot be saved; clearCustomField is the way back to the default square.
     */
    public boolean saveCustomField(UUID playerId) {
        if (!playerId.equals(customFieldEditor) || draftGroundOffsets.isEmpty()) {
            return false;
        }
        customGroundOffsets.clear();
        customGroundOffsets.addAll(draftGroundOffsets);
        // Drops rotation progress and inaccessible flags for cells that are no longer in the
        // shape, so stale offsets do not linger in the save.
        nextCropIndexes.keySet().retainAll(customGroundOffsets);
        inaccessibleGroundOffsets.retainAll(customGroundOffsets);
        customIrrigationWaterPositions = null;
        clearCustomFieldEditor();
        markUpdated();
        return true;
    }

    /**
     * Calls from anyone but the editor are ignored.
     */
    public void cancelCustomFieldEdit(UUID playerId) {
        if (playerId.equals(customFieldEditor)) {
            clearCustomFieldEditor();
            markUpdated();
        }
    }

    /**
     * Returns the field to the default square, and clears all per-cell progress and flags because
     * they referred to the custom cells.
     */
    public void clearCustomField() {
        customGroundOffsets.clear();
        nextCropIndexes.clear();
        inaccessibleGroundOffsets.clear();
        customIrrigationWaterPositions = null;
        clearCustomFieldEditor();
        markUpdated();
    }

    /**
     * A box test per axis: for example with a configured distance of 32, an offset of (32, 3, -20)
     * is inside, while (33, 0, 0) or a height difference of 9 is outside.
     */
    public boolean isWithinCustomFieldRange(BlockPos groundPos) {
        BlockPos offset = groundPos.subtract(worldPosition);
        return Math.abs(offset.getX()) <= ManorfolkConfig.customFieldMaxDistance()
                && Math.abs(offset.getZ()) <= ManorfolkConfig.customFieldMaxDistance()
                && Math.abs(offset.getY()) <= MAX_CUSTOM_FIELD_HEIGHT_DIFFERENCE;
    }

    /**
     * Allows 10 blocks more than the field range horizontally and 12 vertically, for example 42
     * blocks for a configured distance of 32, so a worker just outside the field still counts.
     */
    public boolean isWithinWorkerRange(BlockPos workerPos) {
        int allowedDistance = ManorfolkConfig.customFieldMaxDistance() + 10;
        return Math.abs(workerPos.getX() - worldPosition.getX()) <= allowedDistance
                && Math.abs(workerPos.getZ() - worldPosition.getZ()) <= allowedDistance
                && Math.abs(workerPos.getY() - worldPosition.getY()) <= 12;
    }

    public void setCrop(FieldCrop crop) {
        setCropRotation(List.of(crop));
    }

    /**
     * Progress is reset only when the manual rotation is the active one; in seasonal mode stored
     * indexes belong to the season plan and are kept.
     */
    public void setCropRotation(List<FieldCrop> crops) {
        cropRotation.clear();
        cropRotation.addAll(normalizePlan(crops));
        crop = cropRotation.getFirst();
        if (activePlan < 0) {
            resetPlantingRotation();
        }
        markUpdated();
    }

    /**
     * Moves one planted ground cell to the crop following the harvested one in the active rotation.
     */
    public void advanceCropRotation(BlockPos groundPos, FieldCrop harvestedCrop) {
        List<FieldCrop> cropRotation = getCropRotation();
        // Cells that were not planted since the last reset keep their progress, so an old crop's
        // harvest does not move the new plan along.
        if (freshRotation && !plantedInPlan.contains(groundPos.subtract(worldPosition))) {
            return;
        }
        // With one crop, or FALLOW alone, every cell stays at index 0.
        if (cropRotation.size() <= 1) {
            return;
        }
        // A harvested crop that is not in the current plan leaves the cell's index unchanged.
        int harvestedIndex = cropRotation.indexOf(harvestedCrop);
        if (harvestedIndex < 0) {
            return;
        }
        BlockPos offset = groundPos.subtract(worldPosition);
        // Wraps around the plan, for example with A, B, C a harvest of C gives index 0, which
        // removes the entry rather than storing 0.
        int nextIndex = (harvestedIndex + 1) % cropRotation.size();
        if (nextIndex == 0) {
            nextCropIndexes.remove(offset);
        } else {
            nextCropIndexes.put(offset, nextIndex);
        }
        markUpdated();
    }

    /**
     * Converts the stored offsets back to world positions in link order.
     */
    public List<BlockPos> getLinkedStoragePositions() {
        return linkedStorageOffsets.stream()
                .map(worldPosition::offset)
                .toList();
    }

    public Set<BlockPos> getInaccessibleStoragePositions() {
        return inaccessibleStorageOffsets.stream()
                .map(worldPosition::offset)
                .collect(Collectors.toUnmodifiableSet());
    }

    public int getLinkedStorageCount() {
        return linkedStorageOffsets.size();
    }

    public boolean hasLinkedStorage() {
        return !linkedStorageOffsets.isEmpty();
    }

    /**
     * Without any linked storage this reports accessible, so an unlinked field is never shown as
     * blocked.
     */
    public boolean isStorageAccessible() {
        return !hasLinkedStorage() || inaccessibleStorageOffsets.isEmpty();
    }

    public boolean isStorageAccessible(BlockPos storagePos) {
        return !inaccessibleStorageOffsets.contains(storagePos.subtract(worldPosition));
    }

    /**
     * Positions that are not linked are ignored, so the inaccessible set stays within the linked
     * set.
     */
    public void setStorageAccessible(BlockPos storagePos, boolean accessible) {
        BlockPos offset = storagePos.subtract(worldPosition);
        if (!linkedStorageOffsets.contains(offset)) {
            return;
        }
        boolean changed = accessible
                ? inaccessibleStorageOffsets.remove(offset)
                : inaccessibleStorageOffsets.add(offset);
        if (changed) {
            markUpdated();
        }
    }

    /**
     * Rejects a storage that StorageContainerResolver reports as the same storage as one already
     * linked, then rejects an offset that is already in the set; a newly linked storage always
     * starts accessible.
     */
    public boolean addLinkedStorage(BlockPos storagePos) {
        if (level != null && getLinkedStoragePositions().stream()
                .anyMatch(existing -> StorageContainerResolver.sameStorage(level, existing, storagePos))) {
            return false;
        }
        BlockPos offset = storagePos.subtract(worldPosition);
        if (!linkedStorageOffsets.add(offset)) {
            return false;
        }
        inaccessibleStorageOffsets.remove(offset);
        if (level != null) {
            LinkedStorageManager.register(level, storagePos, worldPosition);
        }
        markUpdated();
        return true;
    }

    public boolean removeLinkedStorage(BlockPos storagePos) {
        BlockPos offset = storagePos.subtract(worldPosition);
        if (!linkedStorageOffsets.remove(offset)) {
            return false;
        }
        if (level != null) {
            LinkedStorageManager.unregister(level, storagePos, worldPosition);
        }
        inaccessibleStorageOffsets.remove(offset);
        markUpdated();
        return true;
    }

    /**
     * Unregisters every position from LinkedStorageManager before clearing, while the positions
     * can still be computed from the offsets.
     */
    public void clearLinkedStorage() {
        if (linkedStorageOffsets.isEmpty()) {
            return;
        }
        if (level != null) {
            for (BlockPos storagePos : getLinkedStoragePositions()) {
                LinkedStorageManager.unregister(level, storagePos, worldPosition);
            }
        }
        linkedStorageOffsets.clear();
        inaccessibleStorageOffsets.clear();
        markUpdated();
    }

    public boolean isAssigned(UUID villagerId) {
        return assignedVillagers.contains(villagerId);
    }

    /**
     * Registers the field with AssignedWorkerManager only on a real addition, so repeated
     * assignment causes no extra registration or sync.
     */
    public boolean assignVillager(UUID villagerId) {
        boolean added = assignedVillagers.add(villagerId);
        if (added) {
            if (level != null) {
                AssignedWorkerManager.registerFieldReference(villagerId, level, worldPosition);
            }
            markUpdated();
        }
        return added;
    }

    public boolean unassignVillager(UUID villagerId) {
        boolean removed = assignedVillagers.remove(villagerId);
        if (removed) {
            // Once the last worker leaves, storage inaccessible flags are cleared as well.
            if (assignedVillagers.isEmpty()) {
                inaccessibleStorageOffsets.clear();
            }
            if (level != null) {
                AssignedWorkerManager.unregisterFieldReference(villagerId, level, worldPosition);
            }
            markUpdated();
        }
        return removed;
    }

    /**
     * Swaps the id and moves the AssignedWorkerManager reference to the new id; the old id's
     * cached name and level stay until refreshWorkerNames prunes them.
     */
    public boolean replaceAssignedVillager(UUID oldVillagerId, UUID newVillagerId) {
        if (!assignedVillagers.remove(oldVillagerId)) {
            return false;
        }
        assignedVillagers.add(newVillagerId);
        if (level != null) {
            AssignedWorkerManager.unregisterFieldReference(oldVillagerId, level, worldPosition);
            AssignedWorkerManager.registerFieldReference(newVillagerId, level, worldPosition);
        }
        markUpdated();
        return true;
    }

    public void cycleFieldRadius() {
        markUpdated();
    }

    /**
     * Both water layouts depend on the water position, so they are dropped here and planned again
     * on the next read.
     */
    public void setWaterOffset(BlockPos waterOffset) {
        this.waterOffset = waterOffset;
        customIrrigationWaterPositions = null;
        draftIrrigationWaterPositions = null;
        markUpdated();
    }

    /**
     * Saves the change, syncs it to clients with Block.UPDATE_ALL and refreshes the farm
     * registry. Each mutator calls this once its state has changed.
     */
    private void markUpdated() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            // FarmRegistry is only updated when a level is present, so changes made before the
            // entity joins a level reach it through onLoad.
            FarmRegistry.update(this);
        }
    }

    /**
     * Sorted by z, then x, then y, so callers get a stable order regardless of hash-set iteration.
     */
    private List<BlockPos> absolutePositions(Set<BlockPos> offsets) {
        return offsets.stream()
                .map(worldPosition::offset)
                .sorted(Comparator.comparingInt(BlockPos::getZ)
                        .thenComparingInt(BlockPos::getX)
                        .thenComparingInt(BlockPos::getY))
                .toList();
    }

    /**
     * Closing the edit always discards the draft; only saveCustomField copies it into the saved
     * shape first.
     */
    private void clearCustomFieldEditor() {
        customFieldEditor = null;
        draftGroundOffsets.clear();
        draftIrrigationWaterPositions = null;
    }

    /**
     * Writes only the persistent state; fullStorageCount and the open edit session are written
     * only by getUpdateTag, so they go to clients but not to disk.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("WaterOffsetX", waterOffset.getX());
        tag.putInt("WaterOffsetY", waterOffset.getY());
        tag.putInt("WaterOffsetZ", waterOffset.getZ());
        if (stewardId != null) {
            tag.putUUID("Steward", stewardId);
        }
        tag.putInt("FieldNumber", fieldNumber);
        tag.putString("Crop", crop.id());
        tag.putBoolean("SeasonalSelected", seasonalSelected);
        tag.putBoolean("CalendarNearby", calendarNearby);
        // A missing season is written as -1, which loadAdditional reads back as null.
        tag.putInt("CurrentSeason", currentSeason == null ? -1 : currentSeason.ordinal());
        tag.putInt("ActivePlantingPlan", activePlan);
        tag.putInt("PlantingRevision", plantingRevision);
        tag.putBoolean("ClearCropsRequested", clearCropsRequested);
        tag.putBoolean("FreshRotation", freshRotation);
        tag.putLongArray("PlantedInPlan", plantedInPlan.stream()
                .mapToLong(BlockPos::asLong)
                .toArray());
        CompoundTag plans = new CompoundTag();
        for (PlantingSeason season : PlantingSeason.values()) {
            // Each season's plan is written as crop ids joined by commas under that season's id;
            // seasons without a plan are written as FALLOW.
            plans.putString(season.id(), String.join(",", getSeasonalRotation(season).stream()
                    .map(FieldCrop::id)
                    .toList()));
        }
        tag.put("SeasonalPlans", plans);
        ListTag rotation = new ListTag();
        for (FieldCrop rotationCrop : cropRotation) {
            CompoundTag cropTag = new CompoundTag();
            cropTag.putString("Crop", rotationCrop.id());
            rotation.add(cropTag);
        }
        tag.put("CropRotation", rotation);
        ListTag cropIndexes = new ListTag();
        // Only cells past index 0 have entries, so an empty list means every cell starts its
        // rotation from the first crop.
        for (Map.Entry<BlockPos, Integer> entry : nextCropIndexes.entrySet()) {
            CompoundTag indexTag = new CompoundTag();
            indexTag.putLong("GroundOffset", entry.getKey().asLong());
            indexTag.putInt("NextCrop", entry.getValue());
            cropIndexes.add(indexTag);
        }
        tag.put("NextCropIndexes", cropIndexes);
        // The flag lets loadAdditional tell an empty custom shape from a missing one.
        tag.putBoolean("HasCustomField", hasCustomField());
        if (hasCustomField()) {
            tag.putLongArray("CustomFieldGroundOffsets", customGroundOffsets.stream()
                    .mapToLong(BlockPos::asLong)
                    .toArray());
        }
        tag.putLongArray("InaccessibleGroundOffsets", inaccessibleGroundOffsets.stream()
                .mapToLong(BlockPos::asLong)
                .toArray());
        ListTag linkedStorages = new ListTag();
        for (BlockPos offset : linkedStorageOffsets) {
            CompoundTag storageTag = new CompoundTag();
            storageTag.putLong("Offset", offset.asLong());
            // Accessibility is stored per storage entry rather than as a separate list, which
            // keeps the inaccessible set tied to linked offsets.
            storageTag.putBoolean("Accessible", !inaccessibleStorageOffsets.contains(offset));
            linkedStorages.add(storageTag);
        }
        tag.put("LinkedStorages", linkedStorages);
        ListTag assigned = new ListTag();
        for (UUID villagerId : assignedVillagers) {
            CompoundTag villagerTag = new CompoundTag();
            villagerTag.putUUID("Id", villagerId);
            String name = assignedVillagerNames.get(villagerId);
            if (name != null) {
                villagerTag.putString("Name", name);
            }
            Integer workerLevel = assignedVillagerLevels.get(villagerId);
            if (workerLevel != null) {
                villagerTag.putInt("Level", workerLevel);
            }
            assigned.add(villagerTag);
        }
        tag.put("AssignedVillagers", assigned);
    }

    /**
     * Also receives the client sync tag, which is why it reads keys such as FullStorages and
     * CustomFieldEditor that saveAdditional never writes.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Falls back to an "Owner" key when no "Steward" key is present.
        stewardId = tag.hasUUID("Steward")
                ? tag.getUUID("Steward")
                : tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        fieldNumber = Math.max(0, tag.getInt("FieldNumber"));
        // Captured before the offsets are replaced, so the registrations for the old storages can
        // be undone after loading.
        List<BlockPos> previousLinkedStorages = getLinkedStoragePositions();
        waterOffset = new BlockPos(
                tag.getInt("WaterOffsetX"),
                tag.getInt("WaterOffsetY"),
                tag.getInt("WaterOffsetZ"));
        // A tag without water offset keys reads as all zeros, which would put the water on the
        // flag, so the default below the flag is used instead.
        if (waterOffset.equals(BlockPos.ZERO)) {
            waterOffset = new BlockPos(0, -1, 0);
        }
        seasonalSelected = tag.getBoolean("SeasonalSelected");
        calendarNearby = tag.getBoolean("CalendarNearby");
        int seasonIndex = tag.contains("CurrentSeason") ? tag.getInt("CurrentSeason") : -1;
        // Indices outside 0 to 3, including the -1 written for no season, load as null.
        currentSeason = seasonIndex >= 0 && seasonIndex < 4
                ? PlantingSeason.values()[seasonIndex]
                : null;
        // The active plan is recomputed from the loaded flags rather than read from
        // ActivePlantingPlan, so it always matches seasonalSelected, calendarNearby and
        // currentSeason.
        activePlan = seasonalSelected && calendarNearby && currentSeason != null
                ? currentSeason.ordinal()
                : -1;
        plantingRevision = tag.getInt("PlantingRevision");
        clearCropsRequested = tag.getBoolean("ClearCropsRequested");
        fullStorageCount = tag.getInt("FullStorages");
        freshRotation = tag.getBoolean("FreshRotation");
        plantedInPlan.clear();
        for (long pos : tag.getLongArray("PlantedInPlan")) {
            plantedInPlan.add(BlockPos.of(pos));
        }
        seasonalPlans.clear();
        CompoundTag plans = tag.getCompound("SeasonalPlans");
        for (PlantingSeason season : PlantingSeason.values()) {
            // Ids go through normalizePlan, which applies the FALLOW and three-crop rules to
            // whatever was stored.
            seasonalPlans.put(season, plans.contains(season.id())
                    ? normalizePlan(Arrays.stream(plans.getString(season.id()).split(","))
                            .map(FieldCrop::byId).toList())
                    : List.of(FieldCrop.FALLOW));
        }
        // Forces a season check on the next refresh instead of trusting the saved season.
        nextSeasonCheck = 0L;
        crop = FieldCrop.byId(tag.getString("Crop"));
        cropRotation.clear();
        ListTag rotation = tag.getList("CropRotation", Tag.TAG_COMPOUND);
        // Mirrors normalizePlan for the manual list: duplicates are skipped and loading stops at
        // three crops.
        for (int index = 0; index < rotation.size() && cropRotation.size() < 3; index++) {
            FieldCrop rotationCrop = FieldCrop.byId(rotation.getCompound(index).getString("Crop"));
            if (!cropRotation.contains(rotationCrop)) {
                cropRotation.add(rotationCrop);
            }
        }
        if (cropRotation.isEmpty()) {
            cropRotation.add(crop);
        }
        crop = cropRotation.getFirst();
        nextCropIndexes.clear();
        ListTag cropIndexes = tag.getList("NextCropIndexes", Tag.TAG_COMPOUND);
        for (int index = 0; index < cropIndexes.size(); index++) {
            CompoundTag indexTag = cropIndexes.getCompound(index);
            int nextCrop = indexTag.getInt("NextCrop");
            // The bound uses getCropRotation, which depends on the plans and activePlan loaded
            // above, so this step must stay after them; entries of 0 or at or beyond the plan size
            // are dropped.
            if (nextCrop > 0 && nextCrop < getCropRotation().size()) {
                nextCropIndexes.put(BlockPos.of(indexTag.getLong("GroundOffset")), nextCrop);
            }
        }
        customGroundOffsets.clear();
        if (tag.getBoolean("HasCustomField")) {
            for (long packedOffset : tag.getLongArray("CustomFieldGroundOffsets")) {
                customGroundOffsets.add(BlockPos.of(packedOffset));
            }
        }
        customIrrigationWaterPositions = null;
        inaccessibleGroundOffsets.clear();
        for (long packedOffset : tag.getLongArray("InaccessibleGroundOffsets")) {
            inaccessibleGroundOffsets.add(BlockPos.of(packedOffset));
        }
        // Present only in the client sync tag, so a world loaded from disk never reopens an edit
        // session.
        customFieldEditor = tag.hasUUID("CustomFieldEditor")
                ? tag.getUUID("CustomFieldEditor")
                : null;
        draftGroundOffsets.clear();
        for (long packedOffset : tag.getLongArray("DraftCustomFieldGroundOffsets")) {
            draftGroundOffsets.add(BlockPos.of(packedOffset));
        }
        draftIrrigationWaterPositions = null;
        linkedStorageOffsets.clear();
        inaccessibleStorageOffsets.clear();
        ListTag linkedStorages = tag.getList("LinkedStorages", Tag.TAG_COMPOUND);
        for (int index = 0; index < linkedStorages.size(); index++) {
            CompoundTag storageTag = linkedStorages.getCompound(index);
            BlockPos offset = BlockPos.of(storageTag.getLong("Offset"));
            linkedStorageOffsets.add(offset);
            if (storageTag.contains("Accessible") && !storageTag.getBoolean("Accessible")) {
                inaccessibleStorageOffsets.add(offset);
            }
        }
        // Reads the older single-storage keys only when the list form gave no storages.
        if (linkedStorageOffsets.isEmpty() && tag.getBoolean("HasLinkedStorage")) {
            BlockPos legacyOffset = new BlockPos(
                    tag.getInt("LinkedStorageOffsetX"),
                    tag.getInt("LinkedStorageOffsetY"),
                    tag.getInt("LinkedStorageOffsetZ"));
            linkedStorageOffsets.add(legacyOffset);
            if (tag.contains("StorageAccessible") && !tag.getBoolean("StorageAccessible")) {
                inaccessibleStorageOffsets.add(legacyOffset);
            }
        }
        // Copied before clearing so these villagers' AssignedWorkerManager references can be
        // undone once the new list is known.
        Set<UUID> previousAssignments = new HashSet<>(assignedVillagers);
        assignedVillagers.clear();
        assignedVillagerNames.clear();
        assignedVillagerLevels.clear();
        ListTag assigned = tag.getList("AssignedVillagers", Tag.TAG_COMPOUND);
        for (int index = 0; index < assigned.size(); index++) {
            CompoundTag villagerTag = assigned.getCompound(index);
            // Entries without an id are skipped; name and level are stored only when present with
            // the expected tag type.
            if (villagerTag.hasUUID("Id")) {
                assignedVillagers.add(villagerTag.getUUID("Id"));
                if (villagerTag.contains("Name", Tag.TAG_STRING)) {
                    assignedVillagerNames.put(
                            villagerTag.getUUID("Id"),
                            villagerTag.getString("Name"));
                }
                if (villagerTag.contains("Level", Tag.TAG_INT)) {
                    assignedVillagerLevels.put(
                            villagerTag.getUUID("Id"),
                            villagerTag.getInt("Level"));
                }
            }
        }

        // Unregisters the old storages and workers before registering the loaded ones, so
        // positions or villagers dropped by the load do not keep references to this field.
        if (level != null) {
            for (BlockPos previousLinkedStorage : previousLinkedStorages) {
                LinkedStorageManager.unregister(level, previousLinkedStorage, worldPosition);
            }
            for (BlockPos storagePos : getLinkedStoragePositions()) {
                LinkedStorageManager.register(level, storagePos, worldPosition);
            }
            for (UUID villagerId : previousAssignments) {
                AssignedWorkerManager.unregisterFieldReference(villagerId, level, worldPosition);
            }
            registerAssignmentReferences();
        }
    }

    /**
     * Dismissed workers are removed first, so they are not registered again below.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        removeDismissedAssignments();
        for (BlockPos storagePos : getLinkedStoragePositions()) {
            LinkedStorageManager.register(level, storagePos, worldPosition);
        }
        registerAssignmentReferences();
        FarmRegistry.update(this);
    }

    /**
     * Asks EstateLedgerRegistry about each assigned villager on the server and removes those
     * marked dismissed, undoing their AssignedWorkerManager references.
     */
    private void removeDismissedAssignments() {
        if (!(level instanceof ServerLevel serverLevel) || assignedVillagers.isEmpty()) {
            return;
        }
        // Collected first and removed afterwards, since removing from assignedVillagers while
        // iterating it would fail.
        Set<UUID> dismissed = new HashSet<>();
        for (UUID villagerId : assignedVillagers) {
            if (EstateLedgerRegistry.isWorkerDismissed(serverLevel, villagerId)) {
                dismissed.add(villagerId);
            }
        }
        if (dismissed.isEmpty()) {
            return;
        }
        assignedVillagers.removeAll(dismissed);
        dismissed.forEach(villagerId -> AssignedWorkerManager.unregisterFieldReference(
                villagerId, level, worldPosition));
        markUpdated();
    }

    /**
     * Undoes every storage and worker registration before the entity is removed, while its offsets
     * and assignments are still available.
     */
    @Override
    public void setRemoved() {
        if (level != null) {
            for (BlockPos storagePos : getLinkedStoragePositions()) {
                LinkedStorageManager.unregister(level, storagePos, worldPosition);
            }
            for (UUID villagerId : assignedVillagers) {
                AssignedWorkerManager.unregisterFieldReference(villagerId, level, worldPosition);
            }
        }
        super.setRemoved();
    }

    private void registerAssignmentReferences() {
        if (level == null) {
            return;
        }
        for (UUID villagerId : assignedVillagers) {
            AssignedWorkerManager.registerFieldReference(villagerId, level, worldPosition);
        }
    }

    /**
     * Starts from the full saved state and adds the storage fullness count and any open draft,
     * which clients need for display but which are not written to disk.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        tag.putInt("FullStorages", fullStorageCount);
        if (customFieldEditor != null) {
            tag.putUUID("CustomFieldEditor", customFieldEditor);
            tag.putLongArray("DraftCustomFieldGroundOffsets", draftGroundOffsets.stream()
                    .mapToLong(BlockPos::asLong)
                    .toArray());
        }
        return tag;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
