/*
 * Hooks client-side rendering and screens into the mod event bus, on the client only. Client setup
 * registers the config screen factory and a colour property for field flag item models. Renderer
 * registration binds the bench seat entity and the two block entities to their renderers. Layer
 * setup adds five worker layers to the villager renderer. Menu screen registration maps each mod
 * menu type to the screen class that shows it. The class keeps no state.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.client.renderer.FieldFlagRenderer;
import com.dravirel.manorfolk.client.renderer.LumberjackCapLayer;
import com.dravirel.manorfolk.client.renderer.WallCalendarRenderer;
import com.dravirel.manorfolk.client.renderer.WorkerArmsLayer;
import com.dravirel.manorfolk.client.renderer.WorkerEstateUniformLayer;
import com.dravirel.manorfolk.client.renderer.WorkerHatBandLayer;
import com.dravirel.manorfolk.client.renderer.WorkerSeatedLegsLayer;
import com.dravirel.manorfolk.item.FieldFlagItem;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.dravirel.manorfolk.registry.ManorfolkEntities;
import com.dravirel.manorfolk.registry.ManorfolkItems;
import com.dravirel.manorfolk.registry.ManorfolkMenus;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Client-only setup, registered on the <em>mod</em> bus for {@code Dist.CLIENT}. */
@EventBusSubscriber(modid = "manorfolk", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ManorfolkClient {

    private ManorfolkClient() {}

    /**
     * The config factory is registered straight away. The item property is registered through
     * enqueueWork, which runs it on the main thread after the setup event, because the setup event
     * itself may run on another thread. The property returns the flag colour's modelValue, so each
     * colour picks the model override whose predicate matches that number.
     */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // The "Mod Options" button in the mods list opens the config screen from this factory.
        ModList.get().getModContainerById("manorfolk").ifPresent(
                container -> container.registerExtensionPoint(IConfigScreenFactory.class, ManorfolkConfigScreen::create));
        // Field flag items pick their model per colour via the "manorfolk:flag_color" property.
        event.enqueueWork(() -> ItemProperties.register(ManorfolkItems.FIELD_FLAG.get(),
                ResourceLocation.fromNamespaceAndPath("manorfolk", "flag_color"),
                (stack, level, entity, seed) -> FieldFlagItem.getColor(stack).modelValue()));
    }

    /**
     * The bench seat still needs a renderer for the client to track it, even though NoopRenderer
     * draws nothing.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Bench seats are invisible; a noop renderer draws nothing for them.
        event.registerEntityRenderer(ManorfolkEntities.BENCH_SEAT.get(), NoopRenderer::new);
        // Block entity renderers for the field flag and the wall calendar.
        event.registerBlockEntityRenderer(ManorfolkBlockEntities.FIELD_FLAG.get(), FieldFlagRenderer::new);
        event.registerBlockEntityRenderer(ManorfolkBlockEntities.WALL_CALENDAR.get(), WallCalendarRenderer::new);
    }

    /**
     * The pattern match guards the cast: if the villager renderer is some other type, no layers
     * are added and workers look like plain villagers.
     */
    @SubscribeEvent
    public static void addEntityLayers(EntityRenderersEvent.AddLayers event) {
        // Extra worker layers on the vanilla villager renderer.
        if (event.getRenderer(EntityType.VILLAGER) instanceof VillagerRenderer renderer) {
            // Layers draw in the order they are added, after the villager's own layers, so later
            // layers such as the arms and seated legs paint over the uniform and hats.
            renderer.addLayer(new WorkerEstateUniformLayer(renderer));
            renderer.addLayer(new WorkerHatBandLayer(renderer));
            renderer.addLayer(new LumberjackCapLayer(renderer));
            // The arms layer also takes the item-in-hand renderer from the event context so it can
            // draw held items.
            renderer.addLayer(new WorkerArmsLayer(renderer, event.getContext().getItemInHandRenderer()));
            renderer.addLayer(new WorkerSeatedLegsLayer(renderer));
        }
    }

    /**
     * Each menu type is paired with a screen constructor; when the server opens a menu of that
     * type, the client builds this screen for it.
     */
    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(ManorfolkMenus.WORKER_INVENTORY.get(), WorkerInventoryMenuScreen::new);
        event.register(ManorfolkMenus.STEWARD_OVERVIEW.get(), StewardToolScreen::new);
        event.register(ManorfolkMenus.ESTATE_LEDGER.get(), EstateLedgerScreen::new);
        event.register(ManorfolkMenus.CHOPPING_BLOCK.get(), ChoppingBlockScreen::new);
        event.register(ManorfolkMenus.SHEARING_STAND.get(), ShearingStandScreen::new);
    }
}
