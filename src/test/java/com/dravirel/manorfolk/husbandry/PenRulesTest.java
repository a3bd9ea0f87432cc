package com.dravirel.manorfolk.husbandry;

import static org.junit.jupiter.api.Assertions.*;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.villager.ShepherdLevels;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;

import examplehost.ExampleHost;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Pen detection: ground without a fence, and a pen past the configured size; the herd's culling and pair rules. */
class PenRulesTest {
    final HusbandryJobsTest jobs = new HusbandryJobsTest();
    final ExampleHost host = jobs.host;

    /** Fence ring x0..x1, z0..z1 at y 1 with an open gate at (x0 + 2, z0). */
    void ring(int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            if (x == x0 || x == x1 || z == z0 || z == z1)
                host.run("place " + x + " 1 " + z + " minecraft:oak_fence" + (x == x0 + 2 && z == z0 ? "_gate open=true" : ""));
        }
    }

    @Test
    void groundWithoutAFenceIsNoPen() {
        assertEquals("no_fence", PenDetector.detect(host.level, new BlockPos(-20, 0, -20)).problem());
    }

    @Test
    void penLargerThanTheConfiguredSizeIsRefused() {
        ring(-32, -32, 1, 1); // 32 x 32 = 1024 blocks of ground: just the default maxPenSize
        assertEquals(1024, PenDetector.detect(host.level, new BlockPos(-5, 0, -5)).cells().size());
        for (int z = -32; z <= 1; z++) host.run((z == -32 || z == 1 ? "place 2 1 " + z + " minecraft:oak_fence" : "break 1 1 " + z));
        for (int z = -31; z <= 0; z++) host.run("place 2 1 " + z + " minecraft:oak_fence"); // one column more: 1056 blocks
        PenDetector.Result result = PenDetector.detect(host.level, new BlockPos(-5, 0, -5));
        assertFalse(result.valid());
        assertEquals("not_closed", result.problem());
    }

    /** The given number of sheep spawned in the pen of {@link HusbandryJobsTest}, then the pen marked. */
    List<Sheep> flock(int size) {
        List<Sheep> flock = Stream.of(3, 4, 5, 6).limit(size).map(z -> jobs.spawn("sheep", z, z, Sheep.class)).toList();
        jobs.markPen();
        return flock;
    }

    @Test
    void cullingOffInTheConfigOverridesTheStandsToggle() {
        Villager shepherd = jobs.hiredShepherd("open=true");
        List<Sheep> flock = flock(3);
        jobs.run("use -2 1 3", "click Flock", "click 7"); // culling on at the stand
        for (int i = 0; i < 18; i++) jobs.run("click 5"); // herd limit 2, one sheep over it
        jobs.run("close", "config", "click Common", "click Culling Allowed = true", "close"); // and off in the config
        try {
            jobs.stock("manorfolk:shepherds_knife");
            jobs.stock("minecraft:shears");
            jobs.tickUntil(2400, () -> flock.stream().allMatch(Sheep::isSheared) // and all the wool delivered:
                    && WorkerInventoryManager.count(shepherd.getUUID(), Items.WHITE_WOOL) == 0
                    && StreamSupport.stream(host.level.getAllEntities().spliterator(), false).noneMatch(ItemEntity.class::isInstance), shepherd);
            assertTrue(WorkerInventoryManager.get(shepherd.getUUID()).getItem(1).isEmpty()); // and no knife fetched
        } finally {
            ManorfolkConfig.resetAll();
        }
    }

    @Test
    void onlyAFeedingThatCompletesAPairPaysALamb() {
        Villager shepherd = jobs.hiredShepherd("open=true");
        flock(4).forEach(sheep -> sheep.setSheared(true));
        jobs.stock("minecraft:wheat 8");
        jobs.tickUntil(2400, () -> jobs.lambs() == 2, shepherd);
        assertEquals(2 * ShepherdLevels.LAMB_XP, ShepherdLevels.getXp(shepherd));
    }
}
