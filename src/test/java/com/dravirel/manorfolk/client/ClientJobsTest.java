package com.dravirel.manorfolk.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.field.FieldFlagColor;
import com.dravirel.manorfolk.villager.BenchSeats;
import com.dravirel.manorfolk.villager.WorkerAnvilWork;
import com.dravirel.manorfolk.villager.WorkerSawing;

import examplehost.ExampleHost;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

/** C1-C3: what the client draws, the config and its screen, and the trade screen's chest button, from the host's start. */
class ClientJobsTest {
    private final ExampleHost host = new ExampleHost();
    private final Minecraft minecraft = Minecraft.getInstance();

    private void run(String... lines) { for (String line : lines) host.run(line); }

    private MultiBufferSource.BufferSource render() { return minecraft.renderLevel(List.copyOf(minecraft.level.blockEntities()), 0); }

    /** Vertices per texture (or render type name) drawn in one frame. */
    private Map<String, Integer> drawn() {
        return render().vertexCounts().entrySet().stream().collect(Collectors.toMap(
                e -> e.getKey().toString().replaceAll(".*\\[(.*)]", "$1"), Map.Entry::getValue));
    }

    private Villager villager(int id) { return (Villager) host.level.getEntity(id); }

    /** Spawns a villager (x y z profession) and returns its id. */
    private int spawn(String where) {
        run("spawn villager " + where);
        return host.level.getEntitiesOfClass(Villager.class, new AABB(-64, -64, -64, 64, 64, 64)).stream().mapToInt(Villager::getId).max().orElseThrow();
    }

    /** Hires the villager with the given id through the ledger at 0 1 4 (two clicks while recruiting). */
    private void hire(int id) { run("use 0 1 4", "click Recruit", "useon " + id, "useon " + id); }

    @Test
    void c1RenderersAndLayersDrawWhatTheWorkersStateSays() {
        run("give manorfolk:estate_ledger", "use 0 0 4", "give manorfolk:chopping_block", "use 7 0 8", "give manorfolk:shearing_stand", "use -7 0 8",
                "give manorfolk:field_flag 1 color=blue", "use 3 0 3", "close", "place 1 1 3 minecraft:chest",
                "/manorfolk_field_storage_link_start 3 1 3", "use 1 1 3");
        RenderType box = RenderType.debugFilledBox();
        // The highlight of the linked chest (0x59 = alpha 0.35) shows until the game time it was sent with.
        assertTrue(render().vertices(box).stream().anyMatch(v -> v.argb() == 0x5933FF3F));
        host.tick(12001);
        assertTrue(render().vertices(box).stream().noneMatch(v -> v.argb() == 0x5933FF3F));
        assertTrue(drawn().containsKey("minecraft:textures/atlas/blocks.png")); // the flag's own model

        // The first click on the ledger ends the storage selection; the second opens it.
        run("time 1000", "give minecraft:emerald 64", "use 0 1 4", "use 0 1 4", "click Treasury", "click Deposit All", "click Roster");
        int farmer = spawn("2 1 2 minecraft:farmer"), lumberjack = spawn("3 1 -2 minecraft:none"), shepherd = spawn("-2 1 3 minecraft:none"),
                labourer = spawn("-3 1 -2 minecraft:none");
        spawn("5 1 5 minecraft:farmer");
        for (int id : new int[] {farmer, lumberjack, shepherd, labourer}) hire(id);
        run("tick 2", "give manorfolk:field_assignment_contract", "use 3 1 3", "useon " + farmer, "give manorfolk:field_assignment_contract",
                "use 7 1 8", "useon " + lumberjack, "give manorfolk:field_assignment_contract", "use -7 1 8", "useon " + shepherd);
        Map<String, Integer> drawn = drawn();
        List<String> ours = drawn.keySet().stream().filter(t -> t.startsWith("manorfolk:textures/entity/villager/")).sorted().toList();
        // Four hired workers each wear a uniform and working arms; the unhired farmer wears none.
        assertEquals(4, ours.stream().filter(t -> t.matches(".*(_workwear(_.*)?|unemployed_.*_body)\\.png")).count(), ours.toString());
        assertEquals(4, ours.stream().filter(t -> t.contains("_arms")).count(), ours.toString());
        assertTrue(ours.stream().anyMatch(t -> t.contains("lumberjack_hood") || t.contains("lumberjack_cap")), ours.toString());
        assertTrue(ours.stream().anyMatch(t -> t.contains("shepherd_hat") || t.contains("shepherd_hood")), ours.toString());
        // The farmer's hat band is tinted with the colour of the flag he works.
        RenderType band = RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("manorfolk", "textures/entity/villager/farmer_hat_band.png"));
        assertEquals(List.of(FieldFlagColor.BLUE.hatColor()), render().vertices(band).stream().map(v -> v.argb()).distinct().toList());

