/*
 * Tests worker upkeep on an ExampleHost: hunger and restocking from a pantry, bed assignment and
 * night sleep, idle chatting and sitting, daily and anvil tool repair, and dev tools that exist
 * only when a marker file is on the class path. The helpers hire, farmer, bed and hoeWithToolCare
 * build the starting state. They do this through typed command lines and direct calls to the
 * worker managers. The tests then tick the host and check the managers' state, the open screen or
 * the player's messages. The last test starts a second copy of the host and mod in a child-first
 * class loader and drives it entirely by reflection.
 */
package com.dravirel.manorfolk.villager;

import static org.junit.jupiter.api.Assertions.*;

import com.dravirel.manorfolk.Manorfolk;
import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;
import com.dravirel.manorfolk.registry.ManorfolkCreativeTabs;
import com.dravirel.manorfolk.registry.ManorfolkItems;
import examplehost.ExampleHost;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** E5-E8 and E10: hunger, beds, leisure, tool upkeep and dev tools, from the host's start. */
class UpkeepJobsTest {
    final ExampleHost host = new ExampleHost();

    void run(String... lines) { for (String line : lines) host.run(line); }

    /**
     * Renders the GUI once and joins its text lines, so tests can search the open screen for a
     * label.
     */
    String screen() { return String.join("\n", Minecraft.getInstance().renderGui(0).texts()); }

    String lastMessage() { return host.player.getMessages().getLast(); }

    /** A ledger at 0 1 3 (placed on the first call), then a recruited villager at x 1 z. */
    Villager hire(int x, int z) {
        // The ledger is placed and funded only when no block entity is at 0 1 3 yet, so a second
        // hire in the same test reuses it.
        if (host.level.getBlockEntity(new BlockPos(0, 1, 3)) == null)
            run("give minecraft:emerald 64", "give manorfolk:estate_ledger", "use 0 0 3", "tick 1", "use 0 1 3",
                    "click Treasury", "click Deposit All", "close");
        run("use 0 1 3", "click Roster", "click Recruit", "spawn villager " + x + " 1 " + z);
        // The newest villager by id is taken as the one just spawned.
        Villager villager = StreamSupport.stream(host.level.getAllEntities().spliterator(), false).filter(Villager.class::isInstance)
                .map(Villager.class::cast).max((a, b) -> Integer.compare(a.getId(), b.getId())).orElseThrow();
        run("give minecraft:stick", "useon " + villager.getId(), "useon " + villager.getId());
        // The failure message lists the player's messages, which show why hiring was refused.
        assertTrue(WorkerEmploymentManager.isHired(villager), host.player.getMessages().toString());
        return villager;
    }

    /** A hired farmer on a flag at 5 1 5. */
    Villager farmer(int x, int z) {
        Villager villager = hire(x, z);
        // The flag is placed at 5 0 5 and the contract is used on the flag at 5 1 5 and then on
        // the villager.
        run("give manorfolk:field_flag", "use 5 0 5", "give manorfolk:field_assignment_contract", "use 5 1 5",
                "useon " + villager.getId(), "give minecraft:stick");
        return villager;
    }

    void bed(int x, int z) {
        // The foot is placed at z and the head at z + 1, facing south, so a sleeper's position is
        // the head block, as e6 asserts with 6 1 7.
        run("place " + x + " 1 " + z + " minecraft:red_bed part=foot facing=south", "place " + x + " 1 " + (z + 1) + " minecraft:red_bed part=head facing=south");
    }

    /** The worker learns Tool Care (emeralds given for the point) and holds an iron hoe worn to 200. */
    ItemStack hoeWithToolCare(Villager worker) {
        run("give minecraft:emerald 64");
        ServerPlayer player = (ServerPlayer) host.player;
        // Both the point purchase and the Tool Care allocation must succeed, or the repair checks
        // in e8 would test nothing.
        assertTrue(WorkerSkillManager.purchasePoint(player, worker) && WorkerSkillManager.addPoint(player, worker, FarmerSkill.TOOL_CARE));
        ItemStack hoe = new ItemStack(Items.IRON_HOE);
        hoe.setDamageValue(200);
        // Slot 0 is the tool slot that e8 reads the damage from.
        WorkerInventoryManager.get(worker.getUUID()).setItem(0, hoe);
        return hoe;
    }

