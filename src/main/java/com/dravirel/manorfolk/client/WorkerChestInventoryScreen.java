/*
 * Renders a chest menu in Manorfolk styling with a close button. A row of nine worker slots sits
 * at the top: the last three are shaded darker, and the first two show faint hoe and bucket hints
 * while they are empty. Below that are the player inventory and hotbar slots. The slot frames are
 * drawn here, while the slots themselves come from the `ChestMenu`.
 */
package com.dravirel.manorfolk.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class WorkerChestInventoryScreen extends ContainerScreen {
    /**
     * Y offset of the worker row's item area; slot frames are drawn one pixel up and left of item
     * positions.
     */
    private static final int WORKER_SLOT_Y = 18;

    public WorkerChestInventoryScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(new ManorfolkButton(leftPos + imageWidth - 18, topPos + 5, 13, 13,
                Component.literal("X"), button -> onClose(), ManorfolkButton.Style.DANGER));
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        ManorfolkUi.drawInventoryPanel(guiGraphics, x, y, imageWidth, imageHeight);
        ManorfolkUi.drawInset(guiGraphics, x + 8, y + 20, imageWidth - 16, 28);
        ManorfolkUi.drawDivider(guiGraphics, x + 8, x + imageWidth - 8, y + 48);

        for (int slot = 0; slot < 9; slot++) {
            int slotX = x + 8 + slot * 18;
            // Slots 6–8 get a dark overlay.
            drawSlot(guiGraphics, slotX - 1, y + WORKER_SLOT_Y - 1, slot >= 6);
        }
        drawVanillaPlayerSlots(guiGraphics, x, y);

        if (menu.getSlot(0).getItem().isEmpty()) {
            drawGhostItem(guiGraphics, new ItemStack(Items.IRON_HOE), x + 8, y + WORKER_SLOT_Y);
        }
        if (menu.getSlot(1).getItem().isEmpty()) {
            drawGhostItem(guiGraphics, new ItemStack(Items.BUCKET), x + 26, y + WORKER_SLOT_Y);
        }
    }

    /**
     * Sends the background pass straight to `renderBg` so only the styled panel is drawn behind
     * the slots.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        ManorfolkUi.drawOutlinedString(guiGraphics, font, title, 9, 8, ManorfolkUi.TEXT_LIGHT);
        ManorfolkUi.drawOutlinedString(guiGraphics, font, Component.literal("Tools"), 8, 40, ManorfolkUi.TEXT_LIGHT);
        ManorfolkUi.drawOutlinedString(guiGraphics, font, Component.literal("Carry"), 48, 40, ManorfolkUi.TEXT_LIGHT);
        ManorfolkUi.drawOutlinedString(guiGraphics, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                ManorfolkUi.TEXT_LIGHT);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    private void drawSlot(GuiGraphics guiGraphics, int x, int y, boolean disabled) {
        ManorfolkUi.drawSlot(guiGraphics, x, y);
        if (disabled) {
            guiGraphics.fill(x + 2, y + 2, x + 16, y + 16, 0x66000000);
        }
    }

    /**
     * Three inventory rows start at y 50, 18px apart, and the hotbar sits at y 108.
     */
    private void drawVanillaPlayerSlots(GuiGraphics guiGraphics, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(guiGraphics, x + 8 + column * 18 - 1, y + 50 + row * 18 - 1, false);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(guiGraphics, x + 8 + column * 18 - 1, y + 108 - 1, false);
        }
    }

    private void drawGhostItem(GuiGraphics guiGraphics, ItemStack stack, int x, int y) {
        // Dims the hint icon to 35% brightness and alpha, then restores white so later draws are
        // not tinted.
        guiGraphics.setColor(0.35F, 0.35F, 0.35F, 0.35F);
        guiGraphics.renderFakeItem(stack, x, y);
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
