// Stand-in for the host class net.neoforged.neoforge.client.event.RenderGuiEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

/** The in-game HUD is drawn (Pre before, Post after). */
public abstract class RenderGuiEvent extends Event {
    private final GuiGraphics guiGraphics;

    /**
     * Drops the partial tick, unlike NeoForge's event, which exposes it to listeners.
     */
    protected RenderGuiEvent(GuiGraphics guiGraphics, DeltaTracker partialTick) { this.guiGraphics = guiGraphics; }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }

    public static class Pre extends RenderGuiEvent implements net.neoforged.bus.api.ICancellableEvent {
        public Pre(GuiGraphics guiGraphics, DeltaTracker partialTick) { super(guiGraphics, partialTick); }
    }

    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphics guiGraphics, DeltaTracker partialTick) { super(guiGraphics, partialTick); }
    }
}
