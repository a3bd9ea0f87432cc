/*
 * Drives an ExampleHost through typed command lines ("give", "use", "click", "tick") to test a
 * shearing stand, its pen and its shepherd from end to end. hiredShepherd builds the fixture the
 * tests share: a ledger, a hired villager made shepherd of the stand, the linked chest and the
 * fenced ring. markPen then registers the ring's ground with the stand. The tests tick the host
 * until a condition holds and then read the stand's state, the villager's XP and the chest.
 */
package com.dravirel.manorfolk.husbandry;

import static org.junit.jupiter.api.Assertions.*;

import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.registry.ManorfolkProfessions;
import com.dravirel.manorfolk.villager.ManorfolkShepherdGoal;
import com.dravirel.manorfolk.villager.ShepherdLevels;
import com.dravirel.manorfolk.villager.ShepherdSkill;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerStatus;
import com.dravirel.manorfolk.villager.WorkerStatusManager;

import examplehost.ExampleHost;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.pathfinder.Path;
import org.junit.jupiter.api.Test;

/**
 * H1-H3 from the host's start: the stand -2 1 3, a fenced pen 2..7 (ground 3..6) with its gate at 4 1 2 and the
 * linked chest set in its west side at 2 1 4 under a fence, all within the player's reach.
 */
class HusbandryJobsTest {
    /**
     * Each test instance gets its own host, so every test starts from the host's start state;
     * PenRulesTest reuses this host through its own HusbandryJobsTest instance.
     */
    final ExampleHost host = new ExampleHost();
    static final BlockPos STAND = new BlockPos(-2, 1, 3), CHEST = new BlockPos(2, 1, 4), GATE = new BlockPos(4, 1, 2);

    void run(String... lines) { for (String line : lines) host.run(line); }

    <T extends Entity> T spawn(String kind, int x, int z, Class<T> type) {
        run("spawn " + kind + " " + x + " 1 " + z);
        // Picks the entity of the requested type with the highest id, taken as the one the spawn
        // line above just created.
        return StreamSupport.stream(host.level.getAllEntities().spliterator(), false).filter(type::isInstance).map(type::cast)
                .max((a, b) -> Integer.compare(a.getId(), b.getId())).orElseThrow();
    }

    long lambs() {
        // Counts every baby sheep in the level, however it was born, so the tests compare before
        // and after values or expect exact totals.
        return StreamSupport.stream(host.level.getAllEntities().spliterator(), false).filter(e -> e instanceof Sheep s && s.isBaby()).count();
    }

    ShearingStandBlockEntity stand() { return (ShearingStandBlockEntity) host.level.getBlockEntity(STAND); }

    /** The player puts the held stack into the chest (shift-click from the hotbar). */
    void stock(String item) { run("give " + item, "use 2 1 4", "slot 54 shift", "close"); }

    /** A ledger, a hired villager made the shepherd of an owned stand with the chest linked, and the pen (gate as given). */
    Villager hiredShepherd(String gate) {
        // The ledger is placed on the ground at -3 0 0 and opened at -3 1 0; emeralds are
        // deposited before Recruit.
        run("give minecraft:emerald 64", "give manorfolk:estate_ledger", "use -3 0 0", "tick 1", "use -3 1 0",
                "click Treasury", "click Deposit", "click Roster", "click Recruit");
        Villager villager = spawn("villager", -1, -2, Villager.class);
        // The stick is used on the villager twice before the contract, and the chest is linked by
        // choosing Link Storage at the stand and then using the chest.
        run("give minecraft:stick", "useon " + villager.getId(), "useon " + villager.getId(),
                "give manorfolk:shearing_stand", "use -2 0 3", "give manorfolk:field_assignment_contract", "use -2 1 3",
                "useon " + villager.getId(), "give minecraft:stick", "place 2 1 4 minecraft:chest", "place 2 2 4 minecraft:oak_fence",
                "use -2 1 3", "click Link Storage", "use 2 1 4", "use -2 1 3", "close");
        // Walks the 6 x 6 square 2..7 and places only its border: 20 positions less the chest's
        // leave 19 fences, one of them the gate carrying the given state (for example
        // "oak_fence_gate open=true"). The ground left inside is 3..6 by 3..6, the 16 cells
        // asserted in h1.
        for (int x = 2; x <= 7; x++) for (int z = 2; z <= 7; z++) {
            if ((x == 2 || x == 7 || z == 2 || z == 7) && !CHEST.equals(new BlockPos(x, 1, z)))
                run("place " + x + " 1 " + z + " minecraft:oak_fence" + (GATE.equals(new BlockPos(x, 1, z)) ? "_gate " + gate : ""));
        }
        return villager;
    }

