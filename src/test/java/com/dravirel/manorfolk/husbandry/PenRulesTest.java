package com.dravirel.manorfolk.husbandry;

import static org.junit.jupiter.api.Assertions.*;

import examplehost.ExampleHost;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Pen detection: ground without a fence, and a pen past the configured size. */
class PenRulesTest {
    final ExampleHost host = new ExampleHost();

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
}
