/*
 * Drives the chopping block and the lumberjack end to end through an ExampleHost that replays
 * player lines. hiredLumberjack recruits a villager at a ledger, assigns him to the chopping block
 * at STATION with a contract and links the chest at CHEST through the block's screen. oak builds a
 * small tree for him to mark and fell. l1 works the station's screen pages, and l2 lets the worker
 * fell, replant, deliver and saw while the test ticks the world. ForestryRulesTest reuses an
 * instance of this class for its host and setup.
 */
package com.dravirel.manorfolk.forestry;

import static org.junit.jupiter.api.Assertions.*;

import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.registry.ManorfolkItems;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.LumberjackLevels;
import com.dravirel.manorfolk.villager.WorkerChopping;
import com.dravirel.manorfolk.villager.WorkerStatus;
import com.dravirel.manorfolk.villager.WorkerStatusManager;

import examplehost.ExampleHost;
import java.util.function.BooleanSupplier;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** L1-L2: the chopping block and the lumberjack goal, from the host's start. */
class ForestryJobsTest {
    final ExampleHost host = new ExampleHost();
    /**
     * STATION and CHEST are exactly where hiredLumberjack places the chopping block and the chest.
     */
    static final BlockPos STATION = new BlockPos(3, 1, 3), CHEST = new BlockPos(5, 1, 1);

    void run(String... lines) { for (String line : lines) host.run(line); }

    /** An oak: four logs from (x, 1, z) with two layers of leaves around the top. */
    void oak(int x, int z) {
        // Logs fill y 1 to 4; at y 4 the eight blocks around the trunk get leaves, and at y 5 the
        // full 3x3 square is leaves, 17 in all.
        for (int y = 1; y <= 4; y++) run("place " + x + " " + y + " " + z + " minecraft:oak_log");
        for (int y = 4; y <= 5; y++) for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            if (dx != 0 || dz != 0 || y == 5) run("place " + (x + dx) + " " + y + " " + (z + dz) + " minecraft:oak_leaves");
    }

    /** A ledger, a hired villager, the contract on the chopping block then on the villager, a chest linked on the screen. */
    Villager hiredLumberjack() {
        // The ledger is placed directly and given one tick before it is opened; recruiting then
        // follows the same clicks as in the field tests.
        run("place 0 1 3 manorfolk:estate_ledger", "tick 1", "give minecraft:emerald 64", "use 0 1 3", "click Treasury",
                "click Deposit All", "click Roster", "click Recruit", "spawn villager 2 1 2");
        Villager villager = StreamSupport.stream(host.level.getAllEntities().spliterator(), false)
                .filter(Villager.class::isInstance).map(Villager.class::cast).reduce((a, b) -> b).orElseThrow();
        // The contract is used on the chopping block and then on the villager to assign him; a
        // stick is given before the use that opens the screen for linking.
        run("useon " + villager.getId(), "useon " + villager.getId(), "place 3 1 3 manorfolk:chopping_block",
                "give manorfolk:field_assignment_contract", "use 3 1 3", "useon " + villager.getId(),
                "place 5 1 1 minecraft:chest", "give minecraft:stick", "use 3 1 3", "click Link Storage", "use 5 1 1", "use 3 1 3", "close");
        return villager;
    }

    ChoppingBlockEntity station() { return (ChoppingBlockEntity) host.level.getBlockEntity(STATION); }

    Container chest() { return (Container) host.level.getBlockEntity(CHEST); }

    int inChest(Item item) {
        int n = 0;
        for (int i = 0; i < chest().getContainerSize(); i++) if (chest().getItem(i).is(item)) n += chest().getItem(i).getCount();
        return n;
    }

