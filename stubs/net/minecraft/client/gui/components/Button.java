// Stand-in for the host class net.minecraft.client.gui.components.Button.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A button that runs its OnPress when clicked (or activated with Enter/Space while focused). */
public class Button extends AbstractWidget {
    public static final int DEFAULT_WIDTH = 150;
    public static final int DEFAULT_HEIGHT = 20;
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    protected final OnPress onPress;

    /**
     * createNarration is dropped in this stub, while the game keeps it to build the narration
     * text.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override
    public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Unlike the game, this also requires focus and plays no click sound; 257, 32 and 335 are
        // the GLFW codes for Enter, Space and keypad Enter.
        if (!active || !visible || !isFocused() || keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
        onPress();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Records a flat grey fill where the game blits the button sprite.
        guiGraphics.fill(getX(), getY(), getRight(), getBottom(), active ? (isHoveredOrFocused() ? 0xFF8A8A8A : 0xFF6F6F6F) : 0xFF3F3F3F);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2,
                active ? 0xFFFFFF : 0xA0A0A0);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
        private CreateNarration createNarration = DEFAULT_NARRATION;

        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }

        public Builder width(int width) { this.width = width; return this; }

        public Builder size(int width, int height) { this.width = width; this.height = height; return this; }

        public Builder bounds(int x, int y, int width, int height) { return pos(x, y).size(width, height); }

        public Builder tooltip(Tooltip tooltip) { this.tooltip = tooltip; return this; }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress, createNarration);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
