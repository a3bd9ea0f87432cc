/*
 * Bootstraps the mod. The constructor registers the common config and the mod's deferred
 * registries on the mod bus, then attaches gameplay handlers to the NeoForge game bus, some at
 * HIGHEST or LOWEST priority. Two mod-bus listeners run later: commonSetup gives the lumberjack
 * and shepherd professions outfit variants and work-area lookups once registry objects exist, and
 * registerPayloadHandlers declares the network packets traded between client and server. All of
 * this wiring happens in the constructor so it is in place before the buses fire the matching
 * events.
 */
package com.dravirel.manorfolk;

import com.mojang.logging.LogUtils;
import com.dravirel.manorfolk.command.LumberjackPreviewCommand;
import com.dravirel.manorfolk.command.ManorfolkCommands;
import com.dravirel.manorfolk.field.CalendarPlacementEvents;
import com.dravirel.manorfolk.field.ManorfolkFieldEvents;
import com.dravirel.manorfolk.husbandry.PenKeeper;
import com.dravirel.manorfolk.husbandry.TwinLambs;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.dravirel.manorfolk.registry.ManorfolkBlocks;
import com.dravirel.manorfolk.registry.ManorfolkCreativeTabs;
import com.dravirel.manorfolk.registry.ManorfolkEntities;
import com.dravirel.manorfolk.registry.ManorfolkItems;
import com.dravirel.manorfolk.registry.ManorfolkMenus;
import com.dravirel.manorfolk.registry.ManorfolkProfessions;
import com.dravirel.manorfolk.villager.LumberjackAssignmentManager;
import com.dravirel.manorfolk.villager.ManorfolkVillagerEvents;
import com.dravirel.manorfolk.villager.ShepherdAssignmentManager;
import com.dravirel.manorfolk.villager.WorkerLeisureManager;
import com.dravirel.manorfolk.villager.WorkerOutfitManager;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * The loader creates one instance of this class for the id below, passing in the mod event bus and
 * this mod's container.
 */
@Mod(Manorfolk.MOD_ID)
public final class Manorfolk {