    @Test
    void e5HungerDrainsThenTheWorkerFetchesFromThePantryAndEats() {
        Villager worker = farmer(3, 3);
        for (int i = 0; i < 3; i++) WorkerLevelManager.adminLevelUpFarmer(worker); // level 3: two food slots
        run("/manorfolk_worker_inventory " + worker.getId(), "click Info");
        // Before any food is eaten the worker's variety stands at 0 of the 2 food slots.
        assertTrue(screen().contains("Variety: 0/2"), screen());
        // The pantry is placed on the ground at 2 0 -1 and opened at 2 1 -1. The 3 bread and 4
        // carrots are shift-clicked into it, and the next lines check they total 7 across its
        // first two slots.
        run("close", "give manorfolk:estate_pantry", "use 2 0 -1", "use 2 1 -1", "give minecraft:bread 3", "slot 54 shift",
                "give minecraft:carrot 4", "slot 54 shift", "close");
        Container pantry = (Container) host.level.getBlockEntity(new BlockPos(2, 1, -1));
        assertEquals(7, pantry.getItem(0).getCount() + pantry.getItem(1).getCount());
        // Over 2000 ticks the worker moves all 7 items from the pantry into its own provisions.
        host.tick(2000);
        assertEquals(9, WorkerHungerManager.getHunger(worker));
        assertTrue(pantry.isEmpty(), "restocked from the pantry");
        assertEquals(7, WorkerInventoryManager.provisionCount(worker.getUUID()));
        // Dropping hunger to 3 forces eating. After 200 ticks it must be back at the resume
        // threshold or above, with provisions down from 7 to 5.
        WorkerHungerManager.setHunger(worker, 3);
        host.tick(200);
        assertTrue(WorkerHungerManager.getHunger(worker) >= WorkerHungerManager.getResumeWorkThreshold(worker));
        assertEquals(5, WorkerInventoryManager.provisionCount(worker.getUUID()), "two provisions eaten");
        run("/manorfolk_worker_inventory " + worker.getId(), "click Info");
        // Both food kinds have now been eaten, which fills the variety and shows a diet bonus.
        assertTrue(screen().contains("Variety: 2/2") && screen().contains("Diet bonus:"), screen());
    }

    @Test
    void e6WorkerSleepsInHisBedAtNightAndBreakingTheBedFreesIt() {
        Villager worker = hire(3, 3);
        bed(6, 6);
        ServerPlayer player = (ServerPlayer) host.player;
        WorkerBedAssignmentManager.begin(player, worker.getUUID());
        // Sneaking while using the bed cancels a pending assignment instead of completing it.
        run("sneak on", "use 6 1 6", "sneak off");
        assertEquals("[action bar] Bed assignment cancelled.", lastMessage());
        WorkerBedAssignmentManager.begin(player, worker.getUUID());
        // A fresh assignment is completed by a plain use of the foot. The clock is then set to
        // night and run 400 ticks for the worker to reach the bed.
        run("use 6 1 6", "time 14000", "tick 400");
        assertTrue(worker.isSleeping());
        assertEquals(new BlockPos(6, 1, 7), worker.getSleepingPos().orElseThrow());
        // Breaking the foot half removes the bed tag from the worker.
        run("break 6 1 6");
        assertFalse(worker.getPersistentData().contains("ManorfolkAssignedBed"), "breaking the bed frees it");
    }

