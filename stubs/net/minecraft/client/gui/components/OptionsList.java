// Stand-in for the host class net.minecraft.client.gui.components.OptionsList.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A list of option rows, drawn one text line per row. */
public class OptionsList extends AbstractWidget {
    private final List<Component> rows = new ArrayList<>();

    public OptionsList(int x, int y, int width, int height) { super(x, y, width, height, Component.empty()); }

    public List<Component> rows() { return rows; }

    /** Rows are display only. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int y = getY();
        for (Component row : rows) {
            guiGraphics.drawString(Minecraft.getInstance().font, row, getX(), y, 0xFFFFFF);
            y += 12;
        }
    }
}
