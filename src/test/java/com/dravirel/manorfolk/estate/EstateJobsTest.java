/*
 * Drives the estate features from typed host input (give, use, click, tick, useon) and checks chat
 * and action bar messages, rendered GUI text, ledger funds and the managers' state. The helpers
 * build on each other: ledgerWith places a ledger and banks emeralds, hire spawns a villager and
 * recruits him through that ledger, farmer puts a red flag at FLAG and hands him its contract, and
 * bed puts a bed at BED. So ledgerWith must come before hire, and hire before farmer. The fields
 * and helpers are package-visible, so other tests in this package can drive the same host.
 */
package com.dravirel.manorfolk.estate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.client.FieldBoundarySettings;
import com.dravirel.manorfolk.client.StewardToolScreen;
import com.dravirel.manorfolk.client.WorkerInventoryMenuScreen;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.field.FieldFlagColor;
import com.dravirel.manorfolk.menu.WorkerInventoryMenu;
import com.dravirel.manorfolk.network.BeginBedAssignmentPayload;
import com.dravirel.manorfolk.villager.FarmerSkill;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerHatColorManager;
import com.dravirel.manorfolk.villager.WorkerHungerManager;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerSkillManager;

import examplehost.ExampleHost;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** E1-E4 and E9 run from the mod's start in the example host, on typed input. */
class EstateJobsTest {
    /**
     * Items are used on the block at y 0, and the placed block is then read one up at these
     * coordinates: "use 2 0 2" puts the ledger at LEDGER.
     */
    static final BlockPos LEDGER = new BlockPos(2, 1, 2), FLAG = new BlockPos(3, 1, -2), BED = new BlockPos(7, 1, 2);
    /**
     * Not static: each test instance, and each other test holding one, gets its own host.
     */
    final ExampleHost host = new ExampleHost();

    void run(String... lines) { for (String line : lines) host.run(line); }
    /**
     * Returns an empty string when there are no messages, so a comparison fails instead of
     * throwing.
     */
    String last() { List<String> m = host.player.getMessages(); return m.isEmpty() ? "" : m.getLast(); }
    /**
     * Renders one GUI frame and returns the strings drawn in it, so it reflects whatever screen or
     * overlay is showing now.
     */
    List<String> texts() { return host.minecraft.renderGui(0).texts(); }
    EstateLedgerBlockEntity ledger() { return (EstateLedgerBlockEntity) host.level.getBlockEntity(LEDGER); }

    /** Places the ledger (one tick joins it to the estate registry) and banks the given emeralds from its treasury tab. */
    void ledgerWith(int emeralds) {
        // The single tick lets the ledger join the estate registry before its treasury is used;
        // the final close leaves no screen open for the next steps.
        run("give manorfolk:estate_ledger 1", "use 2 0 2", "tick 1", "give minecraft:emerald " + emeralds,
                "use 2 1 2", "click Treasury", "click Deposit All", "close");
    }

    Villager spawn(int x, int z) {
        // The new villager is taken as the one with the highest id inside a box around the origin,
        // so spawns outside -32..32 horizontally would not be found.
        run("spawn villager " + x + " 1 " + z);
        return host.level.getEntitiesOfClass(Villager.class, new AABB(-32, -2, -32, 32, 8, 32)).stream()
                .max(Comparator.comparingInt(Villager::getId)).orElseThrow();
    }

    /** Recruit from the roster tab, then the two clicks on the villager. */
    Villager hire(int x, int z) {
        Villager villager = spawn(x, z);
        // The first useon only asks and the second confirms, as e1 shows with the fee message in
        // between.
        run("give minecraft:stick 1", "use 2 1 2", "click Roster", "click Recruit", "useon " + villager.getId(), "useon " + villager.getId());
        return villager;
    }

    /** A red flag at FLAG and the contract handed to the worker: it becomes the field's farmer. */
    void farmer(Villager worker) {
        // The flag is placed only when none stands at FLAG yet, so a second call, as in e9, puts
        // another worker on the same red field.
        if (!(host.level.getBlockEntity(FLAG) instanceof FieldFlagBlockEntity))
            run("give manorfolk:field_flag 1 color=red", "use 3 0 -2");
        run("give manorfolk:field_assignment_contract 1", "use 3 1 -2", "useon " + worker.getId(), "give minecraft:stick 1", "tick 20");
    }