    public static final String MOD_ID = "manorfolk";
    /**
     * One logger shared by the mod's classes through this static field.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public Manorfolk(IEventBus modEventBus, ModContainer container) {
        // A COMMON config is loaded on both client and server, so every side reads the same spec.
        container.registerConfig(ModConfig.Type.COMMON, ManorfolkConfig.SPEC);
        // Each deferred register is attached to the mod bus here, and its entries are only created
        // when the registry event fires. Calling get() on them is valid only after that point,
        // which is why the professions are looked up in commonSetup and not in this constructor.
        ManorfolkBlocks.BLOCKS.register(modEventBus);
        ManorfolkProfessions.PROFESSIONS.register(modEventBus);
        ManorfolkEntities.ENTITIES.register(modEventBus);
        ManorfolkItems.ITEMS.register(modEventBus);
        ManorfolkBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ManorfolkCreativeTabs.CREATIVE_TABS.register(modEventBus);
        ManorfolkMenus.MENUS.register(modEventBus);
        ManorfolkAttachments.ATTACHMENT_TYPES.register(modEventBus);
        // These two listeners go on the mod bus, not the game bus, because payload registration
        // and common setup are lifecycle events fired there.
        modEventBus.addListener(this::registerPayloadHandlers);
        modEventBus.addListener(this::commonSetup);

        // From here on, handlers are static method references on the game bus, covering entity
        // lifecycle, ticks, deaths, block and entity interaction, logout and command registration.
        NeoForge.EVENT_BUS.addListener(ManorfolkVillagerEvents::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(ManorfolkVillagerEvents::onEntityLeaveLevel);
        NeoForge.EVENT_BUS.addListener(ManorfolkVillagerEvents::onEntityTick);
        NeoForge.EVENT_BUS.addListener(ManorfolkVillagerEvents::onEntityTickPost);
        NeoForge.EVENT_BUS.addListener(ManorfolkVillagerEvents::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(ManorfolkFieldEvents::onBlockBreak);
        // HIGHEST priority lets these right-click and interact handlers see the event before
        // listeners at lower priority, so they can act on it or cancel it first.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ManorfolkFieldEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ManorfolkVillagerEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ManorfolkFieldEvents::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ManorfolkFieldEvents::onEntityInteractSpecific);
        NeoForge.EVENT_BUS.addListener(ManorfolkFieldEvents::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(ManorfolkCommands::register);
        NeoForge.EVENT_BUS.addListener(PenKeeper::onEntityTick);
        // LOWEST priority makes the twin-lamb handler run after all listeners at higher priority
        // have handled the baby spawn event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, TwinLambs::onBabySpawn);
        // The preview command exists only when the DEV_TOOLS flag is on, so normal builds never
        // register it.
        if (ManorfolkItems.DEV_TOOLS) {
            NeoForge.EVENT_BUS.addListener(LumberjackPreviewCommand::register);
        }
        // Calendar item use is caught at HIGHEST priority, but the block right-click at LOWEST, so
        // other block handlers run before the calendar placement logic.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CalendarPlacementEvents::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CalendarPlacementEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(CalendarPlacementEvents::onItemTooltip);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the block on the main thread after the parallel setup phase, where the
        // registered professions can be read and these managers updated from a single thread.
        event.enqueueWork(() -> {
            var lumberjack = ManorfolkProfessions.LUMBERJACK.get();
            // Both professions are given the same variant count of 10, and each is paired with the
            // work-area lookup from its own assignment manager.
            WorkerOutfitManager.registerVariants(lumberjack, 10);
            WorkerLeisureManager.registerWorkArea(lumberjack, LumberjackAssignmentManager::workArea);

            var shepherd = ManorfolkProfessions.SHEPHERD.get();
            WorkerOutfitManager.registerVariants(shepherd, 10);
            WorkerLeisureManager.registerWorkArea(shepherd, ShepherdAssignmentManager::workArea);
        });
    }

    private void registerPayloadHandlers(final RegisterPayloadHandlersEvent event) {
        // The version string must be the same on client and server for the connection to accept
        // these payloads, so it has to change whenever a payload's wire format changes.
        final PayloadRegistrar registrar = event.registrar("5");
        // The six playToServer payloads are sent by the client and handled on the server; the
        // three playToClient payloads below go the other way.
        registrar.playToServer(
            com.dravirel.manorfolk.network.BeginBedAssignmentPayload.TYPE,
            com.dravirel.manorfolk.network.BeginBedAssignmentPayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.BeginBedAssignmentPayload::handle
        );
        registrar.playToServer(
            com.dravirel.manorfolk.network.CancelBedAssignmentPayload.TYPE,
            com.dravirel.manorfolk.network.CancelBedAssignmentPayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.CancelBedAssignmentPayload::handle
        );
        registrar.playToServer(
            com.dravirel.manorfolk.network.UnassignBedPayload.TYPE,
            com.dravirel.manorfolk.network.UnassignBedPayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.UnassignBedPayload::handle
        );
        registrar.playToServer(
            com.dravirel.manorfolk.network.SetEatHarvestsPayload.TYPE,
            com.dravirel.manorfolk.network.SetEatHarvestsPayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.SetEatHarvestsPayload::handle
        );
        registrar.playToServer(
            com.dravirel.manorfolk.network.ContractVillagerInteractionPayload.TYPE,
            com.dravirel.manorfolk.network.ContractVillagerInteractionPayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.ContractVillagerInteractionPayload::handle
        );
        registrar.playToServer(
            com.dravirel.manorfolk.network.OpenWorkerManagementPayload.TYPE,
            com.dravirel.manorfolk.network.OpenWorkerManagementPayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.OpenWorkerManagementPayload::handle
        );
        registrar.playToClient(
            com.dravirel.manorfolk.network.StewardReportPayload.TYPE,
            com.dravirel.manorfolk.network.StewardReportPayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.StewardReportPayload::handle
        );
        registrar.playToClient(
            com.dravirel.manorfolk.network.BedAssignmentStatePayload.TYPE,
            com.dravirel.manorfolk.network.BedAssignmentStatePayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.BedAssignmentStatePayload::handle
        );
        registrar.playToClient(
            com.dravirel.manorfolk.network.SelectionHighlightPayload.TYPE,
            com.dravirel.manorfolk.network.SelectionHighlightPayload.STREAM_CODEC,
            com.dravirel.manorfolk.network.SelectionHighlightPayload::handle
        );
    }
}
