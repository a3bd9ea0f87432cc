/*
 * Lists ten farmer skills in three branches, each with a menu id, translation id, maximum rank and
 * optional prerequisite; the prerequisites chain skills inside a branch. Static helpers turn a
 * rank into gameplay values: lasting meal ticks, tool care durability and a per-skill chance
 * percent, each clamping the rank to 0 through maxRank first. unlocked follows the prerequisite
 * chain recursively with a rank lookup supplied by the caller, and byMenuId maps a menu id back to
 * its skill.
 */
package com.dravirel.manorfolk.villager;

import java.util.Arrays;
import java.util.function.ToIntFunction;

/** Metadata for the farmer's ten skills. */
public enum FarmerSkill {
    SEED_SAVER(0, "seed_saver", 5, Branch.FIELDCRAFT, null), STRONG_ROOTS(1, "strong_roots", 3, Branch.FIELDCRAFT, SEED_SAVER), MEASURED_APPLICATION(2, "measured_application", 5, Branch.FIELDCRAFT, STRONG_ROOTS),
    BOUNTIFUL_HARVEST(3, "bountiful_harvest", 5, Branch.HARVESTING, null), SEED_GATHERER(4, "seed_gatherer", 3, Branch.HARVESTING, BOUNTIFUL_HARVEST), HARVEST_SWEEP(5, "harvest_sweep", 3, Branch.HARVESTING, SEED_GATHERER),
    TOOL_CARE(6, "tool_care", 3, Branch.SELF_SUFFICIENCY, null), FIELD_REPAIRS(7, "field_repairs", 1, Branch.SELF_SUFFICIENCY, TOOL_CARE), WELL_PROVISIONED(8, "well_provisioned", 3, Branch.SELF_SUFFICIENCY, null), LASTING_MEAL(9, "lasting_meal", 3, Branch.SELF_SUFFICIENCY, WELL_PROVISIONED);
    /**
     * Sums all maximum ranks: 5+3+5 + 5+3+3 + 3+1+3+3 = 34.
     */
    public static final int TOTAL_RANKS = Arrays.stream(values()).mapToInt(FarmerSkill::maxRank).sum();

    /** Supporting gameplay values owned with their associated skill rule. */
    public static final int EXTRA_MEAL_HUNGER = 2;
    public enum Branch { FIELDCRAFT, HARVESTING, SELF_SUFFICIENCY }
    private final int menuId; private final String id; private final int maxRank; private final Branch branch; private final FarmerSkill prerequisite;
    FarmerSkill(int menuId, String id, int maxRank, Branch branch, FarmerSkill prerequisite) { this.menuId=menuId; this.id=id; this.maxRank=maxRank; this.branch=branch; this.prerequisite=prerequisite; }
    public int menuId(){return menuId;} public String id(){return id;} public int maxRank(){return maxRank;} public Branch branch(){return branch;} public FarmerSkill prerequisite(){return prerequisite;}
    public String nameKey(){return "skill.manorfolk."+id;}
    public String descriptionKey(){return nameKey()+".description";}
    public boolean hasGameplayEffect(){return true;}
    /**
     * Rank 2 gives 2400 ticks; rank 5 clamps to 3 and gives 3600.
     */
    public static int lastingMealExtraTicks(int rank){return Math.clamp(rank,0,LASTING_MEAL.maxRank)*1200;} // one extra minute per rank at 20 TPS
    public static int toolCareDurability(int rank){return Math.clamp(rank,0,TOOL_CARE.maxRank)*25;} // up to 75 durability at max rank
    /**
     * Percent per rank times the clamped rank: BOUNTIFUL_HARVEST at rank 5 gives 20, STRONG_ROOTS
     * at rank 4 clamps to 3 and gives 30. TOOL_CARE, FIELD_REPAIRS and LASTING_MEAL fall to the
     * default of 0.
     */
    public int chancePercent(int rank){int per=switch(this){case SEED_SAVER,MEASURED_APPLICATION->5;case STRONG_ROOTS->10;case BOUNTIFUL_HARVEST->4;case SEED_GATHERER,HARVEST_SWEEP,WELL_PROVISIONED->10;default->0;};return Math.clamp(rank,0,maxRank)*per;}
    /**
     * Every ancestor needs rank 1 or more: MEASURED_APPLICATION needs both STRONG_ROOTS and
     * SEED_SAVER. A skill with no prerequisite is always unlocked.
     */
    public boolean unlocked(ToIntFunction<FarmerSkill> rank){return prerequisite==null||(rank.applyAsInt(prerequisite)>=1&&prerequisite.unlocked(rank));}
    /**
     * Returns null for an id that no skill uses.
     */
    public static FarmerSkill byMenuId(int id){for(FarmerSkill skill:values())if(skill.menuId==id)return skill;return null;}
}
