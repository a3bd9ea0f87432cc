/*
 * Shows a shearing stand as a three-tab panel (overview, pens, flock), drawn at one uniform scale
 * so the fixed-size layout fits small windows. rebuild() recreates every button from the current
 * tab and the stand's data, and containerTick() compares a state string against the one saved at
 * the last rebuild, rebuilding whenever synced data changes. Buttons send numeric ids to the
 * server through the menu's container id, while renderBg and its helpers draw the selected tab's
 * cards each frame. Mouse input is divided by the scale so it lines up with coordinates laid out
 * at scale 1.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;
import com.dravirel.manorfolk.husbandry.Pen;
import com.dravirel.manorfolk.menu.ShearingStandMenu;
import com.dravirel.manorfolk.registry.ManorfolkItems;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ShearingStandScreen extends AbstractContainerScreen<ShearingStandMenu> {
    /**
     * ARGB colours, all fully opaque; PAPER and SAGE fill cards, while INK, MUTED and WARN colour
     * text.
     */
    private static final int PAPER = 0xFFE0DDC8;
    private static final int SAGE = 0xFFCED7BB;
    private static final int INK = 0xFF303528;
    private static final int MUTED = 0xFF606753;
    private static final int WARN = 0xFF844B3E;
    /**
     * Used by both rebuild() and renderPens(), so the remove and retry buttons land on the same
     * rows (y = 104 + i * 27) that the pen text is drawn on.
     */
    private static final int PENS_PER_PAGE = 3;
    /**
     * sprite() picks its size by comparing references with these constants, so only these exact
     * instances get the matching sizes.
     */
    private static final ResourceLocation OK =
            ResourceLocation.withDefaultNamespace("icon/checkmark");
    private static final ResourceLocation NONE =
            ResourceLocation.withDefaultNamespace("container/beacon/cancel");
    private static final ResourceLocation WARNING =
            ResourceLocation.withDefaultNamespace("icon/unseen_notification");

    /**
     * Selected tab: 0 is overview, 1 is pens, and any other value shows the flock tab.
     */
    private int page;
    /**
     * Zero-based page indexes, clamped to the last page on each rebuild and turn, so a shrinking
     * list never leaves them past the end.
     */
    private int workerPage;
    private int penPage;
    /**
     * Never above 1, so the panel shrinks on small windows but never grows.
     */
    private float scale = 1;
    /**
     * State string saved at the last rebuild; containerTick() compares it with a fresh one.
     */
    private String shown = "";

    public ShearingStandScreen(ShearingStandMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set before init() runs, so the scale and centering there use the workstation size.
        this.imageWidth = ManorfolkUi.WORKSTATION_WIDTH;
        this.imageHeight = ManorfolkUi.WORKSTATION_HEIGHT;
    }

    private Component text(String key, Object... args) {
        // Prefixes every key, so text("pens") looks up "screen.manorfolk.shearing_pens" and args
        // fill its placeholders.
        return Component.translatable("screen.manorfolk.shearing_" + key, args);
    }

    @Override
    protected void init() {
        super.init();
        // Keeps a 2-unit margin on each side; when the window's width minus 4 is 80% of imageWidth
        // and the height fits, the scale becomes 0.8.
        scale = Math.min(1, Math.min((width - 4f) / imageWidth, (height - 4f) / imageHeight));
        // Centers in scaled units, because render() multiplies all drawing by scale; at scale 0.8
        // a window 400 wide counts as 500 units wide.
        leftPos = Math.round((width / scale - imageWidth) / 2f);
        topPos = Math.round((height / scale - imageHeight) / 2f);
        rebuild();
    }

    // Snapshot of everything the widgets depend on; a change triggers a rebuild.
    private String state() {
        ShearingStandBlockEntity stand = menu.stand();
        // With no stand the string is empty, and it stays equal each tick, so nothing rebuilds
        // until the stand appears.
        if (stand == null) {
            return "";
        }
        StringBuilder pens = new StringBuilder();
        for (Pen pen : stand.pens()) {
            // One character per pen, so both a change in pen count and a pen flipping between
            // ready and not ready alter the string.
            pens.append(pen.ready() ? '.' : '!');
        }
        // Joins every value a button's visibility or active flag depends on, separated by '/'.
        return page + "/" + menu.breeding() + "/" + stand.culling() + "/"
                + menu.canEdit() + "/" + stand.storages().size()
                + "/" + stand.getAssignedWorkerCount()
                + "/" + pens + "/" + stand.herdLimit() + "/" + workerPage + "/" + penPage;
    }

    private void rebuild() {
        // Drops all widgets first, so each call fully replaces the previous set instead of
        // stacking duplicates.
        clearWidgets();
        // Saved before widgets are added, so the next tick compares against exactly the state
        // these buttons were built from.
        shown = state();
        ShearingStandBlockEntity stand = menu.stand();
        boolean editable = menu.canEdit();
        addRenderableWidget(new ManorfolkButton(leftPos + 313, topPos + 9, 16, 16,
                Component.literal("X"), b -> onClose(), ManorfolkButton.Style.DANGER));
        String[] tabs = {"overview", "pens", "flock"};
        Item[] icons = {Items.SHEARS, Items.LEAD, Items.WHITE_WOOL};
        // Tabs sit at x = 12, 120 and 228, each 100 wide with 8-unit gaps; the bound 3 matches
        // both arrays.
        for (int i = 0; i < 3; i++) {
            // Copies i into a local so each lambda selects its own tab.
            int target = i;
            button(12 + i * 108, 36, 100, 23, text(tabs[i]), icons[i],
                    () -> {
                        page = target;
                        rebuild();
                    }, page == i ? ManorfolkButton.Style.TAB_SELECTED : ManorfolkButton.Style.TAB);
        }
        // Without a stand only the close button and the tabs exist.
        if (stand == null) {
            return;
        }
        if (page == 0) {
            int last = ManorfolkUi.lastWorkerPage(stand.getAssignedWorkerCount());
            // Pulls the page back when workers leave, e.g. from page 2 down to page 1 when the
            // last page disappears.
            workerPage = Math.min(workerPage, last);
            // The pager appears only when there is more than one page of workers.
            if (last > 0) {
                ManorfolkUi.addPager(leftPos + 12, topPos + 206, workerPage, last,
                        this::turnWorkers, child -> addRenderableWidget(child));
            }
            button(12, 300, 154, 23, text("link_storage"), Items.CHEST, () -> send(ShearingStandMenu.LINK_STORAGE),
                    ManorfolkButton.Style.ACCENT)
                    .active = editable;
            // Unlinking also needs a linked storage, so it stays greyed out until one exists.
            button(174, 300, 154, 23, text("unlink_storage"), Items.BARRIER, () -> send(ShearingStandMenu.UNLINK_STORAGE),
                    ManorfolkButton.Style.DANGER)
                    .active = editable && stand.hasStorage();
        } else if (page == 1) {
            button(198, 76, 122, 22, text("mark_pen"),
                    ManorfolkItems.FIELD_ASSIGNMENT_CONTRACT.get(), () -> send(ShearingStandMenu.MARK_PEN),
                    ManorfolkButton.Style.WOOD)
                    .active = editable;
            List<Pen> pens = stand.pens();
            // Clamps first, so removing pens never leaves a page with no rows.
            penPage = Math.min(penPage, lastPenPage(pens.size()));
            // Stops at three rows or at the list's end; with 7 pens, page 2 shows only index 6.
            for (int i = 0; i < PENS_PER_PAGE && penPage * PENS_PER_PAGE + i < pens.size(); i++) {
                int index = penPage * PENS_PER_PAGE + i;
                int row = 104 + i * 27;
                // The id carries the absolute pen index, e.g. REMOVE_PEN + 4 for the second row on
                // page 1.
                addRenderableWidget(new ManorfolkButton(leftPos + 306, topPos + row + 3, 14, 14,
                        Component.literal("x"), b -> send(ShearingStandMenu.REMOVE_PEN + index), ManorfolkButton.Style.DANGER))
                        .active = editable;
                // Only pens that are not ready get a retry button, placed just left of the remove
                // button.
                if (!pens.get(index).ready()) {
                    addRenderableWidget(new ManorfolkButton(leftPos + 288, topPos + row + 3, 14,
                            14, Component.literal("↻"), b -> send(ShearingStandMenu.RETRY_PEN + index),
                            ManorfolkButton.Style.ACCENT))
                            .active = editable;
                }
            }
            if (lastPenPage(pens.size()) > 0) {
                ManorfolkUi.addPager(leftPos + 12, topPos + 185, penPage, lastPenPage(pens.size()),
                        this::turnPens, child -> addRenderableWidget(child));
            }
        } else {
            // Breeding is read from the menu, while culling and the herd limit below are read from
            // the stand.
            boolean breeding = menu.breeding();
            // Each toggle sends the id for the opposite of the current state, so one click flips
            // it.
            button(230, 177, 90, 22, text(breeding ? "enabled" : "disabled"), Items.WHEAT,
                    () -> send(breeding ? ShearingStandMenu.BREEDING_OFF : ShearingStandMenu.BREEDING_ON),
                    breeding ? ManorfolkButton.Style.TOGGLE_ON : ManorfolkButton.Style.TOGGLE_OFF)
                    .active = editable;
            addRenderableWidget(new ManorfolkButton(leftPos + 250, topPos + 223, 16, 16,
                    Component.literal("-"), b -> send(ShearingStandMenu.LIMIT_DOWN), ManorfolkButton.Style.DEFAULT))
                    .active = editable && stand.herdLimit() > ShearingStandBlockEntity.MIN_HERD_LIMIT;
            addRenderableWidget(new ManorfolkButton(leftPos + 294, topPos + 223, 16, 16,
                    Component.literal("+"), b -> send(ShearingStandMenu.LIMIT_UP), ManorfolkButton.Style.DEFAULT))
                    .active = editable && stand.herdLimit() < ManorfolkConfig.maxHerdLimit();
            boolean culling = stand.culling();
            // Culling needs editing rights and must be allowed by config; when it is not allowed
            // the button stays visible but inactive.
            button(230, 255, 90, 22, text(culling ? "enabled" : "disabled"), Items.MUTTON,
                    () -> send(culling ? ShearingStandMenu.CULLING_OFF : ShearingStandMenu.CULLING_ON),
                    culling ? ManorfolkButton.Style.TOGGLE_ON : ManorfolkButton.Style.TOGGLE_OFF)
                    .active = editable && ManorfolkConfig.cullingAllowed();
        }
    }

    private static int lastPenPage(int pens) {
        // Integer division gives 0 for 0 to 3 pens, 1 for 4 to 6, and so on; with 0 pens, -1 / 3
        // truncates to 0, and max keeps the result from going negative.
        return Math.max(0, (pens - 1) / PENS_PER_PAGE);
    }

    private void turnWorkers(int direction) {
        ShearingStandBlockEntity stand = menu.stand();
        if (stand == null) {
            return;
        }
        // Clamps the moved page to [0, last], so repeated clicks or scrolls at either end stay
        // put.
        workerPage = Math.max(0, Math.min(ManorfolkUi.lastWorkerPage(stand.getAssignedWorkerCount()),
                workerPage + direction));
        // Rebuilds at once, because the pager buttons and the page label depend on workerPage.
        rebuild();
    }

    private void turnPens(int direction) {
        ShearingStandBlockEntity stand = menu.stand();
        if (stand == null) {
            return;
        }
        penPage = Math.max(0, Math.min(lastPenPage(stand.pens().size()), penPage + direction));
        rebuild();
    }

    private void send(int id) {
        // Does nothing when gameMode is null; otherwise the click travels to the server as a menu
        // button id.
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * x and y are relative to the panel; the anonymous subclass replaces the label with an item
     * icon followed by scaled text, centered together.
     */
    private ManorfolkButton button(int x, int y, int w, int h, Component label,
                                   Item icon, Runnable action, ManorfolkButton.Style style) {
        return addRenderableWidget(new ManorfolkButton(leftPos + x, topPos + y, w, h,
                label, b -> action.run(), style) {
            @Override
            protected void renderLabel(GuiGraphics g, int color) {
                // Shrinks the label to fit the width minus 27 units for the icon and padding,
                // capped at 0.9; a 100-wide button with 100-unit text gets 73/100 = 0.73.
                float fit = Math.min(0.9f, (getWidth() - 27f) / Math.max(1, font.width(getMessage())));
                // 18 units cover the 16-unit icon plus a gap, and the text starts 19 units after
                // start.
                float total = 18 + font.width(getMessage()) * fit;
                int start = Math.round(getX() + (getWidth() - total) / 2f);
                g.renderItem(new ItemStack(icon), start, getY() + (getHeight() - 16) / 2);
                g.pose().pushPose();
                // Centers the text vertically using the scaled 9-unit font height.
                g.pose().translate(start + 19, getY() + (getHeight() - 9f * fit) / 2f, 0);
                g.pose().scale(fit, fit, 1f);
                g.drawString(font, getMessage(), 0, 0, color, false);
                g.pose().popPose();
            }
        });
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Rebuilds only when synced data changed since the last rebuild, so buttons follow server
        // updates without being recreated every tick.
        if (!shown.equals(state())) {
            rebuild();
        }
    }

    private void card(GuiGraphics g, int x, int y, int w, int h, int fill) {
        // Outer fill is the border, the inset fill is the body, and a translucent white strip
        // along the top inside edge adds a highlight.
        g.fill(x, y, x + w, y + h, 0xFF7C896C);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.fill(x + 2, y + 1, x + w - 2, y + 2, 0x66FFFFFF);
    }

    private void icon(GuiGraphics g, Item item, int x, int y, int size) {
        g.pose().pushPose();
        g.pose().translate(leftPos + x, topPos + y, 0);
        // Item models render at 16 units, so size / 16 scales them, e.g. 18 gives 1.125.
        g.pose().scale(size / 16f, size / 16f, 1);
        g.renderItem(new ItemStack(item), 0, 0);
        g.pose().popPose();
    }

    private void line(GuiGraphics g, Component text, int x, int y, int color) {
        g.drawString(font, text, leftPos + x, topPos + y, color, false);
    }

    private void fitted(GuiGraphics g, Component text, int x, int y, int width, int color) {
        // Scales down only, never up; max(1, ...) avoids dividing by zero for empty text.
        float fit = Math.min(1, width / (float) Math.max(1, font.width(text)));
        g.pose().pushPose();
        g.pose().translate(leftPos + x, topPos + y, 0);
        g.pose().scale(fit, fit, 1);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    private void sprite(GuiGraphics g, ResourceLocation sprite, int x, int y) {
        // x is the sprite's center and y + 4 centers it on a text line; each of the three sprites
        // has its own size.
        int w = sprite == WARNING ? 10 : 9;
        int h = sprite == OK ? 8 : sprite == NONE ? 9 : 10;
        g.blitSprite(sprite, leftPos + x - w / 2, topPos + y + 4 - h / 2, w, h);
    }

    private Component stationLine(ShearingStandBlockEntity stand) {
        // Returns the first missing setup step in order: storage, pen, ready pen, worker; the
        // summary shows only once all are met.
        if (!stand.hasStorage()) {
            return text("next_link_storage");
        }
        if (stand.pens().isEmpty()) {
            return text("next_mark_pen");
        }
        if (!stand.hasReadyPen()) {
            return text("next_fix_pen");
        }
        if (stand.getAssignedWorkerCount() == 0) {
            return text("next_assign");
        }
        return text("station_summary", stand.flockSize(), stand.pens().size(), stand.woolly());
    }

    @Override
    protected void renderBg(GuiGraphics g, float delta, int mx, int my) {
        int x = leftPos;
        int y = topPos;
        // Panel, paper, icon and title are drawn before the stand check, so they appear even
        // without a stand.
        ManorfolkUi.drawPanel(g, font, Component.empty(), x, y, imageWidth, imageHeight);
        ManorfolkUi.drawWorkstationPaper(g, x, y, imageWidth, imageHeight);
        icon(g, Items.SHEARS, 13, 9, 16);
        ManorfolkUi.drawOutlinedString(g, font, title, x + 35, y + 13, ManorfolkUi.TEXT_LIGHT);
        ShearingStandBlockEntity stand = menu.stand();
        if (stand == null) {
            return;
        }
        boolean editable = menu.canEdit();
        if (page == 0) {
            ManorfolkUi.drawStationCard(g, font, x + 12, y + 68, Items.WHITE_WOOL,
                    text("station"), stationLine(stand));
            ManorfolkUi.drawWorkersCard(g, font, x + 12, y + 121, stand.getAssignedWorkers(),
                    workerPage, text("no_worker"));
            // Unreachable and full storage counts come from the menu, while the linked count comes
            // from the stand.
            ManorfolkUi.drawStorageCard(g, font, x + 12, y + 233, stand.storages().size(),
                    menu.unreachableStorageCount(), menu.fullStorageCount());
            ManorfolkUi.drawHelpLine(g, font, x, y, imageHeight, Component.translatable(
                    editable ? "screen.manorfolk.workstation_assignment_help"
                            : "screen.manorfolk.workstation_owner_only"));
        } else if (page == 1) {
            renderPens(g, stand, editable);
        } else {
            renderFlock(g, stand, editable);
        }
    }

    private void renderPens(GuiGraphics g, ShearingStandBlockEntity stand, boolean editable) {
        card(g, leftPos + 12, topPos + 68, 316, 142, PAPER);
        icon(g, Items.LEAD, 22, 78, 18);
        line(g, text("pens"), 48, 83, INK);
        List<Pen> pens = stand.pens();
        // With no pens the loop below draws no rows, so this hint fills the card instead.
        if (pens.isEmpty()) {
            sprite(g, NONE, 28, 106);
            fitted(g, text("pen_unmarked"), 37, 106, 260, INK);
            g.drawWordWrap(font, text("pen_unmarked_help"), leftPos + 22, topPos + 124, 290,
                    MUTED);
        }
        // Clamps again at draw time, because pens can shrink between a sync and the next tick's
        // rebuild.
        penPage = Math.min(penPage, lastPenPage(pens.size()));
        for (int i = 0; i < PENS_PER_PAGE && penPage * PENS_PER_PAGE + i < pens.size(); i++) {
            int index = penPage * PENS_PER_PAGE + i;
            int row = 104 + i * 27;
            Pen pen = pens.get(index);
            Component status;
            ResourceLocation mark;
            int colour;
            // Status priority: a pen that is not ready shows its problem, with the gap's
            // coordinates when one is known; a ready pen with open gates warns; otherwise it
            // reports its closed gates or that it has none.
            if (!pen.ready()) {
                BlockPos gap = pen.gap;
                // The problem value becomes part of the translation key, e.g. "pen_problem_"
                // followed by it.
                status = gap != null ? text("pen_problem_" + pen.problem, gap.getX(), gap.getY(), gap.getZ())
                        : text("pen_problem_" + pen.problem);
                mark = NONE;
                colour = WARN;
            } else if (pen.openGates > 0) {
                status = pen.openGates == 1 ? text("pen_gate_open")
                        : text("pen_gates_open", pen.openGates);
                mark = WARNING;
                colour = WARN;
            } else {
                status = text(pen.gateCount == 0 ? "pen_no_gate"
                        : pen.gateCount == 1 ? "pen_gate_closed" : "pen_gates_closed");
                mark = OK;
                colour = MUTED;
            }
            sprite(g, mark, 28, row + 5);
            fitted(g, text("pen_row", index + 1, pen.width, pen.depth, pen.size), 37, row,
                    246, INK);
            // Ready rows have no retry button, so their status can run to 37 + 264 = 301, still
            // short of the remove button at 306.
            fitted(g, status, 37, row + 11, pen.ready() ? 264 : 246, colour);
        }
        Component summary = text("pens_summary", pens.size(), ManorfolkConfig.maxPens(),
                stand.flockSize());
        // Narrows to 220 when the pager shares the area below the rows.
        fitted(g, summary, 22, 190, lastPenPage(pens.size()) > 0 ? 220 : 290,
                stand.hasPenProblem() ? WARN : MUTED);
        if (lastPenPage(pens.size()) > 0) {
            ManorfolkUi.drawPageLabel(g, font, leftPos + 12, topPos + 185, penPage,
                    lastPenPage(pens.size()));
        }
        card(g, leftPos + 12, topPos + 218, 316, 65, SAGE);
        icon(g, Items.OAK_FENCE, 22, 228, 16);
        line(g, text("marking"), 44, 232, INK);
        g.drawWordWrap(font, text("marking_description"), leftPos + 22, topPos + 250, 290, MUTED);
        ManorfolkUi.drawHelpLine(g, font, leftPos, topPos, imageHeight,
                editable ? text("pen_help") : Component.translatable("screen.manorfolk.workstation_owner_only"));
    }

    private void renderFlock(GuiGraphics g, ShearingStandBlockEntity stand, boolean editable) {
        card(g, leftPos + 12, topPos + 68, 316, 100, PAPER);
        sheepFace(g, 22, 77, 18);
        line(g, text("flock_count", stand.flockSize()), 48, 83, INK);
        Component total = text("flock_total", stand.flockSize(), stand.herdLimit());
        // Right-aligns the total to end at x 316, and turns it WARN when the flock exceeds the
        // herd limit.
        line(g, total, 316 - font.width(total), 83,
                stand.flockSize() > stand.herdLimit() ? WARN : MUTED);
        int x = 24;
        for (Component[] stat : new Component[][]{
                {text("woolly"), Component.literal(String.valueOf(stand.woolly()))},
                {text("sheared"), Component.literal(String.valueOf(stand.sheared()))},
                {text("lambs"), Component.literal(String.valueOf(stand.lambs()))}}) {
            line(g, stat[0], x, 102, MUTED);
            line(g, stat[1], x + font.width(stat[0]) + 4, 102, INK);
            // Each stat advances x by label width + 4 + value width + 22, so the three sit inline
            // with even gaps.
            x += font.width(stat[0]) + 4 + font.width(stat[1]) + 22;
        }
        // Keeps the five colours with the most sheep, largest first, by sorting on the negated
        // count; colours with no sheep are dropped.
        DyeColor[] colours = Arrays.stream(DyeColor.values())
                .filter(c -> stand.colour(c) > 0)
                .sorted(Comparator.comparingInt(c -> -stand.colour(c)))
                .limit(5)
                .toArray(DyeColor[]::new);
        x = 22;
        if (colours.length == 0) {
            line(g, text("no_sheep"), 22, 124, MUTED);
        }
        for (DyeColor colour : colours) {
            icon(g, wool(colour), x, 119, 16);
            line(g, Component.literal(String.valueOf(stand.colour(colour))), x + 19, 124, INK);
            // Each colour takes 46 units: a 16-unit icon, a 3-unit gap and room for the count.
            x += 46;
        }
        int capacity = stand.tendCapacity();
        Component tended = stand.getAssignedWorkerCount() == 0 ? text("tended_none")
                : text("tended", Math.min(capacity, stand.flockSize()), stand.flockSize(), capacity);
        fitted(g, tended, 22, 147, 290, MUTED);
        card(g, leftPos + 12, topPos + 172, 316, 74, SAGE);
        icon(g, Items.WHEAT, 22, 181, 16);
        line(g, text("breeding"), 44, 185, INK);
        g.drawWordWrap(font, text("breeding_description"), leftPos + 22, topPos + 203, 200, MUTED);
        line(g, text("herd_limit"), 22, 227, INK);
        Component limit = Component.literal(String.valueOf(stand.herdLimit()));
        // Centers the number in the 18 units starting at x 272, between the minus and plus
        // buttons.
        line(g, limit, 272 + (18 - font.width(limit)) / 2, 227, INK);
        card(g, leftPos + 12, topPos + 250, 316, 70, SAGE);
        icon(g, Items.MUTTON, 22, 259, 16);
        line(g, text("culling"), 44, 263, INK);
        // Culling text priority: forbidden by config, then enabled but no knife (with a warning
        // mark), then the plain description.
        if (!ManorfolkConfig.cullingAllowed()) {
            g.drawWordWrap(font, text("culling_not_allowed"), leftPos + 22, topPos + 281, 200,
                    MUTED);
        } else if (stand.culling() && !menu.knifeAvailable()) {
            g.blitSprite(NONE, leftPos + 22, topPos + 281, 9, 9);
            g.drawWordWrap(font, text("culling_needs_knife"), leftPos + 35, topPos + 281, 187, WARN);
        } else {
            g.drawWordWrap(font, text("culling_description"), leftPos + 22, topPos + 281, 200,
                    MUTED);
        }
        ManorfolkUi.drawHelpLine(g, font, leftPos, topPos, imageHeight,
                editable ? text("flock_help") : Component.translatable("screen.manorfolk.workstation_owner_only"));
    }

    private static final ResourceLocation SHEEP_FACE = ResourceLocation.fromNamespaceAndPath(
            "manorfolk", "textures/gui/sheep_face.png");

    private void sheepFace(GuiGraphics g, int x, int y, int size) {
        g.blit(SHEEP_FACE, leftPos + x, topPos + y, 0, 0, size, size, size, size);
    }

    private static Item wool(DyeColor colour) {
        // Builds a vanilla wool id from the colour name, e.g. red gives minecraft:red_wool.
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(
                colour.getName() + "_wool"));
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float delta) {
        // Draws only the panel in place of the inherited backdrop.
        renderBg(g, delta, mx, my);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        g.pose().pushPose();
        // Scales all drawing, including widgets, and divides the mouse coordinates by the same
        // factor so hover checks match the unscaled layout.
        g.pose().scale(scale, scale, 1);
        super.render(g, (int) (mx / scale), (int) (my / scale), delta);
        g.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Dividing by scale turns screen coordinates into the layout units that widget positions
        // use.
        return super.mouseClicked(x / scale, y / scale, button);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        return super.mouseReleased(x / scale, y / scale, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        // Drag deltas are scaled too, so dragged distances match layout units.
        return super.mouseDragged(x / scale, y / scale, button, dx / scale, dy / scale);
    }

    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(x / scale, y / scale);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        ShearingStandBlockEntity stand = menu.stand();
        double localX = x / scale - leftPos;
        double localY = y / scale - topPos;
        // Only scrolls inside the cards' horizontal span; the vertical bands below match the
        // workers card on the overview and the pen card on the pens tab.
        if (stand != null && dy != 0 && localX >= 12 && localX < 328) {
            if (page == 0 && ManorfolkUi.lastWorkerPage(stand.getAssignedWorkerCount()) > 0
                    && localY >= 121 && localY < 227) {
                // Scrolling up (positive dy) goes to the previous page, and scrolling down goes to
                // the next.
                turnWorkers(dy > 0 ? -1 : 1);
                return true;
            }
            if (page == 1 && lastPenPage(stand.pens().size()) > 0 && localY >= 68 && localY < 210) {
                turnPens(dy > 0 ? -1 : 1);
                return true;
            }
        }
        // Any other scroll passes to the default handling with scaled coordinates.
        return super.mouseScrolled(x / scale, y / scale, dx, dy);
    }
}
