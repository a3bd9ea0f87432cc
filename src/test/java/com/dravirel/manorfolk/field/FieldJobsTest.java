/*
 * Exercises the field flag end to end through an ExampleHost, which replays text lines (give, use,
 * click, tick, commands) as the player and then asserts on the flag's block entity, the linked
 * chest, the worker managers and the player's messages. The helpers build on each other. hire
 * recruits a villager at the ledger, flagWithChest places a flag at FLAG and links CHEST through
 * its screen, and assignedFarmer joins the two with a contract. stock shift-moves a given item
 * into the chest, and tickUntil advances the world one tick at a time for the long worker jobs.
 * Each test gets its own host, and the after-each logout clears per-player state because all tests
 * share one player id.
 */
package com.dravirel.manorfolk.field;

import static org.junit.jupiter.api.Assertions.*;

import com.dravirel.manorfolk.block.FieldFlagBlock;
import com.dravirel.manorfolk.block.WallCalendarBlock;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.block.entity.WallCalendarBlockEntity;
import com.dravirel.manorfolk.client.FieldFlagScreen;
import com.dravirel.manorfolk.item.FieldFlagItem;
import com.dravirel.manorfolk.menu.WorkerInventoryMenu;
import com.dravirel.manorfolk.villager.WorkerHatColorManager;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerLevelManager;
import com.dravirel.manorfolk.villager.WorkerStatus;
import com.dravirel.manorfolk.villager.WorkerStatusManager;

import examplehost.ExampleHost;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.StreamSupport;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F1-F7 from the host's start: the flag at 3 1 3 (field x/z -1..7), its chest at 2 1 -3, the ledger at -3 1 -3. */
class FieldJobsTest {
    /**
     * JUnit's default per-method lifecycle builds a new instance, and so a new host, for every
     * test.
     */
    final ExampleHost host = new ExampleHost();
    /**
     * "use 3 0 3" puts the flag on top of that ground block, so it stands at FLAG; CHEST is where
     * "place 2 1 -3" puts the chest.
     */
    static final BlockPos FLAG = new BlockPos(3, 1, 3), CHEST = new BlockPos(2, 1, -3);