    /**
     * The pen is marked by using the ground block 4 0 4 inside the ring, then the stand again.
     */
    void markPen() { run("use -2 1 3", "click Pens", "click Mark Pen", "use 4 0 4", "use -2 1 3", "close"); }

    /**
     * Ticks one at a time and stops as soon as done holds, for at most the given number of ticks;
     * on failure the message gives the shepherd's worker status and block position.
     */
    void tickUntil(int most, BooleanSupplier done, Villager shepherd) {
        for (int i = 0; i < most && !done.getAsBoolean(); i++) host.tick(1);
        assertTrue(done.getAsBoolean(), () -> "still " + WorkerStatusManager.get(shepherd) + " at " + shepherd.blockPosition());
    }

    @Test
    void h1StandScreenButtonsContractAndRemoval() {
        Villager shepherd = hiredShepherd("open=false");
        ShearingStandBlockEntity stand = stand();
        assertEquals(List.of(shepherd.getUUID()), stand.getAssignedWorkerIds());
        assertTrue(ShepherdLevels.isShepherd(shepherd));
        assertEquals(List.of(CHEST), stand.storages());
        Sheep sheep = spawn("sheep", 5, 5, Sheep.class);
        // Breaking 7 1 5 opens the ring, so marking must refuse and name that gap instead of
        // adding a pen.
        run("break 7 1 5", "use -2 1 3", "click Pens", "click Mark Pen", "use 4 0 4");
        assertTrue(host.player.getMessages().getLast().contains("gap near 7, 1, 5"));
        assertTrue(stand.pens().isEmpty());
        run("place 7 1 5 minecraft:oak_fence", "use 4 0 4", "use -2 1 3", "tick 1");
        // The 4 x 4 ground inside the ring.
        assertEquals(16, stand.pens().getFirst().size);
        // The stand tags each sheep in its pen with the stand's packed position.
        assertEquals(STAND.asLong(), sheep.getPersistentData().getLong(PenKeeper.STAND_TAG));
        assertEquals(1, stand.woolly());
        run("click Flock", "click 4", "click 6", "click 6", "click 5", "click 7", "tick 1");
        assertFalse(stand.breeding());
        assertEquals(21, stand.herdLimit());
        assertTrue(stand.culling());
        run("click Overview", "tick 1", "click Unlink Storage", "use 2 1 4", "use -2 1 3", "tick 1");
        assertTrue(stand.storages().isEmpty());
        // Two hundred ticks after the fence breaks, the stand has rechecked the pen that is
        // already saved and marked it not_closed without dropping it.
        run("break 7 1 5", "tick 200");
        assertEquals("not_closed", stand.pens().getFirst().problem);
        run("place 7 1 5 minecraft:oak_fence", "click Pens", "tick 1", "click 6");
        assertTrue(stand.pens().getFirst().ready());
        run("click 5", "tick 1");
        assertTrue(stand.pens().isEmpty());
        run("close", "break -2 1 3");
        assertFalse(ShepherdLevels.isShepherd(shepherd));
        assertEquals(WorkerStatus.UNASSIGNED, WorkerStatusManager.get(shepherd));
    }

    @Test
    void h2ShepherdFetchesShearsPassesItsGateShearsAndDeliversWool() {
        Villager shepherd = hiredShepherd("open=true");
        Sheep sheep = spawn("sheep", 5, 5, Sheep.class);
        markPen();
        stock("minecraft:shears");
        Container chest = (Container) host.level.getBlockEntity(CHEST);
        tickUntil(1200, sheep::isSheared, shepherd);
        assertTrue(stand().inPen(shepherd));
        assertEquals(ShepherdLevels.SHEAR_XP, ShepherdLevels.getXp(shepherd));
        tickUntil(1200, () -> chest.getItem(0).is(Items.WHITE_WOOL), shepherd);
        assertFalse(host.level.getBlockState(GATE).getValue(FenceGateBlock.OPEN)); // closed behind him
        assertEquals(0, WorkerInventoryManager.count(shepherd.getUUID(), Items.WHITE_WOOL));
    }

