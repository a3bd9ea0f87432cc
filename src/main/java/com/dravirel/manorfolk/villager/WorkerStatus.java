/*
 * Defines every state a manor worker can report, each with a player-facing label and a stable
 * lowercase id used for saving. The three predicate methods sort states into active work,
 * warnings, and warnings worth alerting the steward about. byId turns a saved id back into a
 * constant and falls back to UNASSIGNED.
 */
package com.dravirel.manorfolk.villager;

import java.util.Locale;

public enum WorkerStatus {
    UNASSIGNED("Unassigned"),
    UNPAID("Unpaid - Work Stopped"),
    NO_FIELD("No Field Assigned"),
    WRONG_PROFESSION("Must Be a Farmer"),
    RELEASE_PENDING("Release Pending"),
    MISSING_STORAGE("Missing Storage"),
    STORAGE_UNREACHABLE("Storage Unreachable"),
    WORK_BLOCK_UNREACHABLE("Work Block Unreachable"),
    STORAGE_FULL("Storage Full"),
    MISSING_HOE("Missing Hoe"),
    MISSING_SEEDS("Missing Seeds"),
    MISSING_WATER_BUCKET("Missing Water Bucket"),
    MISSING_BED("Missing Bed"),
    HUNGRY("Hungry: No Food"),
    RESTING("Resting"),
    REPAIRING_TOOL("Repairing tool"),
    NEEDS_ANVIL("Needs an Anvil Nearby"),
    MISSING_REPAIR_MATERIAL("Missing Repair Material"),
    WAITING_FOR_CROPS("Waiting for Crops"),

    CARRY_FULL("Carried Inventory Full"),
    CHOPPING("Chopping tree"),
    MISSING_AXE("Missing Axe"),
    MISSING_SAPLINGS("Missing Saplings"),
    TREE_BLOCKED("Tree Needs Attention"),
    PLANTING_BLOCKED("Planting Spot Blocked"),
    WAITING_FOR_TREES("Awaiting forestry work"),

    WAITING_FOR_SHEEP("Tending the flock"),
    SHEARING("Shearing"),
    CULLING("Culling"),
    MISSING_KNIFE("Missing Knife"),
    SAWING("Sawing Wood"),
    COLLECTING_WOOL("Collecting Wool"),
    FEEDING_FLOCK("Feeding the Flock"),
    PASSING_GATE("Opening the Gate"),

    MISSING_SHEARS("Missing Shears"),
    NO_PEN("No Pen Marked"),
    PEN_PROBLEM("Pen Needs Attention"),

    EATING("Eating"),
    COLLECTING_FOOD("Collecting Food"),
    WATERING("Placing Water"),
    TILLING("Plowing"),
    PLANTING("Planting"),
    BONE_MEALING("Applying Bone Meal"),
    HARVESTING("Harvesting"),
    /**
     * Shares the label "Harvesting" with HARVESTING, so display names are not unique; only id()
     * tells the two apart when saved or looked up.
     */
    COLLECTING_HARVEST("Harvesting"),
    COLLECTING_WOOD("Collecting Wood"),
    COLLECTING_SUPPLIES("Collecting Supplies"),
    DEPOSITING("Depositing Items"),
    CLEARING_CROPS("Clearing Crops"),
    FALLOW("Fallow"),
    WAITING_FOR_SEASON("Waiting for Growing Season");

    private final String displayName;

    WorkerStatus(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Locale.ROOT keeps the lowercasing independent of the server's default locale, so
     * WAITING_FOR_SEASON always becomes waiting_for_season. Renaming a constant changes its id,
     * and villagers saved with the old id would load as UNASSIGNED.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Statuses that are neither active work nor warnings, such as UNASSIGNED, RESTING, EATING,
     * FALLOW and the WAITING_FOR_ states, return false here and from isWarning.
     */
    public boolean isActiveWork() {
        return switch (this) {
            case REPAIRING_TOOL, CHOPPING, SHEARING, CULLING, SAWING, COLLECTING_WOOL, FEEDING_FLOCK, PASSING_GATE, COLLECTING_FOOD, WATERING, TILLING, PLANTING, BONE_MEALING, HARVESTING,
                 COLLECTING_HARVEST, COLLECTING_WOOD, COLLECTING_SUPPLIES, DEPOSITING, CLEARING_CROPS -> true;
            default -> false;
        };
    }

    public boolean isWarning() {
        return switch (this) {
            case UNPAID, NO_FIELD, WRONG_PROFESSION, RELEASE_PENDING, MISSING_STORAGE, STORAGE_UNREACHABLE, WORK_BLOCK_UNREACHABLE, STORAGE_FULL, MISSING_HOE, MISSING_SEEDS,
                 MISSING_WATER_BUCKET, MISSING_BED, HUNGRY, NEEDS_ANVIL, MISSING_REPAIR_MATERIAL, CARRY_FULL, MISSING_AXE,
                 MISSING_SAPLINGS, TREE_BLOCKED, PLANTING_BLOCKED, MISSING_KNIFE, MISSING_SHEARS,
                 NO_PEN, PEN_PROBLEM -> true;
            default -> false;
        };
    }

    /**
     * Covers every warning except RELEASE_PENDING and MISSING_KNIFE, which isWarning flags but
     * this returns false for.
     */
    public boolean shouldNotifySteward() {
        return switch (this) {
            case UNPAID, NO_FIELD, WRONG_PROFESSION, MISSING_STORAGE, STORAGE_UNREACHABLE, WORK_BLOCK_UNREACHABLE,
                 STORAGE_FULL, MISSING_HOE, MISSING_SEEDS, MISSING_WATER_BUCKET, MISSING_BED, HUNGRY, NEEDS_ANVIL, MISSING_REPAIR_MATERIAL, CARRY_FULL,
                 MISSING_AXE, MISSING_SAPLINGS, TREE_BLOCKED, PLANTING_BLOCKED, MISSING_SHEARS, NO_PEN, PEN_PROBLEM -> true;
            default -> false;
        };
    }

    /**
     * Scans all constants in turn. A null, unknown or outdated id matches nothing and yields
     * UNASSIGNED instead of throwing as valueOf would.
     */
    public static WorkerStatus byId(String id) {
        for (WorkerStatus status : values()) {
            if (status.id().equals(id)) {
                return status;
            }
        }
        return UNASSIGNED;
    }
}
