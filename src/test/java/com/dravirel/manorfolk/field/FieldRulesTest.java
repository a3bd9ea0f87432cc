/*
 * Checks the refusals and rules the field jobs rest on: malformed or unauthorised commands, custom
 * field drafting, the water bucket's return, and contract and release refusals. It borrows a
 * FieldJobsTest instance for its host and helpers, so both classes act on one world. Most cases
 * assert that state stayed unchanged and that the exact refusal message was sent.
 */
package com.dravirel.manorfolk.field;

import static org.junit.jupiter.api.Assertions.*;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;

import examplehost.ExampleHost;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The refusals and rules the field jobs rest on: command checks, custom field drafting, contract and release refusals. */
class FieldRulesTest {
    /**
     * The borrowed instance owns the host, so jobs.run and run act on the same world and the same
     * player.
     */
    final FieldJobsTest jobs = new FieldJobsTest();
    final ExampleHost host = jobs.host;
    static final BlockPos FLAG = new BlockPos(3, 1, 3);

    /** The player leaves, as between games: the mod drops his selections and sessions (tests share the one player id). */
    @AfterEach
    void logOut() { net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(host.player)); }

    void run(String... lines) { for (String line : lines) host.run(line); }

    FieldFlagBlockEntity flag() { return (FieldFlagBlockEntity) host.level.getBlockEntity(FLAG); }

    String lastMessage() { List<String> m = host.player.getMessages(); return m.isEmpty() ? "" : m.getLast(); }

    @Test
    void badCommandArgumentsAreRefusedWithoutChange() {
        // Each command is malformed: an unknown crop, an unknown name in a list, wheat mixed with
        // fallow, a duplicate crop, an unknown season, or no crops at all; afterwards the rotation
        // must still be the default wheat.
        run("give manorfolk:field_flag", "use 3 0 3", "/manorfolk_field_crop 3 1 3 nonsense", "/manorfolk_field_rotation 3 1 3 wheat,bogus",
                "/manorfolk_field_plan 3 1 3 manual wheat,fallow", "/manorfolk_field_plan 3 1 3 manual carrots,carrots",
                "/manorfolk_field_plan 3 1 3 midsummer carrots", "/manorfolk_field_plan 3 1 3 manual");
        assertEquals(List.of(FieldCrop.WHEAT), flag().getManualRotation());
        // Only two messages may be added over the next lines, the two replies asserted, so the
        // too-far refusal sends nothing.
        int before = host.player.getMessages().size();
        // No flag stands at 5 1 5.
        run("/manorfolk_field_crop 5 1 5 carrots");
        assertEquals("[action bar] The selected Field Flag is gone.", lastMessage());
        // The flag at 20 1 20 is too far from the player for the command to apply, and id 9999
        // belongs to no worker.
        run("give manorfolk:field_flag", "use 20 0 20", "/manorfolk_field_crop 20 1 20 carrots", "/manorfolk_worker_inventory 9999");
        assertEquals(FieldCrop.WHEAT, ((FieldFlagBlockEntity) host.level.getBlockEntity(new BlockPos(20, 1, 20))).getCrop(), "too far");
        assertEquals("[action bar] That worker's inventory is not available.", lastMessage());
        assertEquals(before + 2, host.player.getMessages().size());

        run("give manorfolk:field_flag", "use -3 0 3");
        FieldFlagBlockEntity other = (FieldFlagBlockEntity) host.level.getBlockEntity(new BlockPos(-3, 1, 3));
        // A random id other than the player's becomes the steward, so the player's edits on this
        // flag are refused.
        other.assignStewardIfAbsent(UUID.randomUUID());
        run("/manorfolk_field_crop -3 1 3 carrots");
        assertEquals("[action bar] Only this field's steward can change it.", lastMessage());
        run("/manorfolk_field_plan -3 1 3 manual carrots");
        assertEquals(FieldCrop.WHEAT, other.getCrop());
        // Fallow with wheat is stored as Fallow alone.
        run("/manorfolk_field_rotation 3 1 3 fallow,wheat");
        assertEquals("[action bar] Crop rotation set: Fallow", lastMessage(), "the reply names what is stored");
    }

    @Test
    void theEmptyBucketGoesBackOnceNoSpotNeedsWater() {
        // The farmer is given only a water bucket, and the empty bucket must be back in the chest
        // within 1200 ticks.
        Villager farmer = jobs.assignedFarmer();
        jobs.stock("minecraft:water_bucket");
        run("time 1000");
        jobs.tickUntil(1200, () -> jobs.inChest(Items.BUCKET) == 1, farmer);
    }

    @Test
    void customFieldDraftingKeepsWaterAndLimit() {
        run("give manorfolk:field_flag", "use 3 0 3", "/manorfolk_field_custom_start 3 1 3");
        // 3 0 3 lies under the flag, and drafting refuses it.
        run("use 3 0 3");
        assertEquals("[action bar] That block is reserved for the field's water.", lastMessage());
        // Clicking the same block twice adds it and then removes it again.
        run("use 4 0 3", "use 4 0 3");
        assertEquals(0, flag().getDraftFieldBlockCount(), "a second click removes the block");
        run("/manorfolk_field_plan 3 1 3 manual carrots");
        assertEquals(FieldCrop.WHEAT, flag().getCrop(), "no plan edits while drafting");
        // A plain use on the flag does not leave an empty draft, while a sneaking use ends
        // editing.
        run("use 3 1 3");
        assertTrue(flag().isCustomFieldEditing(), "an empty draft is not saved");
        run("sneak on", "use 3 1 3");
        assertFalse(flag().isCustomFieldEditing());
    }

    @Test
    void contractAndReleaseRefuseWithoutHireOrSelection() {
        // A villager spawned but never recruited.
        run("spawn villager 2 1 1");
        // Entity ids grow as entities are created, so the highest villager id is the one just
        // spawned.
        Villager villager = (Villager) host.level.getEntity(lastEntityId());
        run("give manorfolk:field_assignment_contract", "useon " + villager.getId());
        assertEquals("[action bar] That villager is not hired. Recruit him at an Estate Ledger.", lastMessage());
        // With no flag selected, the release order is refused before the assignment is even
        // checked.
        run("give manorfolk:field_release_order", "useon " + villager.getId());
        assertEquals("[action bar] Select a Field Flag first.", lastMessage());
        // Once the flag is selected, the same villager is refused because he is not assigned to
        // it.
        run("give manorfolk:field_flag", "use 3 0 3", "give manorfolk:field_release_order", "use 3 1 3", "useon " + villager.getId());
        assertTrue(lastMessage().startsWith("[action bar] This worker is not assigned"), lastMessage());
    }

    int lastEntityId() {
        // Stays -1 when the world has no villager.
        int id = -1;
        for (var e : host.level.getAllEntities()) if (e instanceof Villager) id = Math.max(id, e.getId());
        return id;
    }
}