    @Test
    void h2ShepherdCullsOverTheHerdLimitAndBreedsUnderIt() {
        Villager shepherd = hiredShepherd("open=true"); // he walks in through it and closes it behind him
        Sheep[] flock = {spawn("sheep", 3, 3, Sheep.class), spawn("sheep", 6, 6, Sheep.class), spawn("sheep", 3, 6, Sheep.class)};
        for (Sheep sheep : flock) sheep.setSheared(true);
        markPen();
        run("use -2 1 3", "click Flock", "click 4", "click 7");
        // Eighteen presses of 5 bring the herd limit to 2, as asserted below, which leaves the
        // three sheep one over it.
        for (int i = 0; i < 18; i++) run("click 5");
        run("close");
        assertEquals(2, stand().herdLimit());
        stock("manorfolk:shepherds_knife");
        // Only the third sheep is culled, bringing the flock down to the limit; the first two must
        // survive.
        tickUntil(1200, () -> !flock[2].isAlive(), shepherd);
        assertTrue(flock[0].isAlive() && flock[1].isAlive());
        assertEquals(ShepherdLevels.CULL_XP, ShepherdLevels.getXp(shepherd));
        // Two presses follow the restocking with wheat, and breeding then has to produce exactly
        // one lamb, paying LAMB_XP on top of the cull.
        stock("minecraft:wheat 8");
        run("use -2 1 3", "click Flock", "click 6", "click 4", "close");
        tickUntil(2400, () -> lambs() == 1, shepherd);
        assertEquals(ShepherdLevels.CULL_XP + ShepherdLevels.LAMB_XP, ShepherdLevels.getXp(shepherd));
    }

    @Test
    void h3PenKeeperTurnsBackAClaimedSheepUnlessLured() {
        hiredShepherd("open=true");
        Sheep sheep = spawn("sheep", 4, 4, Sheep.class);
        markPen();
        Pen pen = stand().pens().getFirst();
        // The target (4.5, -1.5) lies north of the fence row at z 2, so the path at first leaves
        // the pen.
        sheep.getNavigation().moveTo(4.5, 1, -1.5, 1.0);
        assertTrue(PenKeeper.leavesPen(sheep.getNavigation().getPath(), pen));
        host.tick(1);
        Path path = sheep.getNavigation().getPath();
        // After one tick PenKeeper has either cleared the path or replaced it with one that stays
        // inside.
        assertTrue(path == null || !PenKeeper.leavesPen(path, pen));
        host.tick(100);
        assertTrue(pen.contains(sheep));
        // Once the player holds wheat, the same move is left alone.
        run("give minecraft:wheat");
        sheep.getNavigation().moveTo(4.5, 1, -1.5, 1.0);
        host.tick(1);
        assertTrue(PenKeeper.leavesPen(sheep.getNavigation().getPath(), pen));
    }

    /**
     * No hiring: the villager is given the shepherd profession and level 5 of TWIN_LAMBS straight
     * through its persistent data.
     */
    @Test
    void h3TwinLambForAParentFedByASkilledShepherd() {
        Villager shepherd = spawn("villager", -1, -2, Villager.class);
        shepherd.setVillagerData(shepherd.getVillagerData().setProfession(ManorfolkProfessions.SHEPHERD.get()));
        CompoundTag skills = new CompoundTag();
        skills.putInt(ShepherdSkill.TWIN_LAMBS.id(), 5);
        shepherd.getPersistentData().put(ShepherdSkill.SAVE_TAG, skills);
        Sheep a = spawn("sheep", 4, 4, Sheep.class), b = spawn("sheep", 4, 5, Sheep.class);
        Set<Long> litters = new HashSet<>();
        // Thirty-two breedings with a one-in-four twin roll all come up single with a chance of
        // about (3/4)^32, roughly 1 in 10 000, so both litter sizes are expected to show up.
        for (int i = 0; i < 32; i++) { // the skill rolls a twin one time in four
            long before = lambs();
            a.getPersistentData().putUUID(ManorfolkShepherdGoal.FED_BY_TAG, shepherd.getUUID());
            a.spawnChildFromBreeding(host.level, b);
            litters.add(lambs() - before);
            // Breeding consumes the fed-by tag, which is why it is written again before each call.
            assertFalse(a.getPersistentData().contains(ManorfolkShepherdGoal.FED_BY_TAG));
        }
        assertEquals(Set.of(1L, 2L), litters);
    }
}
