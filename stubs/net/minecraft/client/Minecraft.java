// Stand-in for the host class net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: its player, level, open screen, font, renderers and sounds. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** Host hook: runs a chat command (without the slash) on the server as the player. */
    public static Consumer<String> commandRunner = command -> { throw new IllegalStateException("no server to run /" + command); };

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    /** Host: whether shift is held (Screen.hasShiftDown). */
    public boolean shiftDown;
    /** Host: the mouse position on the GUI, used for rendering (hover) only. */
    public int mouseX = -1, mouseY = -1;
    private final int guiWidth = 640, guiHeight = 360;
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final Camera camera = new Camera();

    public static Minecraft getInstance() { return INSTANCE; }

    public SoundManager getSoundManager() { return soundManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    /** Shows a screen (null closes it): ScreenEvent.Opening may cancel or replace it; the old one is removed, the new one added and initialised. */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (newScreen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, newScreen));
            if (event.isCanceled()) return;
            newScreen = event.getNewScreen();
        }
        if (old != null && newScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null && newScreen != old) {
            newScreen.added();
            newScreen.init(this, guiWidth, guiHeight);
        }
    }

    /** One client tick: the open screen ticks. */
    public void tick() { if (screen != null) screen.tick(); }

    /** Host, client start: posts renderer, layer and menu-screen registration on the mod bus and builds the renderers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerRenderers(IEventBus modBus) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, blockRenderer,
                new ItemInHandRenderer(itemRenderer));
        entityRenderDispatcher.renderers.put(EntityType.VILLAGER, new VillagerRenderer(context));
        EntityRenderersEvent.RegisterRenderers register = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        register.entityRenderers.forEach((type, provider) -> entityRenderDispatcher.renderers.put(type, provider.create(context)));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(blockRenderer, itemRenderer);
        register.blockEntityRenderers.forEach((type, provider) -> blockEntityRenderDispatcher.renderers.put(type, ((BlockEntityRendererProvider) provider).create(blockContext)));
        modBus.post(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.renderers, context));
        modBus.post(new RegisterMenuScreensEvent());
    }

    /**
     * Host: the player pressed "use" while looking at hitResult. Posts the mouse and the use-key
     * events for each hand; true when a listener canceled them (the client handled the use itself).
     */
    public boolean startUseItem() {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(1, 1, 0)).isCanceled()) return true;
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, hand)).isCanceled()) return true;
        }
        return false;
    }

    /** Host: draws a frame, then clicks (press and release, left button) in the middle of where the widget was drawn. */
    public boolean click(AbstractWidget widget) {
        if (screen == null) return false;
        renderGui(0);
        int[] area = widget.screenArea();
        double x = area != null ? (area[0] + area[2]) / 2.0 : widget.getX() + widget.getWidth() / 2.0;
        double y = area != null ? (area[1] + area[3]) / 2.0 : widget.getY() + widget.getHeight() / 2.0;
        return clickAt(x, y);
    }

    /** Host: a left click (press and release) at a GUI position on the open screen. */
    public boolean clickAt(double x, double y) {
        Screen target = screen;
        if (target == null) return false;
        boolean used = target.mouseClicked(x, y, 0);
        target.mouseReleased(x, y, 0);
        return used;
    }

    /** Host: draws a frame and clicks the topmost drawn text equal to the given text (e.g. a dropdown entry); false if none. */
    public boolean clickText(String text) {
        if (screen == null) return false;
        GuiGraphics.Drawn hit = null;
        for (GuiGraphics.Drawn d : renderGui(0).drawn()) if (d.kind().equals("text") && d.what().equals(text)) hit = d;
        return hit != null && clickAt(hit.x() + hit.width() / 2.0, hit.y() + hit.height() / 2.0);
    }

    /** Host: draws the HUD overlays and the open screen; returns what was drawn. */
    public GuiGraphics renderGui(float partialTick) {
        GuiGraphics graphics = new GuiGraphics(guiWidth, guiHeight);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, p -> partialTick));
        if (screen != null) screen.render(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }

    /**
     * Host: draws the world seen from the player's eyes — the level's entities, then the given block
     * entities, with the level-stage events — and returns the recorded buffers.
     */
    public MultiBufferSource.BufferSource renderLevel(Iterable<? extends BlockEntity> blockEntities, float partialTick) {
        renderBuffers.reset();
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        PoseStack pose = new PoseStack();
        camera.setPosition(player != null ? player.getEyePosition() : Vec3.ZERO);
        Vec3 cam = camera.getPosition();
        DeltaTracker delta = p -> partialTick;
        if (level != null) {
            for (Entity entity : level.entitiesForRendering()) {
                entityRenderDispatcher.render(entity, entity.getX() - cam.x, entity.getY() - cam.y, entity.getZ() - cam.z, entity.getYRot(),
                        partialTick, pose, buffers, LevelRenderer.FULL_BRIGHT);
            }
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, camera, delta, 0));
        for (BlockEntity blockEntity : blockEntities) blockEntityRenderDispatcher.render(blockEntity, partialTick, pose, buffers, cam);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, camera, delta, 0));
        return buffers;
    }
}
