/*
 * Checks the worker upkeep rules: hunger and safe food, field storage used as a pantry, bed
 * assignment and its grace nights, bench claims and ground rest, chats, and tool wear and repair.
 * The host and every helper come from one UpkeepJobsTest instance, so command lines, ticks and
 * chat messages all act on the same level and player. Each test builds its scene with those lines,
 * advances the host clock, then reads statuses, persistent data values and manager return values.
 */
package com.dravirel.manorfolk.villager;

import static org.junit.jupiter.api.Assertions.*;

import com.dravirel.manorfolk.registry.ManorfolkItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The rules and error paths under hunger, beds, leisure and tool upkeep. */
class UpkeepRulesTest {
    final UpkeepJobsTest jobs = new UpkeepJobsTest();
    /**
     * Must stay below jobs, because field initialisers run in declaration order and above it jobs
     * would still be null.
     */
    final examplehost.ExampleHost host = jobs.host;

    void run(String... lines) { jobs.run(lines); }
    Villager hire(int x, int z) { return jobs.hire(x, z); }
    Villager farmer(int x, int z) { return jobs.farmer(x, z); }
    void bed(int x, int z) { jobs.bed(x, z); }
    String lastMessage() { return jobs.lastMessage(); }

    @Test
    void eatingCapsHungerAndSaturationAndUnsafeFoodIsRefused() {
        Villager worker = hire(3, 3);
        WorkerHungerManager.setHunger(worker, 8);
        // Bread gives 5 nutrition and 5 × 0.6 × 2 = 6 saturation, so hunger goes from 8 to 13, is
        // cut to the cap of 10, and saturation is stored as 6.
        WorkerHungerManager.eat(worker, new ItemStack(Items.BREAD).getFoodProperties(worker));
        assertEquals(10, WorkerHungerManager.getHunger(worker));
        assertEquals(6.0F, worker.getPersistentData().getFloat("ManorfolkSaturation"));
        // 99 is clamped to the same cap of 10, and setting hunger directly resets saturation to 0.
        WorkerHungerManager.setHunger(worker, 99);
        assertEquals(10, WorkerHungerManager.getHunger(worker));
        assertEquals(0.0F, worker.getPersistentData().getFloat("ManorfolkSaturation"), "setting hunger drops saturation");
        // Golden apples and raw wheat both fail the safe-food check, and the provision path gives
        // 0 for the apple as well.
        assertFalse(WorkerHungerManager.isSafeFood(worker, new ItemStack(Items.GOLDEN_APPLE)));
        assertFalse(WorkerHungerManager.isSafeFood(worker, new ItemStack(Items.WHEAT)));
        assertEquals(0, WorkerInventoryManager.addProvision(worker, new ItemStack(Items.GOLDEN_APPLE)));
    }

    @Test
    void withNoPantryTheWorkerTakesFromFieldStorageButNotItsOwnCropsUnlessAllowedAndStarvesWithoutAny() {
        Villager worker = farmer(3, 3);
        // Makes the chest at 8 1 3 the field's storage: the link command is given at the carrot
        // field and the use that follows is on the chest.
        run("/manorfolk_field_crop 5 1 5 carrots", "place 8 1 3 minecraft:chest", "/manorfolk_field_storage_link_start 5 1 5", "use 8 1 3");
        WorkerHungerManager.setHunger(worker, 0);
        host.tick(60);
        assertEquals(WorkerStatus.HUNGRY, WorkerStatusManager.get(worker), "nothing to eat anywhere");
        Container chest = (Container) host.level.getBlockEntity(new BlockPos(8, 1, 3));
        // Carrots are this field's own crop, so while eating harvests is off all 5 must still be
        // there after 200 ticks, and hunger stays 0.
        chest.setItem(0, new ItemStack(Items.CARROT, 5));
        host.tick(200);
        assertEquals(5, chest.getItem(0).getCount(), "the field's own crop stays in storage");
        assertEquals(0, WorkerHungerManager.getHunger(worker));
        // Once eating harvests is allowed, the same carrots are eaten within 300 ticks.
        WorkerHungerManager.setMayEatHarvestedCrops(worker, true);
        host.tick(300);
        assertTrue(chest.getItem(0).getCount() < 5, "taken once eating harvests is allowed");
        assertTrue(WorkerHungerManager.getHunger(worker) > 0);
    }

