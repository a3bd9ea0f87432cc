// Stand-in for the host class net.minecraft.client.gui.components.OptionsList.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A list of option rows, drawn one text line (12 pixels) per row; a click on a row runs its action, if it has one. */
public class OptionsList extends AbstractWidget {
    private final List<Component> rows = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();

    public OptionsList(int x, int y, int width, int height) { super(x, y, width, height, Component.empty()); }

    public void clearRows() { rows.clear(); actions.clear(); }

    public void addRow(Component row, Runnable onClick) { rows.add(row); actions.add(onClick); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int row = (int) Math.floor((mouseY - getY()) / 12);
        if (button != 0 || mouseX < getX() || mouseX >= getX() + getWidth() || row < 0 || row >= actions.size() || actions.get(row) == null) return false;
        actions.get(row).run();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int y = getY();
        for (Component row : rows) {
            guiGraphics.drawString(Minecraft.getInstance().font, row, getX(), y, 0xFFFFFF);
            y += 12;
        }
    }
}