    /** The player leaves, as between games: the mod drops his selections and sessions (tests share the one player id). */
    @AfterEach
    void logOut() { net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(host.player)); }

    /**
     * Lines run strictly in order, and later lines rely on what earlier ones leave behind, such as
     * an open screen for "click" or a held item for "use".
     */
    void run(String... lines) { for (String line : lines) host.run(line); }

    /**
     * Looked up afresh on each call, so it reflects breaks and re-placements; the cast fails if
     * another block entity stands at FLAG.
     */
    FieldFlagBlockEntity flag() { return (FieldFlagBlockEntity) host.level.getBlockEntity(FLAG); }

    Container chest() { return (Container) host.level.getBlockEntity(CHEST); }

    /**
     * Adds up every matching slot, because one item can be split over several stacks in the chest.
     */
    int inChest(Item item) {
        int n = 0;
        for (int i = 0; i < chest().getContainerSize(); i++) if (chest().getItem(i).is(item)) n += chest().getItem(i).getCount();
        return n;
    }

    /**
     * Returns an empty string when there are no messages, so assertions compare instead of
     * throwing.
     */
    String lastMessage() { List<String> m = host.player.getMessages(); return m.isEmpty() ? "" : m.getLast(); }

    /** A villager recruited at the ledger (deposit, recruit, two clicks on him). */
    Villager hire() {
        // "use -3 0 -3" places the ledger at -3 1 -3 and "use -3 1 -3" opens it; the emeralds go
        // into the treasury before Recruit, and the villager is spawned only afterwards.
        run("give minecraft:emerald 64", "give manorfolk:estate_ledger", "use -3 0 -3", "use -3 1 -3",
                "click Treasury", "click Deposit All", "click Roster", "click Recruit", "spawn villager 2 1 1");
        // Keeps the last villager the entity iteration yields, which is expected to be the one
        // just spawned.
        Villager villager = StreamSupport.stream(host.level.getAllEntities().spliterator(), false)
                .filter(Villager.class::isInstance).map(Villager.class::cast).reduce((a, b) -> b).orElseThrow();
        // The two uses on the villager complete the recruitment started with Recruit.
        run("useon " + villager.getId(), "useon " + villager.getId());
        return villager;
    }

    /** The flag with its chest linked through the screen. */
    void flagWithChest(String color) {
        // Link Storage starts link mode, using the chest picks it, and using the flag again ends
        // the mode before the screen is closed.
        run("give manorfolk:field_flag 1 color=" + color, "use 3 0 3", "place 2 1 -3 minecraft:chest",
                "use 3 1 3", "click Link Storage", "use 2 1 -3", "use 3 1 3", "close");
    }

    Villager assignedFarmer() {
        Villager villager = hire();
        flagWithChest("blue");
        // Using the flag with the contract in hand selects it, and using it on the villager then
        // assigns him to that flag.
        run("give manorfolk:field_assignment_contract", "use 3 1 3", "useon " + villager.getId());
        return villager;
    }

    /**
     * Shift-clicks menu slot 54, which in a 27-slot chest menu is the first hotbar slot, moving
     * that stack into the chest.
     */
    void stock(String item) { run("give " + item, "use 2 1 -3", "slot 54 shift", "close"); }

    /**
     * Checks before each tick and stops early once done; on failure the message gives the worker's
     * status and position, to show where he stalled.
     */
    void tickUntil(int most, BooleanSupplier done, Villager worker) {
        for (int i = 0; i < most && !done.getAsBoolean(); i++) host.tick(1);
        assertTrue(done.getAsBoolean(), () -> "still " + WorkerStatusManager.get(worker) + " at " + worker.blockPosition());
    }

    @Test
    void f1FlagOfEachColourPlacesOpensTicksAndDropsWithColour() {
        // Counts distinct flag colours over every creative tab, so a colour listed in several tabs
        // counts only once.
        long tabColours = BuiltInRegistries.CREATIVE_MODE_TAB.stream().flatMap(tab -> tab.getDisplayItems().stream())
                .filter(s -> s.getItem() instanceof FieldFlagItem).map(FieldFlagItem::getColor).distinct().count();
        assertEquals(5, tabColours);
        for (FieldFlagColor color : FieldFlagColor.values()) {
            // Flags stand 3 blocks apart along z -8, starting at x -6: ordinal 0 at -6, ordinal 1
            // at -3, and so on.
            int x = -6 + 3 * color.ordinal();
            run("give manorfolk:field_flag 1 color=" + color.getSerializedName(), "use " + x + " 0 -8");
            assertEquals(color, host.level.getBlockState(new BlockPos(x, 1, -8)).getValue(FieldFlagBlock.COLOR));
            assertInstanceOf(FieldFlagBlockEntity.class, host.level.getBlockEntity(new BlockPos(x, 1, -8)));
        }
        // This white flag at FLAG is the one whose screen opens on the second use.
        run("give manorfolk:field_flag 1 color=white", "use 3 0 3", "use 3 1 3");
        assertInstanceOf(FieldFlagScreen.class, Minecraft.getInstance().screen);
        // Two ticks give the flag's ticker a chance to run; the next asserts read the season it
        // set and the player's farm report.
        run("close", "tick 2", "/manorfolk_field_crop 3 1 3 carrots");
        assertEquals(PlantingSeason.SPRING, flag().getCurrentSeason(), "the ticker refreshed the season");
        assertTrue(FarmRegistry.createReport(host.server, host.player.getUUID()).farms().stream().anyMatch(f -> f.position().equals(FLAG)));

        // Breaking the flag must remove its block and its farm registry entry, and drop an item
        // that keeps its colour.
        run("break 3 1 3");
        assertTrue(host.level.getBlockState(FLAG).isAir());
        assertTrue(FarmRegistry.createReport(host.server, host.player.getUUID()).farms().stream().noneMatch(f -> f.position().equals(FLAG)));
        // The flags placed in the loop stay in the world, so the only dropped flag item is the
        // broken white one.
        ItemStack drop = StreamSupport.stream(host.level.getAllEntities().spliterator(), false).filter(ItemEntity.class::isInstance)
                .map(e -> ((ItemEntity) e).getItem()).filter(s -> s.getItem() instanceof FieldFlagItem).findFirst().orElseThrow();
        assertEquals(FieldFlagColor.WHITE, FieldFlagItem.getColor(drop));
    }

    @Test
    void f2ScreenButtonsChangePlanAndStorage() {
        run("give manorfolk:field_flag 1 color=red", "use 3 0 3", "place 2 1 -3 minecraft:chest", "use 3 1 3",
                "click Crops", "click Rotation", "click Add Crop");
        // Starting from the default wheat rotation, the Rotation page ends with exactly these
        // three crops, in this order.
        assertEquals(List.of(FieldCrop.WHEAT, FieldCrop.CARROTS, FieldCrop.POTATOES), flag().getManualRotation());
        run("click Seasonal");
        assertTrue(flag().isSeasonalSelected());
        // Clear Crops is clicked twice before clearing is checked; Delete below follows the same
        // pattern.
        run("click Manual", "click Clear Crops", "click Clear Crops");
        assertTrue(flag().isClearingCrops());
        // Linking and unlinking use the same three steps: the button, the chest, then the flag to
        // end the mode.
        run("close", "use 3 1 3", "click Link Storage", "use 2 1 -3", "use 3 1 3");
        assertEquals(List.of(CHEST), flag().getLinkedStoragePositions());
        run("use 3 1 3", "click Unlink Storage", "use 2 1 -3", "use 3 1 3");
        assertFalse(flag().hasLinkedStorage());
        // Draw Custom Field closes the screen so the player can click ground blocks; using the
        // flag afterwards ends drafting.
        run("use 3 1 3", "click Field", "click Draw Custom Field");
        assertNull(Minecraft.getInstance().screen);
        run("use 5 0 5", "use 6 0 5", "use 3 1 3");
        // List equality is order-sensitive, so the ground blocks must be kept in the order they
        // were clicked.
        assertEquals(List.of(new BlockPos(5, 0, 5), new BlockPos(6, 0, 5)), flag().getCustomFieldGroundPositions());
        run("use 3 1 3", "click Field", "click Delete", "click Delete");
        assertFalse(flag().hasCustomField());
    }

    @Test
    void f3TypedCommandsGiveTheirResults() {
        // A worker is hired first so the inventory command at the end has a real entity id to
        // open.
        Villager worker = hire();
        run("give manorfolk:field_flag", "use 3 0 3", "/manorfolk_field_crop 3 1 3 carrots");
        assertEquals("[action bar] Crop set to Carrots.", lastMessage());
        // Of the four crops typed, the stored rotation holds only the first three.
        run("/manorfolk_field_rotation 3 1 3 wheat,carrots,potatoes,beetroot");
        assertEquals(List.of(FieldCrop.WHEAT, FieldCrop.CARROTS, FieldCrop.POTATOES), flag().getManualRotation());
        // The summer rotation is stored first, then a separate command switches the flag to
        // seasonal mode.
        run("/manorfolk_field_plan 3 1 3 summer potatoes,beetroot", "/manorfolk_field_plan 3 1 3 mode seasonal");
        assertEquals(List.of(FieldCrop.POTATOES, FieldCrop.BEETROOT), flag().getSeasonalRotation(PlantingSeason.SUMMER));
        assertTrue(flag().isSeasonalSelected());
        run("/manorfolk_field_custom_start 3 1 3");
        assertTrue(flag().isCustomFieldEditor(host.player.getUUID()));
        run("/manorfolk_field_custom_delete 3 1 3");
        assertFalse(flag().isCustomFieldEditing());
        // The storage commands start the same link and unlink modes as the screen buttons, so the
        // chest-then-flag uses still finish them.
        run("place 2 1 -3 minecraft:chest", "/manorfolk_field_storage_link_start 3 1 3", "use 2 1 -3", "use 3 1 3");
        assertTrue(flag().hasLinkedStorage());
        run("/manorfolk_field_storage_unlink_start 3 1 3", "use 2 1 -3", "use 3 1 3", "close");
        assertFalse(flag().hasLinkedStorage());
        run("/manorfolk_worker_inventory " + worker.getId());
        assertInstanceOf(WorkerInventoryMenu.class, host.player.containerMenu);
    }

    @Test
    void f4ContractWithStorageMakesTheHiredVillagerTheFarmer() {
        Villager villager = hire();
        // Here the link is made without the screen: sneaking with the contract in hand, the chest
        // is used and then the flag.
        run("give manorfolk:field_flag 1 color=yellow", "use 3 0 3", "place 2 1 -3 minecraft:chest",
                "give manorfolk:field_assignment_contract", "sneak on", "use 2 1 -3", "use 3 1 3", "sneak off");
        assertEquals(List.of(CHEST), flag().getLinkedStoragePositions());
        // The contract first selects the flag, then assigns the villager, which makes him a farmer
        // wearing the flag's yellow.
        run("use 3 1 3", "useon " + villager.getId());
        assertEquals("[action bar] Worker assigned. Workers on this field: 1", lastMessage());
        assertTrue(flag().isAssigned(villager.getUUID()));
        assertEquals(VillagerProfession.FARMER, villager.getVillagerData().getProfession());
        assertEquals(FieldFlagColor.YELLOW, WorkerHatColorManager.get(villager));
    }

    @Test
    void f5ReleaseOrderEmptiesIntoStorageThenUnassigns() {
        Villager farmer = assignedFarmer();
        // Five carrots are put straight into the worker's inventory so the release has something
        // to empty.
        WorkerInventoryManager.add(farmer.getUUID(), new ItemStack(Items.CARROT, 5));
        // The release order is used on the flag to select it and then on the farmer; he stays
        // release-pending until he has unloaded.
        run("give manorfolk:field_release_order", "use 3 1 3", "useon " + farmer.getId());
        assertEquals(WorkerStatus.RELEASE_PENDING, WorkerStatusManager.get(farmer));
        // Allows up to 600 ticks for him to reach the chest, deposit and be unassigned.
        tickUntil(600, () -> !flag().isAssigned(farmer.getUUID()), farmer);
        assertEquals(5, inChest(Items.CARROT));
        assertTrue(WorkerInventoryManager.isEmpty(farmer.getUUID()));
        assertEquals(WorkerStatus.UNASSIGNED, WorkerStatusManager.get(farmer));
    }

    @Test
    void f6FarmerTillsPlantsHarvestsAndDeposits() {
        // Ripe wheat (age 7) on farmland inside the field gives the farmer something to harvest at
        // once.
        run("place 5 0 5 minecraft:farmland", "place 5 1 5 minecraft:wheat age=7");
        Villager farmer = assignedFarmer();
        stock("minecraft:water_bucket");
        stock("minecraft:iron_hoe");
        stock("minecraft:wheat_seeds 16");
        // The clock is set to 1000 before the ticking starts, as the other farmer test also does.
        run("time 1000");
        // planted counts every wheat block on farmland, so requiring more than one means new
        // planting on top of the ripe wheat placed at the start.
        tickUntil(6000, () -> inChest(Items.WHEAT) > 0 && planted() > 1, farmer);
        // The water bucket was poured at 3 0 3, the block under the flag that the field keeps for
        // water.
        assertTrue(host.level.getBlockState(new BlockPos(3, 0, 3)).is(Blocks.WATER));
        assertTrue(WorkerLevelManager.getFarmerXp(farmer) > 0);
    }

    /** Young wheat standing on farmland the farmer tilled in the field. */
    int planted() {
        int n = 0;
        // Scans y 1 over the field's x/z range -1..7, counting wheat of any age whose block below
        // is farmland.
        for (BlockPos pos : BlockPos.betweenClosed(-1, 1, -1, 7, 1, 7))
            if (host.level.getBlockState(pos).is(Blocks.WHEAT) && host.level.getBlockState(pos.below()).is(Blocks.FARMLAND)) n++;
        return n;
    }

    @Test
    void f7CalendarHangsReadsAndSeasonalPlansFollowTheSeason() {
        // Two calendars are given so that one is left in hand after one is hung.
        run("give sereneseasons:calendar 2");
        // The tooltip's first line is the item name, so the season is read from index 1 and the
        // usage hint from index 2.
        List<String> tooltip = host.player.getMainHandItem().getTooltipLines(Item.TooltipContext.EMPTY, host.player, TooltipFlag.NORMAL)
                .stream().map(c -> c.getString()).toList();
        assertTrue(tooltip.get(1).startsWith("Early Spring"), tooltip::toString);
        assertTrue(tooltip.get(2).startsWith("Use on the side of a block"));
        run("useitem");
        assertTrue(lastMessage().contains("Early Spring"));
        // Using the east face of the stone at 6 1 6 hangs the calendar in the air block at 7 1 6,
        // facing east.
        run("place 6 1 6 minecraft:stone", "use 6 1 6 east");
        assertEquals(net.minecraft.core.Direction.EAST, host.level.getBlockState(new BlockPos(7, 1, 6)).getValue(WallCalendarBlock.FACING));
        assertTrue(((WallCalendarBlockEntity) host.level.getBlockEntity(new BlockPos(7, 1, 6))).getCalendar().is(BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.parse("sereneseasons:calendar"))));
        assertEquals(1, host.player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        // Spring is planned as carrots and summer as potatoes; 101 ticks are run after each change
        // before the crop is read.
        run("give manorfolk:field_flag", "use 3 0 3", "/manorfolk_field_plan 3 1 3 spring carrots",
                "/manorfolk_field_plan 3 1 3 summer potatoes", "/manorfolk_field_plan 3 1 3 mode seasonal", "tick 101");
        assertEquals(FieldCrop.CARROTS, flag().getCrop());
        // The clock jump must land in summer, since potatoes are expected next.
        run("time 576000", "tick 101");
        assertEquals(FieldCrop.POTATOES, flag().getCrop());
        run("break 7 1 6", "tick 101");
        assertEquals(FieldCrop.WHEAT, flag().getCrop(), "no calendar: the manual plan");
    }
}