        // Seated on a bench the farmer gets the bent legs; sawing and anvil work put the log and the tool in the world.
        run("place 2 1 3 manorfolk:wooden_bench facing=north", "place 4 1 -2 manorfolk:sawhorse", "place -3 1 -3 minecraft:anvil");
        WorkerSawing.start(villager(lumberjack), new BlockPos(4, 1, -2), new ItemStack(Items.OAK_LOG, 5));
        WorkerAnvilWork.start(villager(labourer), new BlockPos(-3, 1, -3), new ItemStack(Items.IRON_HOE));
        host.tick(WorkerAnvilWork.PLACE);
        assertTrue(BenchSeats.sit(villager(farmer), new BlockPos(2, 1, 3)));
        drawn = drawn();
        assertTrue(drawn.containsKey("manorfolk:textures/entity/villager/seated_base.png"), drawn.toString());
        // Every texture the mod's layers drew is shipped (in the game the profession overlays are skipped by a mixin).
        for (String texture : drawn.keySet()) {
            if (texture.startsWith("manorfolk:textures/") && !texture.contains("/profession/")) {
                assertNotNull(getClass().getResource("/assets/manorfolk/" + texture.substring("manorfolk:".length())), texture);
            }
        }
        assertTrue(drawn.containsKey("minecraft:textures/item/oak_log.png"), drawn.toString());
        assertTrue(drawn.containsKey("minecraft:textures/item/iron_hoe.png"), drawn.toString());
    }

    @Test
    void c2ConfigIsReadWhereUsedAndTheScreenResetsEveryValue() throws Exception {
        try {
            run("give manorfolk:field_flag", "use 3 0 3", "close", "/manorfolk_field_custom_start 3 1 3");
            // The custom-field range refuses and names the configured distance, not a fixed one.
            ManorfolkConfig.all().stream().filter(v -> v.getPath().getLast().equals("customFieldMaxDistance"))
                    .forEach(v -> ((ModConfigSpec.IntValue) v).set(8));
            run("use 15 0 3");
            assertEquals("[action bar] That block is too far from the flag (max 8 blocks).", host.player.getMessages().getLast());

            run("config", "click Common", "click Reset All");
            for (ModConfigSpec.ConfigValue<?> value : ManorfolkConfig.all()) assertEquals(value.getDefault(), value.get(), value.getPath().toString());
        } finally {
            ManorfolkConfig.resetAll();
            minecraft.setScreen(null);
        }

        // Boundary visibility is written to the properties file after each change, and read from it at the next start.
        ResourceLocation overworld = Level.OVERWORLD.location();
        BlockPos field = new BlockPos(3, 1, 3);
        Path file = FMLPaths.CONFIGDIR.get().resolve("manorfolk-client.properties");
        FieldBoundarySettings.toggleVisible(overworld, field);
        try {
            Properties saved = new Properties();
            try (InputStream in = Files.newInputStream(file)) { saved.load(in); }
            assertEquals(1, saved.stringPropertyNames().stream().filter(k -> k.startsWith("fieldBoundary.")).count());
            URL[] classPath = Arrays.stream(System.getProperty("java.class.path").split(java.io.File.pathSeparator))
                    .map(p -> { try { return Path.of(p).toUri().toURL(); } catch (Exception e) { throw new RuntimeException(e); } }).toArray(URL[]::new);
            try (URLClassLoader nextStart = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
                Class<?> settings = nextStart.loadClass(FieldBoundarySettings.class.getName());
                Object dimension = nextStart.loadClass(ResourceLocation.class.getName()).getMethod("parse", String.class).invoke(null, overworld.toString());
                Object pos = nextStart.loadClass(BlockPos.class.getName()).getConstructor(int.class, int.class, int.class).newInstance(3, 1, 3);
                assertEquals(FieldBoundarySettings.isVisible(overworld, field),
                        settings.getMethod("isVisible", dimension.getClass(), pos.getClass()).invoke(null, dimension, pos));
                assertEquals(FieldBoundarySettings.isVisible(), settings.getMethod("isVisible").invoke(null));
            }
        } finally {
            FieldBoundarySettings.toggleVisible(overworld, field);
        }
        assertTrue(FieldBoundarySettings.isVisible(overworld, field));
    }

    @Test
    void c3TradeScreenOfAnAssignedWorkerGetsTheChestButtonThatOpensHisInventory() {
        run("give manorfolk:field_flag 1 color=blue", "use 3 0 6", "close", "give manorfolk:estate_ledger", "use 0 0 4");
        int worker = spawn("2 1 2 minecraft:farmer"), stranger = spawn("-2 1 2 minecraft:farmer");
        run("useon " + stranger);
        MerchantScreen trade = assertInstanceOf(MerchantScreen.class, minecraft.screen);
        assertTrue(trade.widgets().isEmpty()); // not assigned: the plain trade screen
        run("close", "give minecraft:emerald 64", "use 0 1 4", "click Treasury", "click Deposit All");
        hire(worker);
        run("tick 2", "give manorfolk:field_assignment_contract", "use 3 1 6", "useon " + worker);
        // The steward's tool leaves the villager's own answer to the game: the trade screen of the worker the flag now lists.
        run("give manorfolk:stewards_tool", "useon " + worker);
        trade = assertInstanceOf(MerchantScreen.class, minecraft.screen);
        List<AbstractWidget> buttons = trade.widgets();
        assertInstanceOf(ChestIconButton.class, buttons.getFirst());
        run("click 0");
        assertInstanceOf(WorkerInventoryMenuScreen.class, minecraft.screen);
        assertNull(villager(worker).getTradingPlayer()); // the trade was closed first
        run("close");
    }
}