    @Test
    void e7IdleWorkersChatWalkAndSitOnABenchOrTheGround() {
        Villager first = hire(3, 3), second = hire(5, 3);
        run("place 4 1 9 manorfolk:wooden_bench facing=north");
        // Two ticks are enough for two idle workers two blocks apart to become each other's chat
        // partners.
        host.tick(2);
        assertSame(second, WorkerSocialManager.partner(first), "two idle workers side by side chat");
        boolean bench = false, ground = false, walked = false;
        BlockPos start = first.blockPosition();
        // Runs for up to 12 000 ticks, or until the first worker has moved and some worker has
        // been seen both on a bench seat and in a ground rest.
        for (int tick = 0; tick < 12000 && !(bench && ground && walked); tick++) {
            host.tick(1);
            walked |= !first.blockPosition().equals(start);
            for (Villager worker : List.of(first, second)) {
                if (!(worker.getVehicle() instanceof BenchSeatEntity seat)) continue;
                if (seat.isGroundRest()) ground = true;
                else if (!bench) {
                    bench = true;
                    run("break 4 1 9", "tick 2");
                    assertFalse(worker.isPassenger(), "set down when the bench breaks");
                    assertTrue(seat.isRemoved());
                }
            }
        }
        assertTrue(walked && bench && ground, "walked " + walked + ", bench " + bench + ", ground " + ground);
    }

