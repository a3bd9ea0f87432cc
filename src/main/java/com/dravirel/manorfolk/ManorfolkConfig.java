/*
 * Declares the mod's settings as a NeoForge ModConfigSpec and exposes them through typed static
 * getters. A static initializer defines each value inside a named section and passes it through
 * add, which records it in ALL in definition order; all and resetAll work over that list. Every
 * getter reads through get, which returns the declared default until SPEC has loaded, so callers
 * can ask for values at any time. Some getters combine or adjust values: wage adds a per-level
 * term, paymentItem falls back to emerald, foodGraceTicks converts to ticks, xp scales and floors
 * amounts, wears rolls a chance, and defaultHerdLimit is capped by maxHerdLimit.
 */
package com.dravirel.manorfolk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

/**
 * The mod's config values and typed accessors for them.
 */
public final class ManorfolkConfig {

    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private ManorfolkConfig() {}

    /**
     * Only unpaidStopWork reads this setting. KEEP_WORKING, or wages being turned off, makes that
     * method return false.
     */
    public enum UnpaidWorkers implements TranslatableEnum {
        STOP_WORKING, KEEP_WORKING;

        @Override
        public Component getTranslatedName() {
            // The translation key is built from the lowercased constant name, so STOP_WORKING
            // becomes "manorfolk.configuration.enum.stop_working". Locale.ROOT keeps the
            // lowercasing the same whatever the machine's default locale is.
            return Component.translatable("manorfolk.configuration.enum." + name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Uses the same key prefix as UnpaidWorkers, so a constant with the same name in both enums
     * would share one translation key. SILENT maps to "manorfolk.configuration.enum.silent".
     */
    public enum Chatter implements TranslatableEnum {
        QUIET, NORMAL, SILENT;

        @Override
        public Component getTranslatedName() {
            return Component.translatable("manorfolk.configuration.enum." + name().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Assigned once, at the end of the static block. get checks SPEC.isLoaded before it reads any
     * value.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Every value registered through {@link #add}.
     */
    private static final List<ModConfigSpec.ConfigValue<?>> ALL = new ArrayList<>();

    /**
     * Each handle is assigned exactly once in the static block, through add. The order of those
     * assignments is the order of ALL, which all and resetAll follow.
     */
    private static final ModConfigSpec.BooleanValue WAGES_ENABLED;
    private static final ModConfigSpec.IntValue HIRING_FEE;
    private static final ModConfigSpec.IntValue WEEKLY_WAGE;
    private static final ModConfigSpec.IntValue WAGE_PER_LEVEL;
    private static final ModConfigSpec.IntValue PAY_PERIOD_DAYS;
    private static final ModConfigSpec.EnumValue<UnpaidWorkers> UNPAID_WORKERS;
    private static final ModConfigSpec.ConfigValue<String> PAYMENT_ITEM;
    private static final ModConfigSpec.BooleanValue BED_REQUIRED;
    private static final ModConfigSpec.IntValue BED_GRACE_DAYS;
    private static final ModConfigSpec.BooleanValue HUNGER_ENABLED;
    private static final ModConfigSpec.BooleanValue FOOD_VARIETY_REQUIRED;
    private static final ModConfigSpec.BooleanValue FOOD_VARIETY_XP_BONUS;
    private static final ModConfigSpec.DoubleValue HUNGER_SPEED;
    private static final ModConfigSpec.IntValue FOOD_GRACE_SECONDS;
    private static final ModConfigSpec.DoubleValue XP_MULTIPLIER;
    private static final ModConfigSpec.IntValue SKILL_POINT_COST;
    private static final ModConfigSpec.IntValue MASTER_BONUS;
    private static final ModConfigSpec.IntValue SAWING_XP_LOGS;
    private static final ModConfigSpec.IntValue CULLING_XP_SHEEP;
    private static final ModConfigSpec.DoubleValue TOOL_WEAR;
    private static final ModConfigSpec.DoubleValue ANVIL_WEAR_CHANCE;
    private static final ModConfigSpec.IntValue REPAIR_PERCENT;
    private static final ModConfigSpec.IntValue ANVIL_RANGE;
    private static final ModConfigSpec.IntValue FIELD_MAX_BLOCKS;
    private static final ModConfigSpec.IntValue FIELD_MAX_DISTANCE;
    private static final ModConfigSpec.IntValue MAX_TREES;
    private static final ModConfigSpec.IntValue SAWHORSE_RANGE;
    private static final ModConfigSpec.BooleanValue AXE_BUMP;
    private static final ModConfigSpec.IntValue DEFAULT_HERD;
    private static final ModConfigSpec.IntValue MAX_HERD;
    private static final ModConfigSpec.IntValue MAX_PENS;
    private static final ModConfigSpec.IntValue MAX_PEN_SIZE;
    private static final ModConfigSpec.BooleanValue CULLING_ALLOWED;
    private static final ModConfigSpec.EnumValue<Chatter> CHATTER;
    private static final ModConfigSpec.BooleanValue FACE_VIEWER;
    private static final ModConfigSpec.IntValue STORAGE_LINK_RANGE;

    static {
        // Each push below opens a named section that the next pop closes, so the keys sit under
        // that section, for example wages.hiringFee. Every push must be matched by a pop before
        // build is called.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Hiring fees and the weekly payroll paid from the Estate Ledger.").push("wages");
        WAGES_ENABLED = add(b.comment("Workers are paid a weekly wage. Turn off for free workers.")
                             .define("wagesEnabled", true));
        HIRING_FEE = add(b.comment("Paid once from the Estate Ledger to hire a villager.")
                          .defineInRange("hiringFee", 16, 0, 640));
        WEEKLY_WAGE = add(b.comment("Each worker's wage per pay period.")
                           .defineInRange("weeklyWage", 4, 0, 640));
        WAGE_PER_LEVEL = add(b.comment("Added to a worker's wage for each level he has earned.")
                              .defineInRange("wagePerLevel", 0, 0, 64));
        PAY_PERIOD_DAYS = add(b.comment("In-game days between paydays.")
                               .defineInRange("payPeriodDays", 7, 1, 56));
        UNPAID_WORKERS = add(b.comment("What workers do while the payroll is overdue.")
                              .defineEnum("unpaidWorkers", UnpaidWorkers.STOP_WORKING));
        // The validator checks only that the string parses as a resource location, not that the
        // item exists. paymentItem deals with unknown or unusable ids.
        PAYMENT_ITEM = add(b.comment("The item the Estate Ledger holds and pays with, and skill points are bought with.")
                             .define("paymentItem", "minecraft:emerald", o ->
                                     o instanceof String s && ResourceLocation.tryParse(s) != null));
        b.pop();

        b.comment("Beds for your workers.").push("beds");
        BED_REQUIRED = add(b.comment("Workers need an assigned bed to work.")
                            .define("bedRequired", true));
        BED_GRACE_DAYS = add(b.comment("Days a new hire may work before he needs a bed.")
                              .defineInRange("bedGraceDays", 1, 0, 7));
        b.pop();

        b.comment("Hunger, meals and food variety.").push("hunger");
        HUNGER_ENABLED = add(b.comment("Workers get hungry and need to eat.")
                              .define("hungerEnabled", true));
        HUNGER_SPEED = add(b.comment("How fast workers get hungry. 1.0 is normal, 0.5 half as fast.")
                            .defineInRange("hungerSpeed", 1.0, 0.1, 5.0));
        FOOD_VARIETY_REQUIRED = add(b.comment("Higher levels' bonuses need a varied diet to stay active.")
                                     .define("foodVarietyRequired", true));
        FOOD_VARIETY_XP_BONUS = add(b.comment("A steady varied diet adds 5, 10 or 15% XP.")
                                     .define("foodVarietyXpBonus", true));
        FOOD_GRACE_SECONDS = add(b.comment("Seconds a food keeps counting toward variety after it runs out.")
                                  .defineInRange("foodGraceSeconds", 60, 0, 600));
        b.pop();

        b.comment("Levels, XP and skill points.").push("levels");
        XP_MULTIPLIER = add(b.comment("Multiplies all XP workers earn. 2.0 levels twice as fast.")
                             .defineInRange("xpMultiplier", 1.0, 0.1, 10.0));
        SKILL_POINT_COST = add(b.comment("Price of one skill point.")
                                .defineInRange("skillPointCost", 25, 0, 640));
        MASTER_BONUS = add(b.comment("XP bonus a level 10 master gives the workers he shares a workplace with, in percent.")
                            .defineInRange("masterBonusPercent", 10, 0, 100));
        SAWING_XP_LOGS = add(b.comment("Logs a lumberjack earns sawing XP for each day.")
                              .defineInRange("sawingXpLogsPerDay", 64, 0, 4096));
        CULLING_XP_SHEEP = add(b.comment("Sheep a shepherd earns culling XP for each day.")
                                .defineInRange("cullingXpSheepPerDay", 16, 0, 256));
        b.pop();

        b.comment("Tool wear and anvil repairs.").push("tools");
        TOOL_WEAR = add(b.comment("How fast workers' tools wear out. 1.0 is normal, 0 never.")
                         .defineInRange("toolWear", 1.0, 0.0, 5.0));
        // The lower bound is 1, so each repair material always restores some durability.
        REPAIR_PERCENT = add(b.comment("Durability one repair material restores at the anvil, in percent.")
                              .defineInRange("repairPercentPerMaterial", 25, 1, 100));
        ANVIL_RANGE = add(b.comment("How far from his workplace a worker looks for an anvil, in blocks.")
                           .defineInRange("anvilRange", 50, 8, 128));
        // Stored as a double in the config. anvilWearChance narrows it to a float for callers.
        ANVIL_WEAR_CHANCE = add(b.comment("Chance an anvil chips each time a worker repairs on it. 0.12 is the same as for players.")
                                 .defineInRange("anvilWearChance", 0.12, 0.0, 1.0));
        b.pop();

        b.comment("Farmers and Field Flags.").push("farmer");
        FIELD_MAX_BLOCKS = add(b.comment("Largest custom field, in blocks.")
                                .defineInRange("customFieldMaxBlocks", 1024, 64, 4096));
        FIELD_MAX_DISTANCE = add(b.comment("How far a custom field can reach from its flag, in blocks.")
                                  .defineInRange("customFieldMaxDistance", 32, 8, 64));
        b.pop();

        b.comment("Lumberjacks and Chopping Blocks.").push("lumberjack");
        MAX_TREES = add(b.comment("Most trees one Chopping Block's lumberjacks look after together.")
                         .defineInRange("maxTreesPerChoppingBlock", 64, 1, 256));
        SAWHORSE_RANGE = add(b.comment("How far from the Chopping Block a Sawhorse can stand, in blocks.")
                              .defineInRange("sawhorseRange", 16, 4, 32));
        AXE_BUMP = add(b.comment("A player standing in a lumberjack's swing gets a light knock from the axe.")
                        .define("axeBump", true));
        b.pop();

        b.comment("Shepherds and Shearing Stands.").push("shepherd");
        // This range can go above whatever maxHerdLimit is set to. defaultHerdLimit caps it, so
        // the effective default never exceeds the maximum.
        DEFAULT_HERD = add(b.comment("Herd limit a new Shearing Stand starts with.")
                            .defineInRange("defaultHerdLimit", 20, 2, 256));
        MAX_HERD = add(b.comment("Highest herd limit a Shearing Stand can be set to.")
                        .defineInRange("maxHerdLimit", 64, 2, 256));
        // Capped at 8 here regardless of other settings, with at least one pen allowed.
        MAX_PENS = add(b.comment("Pens one Shearing Stand can look after.")
                        .defineInRange("maxPensPerStand", 8, 1, 8));
        MAX_PEN_SIZE = add(b.comment("Largest pen, in blocks of ground inside the fence.")
                            .defineInRange("maxPenSize", 1024, 64, 4096));
        CULLING_ALLOWED = add(b.comment("Shearing Stands may be set to cull sheep over the herd limit.")
                               .define("cullingAllowed", true));
        b.pop();

        b.comment("How workers behave around you.").push("behaviour");
        CHATTER = add(b.comment("QUIET: workers murmur now and then and talk to each other. NORMAL: as often as vanilla villagers. SILENT: never.")
                       .defineEnum("workerChatter", Chatter.QUIET));
        FACE_VIEWER = add(b.comment("A worker stops and faces you while you have his inventory open.")
                           .define("faceYouWhenInventoryOpen", true));
        STORAGE_LINK_RANGE = add(b.comment("How far storage can be from the workplace it is linked to, in blocks.")
                                  .defineInRange("storageLinkRange", 64, 16, 128));
        b.pop();

        // Builds the spec only after every section has been popped. Until the config file loads
        // it, get answers with defaults.
        SPEC = b.build();
    }

    /**
     * Returns its argument unchanged, so a field can be assigned and registered in one expression.
     * The type parameter keeps the concrete handle type, such as IntValue, for the field.
     */
    private static <T extends ModConfigSpec.ConfigValue<?>> T add(T value) {
        ALL.add(value);
        return value;
    }

    /** Every setting, as a read-only list. */
    public static List<ModConfigSpec.ConfigValue<?>> all() {
        // Returns a read-only view of ALL, not a copy. add runs only in the static initializer, so
        // the list is fixed once the class has loaded.
        return Collections.unmodifiableList(ALL);
    }

    public static void resetAll() {
        // The raw ConfigValue type lets set accept the Object-typed default for every entry.
        // Values are reset one by one in definition order.
        for (ModConfigSpec.ConfigValue value : ALL) value.set(value.getDefault());
    }

    /**
     * {@link ModConfigSpec} throws if read before the config loads, so anything that is
     * not loaded yet answers with the default instead.
     */
    private static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // Skips value.get entirely while the spec is unloaded and hands back the default declared
        // in the static block.
        if (!SPEC.isLoaded()) return value.getDefault();
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            // Also covers a read that fails because the config is not yet available, even after
            // the isLoaded check passed.
            return value.getDefault();
        }
    }

    // --- Wages -----------------------------------------------------------------------------
    public static boolean wagesEnabled() { return get(WAGES_ENABLED); }
    public static int hiringFee() { return get(HIRING_FEE); }
    /**
     * Returns 0 whenever wages are off, whatever the level. Otherwise it computes weeklyWage plus
     * wagePerLevel for each level, so weeklyWage 4, wagePerLevel 2 and level 3 give 4 + 2 × 3 =
     * 10. A negative level counts as 0.
     */
    public static int wage(int level) {
        return wagesEnabled() ? get(WEEKLY_WAGE) + get(WAGE_PER_LEVEL) * Math.max(0, level) : 0;
    }
    public static int payPeriodDays() { return get(PAY_PERIOD_DAYS); }
    /**
     * Returns true only when wages are enabled and the setting is STOP_WORKING. With wages off,
     * workers are never treated as unpaid.
     */
    public static boolean unpaidStopWork() {
        return wagesEnabled() && get(UNPAID_WORKERS) == UnpaidWorkers.STOP_WORKING;
    }

    /**
     * Falls back to emerald in two cases: the string does not parse, or the registry lookup gives
     * air. The item registry returns air for unknown ids, so a misspelled id or "minecraft:air"
     * both end up as emerald.
     */
    public static Item paymentItem() {
        ResourceLocation id = ResourceLocation.tryParse(get(PAYMENT_ITEM));
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        return item == Items.AIR ? Items.EMERALD : item;
    }

    public static boolean isPayment(ItemStack stack) {
        // An empty stack never counts as payment, even if the payment item somehow resolved to
        // air.
        return !stack.isEmpty() && stack.is(paymentItem());
    }

    // --- Beds ------------------------------------------------------------------------------
    public static boolean bedRequired() { return get(BED_REQUIRED); }
    /**
     * Ranges from 0 to 7 days; 0 means a new hire needs a bed straight away when bedRequired is
     * on.
     */
    public static int bedGraceDays() { return get(BED_GRACE_DAYS); }

    // --- Hunger ----------------------------------------------------------------------------
    public static boolean hungerEnabled() { return get(HUNGER_ENABLED); }
    public static double hungerSpeed() { return get(HUNGER_SPEED); }
    public static boolean foodVarietyRequired() { return get(FOOD_VARIETY_REQUIRED); }
    public static boolean foodVarietyXpBonus() { return get(FOOD_VARIETY_XP_BONUS); }
    /**
     * Converts seconds to ticks at 20 ticks per second, so the default 60 seconds becomes 1200
     * ticks.
     */
    public static int foodGraceTicks() { return get(FOOD_GRACE_SECONDS) * 20; }

    // --- Levels ----------------------------------------------------------------------------
    public static int xp(int amount) {
        // Zero and negative amounts are returned unchanged and are never scaled by the multiplier.
        if (amount <= 0) return amount;
        // Rounds the scaled amount but never lets a positive amount drop below 1. With multiplier
        // 2.0, 5 becomes 10. With multiplier 0.1, 3 becomes round(0.3) = 0, which is raised to 1.
        return Math.max(1, (int) Math.round(amount * get(XP_MULTIPLIER)));
    }
    /**
     * Can be 0, which makes skill points free.
     */
    public static int skillPointCost() { return get(SKILL_POINT_COST); }
    public static int masterBonusPercent() { return get(MASTER_BONUS); }
    public static int sawingXpLogsPerDay() { return get(SAWING_XP_LOGS); }
    public static int cullingXpSheepPerDay() { return get(CULLING_XP_SHEEP); }

    // --- Tools and anvils ------------------------------------------------------------------
    /**
     * Rolls whether a tool wears: the chance falls with {@code savedPercent} and scales
     * with the tool wear setting.
     */
    public static boolean wears(RandomSource random, int savedPercent) {
        // The base chance is the share not saved, times the wear setting. savedPercent 30 with
        // toolWear 1.0 gives 0.7, and with toolWear 2.0 gives 1.4. A savedPercent of 100 or more
        // gives 0, because Math.max clamps the remainder.
        double chance = Math.max(0, 100 - savedPercent) / 100.0 * get(TOOL_WEAR);
        // nextDouble returns a value in [0, 1), so a chance of 0 never wears the tool and a chance
        // of 1 or more always does.
        return random.nextDouble() < chance;
    }
    public static int repairPercent() { return get(REPAIR_PERCENT); }
    public static int anvilRange() { return get(ANVIL_RANGE); }
    /**
     * The double setting is narrowed to a float for callers.
     */
    public static float anvilWearChance() { return get(ANVIL_WEAR_CHANCE).floatValue(); }

    // --- Farmer ----------------------------------------------------------------------------
    public static int customFieldMaxBlocks() { return get(FIELD_MAX_BLOCKS); }
    public static int customFieldMaxDistance() { return get(FIELD_MAX_DISTANCE); }

    // --- Lumberjack ------------------------------------------------------------------------
    public static int maxTrees() { return get(MAX_TREES); }
    public static int sawhorseRange() { return get(SAWHORSE_RANGE); }
    public static boolean axeBump() { return get(AXE_BUMP); }

    // --- Shepherd --------------------------------------------------------------------------
    public static int defaultHerdLimit() { return Math.min(get(DEFAULT_HERD), maxHerdLimit()); }
    /**
     * Also serves as the cap in defaultHerdLimit. With defaultHerdLimit 20 and maxHerdLimit 10, a
     * new stand starts at 10.
     */
    public static int maxHerdLimit() { return get(MAX_HERD); }
    public static int maxPens() { return get(MAX_PENS); }
    public static int maxPenSize() { return get(MAX_PEN_SIZE); }
    public static boolean cullingAllowed() { return get(CULLING_ALLOWED); }

    // --- Behaviour -------------------------------------------------------------------------
    public static Chatter chatter() { return get(CHATTER); }
    /**
     * When false, workers keep doing what they were doing while a player has their inventory open.
     */
    public static boolean faceViewer() { return get(FACE_VIEWER); }
    /**
     * Ranges from 16 to 128 blocks between linked storage and its workplace.
     */
    public static int storageLinkRange() { return get(STORAGE_LINK_RANGE); }
}
