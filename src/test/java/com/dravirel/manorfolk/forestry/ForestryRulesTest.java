/*
 * Checks the pieces the lumberjack jobs rest on without the full job loop: tree recognition, tree
 * access, the missing-axe state, sawing choices and strokes, and the chopping block menu's
 * refusals. Blocks are set directly with setBlockAndUpdate instead of player lines, and each case
 * calls TreeRecognition, TreeAccess, Sawing, TreeSite or the menu and compares results or problem
 * codes. A ForestryJobsTest instance supplies the host and the hired lumberjack setup.
 */
package com.dravirel.manorfolk.forestry;

import static org.junit.jupiter.api.Assertions.*;

import com.dravirel.manorfolk.block.entity.ChoppingBlockEntity;
import com.dravirel.manorfolk.menu.ChoppingBlockMenu;
import com.dravirel.manorfolk.villager.WorkerStatus;
import com.dravirel.manorfolk.villager.WorkerStatusManager;

import examplehost.ExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The rules L1-L2 rest on: tree recognition, tree access, no axe, sawing choices and the menu's refusals. */
class ForestryRulesTest {
    final ForestryJobsTest jobs = new ForestryJobsTest();
    final ExampleHost host = jobs.host;

    /**
     * Sets the block's default state with neighbour updates.
     */
    void set(int x, int y, int z, Block block) { host.level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState()); }

    /** A tree of width x width trunks, four logs high, with leaves around and above its top. */
    void tree(Block log, Block leaves, int x, int z, int width) {
        // Leaves go first over a (width + 2) square at y 4 and 5, then logs overwrite the trunk
        // cells at y 1 to 4; for width 2 that is a 4x4 leaf square around a 2x2 trunk.
        for (int y = 4; y <= 5; y++) for (int dx = -1; dx <= width; dx++) for (int dz = -1; dz <= width; dz++) set(x + dx, y, z + dz, leaves);
        for (int dx = 0; dx < width; dx++) for (int dz = 0; dz < width; dz++) for (int y = 1; y <= 4; y++) set(x + dx, y, z + dz, log);
    }

    static net.minecraft.world.item.Item item(String id) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.withDefaultNamespace(id));
    }

    /**
     * Returns only the problem code of recognising the block at that position.
     */
    String problem(int x, int y, int z) { return TreeRecognition.recognize(host.level, new BlockPos(x, y, z)).problem(); }

    @Test
    void recognisesEachTreeShapeAndRefusesTheRest() {
        tree(Blocks.OAK_LOG, Blocks.OAK_LEAVES, -25, -25, 1);
        // The click is mid-trunk at y 3, yet the root found is the bottom log at y 1.
        TreeRecognition.Result oak = TreeRecognition.recognize(host.level, new BlockPos(-25, 3, -25));
        assertEquals(TreeKind.OAK, oak.site().kind);
        assertEquals(new BlockPos(-25, 1, -25), oak.site().root);
        assertEquals(4, oak.logs().size());
        // Both large trees are built on the same cells, so dark oak replaces spruce; the root is
        // the lowest corner -15 1 -25, although the click was at -14 2 -24.
        for (Block[] large : new Block[][] {{Blocks.SPRUCE_LOG, Blocks.SPRUCE_LEAVES}, {Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_LEAVES}}) {
            tree(large[0], large[1], -15, -25, 2);
            TreeRecognition.Result big = TreeRecognition.recognize(host.level, new BlockPos(-14, 2, -24));
            assertEquals(new BlockPos(-15, 1, -25), big.site().root, big.problem());
            assertEquals(4, big.site().footprint.size());
        }
        // A single-trunk dark oak is unsupported, while a 2x2 oak is reported as overlap.
        tree(Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_LEAVES, -5, -25, 1);
        assertEquals("unsupported", problem(-5, 1, -25));
        tree(Blocks.OAK_LOG, Blocks.OAK_LEAVES, 5, -25, 2);
        assertEquals("overlap", problem(5, 1, -25));
        // Three birch logs without leaves are not a tree, and the ground block under them is
        // unsupported.
        for (int y = 1; y <= 3; y++) set(15, y, -25, Blocks.BIRCH_LOG);
        assertEquals("not_tree", problem(15, 2, -25));
        assertEquals("unsupported", problem(15, 0, -25));
        tree(Blocks.OAK_LOG, Blocks.OAK_LEAVES, 25, -25, 1);
        set(26, 1, -25, Blocks.OAK_PLANKS);
        // A plank block beside the oak's base counts as overlap.
        assertEquals("overlap", problem(25, 1, -25));
        tree(Blocks.OAK_LOG, Blocks.OAK_LEAVES, -25, -10, 1);
        set(-24, 2, -10, Blocks.BIRCH_LOG);
        // A foreign birch log touching the trunk counts as overlap.
        assertEquals("overlap", problem(-25, 1, -10));
        tree(Blocks.OAK_LOG, Blocks.OAK_LEAVES, -15, -10, 1);
        set(-14, 1, -10, Blocks.OAK_LOG);
        assertEquals("overlap", problem(-15, 1, -10), "two roots");
    }

    @Test
    void treeAccessNeedsReachAndClosenessOnlyWhereACloseSpotExists() {
        tree(Blocks.OAK_LOG, Blocks.OAK_LEAVES, 0, 10, 1);
        TreeSite site = TreeRecognition.recognize(host.level, new BlockPos(0, 1, 10)).site();
        Villager worker = EntityType.VILLAGER.create(host.level);
        // The trunk centre is at x 0.5, so x 2.0 puts the worker 1.5 blocks away; at x 3.5 he is 3
        // blocks away, and a free spot nearer the trunk exists.
        worker.setPos(2.0, 1, 10.5);
        host.level.addFreshEntity(worker);
        assertTrue(TreeAccess.atTrunk(worker, site));
        worker.setPos(3.5, 1, 10.5);
        assertFalse(TreeAccess.atTrunk(worker, site), "a free spot beside the trunk is closer");
        var path = TreeAccess.path(worker, site);
        assertTrue(path != null && path.canReach());
        // The last node of the path must count as close enough to the trunk.
        assertTrue(TreeAccess.closeEnough(Vec3.atBottomCenterOf(path.getNode(path.getNodeCount() - 1).asBlockPos()), site));
        // Removing the ground around the trunk leaves nowhere to stand beside it, so reach alone
        // decides, from x 3.5.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) if (dx != 0 || dz != 0) set(dx, 0, 10 + dz, Blocks.AIR);
        assertTrue(TreeAccess.atTrunk(worker, site), "no spot beside the trunk: reach is enough");
        set(1, 1, 10, Blocks.STONE);
        // Back at x 2.0, with stone now between worker and trunk.
        worker.setPos(2.0, 1, 10.5);
        assertFalse(TreeAccess.atTrunk(worker, site), "stone between worker and trunk");
        set(-2, 1, 10, Blocks.OAK_LEAVES);
        host.level.setBlockAndUpdate(new BlockPos(1, 2, 10), Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
        // A persistent leaf at 1 2 10 and a normal leaf at -2 1 10 are placed; the normal one is
        // the leaf returned.
        assertEquals(new BlockPos(-2, 1, 10), TreeAccess.blockingLeaf(host.level, worker, site));
    }

    @Test
    void withNoAxeMarkedTreesStayReadyToFell() {
        Villager jack = jobs.hiredLumberjack();
        tree(Blocks.OAK_LOG, Blocks.OAK_LEAVES, 8, 8, 1);
        // The tree is marked and 100 ticks pass with no axe anywhere in storage.
        jobs.run("use 3 1 3", "click Trees", "click Mark Trees", "give manorfolk:field_assignment_contract", "use 8 2 8", "use 8 2 8",
                "use 3 1 3", "close", "tick 100");
        assertEquals(WorkerStatus.MISSING_AXE, WorkerStatusManager.get(jack));
        TreeSite site = jobs.station().trees().getFirst();
        assertTrue(!site.harvesting && "ready".equals(site.status), site.status);
    }

    @Test
    void sawingChoicesAndStrokes() {
        // Planks win when the first argument is positive, stripped logs when only the second is,
        // and nothing when neither is.
        assertNull(Sawing.next(0, -2));
        assertEquals(Sawing.Product.PLANKS, Sawing.next(1, 5));
        assertEquals(Sawing.Product.STRIPPED, Sawing.next(-4, 2));
        // The expected values fit four planks per log rounded up plus one log per stripped log: 2
        // + 2 = 4, and 1 + 0 = 1 with the negative count ignored.
        assertEquals(4, Sawing.logsNeeded(5, 2));
        assertEquals(1, Sawing.logsNeeded(4, -1));
        // Planks come from the level's recipes, so a stick gives none.
        ItemStack planks = Sawing.planksFor(host.level, new ItemStack(item("stripped_birch_log")));
        assertTrue(planks.is(item("birch_planks")) && planks.getCount() == 4);
        assertTrue(Sawing.planksFor(host.level, new ItemStack(Items.STICK)).isEmpty());
        // An already stripped log has no stripped form and is not a raw log.
        assertTrue(Sawing.strippedFor(new ItemStack(Items.SPRUCE_LOG)).is(item("stripped_spruce_log")));
        assertTrue(Sawing.strippedFor(new ItemStack(item("stripped_spruce_log"))).isEmpty());
        assertFalse(Sawing.isRawLog(new ItemStack(Items.STRIPPED_OAK_LOG)));

        TreeSite site = new TreeSite(BlockPos.ZERO, TreeKind.OAK, java.util.List.of(BlockPos.ZERO));
        // Two logs, at the root and one above; the map of remaining logs puts the upper one first.
        site.beginHarvest(java.util.Map.of(BlockPos.ZERO, Blocks.OAK_LOG.defaultBlockState(), BlockPos.ZERO.above(), Blocks.OAK_LOG.defaultBlockState()));
        assertEquals(BlockPos.ZERO.above(), site.remaining.keySet().iterator().next(), "cut from the top");
        // A log at the root takes two strikes; the first returns false, and a position outside the
        // site is refused.
        assertFalse(site.strike(BlockPos.ZERO, 2));
        assertFalse(site.strike(new BlockPos(5, 5, 5), 2));
        assertTrue(site.strike(BlockPos.ZERO, 2));
        // A count of 0 still fells the log on the first strike.
        assertTrue(site.strike(BlockPos.ZERO.above(), 0), "needs at least one hit");
    }

    @Test
    void choppingBlockMenuRefusesWhatItMustNot() {
        host.run("place 3 1 3 manorfolk:chopping_block");
        host.run("use 3 1 3");
        ChoppingBlockMenu menu = (ChoppingBlockMenu) host.player.containerMenu;
        // Button 0 is refused while the station has no owner.
        assertFalse(menu.clickMenuButton(host.player, 0), "unowned: nobody edits");
        host.run("close");
        // Using the contract claims the station for the player; the stick is given before the use
        // that opens the menu.
        for (String line : new String[] {"give manorfolk:field_assignment_contract", "use 3 1 3", "give minecraft:stick", "use 3 1 3"}) host.run(line);
        menu = (ChoppingBlockMenu) host.player.containerMenu;
        ChoppingBlockEntity station = (ChoppingBlockEntity) host.level.getBlockEntity(new BlockPos(3, 1, 3));
        // Button 304 and button 100 are refused, the latter because no tree 0 exists, while 301 is
        // accepted and leaves the plank target at 0.
        assertFalse(menu.clickMenuButton(host.player, 304));
        assertFalse(menu.clickMenuButton(host.player, 100), "no tree 0");
        assertTrue(menu.clickMenuButton(host.player, 301));
        assertEquals(0, station.plankTarget());
        // 410 presses of button 313 still leave the stripped target at MAX_SAW_TARGET.
        for (int i = 0; i < 410; i++) menu.clickMenuButton(host.player, 313);
        assertEquals(ChoppingBlockEntity.MAX_SAW_TARGET, station.strippedTarget());
        // Button 401 is accepted, yet with no logs in storage no wood is picked and the product is
        // empty.
        assertTrue(menu.clickMenuButton(host.player, 401));
        assertNull(station.plankWood(), "no logs in storage: nothing to pick");
        assertEquals(ItemStack.EMPTY, station.product(true));
    }
}
