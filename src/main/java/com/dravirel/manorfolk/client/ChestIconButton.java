/*
 * An 18×18 button with an empty label that paints a chest outline from single-pixel lines over a
 * green tile and shows a worker-inventory tooltip while hovered or focused. The press action is
 * supplied by the caller; this class only draws.
 */
package com.dravirel.manorfolk.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ChestIconButton extends Button {
    private static final Component TOOLTIP = Component.translatable("button.manorfolk.worker_inventory");

    public ChestIconButton(int x, int y, Button.OnPress onPress) {
        // The size is fixed at 18; every offset in renderWidget assumes it, so a different size
        // would misplace the chest drawing.
        super(x, y, 18, 18, Component.empty(), onPress, DEFAULT_NARRATION);
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = getX();
        int top = getY();
        int fill = isHoveredOrFocused() ? ManorfolkUi.GREEN_HOVER : ManorfolkUi.GREEN;

        guiGraphics.fill(left, top, getRight(), getBottom(), ManorfolkUi.FRAME_DARK);
        guiGraphics.fill(left + 1, top + 1, getRight() - 1, getBottom() - 1, fill);
        // A lighter line along the top and a darker one along the bottom give the tile a raised
        // look.
        guiGraphics.fill(left + 2, top + 2, getRight() - 2, top + 3, 0xFF6F9677);
        guiGraphics.fill(left + 2, getBottom() - 3, getRight() - 2, getBottom() - 2, 0xFF294C31);

        // Here active is the button's enabled state, not hover; a disabled button draws its chest
        // in grey.
        int border = active ? 0xFFE8E0C8 : 0xFF8A8A8A;
        int latch = 0xFF3B2A18;
        // Offsets are within the 18-pixel tile: a box over columns 3–14 and rows 6–13, a bracket
        // on rows 4–5 above it with a dark line under it, and a small two-column mark at rows 9–11
        // in the middle.
        guiGraphics.hLine(left + 4, left + 13, top + 5, latch);
        guiGraphics.hLine(left + 3, left + 14, top + 6, border);
        guiGraphics.hLine(left + 3, left + 14, top + 13, border);
        guiGraphics.vLine(left + 3, top + 6, top + 13, border);
        guiGraphics.vLine(left + 14, top + 6, top + 13, border);
        guiGraphics.hLine(left + 6, left + 11, top + 4, border);
        guiGraphics.vLine(left + 6, top + 4, top + 5, border);
        guiGraphics.vLine(left + 11, top + 4, top + 5, border);
        guiGraphics.hLine(left + 7, left + 10, top + 9, border);
        guiGraphics.vLine(left + 8, top + 9, top + 11, border);
        guiGraphics.vLine(left + 9, top + 9, top + 11, border);

        if (isHoveredOrFocused()) {
            // Drawn from inside renderWidget at the mouse position, so keyboard focus alone also
            // shows it.
            guiGraphics.renderTooltip(Minecraft.getInstance().font, TOOLTIP, mouseX, mouseY);
        }
    }
}
