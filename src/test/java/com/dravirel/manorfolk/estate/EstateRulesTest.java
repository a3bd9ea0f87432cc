/*
 * Checks the rules and refusals beneath the estate jobs: the configured hiring fee, recruiting
 * limits and cancel, empty treasury transfers, overdue payroll, firing stale rows, skill point
 * purchase and spending, and when the worker management screen opens or closes. It holds an
 * EstateJobsTest and uses that instance's host and helpers, so setup steps match those tests
 * exactly. Any test that changes a config value sets it back in a finally block.
 */
package com.dravirel.manorfolk.estate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.menu.EstateLedgerMenu;
import com.dravirel.manorfolk.villager.FarmerSkill;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerSkillManager;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

/** The rules and error paths the estate jobs rest on. */
class EstateRulesTest {
    /**
     * JUnit makes a new EstateRulesTest for each test, so each test also gets a fresh
     * EstateJobsTest and with it a fresh host.
     */
    final EstateJobsTest e = new EstateJobsTest();
    final examplehost.ExampleHost host = e.host;

    /**
     * The cast assumes the "hiringFee" value holds an Integer; orElseThrow fails the test if no
     * value has that name.
     */
    @SuppressWarnings("unchecked")
    static ModConfigSpec.ConfigValue<Integer> hiringFee() {
        return (ModConfigSpec.ConfigValue<Integer>) ManorfolkConfig.all().stream()
                .filter(v -> v.getPath().getLast().equals("hiringFee")).findFirst().orElseThrow();
    }

    @Test
    void configuredHiringFeeIsShownChargedAndNamedInTheRefusal() {
        // The config value outlives the test, so the finally block sets it back to 16, the fee the
        // other tests expect.
        hiringFee().set(20);
        try {
            // 16 banked against a fee of 20 is refused; 4 more makes 20, and the hire leaves 0 in
            // the ledger.
            e.ledgerWith(16);
            e.run("use 2 1 2");
            assertTrue(e.texts().contains("20"));
            assertFalse(e.texts().contains("16"));
            Villager villager = e.spawn(4, 4);
            e.run("click Recruit", "useon " + villager.getId(), "useon " + villager.getId());
            assertEquals("[chat] Not enough funds in the Estate Ledger. Hiring costs 20.", e.last());
            assertFalse(WorkerEmploymentManager.isHired(villager));
            // One useon after the deposit now hires, so the refused attempt left the recruit
            // pending.
            e.run("give minecraft:emerald 4", "use 2 1 2", "click Treasury", "click Deposit All", "useon " + villager.getId());
            assertEquals("[chat] Villager has joined your estate.", e.last());
            assertEquals(0, e.ledger().getFunds());
        } finally {
            hiringFee().set(16);
        }
    }

    @Test
    void recruitRefusesBabyVillagersAndSneakCancels() {
        e.ledgerWith(16);
        Villager baby = e.spawn(5, 5);
        // The villager becomes a baby after spawning, before the recruit attempt.
        baby.setBaby(true);
        e.run("use 2 1 2", "click Recruit", "useon " + baby.getId());
        assertEquals("[action bar] That villager cannot be recruited.", e.last());
        // Sneaking while using the villager cancels recruiting; afterwards a plain useon adds no
        // message at all.
        e.run("sneak on", "useon " + baby.getId(), "sneak off");
        assertEquals("[action bar] Recruiting cancelled.", e.last());
        int seen = host.player.getMessages().size();
        e.run("useon " + baby.getId());
        assertEquals(seen, host.player.getMessages().size());
    }

    @Test
    void emptyTransfersAndOverduePayrollStopWorkUntilPaid() {
        // 16 banked and a fee of 16 leave the ledger empty, so both transfers find nothing to
        // move.
        e.ledgerWith(16);
        Villager worker = e.hire(4, 4);
        e.run("use 2 1 2", "click Treasury", "click Deposit All");
        assertEquals("[action bar] Nothing to deposit.", e.last());
        e.run("click Withdraw All");
        assertEquals("[action bar] Nothing to withdraw.", e.last());
        assertTrue(WorkerEmploymentManager.canWork(worker));
        // The wage of 4 can't be paid from 0, so payroll is overdue and the worker may not work
        // until 4 are deposited and a tick pass runs.
        e.run("time 168000", "tick 20");
        assertEquals("[chat] Payroll overdue! The Estate Ledger needs 4 to pay your workers.", e.last());
        assertFalse(WorkerEmploymentManager.canWork(worker));
        e.run("give minecraft:emerald 4", "use 2 1 2", "click Treasury", "click Deposit All", "tick 20");
        assertTrue(WorkerEmploymentManager.canWork(worker));
        assertEquals(0, e.ledger().getFunds());
    }

