/*
 * Defines the lumberjack skill tree: thirteen skills across four branches, each with a maximum
 * rank and an optional prerequisite. Ranks are stored in one compound under SAVE_TAG, keyed by
 * skill id, and are read back clamped. The menu identifies skills by their declaration order,
 * chancePercent turns a rank into a percent, and unlocked walks the prerequisite chain.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.forestry.TreeSite;

import java.util.Arrays;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.npc.Villager;

public enum LumberjackSkill {
    EFFICIENT_CHOPPING("efficient_chopping", 2, Branch.WOODCUTTING, null),
    BOUNTIFUL_TIMBER("bountiful_timber", 5, Branch.WOODCUTTING, EFFICIENT_CHOPPING),
    CAREFUL_CUTS("careful_cuts", 3, Branch.WOODCUTTING, BOUNTIFUL_TIMBER),

    ORCHARD_KEEPER("orchard_keeper", 5, Branch.REPLANTING, null),
    HEALTHY_STARTS("healthy_starts", 3, Branch.REPLANTING, ORCHARD_KEEPER),
    FOREST_FORAGER("forest_forager", 5, Branch.REPLANTING, HEALTHY_STARTS),

    TOOL_CARE("tool_care", 3, Branch.SELF_SUFFICIENCY, null),
    FOREST_REPAIRS("forest_repairs", 1, Branch.SELF_SUFFICIENCY, TOOL_CARE),
    WELL_PROVISIONED("well_provisioned", 3, Branch.SELF_SUFFICIENCY, null),
    LASTING_MEAL("lasting_meal", 3, Branch.SELF_SUFFICIENCY, WELL_PROVISIONED),

    SWIFT_SAW("swift_saw", 3, Branch.SAWING, null),
    CLEAN_CUTS("clean_cuts", 5, Branch.SAWING, SWIFT_SAW),
    SHARP_TEETH("sharp_teeth", 3, Branch.SAWING, CLEAN_CUTS);

    public static final String SAVE_TAG = "ManorfolkLumberjackSkills";
    /**
     * This sum runs after every constant exists and totals 2+5+3+5+3+5+3+1+3+3+3+5+3 = 44.
     */
    public static final int TOTAL_RANKS = Arrays.stream(values())
            .mapToInt(LumberjackSkill::maxRank)
            .sum();
    private final String id;
    private final int maxRank;
    private final Branch branch;
    private final LumberjackSkill prerequisite;

    LumberjackSkill(String id, int maxRank, Branch branch, LumberjackSkill prerequisite) {
        this.id = id;
        this.maxRank = maxRank;
        this.branch = branch;
        this.prerequisite = prerequisite;
    }

    public String id() {
        return id;
    }

    public int maxRank() {
        return maxRank;
    }

    public Branch branch() {
        return branch;
    }

    public LumberjackSkill prerequisite() {
        return prerequisite;
    }

    public String nameKey() {
        return "screen.manorfolk.lumberjack_skill_" + id;
    }

    public String descriptionKey() {
        return nameKey() + "_description";
    }

    /**
     * A missing key reads as 0, and a stored value above maxRank is capped.
     */
    public static int rank(Villager worker, LumberjackSkill skill) {
        return Math.clamp(worker.getPersistentData().getCompound(SAVE_TAG)
                .getInt(skill.id), 0, skill.maxRank);
    }

    /**
     * Because the menu id is the ordinal, reordering the constants changes the ids that byMenuId
     * maps back.
     */
    public int menuId() {
        return ordinal();
    }

    public static LumberjackSkill byMenuId(int id) {
        return id >= 0 && id < values().length ? values()[id] : null;
    }

    public boolean hasGameplayEffect() {
        return true;
    }

    /**
     * Each EFFICIENT_CHOPPING rank, up to its maximum of 2, removes one hit from
     * TreeSite.HITS_PER_LOG.
     */
    public static int hitsPerLog(int efficientChoppingRank) {
        return TreeSite.HITS_PER_LOG - Math.clamp(efficientChoppingRank, 0, EFFICIENT_CHOPPING.maxRank);
    }

    public static final int CAREFUL_CUTS_PER_RANK = 10;

    /**
     * The per-rank percent is multiplied by the clamped rank, so CLEAN_CUTS at rank 5 gives 20.
     * Skills with no case here yield 0.
     */
    public int chancePercent(int rank) {
        int perRank = switch (this) {
            case BOUNTIFUL_TIMBER -> 4;
            case CAREFUL_CUTS -> CAREFUL_CUTS_PER_RANK;
            case ORCHARD_KEEPER -> 6;
            case HEALTHY_STARTS, WELL_PROVISIONED, SWIFT_SAW, SHARP_TEETH -> 10;
            case FOREST_FORAGER -> 5;
            case CLEAN_CUTS -> 4;
            default -> 0;
        };
        return Math.clamp(rank, 0, maxRank) * perRank;
    }

    /**
     * Recursive: CAREFUL_CUTS needs BOUNTIFUL_TIMBER at rank 1 or more, which in turn needs
     * EFFICIENT_CHOPPING at rank 1 or more.
     */
    public boolean unlocked(ToIntFunction<LumberjackSkill> rank) {
        return prerequisite == null
                || rank.applyAsInt(prerequisite) >= 1 && prerequisite.unlocked(rank);
    }

    public enum Branch {
        WOODCUTTING,
        REPLANTING,
        SAWING,
        SELF_SUFFICIENCY
    }
}