    @Test
    void e8DailyRepairAndAnvilRepairWithTheForgingHammer() {
        Villager worker = farmer(3, 3);
        bed(3, 0);
        WorkerBedAssignmentManager.begin((ServerPlayer) host.player, worker.getUUID());
        // The bed's head is at 3 1 1; using it completes the assignment begun above.
        run("use 3 1 1");
        hoeWithToolCare(worker);
        ServerPlayer player = (ServerPlayer) host.player;
        Container inventory = WorkerInventoryManager.get(worker.getUUID());
        // Moving the clock to 24001 crosses into the next day, and the repair takes the damage
        // from 200 to 175, 25 points. The extra tick that follows shows the repair happens only
        // once a day.
        run("tick 1", "time 24001", "tick 1");
        assertEquals(175, inventory.getItem(0).getDamageValue(), "one free repair a day");
        run("tick 1");
        assertEquals(175, inventory.getItem(0).getDamageValue());

        // Field Repairs needs a second point. The damage is raised to 230, five iron ingots go
        // into slot 6 and an anvil is placed at 9 1 6.
        assertTrue(WorkerSkillManager.purchasePoint(player, worker) && WorkerSkillManager.addPoint(player, worker, FarmerSkill.FIELD_REPAIRS));
        inventory.getItem(0).setDamageValue(230);
        inventory.setItem(6, new ItemStack(Items.IRON_INGOT, 5));
        run("place 9 1 6 minecraft:anvil");
        boolean hammered = false;
        // Ticks until the hoe's damage changes or 600 ticks pass. While the anvil work is active
        // it checks the anvil and tool attachments, and records whether the hammer was ever in the
        // worker's main hand.
        for (int tick = 0; tick < 600 && inventory.getItem(0).getDamageValue() == 230; tick++) {
            host.tick(1);
            if (WorkerAnvilWork.active(worker)) {
                assertEquals(new BlockPos(9, 1, 6), BlockPos.of(worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_ANVIL.get())));
                assertTrue(worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_TOOL.get()).is(Items.IRON_HOE));
                hammered |= worker.getMainHandItem().is(ManorfolkItems.FORGING_HAMMER.get());
            }
        }
        assertTrue(hammered, "the forging hammer struck");
        // Three ingots mend only 186 of the 230 points, so a fourth is used, 248 in all, and the
        // damage stops at 0. That leaves 1 of the 5 ingots.
        assertEquals(0, inventory.getItem(0).getDamageValue(), "four ingots of 62 each mend 230");
        assertEquals(1, inventory.getItem(6).getCount());
        assertFalse(WorkerAnvilWork.active(worker));
        assertTrue(worker.getExistingDataOrNull(ManorfolkAttachments.REPAIR_TOOL.get()).isEmpty(), "the animation attachments cleared");
    }

    @Test
    void e10DevToolsAbsentWithoutTheMarker() {
        assertFalse(ManorfolkItems.DEV_TOOLS);
        assertFalse(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(Manorfolk.MOD_ID, "worker_hunger_debugger")));
        assertTrue(ManorfolkCreativeTabs.MAIN.get().getDisplayItems().stream().noneMatch(stack -> stack.getHoverName().getString().contains("Debugger")));
        run("/manorfolk_preview_lumberjack");
        // Matching "nknown" accepts the unknown-command reply with either capital or small
        // initial.
        assertTrue(lastMessage().contains("nknown"), lastMessage());
    }

    /** The mod started again in its own class loader, with the marker on its class path. */
    @Test
    void e10DevToolsRegisteredListedAndActingWithTheMarker(@TempDir Path marker) throws Exception {
        // The marker file goes in a temporary directory, which is placed first on the class path
        // ahead of the host's and the mod's code locations.
        Files.createFile(marker.resolve("manorfolk-dev-tools.marker"));
        URL[] path = {marker.toUri().toURL(), ExampleHost.class.getProtectionDomain().getCodeSource().getLocation(),
                Manorfolk.class.getProtectionDomain().getCodeSource().getLocation()};
        // Child first: a class is looked up in this loader's own path before the parent, except
        // for names starting with "java", which always come from the parent. The mod and host
        // classes are therefore defined again here, and their static fields are initialised anew
        // with the marker visible.
        try (URLClassLoader loader = new URLClassLoader(path, getClass().getClassLoader()) {
            @Override protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class<?> type = findLoadedClass(name);
                // A class missing from this path falls through to the parent loader.
                if (type == null && !name.startsWith("java")) try { type = findClass(name); } catch (ClassNotFoundException absent) { }
                return type != null ? type : super.loadClass(name, resolve);
            }
        }) {
            Class<?> hostType = loader.loadClass("examplehost.ExampleHost");
            Object other = hostType.getConstructor().newInstance();
            java.lang.reflect.Method line = hostType.getMethod("run", String.class);
            // DEV_TOOLS is read from the child's copy of ManorfolkItems; the test's own copy stays
            // false, as the test above checks.
            assertTrue((Boolean) loader.loadClass(ManorfolkItems.class.getName()).getField("DEV_TOOLS").get(null));
            for (String typed : List.of("give minecraft:emerald 64", "give manorfolk:estate_ledger", "use 0 0 3", "tick 1", "use 0 1 3",
                    "click Treasury", "click Deposit All", "click Roster", "click Recruit", "spawn villager 3 1 3", "give minecraft:stick"))
                line.invoke(other, typed);
            Object level = hostType.getField("level").get(other), villager = null;
            // Villagers are matched by simple class name rather than instanceof, so the check does
            // not depend on which loader defined the class. The last one iterated is kept.
            for (Object e : (Iterable<?>) level.getClass().getMethod("getAllEntities").invoke(level)) if (e.getClass().getSimpleName().equals("Villager")) villager = e;
            String useOn = "useon " + villager.getClass().getMethod("getId").invoke(villager);
            // After the two stick uses hire the villager, the hunger debugger is used on it and
            // then the level debugger. The villager has no farmer, lumberjack or shepherd job, so
            // the level debugger refuses with the last message.
            for (String typed : List.of(useOn, useOn, "close", "give manorfolk:worker_hunger_debugger", useOn, "give manorfolk:worker_level_debugger", useOn))
                line.invoke(other, typed);
            Object player = hostType.getField("player").get(other);
            List<?> messages = (List<?>) player.getClass().getMethod("getMessages").invoke(player);
            assertTrue(messages.contains("[action bar] Villager is now starving."), messages.toString());
            assertEquals("[action bar] This works only on farmers, lumberjacks and shepherds.", messages.getLast());
            // MAIN is read through java.util.function.Supplier, which both loaders share, so the
            // cast holds across them.
            Object tab = ((java.util.function.Supplier<?>) loader.loadClass(ManorfolkCreativeTabs.class.getName()).getField("MAIN").get(null)).get();
            Object items = tab.getClass().getMethod("getDisplayItems").invoke(tab);
            assertTrue(items.toString().contains("worker_level_debugger") && items.toString().contains("worker_hunger_debugger"), items.toString());
        }
    }
}