    /**
     * The foot half is at x 6 and the head at x 7, so BED is the head half.
     */
    void bed() { run("place 6 1 2 minecraft:red_bed part=foot facing=east", "place 7 1 2 minecraft:red_bed part=head facing=east"); }

    @Test
    void e1LedgerBankRecruitPayrollAndBreak() {
        // Trace of the funds: 40 banked, 6 withdrawn leaves 34, the fee of 16 leaves 18, and one
        // wage of 4 leaves 14.
        ledgerWith(40);
        assertTrue(last().contains("Deposited 40"));
        run("use 2 1 2", "click Treasury", "click -10", "click Withdraw");
        assertEquals("[action bar] Withdrew 6.", last());
        Villager villager = spawn(4, 4);
        run("click Roster", "click Recruit", "useon " + villager.getId());
        // After one useon the villager is still not hired; the message asks for a second click.
        assertEquals("[chat] Hire Villager? Fee: 16, wage: 4 per pay period. Click again to confirm.", last());
        assertFalse(WorkerEmploymentManager.isHired(villager));
        run("useon " + villager.getId());
        assertEquals("[chat] Villager has joined your estate.", last());
        assertTrue(WorkerEmploymentManager.isHired(villager));
        assertEquals(18, ledger().getFunds());
        run("use 2 1 2");
        // A single frame of the ledger must show the worker count, the unassigned label and the
        // fee of 16.
        assertTrue(texts().containsAll(List.of("1 worker", "Unassigned", "16")));
        // The clock jump followed by 20 ticks is what brings the pay period's wage out of the
        // ledger.
        run("time 168000", "tick 20");
        assertEquals("[chat] Payday: 4 paid to your workers from the Estate Ledger.", last());
        assertEquals(14, ledger().getFunds());
        // Breaking the ledger drops the 14 banked emeralds as item entities within two blocks of
        // it.
        run("break 2 1 2");
        assertEquals(14, host.level.getEntitiesOfClass(ItemEntity.class, new AABB(LEDGER).inflate(2)).stream()
                .filter(e -> e.getItem().is(Items.EMERALD)).mapToInt(e -> e.getItem().getCount()).sum());
        // A new ledger adopts the orphaned worker for no fee; once adopted he is already hired.
        run("give manorfolk:estate_ledger 1", "use -3 0 2", "tick 1", "use -3 1 2", "click Roster", "click Recruit", "useon " + villager.getId());
        assertEquals("[chat] Hire Villager? Fee: 0, wage: 4 per pay period. Click again to confirm.", last());
        run("useon " + villager.getId());
        assertEquals("[chat] Villager has joined your estate.", last());
        run("use -3 1 2", "click Roster", "click > Unassigned (1)");
        assertTrue(texts().contains("#1 Villager"));
        // A third recruit attempt on the adopted worker is refused outright, with no confirmation
        // step.
        run("click Recruit", "useon " + villager.getId());
        assertEquals("[action bar] That villager already works for an estate.", last());
    }

