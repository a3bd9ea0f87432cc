// Stand-in for the host class net.minecraft.client.gui.components.AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A rectangular widget with a message; clicks inside it (left button, while active and visible) call onClick. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x, y;
    protected int width, height;
    protected Component message;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    private Tooltip tooltip;
    private int[] screenArea;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        org.joml.Matrix4f m = guiGraphics.pose().last().pose();
        org.joml.Vector3f a = m.transformPosition(x, y, 0, new org.joml.Vector3f()), b = m.transformPosition(x + width, y + height, 0, new org.joml.Vector3f());
        screenArea = new int[] {Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)};
        renderWidget(guiGraphics, mouseX, mouseY, partialTick);
        if (tooltip != null && isHovered) guiGraphics.renderTooltip(Minecraft.getInstance().font, tooltip.message(), mouseX, mouseY);
    }

    protected abstract void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    /** Host: where this widget was last drawn on screen (minX, minY, maxX, maxY), or null before its first render. */
    public int[] screenArea() { return screenArea; }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setPosition(int x, int y) { this.x = x; this.y = y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getRight() { return x + width; }

    public int getBottom() { return y + height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public boolean isHoveredOrFocused() { return isHovered || focused; }

    public boolean isActive() { return visible && active; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    @Override
    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isFocused() { return focused; }

    public void onClick(double mouseX, double mouseY) {}

    public void onRelease(double mouseX, double mouseY) {}

    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {}

    protected boolean isValidClickButton(int button) { return button == 0; }

    protected boolean clicked(double mouseX, double mouseY) { return isActive() && isMouseOver(mouseX, mouseY); }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return isActive() && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Plays no click sound here, unlike the game, which plays the button sound before onClick.
        if (!isValidClickButton(button) || !clicked(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button)) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isValidClickButton(button)) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    @Override
    public String toString() { return (getClass().getSimpleName().isEmpty() ? "Widget" : getClass().getSimpleName()) + "[" + net.minecraft.client.gui.Font.plain(message) + " @" + x + "," + y + " " + width + "x" + height + (active ? "" : " inactive") + (visible ? "" : " hidden") + "]"; }
}
