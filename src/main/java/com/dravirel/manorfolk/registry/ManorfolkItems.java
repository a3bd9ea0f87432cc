/*
 * Registers every Manorfolk item in one deferred item register: the field flag, block items for
 * Manorfolk blocks, single-stack contracts, orders and tools, other hand tools, and two debugger
 * items that exist only when a marker resource is on the classpath. Fields initialise in source
 * order. The register's suppliers run later, during item registration, once the referenced blocks
 * exist.
 */
package com.dravirel.manorfolk.registry;

import com.dravirel.manorfolk.item.FieldAssignmentContractItem;
import com.dravirel.manorfolk.item.FieldFlagItem;
import com.dravirel.manorfolk.item.FieldReleaseOrderItem;
import com.dravirel.manorfolk.item.HandSawItem;
import com.dravirel.manorfolk.item.ShepherdsKnifeItem;
import com.dravirel.manorfolk.item.StewardsToolItem;
import com.dravirel.manorfolk.item.WorkerHungerDebuggerItem;
import com.dravirel.manorfolk.item.WorkerLevelDebuggerItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManorfolkItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("manorfolk");

    /**
     * This holder is typed as FieldFlagItem, not Item, so callers such as the creative tab can
     * reach its createStack method.
     */
    public static final DeferredItem<FieldFlagItem> FIELD_FLAG =
            ITEMS.register("field_flag", () -> new FieldFlagItem(ManorfolkBlocks.FIELD_FLAG.get(), new Item.Properties()));

    /**
     * stacksTo(1) limits each contract, order and tool to one item per slot.
     */
    public static final DeferredItem<Item> FIELD_ASSIGNMENT_CONTRACT =
            ITEMS.register("field_assignment_contract", () -> new FieldAssignmentContractItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> STEWARDS_TOOL =
            ITEMS.register("stewards_tool", () -> new StewardsToolItem(new Item.Properties().stacksTo(1)));

    // Dev-only — only register these items when the marker file is present on the classpath.
    public static final boolean DEV_TOOLS =
            ManorfolkItems.class.getResource("/manorfolk-dev-tools.marker") != null;

    /**
     * DEV_TOOLS must stay declared above these fields, because static fields initialise in order
     * and moved below it would still read false here. Without the marker both holders are null and
     * the items are never registered, so any caller must check DEV_TOOLS before calling get().
     */
    public static final DeferredItem<Item> WORKER_LEVEL_DEBUGGER =
            DEV_TOOLS ? ITEMS.register("worker_level_debugger",
                    () -> new WorkerLevelDebuggerItem(new Item.Properties().stacksTo(1))) : null;
    public static final DeferredItem<Item> WORKER_HUNGER_DEBUGGER =
            DEV_TOOLS ? ITEMS.register("worker_hunger_debugger",
                    () -> new WorkerHungerDebuggerItem(new Item.Properties().stacksTo(1))) : null;

    public static final DeferredItem<Item> FIELD_RELEASE_ORDER =
            ITEMS.register("field_release_order", () -> new FieldReleaseOrderItem(new Item.Properties().stacksTo(1)));

    /**
     * This holder and ESTATE_PANTRY are typed as Item, so code that needs BlockItem methods from
     * them has to cast.
     */
    public static final DeferredItem<Item> ESTATE_LEDGER =
            ITEMS.register("estate_ledger", () -> new BlockItem(ManorfolkBlocks.ESTATE_LEDGER.get(), new Item.Properties()));

    public static final DeferredItem<Item> ESTATE_PANTRY =
            ITEMS.register("estate_pantry", () -> new BlockItem(ManorfolkBlocks.ESTATE_PANTRY.get(), new Item.Properties()));

    /**
     * Each BlockItem places the ManorfolkBlocks entry it wraps.
     */
    public static final DeferredItem<BlockItem> WOODEN_BENCH =
            ITEMS.register("wooden_bench", () -> new BlockItem(ManorfolkBlocks.WOODEN_BENCH.get(), new Item.Properties()));

    private ManorfolkItems() {
    }

    public static final DeferredItem<BlockItem> CHOPPING_BLOCK =
            ITEMS.register("chopping_block", () -> new BlockItem(ManorfolkBlocks.CHOPPING_BLOCK.get(), new Item.Properties()));

    /**
     * A bare Item with no behaviour of its own beyond stacking to one.
     */
    public static final DeferredItem<Item> FORGING_HAMMER =
            ITEMS.register("forging_hammer", () -> new Item(new Item.Properties().stacksTo(1)));

    /**
     * The hand saw and the knife keep the default stack size of 64.
     */
    public static final DeferredItem<Item> HAND_SAW =
            ITEMS.register("hand_saw", () -> new HandSawItem(new Item.Properties()));

    public static final DeferredItem<Item> SHEPHERDS_KNIFE =
            ITEMS.register("shepherds_knife", () -> new ShepherdsKnifeItem(new Item.Properties()));

    public static final DeferredItem<BlockItem> SAWHORSE =
            ITEMS.register("sawhorse", () -> new BlockItem(ManorfolkBlocks.SAWHORSE.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> SHEARING_STAND =
            ITEMS.register("shearing_stand", () -> new BlockItem(ManorfolkBlocks.SHEARING_STAND.get(), new Item.Properties()));
}
