/*
 * Checks, through the example host's start, that the mod fills the game and NeoForge registries
 * with its blocks, items, professions, bench entity, menus and attachment types, registers its
 * network payload types and a command, runs common setup, and that the client start gives the mod
 * container a config screen. modIds narrows any registry to the paths under the "manorfolk"
 * namespace, so expectations are written as bare names. The first test checks in order: registry
 * contents, the creative tab's flags, payload lookup, a command reply, and finally two hired
 * lumberjacks whose outfits must differ.
 */
package com.dravirel.manorfolk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.field.FieldFlagColor;
import com.dravirel.manorfolk.item.FieldFlagItem;
import com.dravirel.manorfolk.registry.ManorfolkItems;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerOutfitManager;

import examplehost.ExampleHost;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** S1 and S2: what the mod's start registers, through the example host's start. */
class StartTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host, level
     * and player.
     */
    private final ExampleHost host = new ExampleHost();

    /**
     * Keeps only ids in the "manorfolk" namespace and returns their paths, so
     * "manorfolk:field_flag" becomes "field_flag"; a registry with none of the mod's entries
     * yields an empty set.
     */
    private static Set<String> modIds(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("manorfolk"))
                .map(ResourceLocation::getPath).collect(Collectors.toSet());
    }

    @Test
    void modStartRegistersContentPayloadsCommandsAndSetup() {
        // assertEquals demands exactly these eight blocks, so adding or removing a block fails
        // here, while items below use containsAll and tolerate extra entries.
        assertEquals(Set.of("field_flag", "estate_ledger", "estate_pantry", "wall_calendar", "chopping_block",
                "shearing_stand", "wooden_bench", "sawhorse"), modIds(BuiltInRegistries.BLOCK));
        assertTrue(modIds(BuiltInRegistries.ITEM).containsAll(Set.of("field_flag", "field_assignment_contract",
                "stewards_tool", "field_release_order", "hand_saw", "shepherds_knife", "forging_hammer")));
        assertEquals(Set.of("lumberjack", "shepherd"), modIds(BuiltInRegistries.VILLAGER_PROFESSION));
        assertEquals(Set.of("bench_seat"), modIds(BuiltInRegistries.ENTITY_TYPE));
        // Menus here and attachment types below are checked by count only, not by name.
        assertEquals(5, modIds(BuiltInRegistries.MENU).size());
        assertTrue(modIds(BuiltInRegistries.BLOCK_ENTITY_TYPE).containsAll(Set.of("field_flag", "wall_calendar")));
        assertEquals(14, modIds(NeoForgeRegistries.ATTACHMENT_TYPES).size());

        // The creative tab lists the flag once per colour.
        List<FieldFlagColor> flagColors = BuiltInRegistries.CREATIVE_MODE_TAB.stream()
                .flatMap(tab -> tab.getDisplayItems().stream())
                .filter(stack -> stack.is(ManorfolkItems.FIELD_FLAG.get())).map(FieldFlagItem::getColor).toList();
        // Set.copyOf drops repeated colours, so the check is that the number of distinct colours
        // found across all tabs equals the number of FieldFlagColor constants.
        assertEquals(List.of(FieldFlagColor.values()).size(), Set.copyOf(flagColors).size());

        // Each listed type must resolve through PayloadRegistrar.lookup; the type's id is the
        // failure message, so a miss names the payload.
        for (CustomPacketPayload.Type<?> type : List.of(
                com.dravirel.manorfolk.network.BeginBedAssignmentPayload.TYPE,
                com.dravirel.manorfolk.network.CancelBedAssignmentPayload.TYPE,
                com.dravirel.manorfolk.network.UnassignBedPayload.TYPE,
                com.dravirel.manorfolk.network.SetEatHarvestsPayload.TYPE,
                com.dravirel.manorfolk.network.ContractVillagerInteractionPayload.TYPE,
                com.dravirel.manorfolk.network.OpenWorkerManagementPayload.TYPE,
                com.dravirel.manorfolk.network.StewardReportPayload.TYPE,
                com.dravirel.manorfolk.network.BedAssignmentStatePayload.TYPE,
                com.dravirel.manorfolk.network.SelectionHighlightPayload.TYPE)) {
            assertTrue(PayloadRegistrar.lookup(type) != null, type.id().toString());
        }

        // A mod command answers with the mod's own words, not "Unknown command".
        host.run("/manorfolk_worker_inventory 9999");
        String answer = host.player.getMessages().getLast();
        // getLast is the reply to the command just run; the check rejects both the game's
        // unknown-command text and any untranslated "manorfolk." key.
        assertTrue(!answer.contains("Unknown command") && !answer.contains("manorfolk."), answer);

        // Common setup gave lumberjacks ten outfits: two hired coworkers never share one.
        host.run("place 0 1 4 manorfolk:estate_ledger");
        // The cast relies on the place command having created the ledger's block entity at 0 1 4.
        EstateLedgerBlockEntity ledger = (EstateLedgerBlockEntity) host.level.getBlockEntity(new BlockPos(0, 1, 4));
        int[] outfits = new int[2];
        for (int i = 0; i < 2; i++) {
            Villager villager = EntityType.VILLAGER.create(host.level);
            villager.setPos(2 + i, 1, 2);
            host.level.addFreshEntity(villager);
            // For each villager the order is hire into the same ledger, set the lumberjack
            // profession, sync the outfit, then read it.
            WorkerEmploymentManager.hire(villager, ledger, i + 1);
            WorkerEmploymentManager.setLumberjackProfession(villager);
            WorkerOutfitManager.sync(villager);
            outfits[i] = WorkerOutfitManager.get(villager);
        }
        assertNotEquals(outfits[0], outfits[1]);
    }

    @Test
    void clientStartRegistersTheConfigScreen() {
        // orElseThrow fails the test if no container with id "manorfolk" is loaded.
        assertTrue(ModList.get().getModContainerById("manorfolk").orElseThrow()
                .getCustomExtension(IConfigScreenFactory.class).isPresent());
    }
}