    @Test
    void e2StewardToolAuditPagesBedsHarvestsAndVisibility() throws Exception {
        ledgerWith(20);
        Villager worker = hire(4, 4);
        farmer(worker);
        bed();
        run("give manorfolk:stewards_tool 1", "useitem");
        assertInstanceOf(StewardToolScreen.class, host.minecraft.screen);
        run("click Audit Manor");
        assertTrue(texts().contains("Workers present: 1"));
        run("click Farms", "click Needs", "click Red Field #1");
        assertTrue(texts().containsAll(List.of("Worker #1", "No bed", "Eat harvests")));
        run("click Eat harvests");
        assertTrue(WorkerHungerManager.mayEatHarvestedCrops(worker));
        // Assign Bed closes the screen and leaves a prompt in the HUD until a bed is clicked; the
        // prompt disappears once the bed is taken.
        run("click Assign Bed");
        assertNull(host.minecraft.screen);
        assertTrue(texts().contains("Click a bed for your worker. Sneak to cancel."));
        run("use 7 1 2");
        assertEquals("[action bar] Bed assigned.", last());
        assertFalse(texts().contains("Click a bed for your worker. Sneak to cancel."));
        run("give manorfolk:stewards_tool 1", "useitem", "click Farms", "click Needs", "click Red Field #1", "click Unassign Bed");
        assertEquals("[action bar] Bed unassigned.", last());
        // The reopened page shows "No bed" only after the ticks that follow the unassignment.
        run("tick 10");
        assertTrue(texts().contains("No bed"));
        run("click Back");
        // Clicking button 6 twice flips the boundary visibility and back, so the setting ends as
        // it began; after the first flip the properties file must hold the new value.
        boolean visible = FieldBoundarySettings.isVisible();
        run("click 6");
        assertEquals(!visible, FieldBoundarySettings.isVisible());
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("manorfolk-client.properties")).contains("fieldBoundariesVisible=" + !visible));
        run("click 6");
        assertEquals(visible, FieldBoundarySettings.isVisible());
    }

    /**
     * Counts goals whose class lives in the mod's villager package; a farmer-assigned worker has
     * 8.
     */
    static long modGoals(Villager villager) {
        return villager.goalSelector.getAvailableGoals().stream()
                .filter(g -> g.getGoal().getClass().getPackageName().equals("com.dravirel.manorfolk.villager")).count();
    }

    @Test
    void e3HiredWorkerReloadsWithItsJobAndDismissalWhileAwayIsCarriedOut() {
        ledgerWith(20);
        Villager worker = hire(4, 4);
        farmer(worker);
        assertEquals(8, modGoals(worker));
        // Unload and reload yield a new entity object with the same UUID, which must still carry
        // hire, profession, hat colour and goals.
        run("unload " + worker.getId(), "reload");
        Villager back = (Villager) host.level.getEntity(worker.getUUID());
        assertNotSame(worker, back);
        assertTrue(WorkerEmploymentManager.isHired(back));
        assertEquals(VillagerProfession.FARMER, back.getVillagerData().getProfession());
        assertEquals(FieldFlagColor.RED, WorkerHatColorManager.get(back));
        assertEquals(8, modGoals(back));
        // Dismissal is issued while the worker is unloaded; the roster drops him at once, and the
        // rest is applied when he reloads.
        run("unload " + back.getId(), "use 2 1 2", "click Farmers", "click Dismiss", "click Confirm");
        assertEquals("[chat] The worker was away and has been removed from the roster.", last());
        assertTrue(ledger().getWorkers().isEmpty());
        run("reload");
        Villager dismissed = (Villager) host.level.getEntity(worker.getUUID());
        assertFalse(WorkerEmploymentManager.isHired(dismissed));
        assertEquals(VillagerProfession.NONE, dismissed.getVillagerData().getProfession());
        assertFalse(AssignedWorkerManager.hasPersistentAssignments(dismissed));
        assertFalse(((FieldFlagBlockEntity) host.level.getBlockEntity(FLAG)).isAssigned(worker.getUUID()));
    }

    @Test
    void e4WorkerManagementSlotsSkillsAndHold() {
        ledgerWith(20);
        Villager worker = hire(4, 4);
        farmer(worker);
        // The player stands 3 blocks east and 1 south of the worker, near enough for useon to open
        // his inventory.
        host.player.setPos(worker.getX() + 3, 1, worker.getZ() + 1);
        run("give minecraft:emerald 30", "give minecraft:stick 1", "useon " + worker.getId());
        assertInstanceOf(WorkerInventoryMenuScreen.class, host.minecraft.screen);
        WorkerInventoryMenu menu = (WorkerInventoryMenu) host.player.containerMenu;
        ItemStack bread = new ItemStack(Items.BREAD);
        assertTrue(menu.getSlot(2).mayPlace(bread));
        assertFalse(menu.getSlot(3).mayPlace(bread));
        // 10 worker slots plus the player's 36 inventory slots; of the worker slots, slot 2 takes
        // bread and slot 3 does not.
        assertEquals(10 + 36, menu.slots.size());
        run("tick 10");
        double dx = host.player.getX() - worker.getX(), dz = host.player.getZ() - worker.getZ();
        // Minecraft yaw is the atan2 angle minus 90 degrees: with dx 3 and dz 1, atan2 gives about
        // 18.4, so facing is about -71.6.
        float facing = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
        // floorMod wraps the difference into -180..180, so headings of 359 and -1 compare as 0;
        // the head must face the player within 2 degrees.
        assertTrue(Math.abs(Math.floorMod(Math.round(worker.getYHeadRot() - facing) + 180, 360) - 180) <= 2, worker.getYHeadRot() + " vs " + facing);
        assertTrue(worker.getNavigation().isDone());
        run("click Info");
        assertTrue(texts().contains("Food slots: 1"));
        run("click Progress");
        assertTrue(texts().containsAll(List.of("Experience", "0/1000 XP")));
        run("click Skills", "click Buy Point", "tick 1");
        assertTrue(texts().contains("Skill points: 1"));
        run("click Add Rank", "tick 1");
        assertEquals(1, WorkerSkillManager.rank(worker, FarmerSkill.BOUNTIFUL_HARVEST));
        assertTrue(texts().containsAll(List.of("Rank 1/5", "Skill points: 0")));
        // 30 emeralds were given and 5 remain, so 25 were spent on the bought point and the added
        // rank together.
        assertEquals(5, WorkerSkillManager.emeralds(host.player));
        // The command path opens the same inventory screen as using the worker.
        run("close", "/manorfolk_worker_inventory " + worker.getId());
        assertInstanceOf(WorkerInventoryMenuScreen.class, host.minecraft.screen);
    }

    @Test
    void e9DeathAndFiringClearRosterFieldBedAndInventory() {
        ledgerWith(40);
        Villager dying = hire(4, 4), fired = hire(5, 3);
        farmer(dying);
        farmer(fired);
        bed();
        // The payload is sent directly instead of through the steward's screen; the next bed click
        // then assigns that bed to the dying worker.
        PacketDistributor.sendToServer(new BeginBedAssignmentPayload(dying.getUUID()));
        run("use 7 1 2");
        // Slot 6 of the worker inventory holds 5 wheat, which must lie within two blocks of the
        // body after death.
        WorkerInventoryManager.get(dying.getUUID()).setItem(6, new ItemStack(Items.WHEAT, 5));
        run("kill " + dying.getId());
        assertTrue(host.player.getMessages().contains("[chat] A worker of field #1 died: Farmer died"));
        assertEquals(5, host.level.getEntitiesOfClass(ItemEntity.class, new AABB(dying.blockPosition()).inflate(2)).stream()
                .filter(e -> e.getItem().is(Items.WHEAT)).mapToInt(e -> e.getItem().getCount()).sum());
        // Only the fired worker's record remains after the death.
        assertEquals(List.of(fired.getUUID()), ledger().getWorkers().stream().map(EstateLedgerBlockEntity.WorkerRecord::id).toList());
        FieldFlagBlockEntity field = (FieldFlagBlockEntity) host.level.getBlockEntity(FLAG);
        assertFalse(field.isAssigned(dying.getUUID()));
        // The bed freed by the death can be assigned to the second worker.
        PacketDistributor.sendToServer(new BeginBedAssignmentPayload(fired.getUUID()));
        run("use 7 1 2");
        assertEquals("[action bar] Bed assigned.", last());
        run("use 2 1 2", "click Farmers", "click Dismiss", "click Confirm", "tick 5");
        assertEquals("[chat] The worker has been dismissed.", last());
        assertFalse(WorkerEmploymentManager.isHired(fired));
        assertFalse(field.isAssigned(fired.getUUID()));
        assertTrue(ledger().getWorkers().isEmpty());
        // One free POI ticket at BED shows that the dismissal released the bed claim.
        assertEquals(1, host.level.getPoiManager().getFreeTickets(BED));
    }
}