    @Test
    void bedSelectionRefusalsAndTheGraceNight() {
        Villager first = hire(3, 3), second = hire(5, 3);
        bed(6, 6);
        ServerPlayer player = (ServerPlayer) host.player;
        WorkerBedAssignmentManager.begin(player, first.getUUID());
        // 6 0 3 is not a bed, so the selection stays open and the next click still assigns.
        run("use 6 0 3");
        assertFalse(WorkerBedAssignmentManager.hasValidAssignedBed(first), "a click off a bed leaves the selection open");
        run("use 6 1 6");
        assertEquals("[action bar] Bed assigned.", lastMessage());
        WorkerBedAssignmentManager.begin(player, first.getUUID());
        assertEquals("[action bar] That worker already has a bed.", lastMessage());
        // 6 1 7 is next to the block just assigned to first, and the click there is refused as
        // taken.
        WorkerBedAssignmentManager.begin(player, second.getUUID());
        run("use 6 1 7");
        assertEquals("[action bar] That bed is already taken.", lastMessage());
        run("spawn villager 8 1 8");
        // Picks the first unhired villager within 20 blocks of first, expected to be the one just
        // spawned; unassigning it is refused.
        Villager stranger = host.level.getEntitiesOfClass(Villager.class, first.getBoundingBox().inflate(20), v -> !WorkerEmploymentManager.isHired(v)).getFirst();
        WorkerBedAssignmentManager.unassign(player, stranger.getUUID());
        assertEquals("[action bar] That worker is no longer available.", lastMessage());
        // Hired in daytime on day 0, second has grace through day 1; at time 14000 it is still
        // bedless, so its status is MISSING_BED.
        assertEquals(1L, second.getPersistentData().getLong("ManorfolkBedGraceEndDay"), "hired by day: one day of grace");
        run("time 14000", "tick 1");
        assertEquals(WorkerStatus.MISSING_BED, WorkerStatusManager.get(second), "the last grace night");
        run("time 14000");
        // Time 14000 is still day 0 (14000 / 24000 = 0) but after dark, so this hire gets end day
        // 2, one later than the daytime hire.
        assertEquals(2L, hire(8, 3).getPersistentData().getLong("ManorfolkBedGraceEndDay"), "a night hire does not count that night");
    }

    @Test
    void benchClaimsExpireAndBelongToTheirHolderAndGroundNeedsASafeSurface() {
        Villager first = hire(3, 3), second = hire(5, 3);
        BlockPos bench = new BlockPos(4, 1, 6);
        // Without AI neither villager moves or claims benches on its own during the 240 ticks
        // below.
        first.setNoAi(true);
        second.setNoAi(true);
        assertFalse(BenchSeats.available(first, bench), "no bench there");
        run("place 4 1 6 manorfolk:wooden_bench facing=north");
        assertTrue(BenchSeats.reserve(first, bench));
        assertFalse(BenchSeats.reserve(second, bench));
        // second does not hold the claim, so its release leaves the bench reserved by first.
        BenchSeats.release(second, bench);
        assertFalse(BenchSeats.available(second, bench), "only the holder releases a claim");
        host.tick(240);
        assertTrue(BenchSeats.available(second, bench), "a claim lasts 240 ticks");
        assertTrue(BenchSeats.reserve(second, bench));
        assertFalse(BenchSeats.sit(first, bench), "too far and claimed");
        // The stone at 3 2 12 fills the block above the checked position 3 1 12, so that spot has
        // no headroom.
        run("place 12 0 12 minecraft:farmland", "place 3 2 12 minecraft:stone");
        assertTrue(WorkerGroundRest.safeSurface(host.level, new BlockPos(8, 1, 12)));
        assertFalse(WorkerGroundRest.safeSurface(host.level, new BlockPos(11, 1, 12)), "farmland");
        assertFalse(WorkerGroundRest.safeSurface(host.level, new BlockPos(3, 1, 12)), "no headroom");
    }