    @Test
    void firingAStaleRowOrAWorkerWithoutFieldDropsItsItems() {
        e.ledgerWith(16);
        Villager worker = e.hire(4, 4);
        e.run("use 2 1 2");
        EstateLedgerMenu menu = (EstateLedgerMenu) host.player.containerMenu;
        // FIRE_BUTTON_BASE plus a row index picks the row; with one worker, row 5 is missing and
        // row 0 is the hired worker.
        menu.clickMenuButton(host.player, EstateLedgerMenu.FIRE_BUTTON_BASE + 5);
        assertEquals("[chat] That worker could not be found.", e.last());
        // Slot 7 holds 2 bread, which must be dropped within two blocks of the worker when he is
        // fired.
        WorkerInventoryManager.get(worker.getUUID()).setItem(7, new ItemStack(Items.BREAD, 2));
        menu.clickMenuButton(host.player, EstateLedgerMenu.FIRE_BUTTON_BASE);
        assertTrue(host.player.getMessages().contains("[chat] The fired worker's items were dropped."));
        assertEquals(2, host.level.getEntitiesOfClass(ItemEntity.class, new AABB(worker.blockPosition()).inflate(2)).stream()
                .filter(e -> e.getItem().is(Items.BREAD)).mapToInt(e -> e.getItem().getCount()).sum());
        // The worker is checked as no longer hired only after the ticks that follow firing.
        e.run("tick 5");
        assertFalse(WorkerEmploymentManager.isHired(worker));
    }

    @Test
    void skillPointsNeedATrainableFarmerPaymentAndPrerequisites() {
        e.ledgerWith(16);
        Villager worker = e.hire(4, 4);
        e.run("give minecraft:emerald 60", "give minecraft:stick 1");
        // A hired worker without a field can't be sold a point.
        assertFalse(WorkerSkillManager.purchasePoint(host.player, worker));
        e.farmer(worker);
        // Player 2 blocks from the worker; an unbought point can't be spent, and STRONG_ROOTS is
        // refused while SEED_SAVER is accepted.
        host.player.setPos(worker.getX() + 2, 1, worker.getZ());
        assertFalse(WorkerSkillManager.addPoint(host.player, worker, FarmerSkill.SEED_SAVER));
        assertTrue(WorkerSkillManager.purchasePoint(host.player, worker));
        assertFalse(WorkerSkillManager.addPoint(host.player, worker, FarmerSkill.STRONG_ROOTS));
        assertTrue(WorkerSkillManager.addPoint(host.player, worker, FarmerSkill.SEED_SAVER));
        assertTrue(WorkerSkillManager.purchasePoint(host.player, worker));
        assertFalse(WorkerSkillManager.purchasePoint(host.player, worker));
        // 60 emeralds given and 10 left after two bought points: 25 each; a third purchase is
        // refused.
        assertEquals(10, WorkerSkillManager.emeralds(host.player));
        // With one point still unspent, STRONG_ROOTS is refused again with the player 7 blocks
        // away.
        host.player.setPos(worker.getX() + 7, 1, worker.getZ());
        assertFalse(WorkerSkillManager.addPoint(host.player, worker, FarmerSkill.STRONG_ROOTS));
    }

    @Test
    void managementOpensOnlyForNearHiredWorkersAndClosesWhenFired() {
        e.ledgerWith(16);
        Villager stranger = e.spawn(3, 3), worker = e.hire(4, 4);
        // An unhired villager's inventory is refused through the command.
        e.run("/manorfolk_worker_inventory " + stranger.getId());
        assertEquals("[action bar] That worker's inventory is not available.", e.last());
        // Moved to 7.5, the worker's screen does not open on use; back at 4.5 it does.
        worker.setPos(7.5, 1, 7.5);
        e.run("useon " + worker.getId());
        assertNull(host.minecraft.screen);
        worker.setPos(4.5, 1, 4.5);
        e.run("useon " + worker.getId());
        assertTrue(host.player.containerMenu instanceof com.dravirel.manorfolk.menu.WorkerInventoryMenu);
        // Firing directly through the manager closes the open screen after one tick.
        WorkerEmploymentManager.fire(worker);
        e.run("tick 1");
        assertNull(host.minecraft.screen);
    }
}
