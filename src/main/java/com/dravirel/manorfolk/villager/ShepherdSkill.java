package com.dravirel.manorfolk.villager;

import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.DyeColor;

/**
 * Role skills a shepherd can rank up beside the level track. A skill with a prerequisite stays
 * locked until that prerequisite (and its own chain) has at least one rank.
 */
public enum ShepherdSkill {
    /**
     * Constant order fixes the menu ids through ordinal(), so reordering the constants changes the
     * ids. A prerequisite must be declared above the skill that depends on it.
     */
    QUICK_SHEARS("quick_shears", 3, Branch.SHEARING, null),
    THICK_FLEECE("thick_fleece", 5, Branch.SHEARING, QUICK_SHEARS),
    RAINBOW_FLEECE("rainbow_fleece", 3, Branch.SHEARING, THICK_FLEECE),
    TWIN_LAMBS("twin_lambs", 5, Branch.FLOCK, null),
    BUTCHERS_HAND("butchers_hand", 3, Branch.FLOCK, TWIN_LAMBS),
    KEEN_BLADE("keen_blade", 3, Branch.FLOCK, BUTCHERS_HAND),
    TOOL_CARE("tool_care", 3, Branch.SELF_SUFFICIENCY, null),
    PASTURE_REPAIRS("pasture_repairs", 1, Branch.SELF_SUFFICIENCY, TOOL_CARE),
    WELL_PROVISIONED("well_provisioned", 3, Branch.SELF_SUFFICIENCY, null),
    LASTING_MEAL("lasting_meal", 3, Branch.SELF_SUFFICIENCY, WELL_PROVISIONED);

    public static final String SAVE_TAG = "ManorfolkShepherdSkills";
    /**
     * Sum of all max ranks, currently 32.
     */
    public static final int TOTAL_RANKS = Arrays.stream(values()).mapToInt(ShepherdSkill::maxRank).sum();

    /** Quick Shears percent per rank. */
    public static final int QUICK_SHEARS_PER_RANK = 10;
    /** Keen Blade percent per rank. */
    public static final int KEEN_BLADE_PER_RANK = 15;
    /** Rainbow fleece chance at rank 0/1/2/3, percent. */
    private static final int[] RAINBOW_CHANCE = {0, 3, 6, 10};
    /** Colours a rainbow fleece draws from. */
    public static final List<DyeColor> RAINBOW = List.of(
            DyeColor.RED, DyeColor.ORANGE, DyeColor.YELLOW, DyeColor.LIME,
            DyeColor.GREEN, DyeColor.CYAN, DyeColor.LIGHT_BLUE, DyeColor.BLUE,
            DyeColor.PURPLE, DyeColor.MAGENTA, DyeColor.PINK);

    /** Skill tree branches. */
    public enum Branch { SHEARING, FLOCK, SELF_SUFFICIENCY }

    private final String id;
    private final int maxRank;
    private final Branch branch;
    private final ShepherdSkill prerequisite;

    ShepherdSkill(String id, int maxRank, Branch branch, ShepherdSkill prerequisite) {
        this.id = id;
        this.maxRank = maxRank;
        this.branch = branch;
        this.prerequisite = prerequisite;
    }

    public String id() { return id; }
    public int maxRank() { return maxRank; }
    public Branch branch() { return branch; }
    public ShepherdSkill prerequisite() { return prerequisite; }
    public String nameKey() { return "screen.manorfolk.shepherd_skill_" + id; }
    public String descriptionKey() { return nameKey() + "_description"; }

    /** The screen's button id. */
    public int menuId() { return ordinal(); }

    public static ShepherdSkill byMenuId(int id) {
        // Returns null for an id outside the declared constants.
        return id >= 0 && id < values().length ? values()[id] : null;
    }

    public static int rank(Villager worker, ShepherdSkill skill) {
        // A missing tag or skill reads as 0. Stored values are clamped to the range 0 to maxRank.
        return Math.clamp(worker.getPersistentData().getCompound(SAVE_TAG).getInt(skill.id), 0, skill.maxRank);
    }

    /** Chance value for the given rank — meaning is per-skill; 0 for non-chance skills. */
    public int chancePercent(int rank) {
        // Clamping also keeps the RAINBOW_CHANCE index within 0 to 3, which matches Rainbow
        // Fleece's max rank of 3.
        int r = Math.clamp(rank, 0, maxRank);
        return switch (this) {
            case QUICK_SHEARS -> r * QUICK_SHEARS_PER_RANK;
            case THICK_FLEECE -> r * 4;
            case RAINBOW_FLEECE -> RAINBOW_CHANCE[r];
            case TWIN_LAMBS -> r * 5;
            case BUTCHERS_HAND, WELL_PROVISIONED -> r * 10;
            case KEEN_BLADE -> r * KEEN_BLADE_PER_RANK;
            default -> 0;
        };
    }

    /** Whether the worker has met this skill's prerequisite chain. */
    public boolean unlocked(ToIntFunction<ShepherdSkill> rank) {
        // && binds tighter than ||, so every link in the chain needs at least one rank. For
        // example, Rainbow Fleece needs both Thick Fleece and Quick Shears.
        return prerequisite == null || rank.applyAsInt(prerequisite) >= 1 && prerequisite.unlocked(rank);
    }
}