    @Test
    void chatsNeedDistanceAndCoolDownAndTakeAnIdleShepherd() {
        Villager first = hire(3, 3), second = hire(4, 3), third = hire(9, 3);
        // The stand and the contract used on first make it a shepherd with no sheep yet, hence
        // WAITING_FOR_SHEEP.
        run("give manorfolk:shearing_stand", "use -2 0 -2", "give manorfolk:field_assignment_contract", "use -2 1 -2", "useon " + first.getId());
        assertEquals(WorkerStatus.WAITING_FOR_SHEEP, WorkerStatusManager.get(first));
        for (Villager worker : List.of(first, second, third)) worker.getNavigation().stop();
        // Workers were hired at x 3, 4 and 9: 1 block apart is too close and 6 is too far, while
        // moving third to x 5.5 puts it in range.
        assertFalse(WorkerSocialManager.begin(first, second), "too close");
        assertFalse(WorkerSocialManager.begin(first, third), "too far apart");
        third.setPos(5.5, 1, 3.5);
        assertTrue(WorkerSocialManager.begin(first, third), "an idle shepherd chats");
        // Ending from third's side clears first's partner too, and the pair then cools down.
        WorkerSocialManager.end(third);
        assertNull(WorkerSocialManager.partner(first), "ended for both");
        assertFalse(WorkerSocialManager.begin(first, third), "cooling down");
    }

    @Test
    void toolsWearRepairRulesAndNoFreeRepairWithoutABed() {
        Villager worker = farmer(3, 3);
        ItemStack hoe = jobs.hoeWithToolCare(worker);
        ServerPlayer player = (ServerPlayer) host.player;
        // Two day rollovers (day 1 at 24001, day 2 at 48001), each followed by a tick; with no bed
        // the hoe keeps its damage of 200.
        run("tick 1", "time 24001", "tick 1", "time 48001", "tick 1");
        assertEquals(200, hoe.getDamageValue(), "no bed, no free repair");
        assertFalse(WorkerToolMaintenanceManager.needsRepair(worker), "field repairs not learned");
        // Out of 250 durability, damage 187 leaves 63, which is not worn, while 188 leaves 62,
        // which is; the boundary lies near a quarter (62.5).
        hoe.setDamageValue(187);
        // && stops at a failed purchase, so addPoint runs only once a point was bought.
        assertTrue(WorkerSkillManager.purchasePoint(player, worker) && WorkerSkillManager.addPoint(player, worker, FarmerSkill.FIELD_REPAIRS));
        assertFalse(WorkerToolMaintenanceManager.needsRepair(worker), "63 of 250 left is not worn");
        hoe.setDamageValue(188);
        assertTrue(WorkerToolMaintenanceManager.needsRepair(worker));
        run("place 9 1 6 minecraft:anvil");
        assertFalse(WorkerToolMaintenanceManager.repairAtAnvil(worker, host.level, new BlockPos(9, 1, 6)), "no material");
        assertNull(WorkerToolMaintenanceManager.findAnvil(host.level, new BlockPos(-30, 1, 70)));

        ItemStack saw = new ItemStack(ManorfolkItems.HAND_SAW.get());
        ItemStack shears = new ItemStack(Items.SHEARS), knife = new ItemStack(ManorfolkItems.SHEPHERDS_KNIFE.get());
        // Iron ingots repair the saw, the shears and the knife alike, and planks repair none of
        // them.
        for (ItemStack tool : List.of(saw, shears, knife)) {
            assertTrue(WorkerToolMaintenanceManager.isRepairMaterial(tool, new ItemStack(Items.IRON_INGOT)));
            assertFalse(WorkerToolMaintenanceManager.isRepairMaterial(tool, new ItemStack(Items.OAK_PLANKS)));
        }
    }
}
