package com.dravirel.manorfolk.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Compact check / cross toggle button. Its label never changes; the state is painted as a
 * pixel-art glyph on a raised button face (outline, fill, top highlight and bottom shadow).
 */
public class ManorfolkToggleIconButton extends Button {
    /**
     * The state is fixed for the button's lifetime, so showing the other state means replacing the
     * button.
     */
    private final boolean enabled;

    public ManorfolkToggleIconButton(int x, int y, int width, int height, boolean enabled, OnPress onPress) {
        // The label is used only for narration; renderWidget paints no text.
        super(x, y, width, height, Component.translatable("screen.manorfolk.eat_harvests"), onPress, DEFAULT_NARRATION);
        this.enabled = enabled;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = isHoveredOrFocused();
        // Green face when enabled, red when disabled; lighter while hovered or focused.
        int border = ManorfolkUi.FRAME_DARK;
        int fill = enabled
                ? (hovered ? ManorfolkUi.GREEN_HOVER : ManorfolkUi.GREEN)
                : (hovered ? ManorfolkUi.RED_HOVER : ManorfolkUi.RED);
        int highlight = hovered ? 0xFFC7C7BE : (enabled ? 0xFF6F9677 : 0xFFB36C64); // highlights (lighter on hover)
        int shadow = enabled ? 0xFF294C31 : 0xFF542723;                          // shadows

        // The order matters because each fill paints over the last. For a 20x20 button, the fill
        // covers 18x18 and the two strips are 16x1.
        guiGraphics.fill(getX(), getY(), getRight(), getBottom(), border); // 1px outline
        guiGraphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, fill);
        guiGraphics.fill(getX() + 2, getY() + 2, getRight() - 2, getY() + 3, highlight);        // top
        guiGraphics.fill(getX() + 2, getBottom() - 3, getRight() - 2, getBottom() - 2, shadow); // bottom

        // Integer division means odd sizes round the centre toward the top left.
        int cx = getX() + getWidth() / 2;
        int cy = getY() + getHeight() / 2;
        if (enabled) {
            drawCheck(guiGraphics, cx, cy);
        } else {
            drawCross(guiGraphics, cx, cy);
        }
    }

    /** Thick check with a drop shadow, centred on (cx, cy). */
    private static void drawCheck(GuiGraphics g, int cx, int cy) {
        final int dark = 0xFF171A17;  // stroke shadow (1px right/bottom)
        final int light = 0xFFF4F1E8; // stroke
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 draws the dark copy offset by (1,1), and pass 1 draws the light stroke over
            // it. Swapping the passes would hide the stroke.
            int ox = 1 - pass, oy = 1 - pass, color = pass == 0 ? dark : light;
            // the stroke as five 2x2 blocks
            g.fill(cx - 5 + ox, cy + oy, cx - 3 + ox, cy + 2 + oy, color);
            g.fill(cx - 3 + ox, cy + 2 + oy, cx - 1 + ox, cy + 4 + oy, color);
            g.fill(cx - 1 + ox, cy + 1 + oy, cx + 1 + ox, cy + 3 + oy, color);
            g.fill(cx + 1 + ox, cy - 1 + oy, cx + 3 + ox, cy + 1 + oy, color);
            g.fill(cx + 3 + ox, cy - 3 + oy, cx + 5 + ox, cy - 1 + oy, color);
        }
    }

    /** Thick cross, centred on (cx, cy). */
    private static void drawCross(GuiGraphics g, int cx, int cy) {
        final int light = 0xFFF4F1E8; // stroke
        // Seven overlapping 2x2 squares per diagonal cover pixels cx-3..cx+4 and cy-3..cy+4. The
        // cross is 8x8, with its centre half a pixel right of and below (cx, cy).
        for (int i = -3; i <= 3; i++) {
            g.fill(cx + i, cy + i, cx + i + 2, cy + i + 2, light);
            g.fill(cx - i, cy + i, cx - i + 2, cy + i + 2, light);
        }
    }
}