    /**
     * Checks before each tick, so it returns true without ticking when already done, and checks
     * once more after the last tick.
     */
    boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max; i++) { if (done.getAsBoolean()) return true; host.tick(1); }
        return done.getAsBoolean();
    }

    /**
     * Throws when there are no messages, since getLast on an empty list fails.
     */
    String lastMessage() { return host.player.getMessages().getLast(); }

    @Test
    void l1ChoppingBlockScreenRunsTheStation() {
        Villager jack = hiredLumberjack();
        // The message list is the failure text, so the player's replies show if the assignment
        // failed.
        assertTrue(LumberjackAssignmentManager.hasAssignment(jack), host.player.getMessages().toString());
        assertEquals(java.util.List.of(jack.getUUID()), station().getAssignedWorkerIds());
        assertEquals(java.util.List.of(CHEST), station().storages());
        oak(8, 8);
        // A three-log column with no leaves, used to show that marking refuses a trunk without
        // leaves.
        run("place 12 1 12 minecraft:oak_log", "place 12 2 12 minecraft:oak_log", "place 12 3 12 minecraft:oak_log");
        run("use 3 1 3", "click Trees", "click Mark Trees", "give manorfolk:field_assignment_contract", "use 12 2 12");
        assertTrue(lastMessage().contains("needs leaves"), lastMessage());
        // The first click on the oak only previews it; the second click below confirms the mark.
        run("use 8 3 8");
        assertTrue(station().trees().isEmpty(), "a first click only previews");
        run("use 8 3 8", "give minecraft:stick", "use 3 1 3", "click Trees", "click Enabled", "tick 1");
        // The click was at y 3, but the root recorded is the lowest log.
        assertEquals(new BlockPos(8, 1, 8), station().trees().getFirst().root);
        assertFalse(station().replant());
        // The status is forced to unreachable so that the ↻ button can be shown to re-check it.
        station().treeStatus(station().trees().getFirst(), "unreachable");
        run("tick 1", "click ↻");
        assertNotEquals("unreachable", station().trees().getFirst().status);
        run("tick 1", "click 5", "tick 1");
        assertTrue(station().trees().isEmpty());

        // Eight oak logs in storage, and 40 ticks, let the Sawing page offer oak as a wood to
        // pick.
        chest().setItem(0, new ItemStack(Items.OAK_LOG, 8));
        run("tick 40", "click Sawing", "click 4", "click Oak Planks", "click 5", "click Stripped Oak Log", "click +10", "click 12", "click 12");
        // After these clicks the expected targets are 10 planks and 2 stripped logs, both from
        // oak.
        assertEquals(ResourceLocation.parse("minecraft:oak_log"), station().plankWood());
        assertEquals(ResourceLocation.parse("minecraft:oak_log"), station().strippedWood());
        assertEquals(10, station().plankTarget());
        assertEquals(2, station().strippedTarget());

        // Using the station while marking ends the mode and reports the count, which is 0 because
        // the tree was removed above.
        run("click Trees", "click Mark Trees", "use 3 1 3");
        assertEquals("[action bar] Done marking trees. Marked trees: 0", lastMessage());
        run("click Overview", "click Unlink Storage", "use 5 1 1", "use 3 1 3", "close");
        assertTrue(station().storages().isEmpty());
        // Breaking the station must unassign its worker.
        run("break 3 1 3");
        assertEquals(WorkerStatus.UNASSIGNED, WorkerStatusManager.get(jack));
    }

    @Test
    void l2LumberjackFellsReplantsDeliversAndSaws() {
        Villager jack = hiredLumberjack();
        oak(8, 8);
        run("use 3 1 3", "click Trees", "click Mark Trees", "give manorfolk:field_assignment_contract", "use 8 2 8", "use 8 2 8", "use 3 1 3", "close");
        // The axe and one sapling go straight into the chest slots.
        chest().setItem(0, new ItemStack(Items.IRON_AXE));
        chest().setItem(1, new ItemStack(Items.OAK_SAPLING));
        TreeSite site = station().trees().getFirst();
        // The player steps into the first stroke: the axe bump hurts and pushes him, and the worker resumes.
        assertTrue(tickUntil(600, () -> WorkerChopping.age(jack, 0) >= 0));
        // The horizontal unit vector from worker to trunk centre, with y zeroed; the player is set
        // 0.9 blocks along it, between the worker and the trunk.
        Vec3 toTrunk = Vec3.atCenterOf(site.root).subtract(jack.position()).multiply(1, 0, 1).normalize();
        host.player.setPos(jack.position().add(toTrunk.scale(0.9)));
        // Full health is 20, so any drop means the stroke hit him, and the death message must name
        // the axe.
        assertTrue(tickUntil(40, () -> host.player.getHealth() < 20));
        assertTrue(host.player.getCombatTracker().getDeathMessage().getString().contains("axe"));
        // The player is moved away so the felling can finish.
        host.player.setPos(0.5, 1, 0.5);

        // The four logs of the oak end in the chest while the site waits for its sapling; the site
        // status is the failure text.
        assertTrue(tickUntil(3000, () -> "growing".equals(site.status) && inChest(Items.OAK_LOG) == 4), site.status);
        assertTrue(host.level.getBlockState(site.root).is(Blocks.OAK_SAPLING));
        // root.above(3) is the top log, at y 4.
        assertTrue(host.level.getBlockState(site.root.above(3)).isAir());
        assertTrue(LumberjackLevels.getXp(jack) > 0);

        // A sawhorse and a hand saw are provided so the worker can saw.
        run("place 6 1 4 manorfolk:sawhorse");
        chest().setItem(2, new ItemStack(ManorfolkItems.HAND_SAW.get()));
        run("tick 40", "give minecraft:stick", "use 3 1 3", "click Sawing", "click 4", "click Oak Planks", "click 5",
                "click Stripped Oak Log", "click 8", "click 12", "close");
        assertTrue(tickUntil(3000, () -> inChest(Items.OAK_PLANKS) >= 1 && inChest(Items.STRIPPED_OAK_LOG) == 1));
        // Of the four delivered logs, one became 4 planks and one a stripped log: 4 - 1 - 1 = 2
        // oak logs remain.
        assertEquals(4, inChest(Items.OAK_PLANKS));
        assertEquals(2, inChest(Items.OAK_LOG));
    }
}
