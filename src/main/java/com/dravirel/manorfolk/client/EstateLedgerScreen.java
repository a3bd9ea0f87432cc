/*
 * Shows a two-page client screen for an estate ledger: a roster of workers grouped by profession,
 * and a treasury page with funds and transfer controls. The whole screen is scaled down as one
 * unit to fit small windows. rebuild() recreates every widget from the current page, the scroll
 * position, the expanded groups and a fresh snapshot of the ledger's worker list, while renderBg
 * draws the matching page behind those widgets each frame. Every action reaches the server only as
 * an inventory button id through sendButton. When the live worker list stops matching the
 * snapshot, the screen rebuilds and drops any pending fire confirmation, so the row index in a
 * fire id always refers to the list the player saw.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.menu.EstateLedgerMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EstateLedgerScreen extends AbstractContainerScreen<EstateLedgerMenu> {
    private static final int INK = 0xFF303528;
    private static final int MUTED = 0xFF606753;
    private static final int SAGE = 0xFFCED7BB;
    private static final int PAPER = 0xFFE0DDC8;
    /**
     * Rows sit at ROSTER_TOP + n * ROW_HEIGHT, so the five visible rows span 96 to 236, just above
     * the pager buttons at 237.
     */
    private static final int ROSTER_TOP = 96;
    private static final int ROW_HEIGHT = 28;
    private static final int VISIBLE_ROWS = 5;
    private static final ResourceLocation VILLAGER = ResourceLocation.fromNamespaceAndPath(
            "manorfolk", "textures/gui/villager_icon_source.png");
    private enum Page { ROSTER, TREASURY }

    /**
     * Profession ids whose group is opened; LedgerRoster.rows reads this set, and it lasts across
     * rebuilds for the life of the screen.
     */
    private final Set<String> expanded = new HashSet<>();
    /**
     * Refilled every frame by fit() with the areas whose text had to be shrunk; render() looks up
     * hover tooltips here.
     */
    private final List<Help> help = new ArrayList<>();
    /**
     * Worker list the current widgets were built from; fire indices and the pager bounds refer to
     * this list.
     */
    private List<EstateLedgerBlockEntity.WorkerRecord> snapshot = List.of();
    private List<LedgerRoster.Row> rows = List.of();
    private Page page = Page.ROSTER;
    /**
     * Worker waiting for a second click on its fire button; cleared whenever the visible rows or
     * the page change.
     */
    private UUID pendingFire;
    private int scrollRow;
    private int transferAmount = 16;
    private float uiScale = 1.0F;

    public EstateLedgerScreen(EstateLedgerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 300;
        imageHeight = 326;
    }

    @Override
    protected void init() {
        super.init();
        // Scale never exceeds 1; for a 250x400 window, min(246/300, 396/326) gives 0.82, so the
        // 300x326 panel shrinks while the taller side stays unscaled.
        uiScale = Math.min(1F, Math.min((width - 4F) / imageWidth, (height - 4F) / imageHeight));
        // Positions are computed in layout units, so width is divided by the scale first: 250 /
        // 0.82 is about 304.9, which centres the panel at leftPos 2.
        leftPos = Math.round((width / uiScale - imageWidth) / 2F);
        topPos = Math.round((height / uiScale - imageHeight) / 2F);
        rebuild();
    }

    private Component text(String key, Object... args) {
        return Component.translatable("screen.manorfolk.ledger_" + key, args);
    }
    /**
     * Only exactly 1 uses the singular key; 0 and larger counts use the plural.
     */
    private Component workerCount(int count) {
        return text(count == 1 ? "worker_count" : "workers_count", count);
    }

    private Component action(String key) {
        return Component.translatable("button.manorfolk." + key);
    }

    private void rebuild() {
        // Every widget is dropped and recreated, because labels, active flags and the row buttons
        // all depend on state that may have changed.
        clearWidgets();
        button(273, 9, 16, 16, Component.literal("X"), null, b -> onClose(), ManorfolkButton.Style.DANGER);
        button(12, 34, 136, 23, action("ledger_roster"), Items.VILLAGER_SPAWN_EGG, b -> open(Page.ROSTER),
                page == Page.ROSTER ? ManorfolkButton.Style.TAB_SELECTED : ManorfolkButton.Style.TAB);
        button(152, 34, 136, 23, action("ledger_treasury"), Items.CHEST, b -> open(Page.TREASURY),
                page == Page.TREASURY ? ManorfolkButton.Style.TAB_SELECTED : ManorfolkButton.Style.TAB);
        snapshot = menu.getLedger().getWorkers();
        rows = LedgerRoster.rows(snapshot, expanded);
        // The list may have shrunk since the last build; with 7 rows the largest start is 2, so a
        // stored scrollRow of 5 becomes 2.
        scrollRow = Math.clamp(scrollRow, 0, Math.max(0, rows.size() - VISIBLE_ROWS));
        if (page == Page.ROSTER) {
            for (int n = 0; n < VISIBLE_ROWS && scrollRow + n < rows.size(); n++) {
                LedgerRoster.Row row = rows.get(scrollRow + n);
                int y = ROSTER_TOP + n * ROW_HEIGHT;
                if (row.isGroup()) {
                    // A group row becomes one wide toggle that draws its own arrow, profession
                    // icon, name and count instead of the plain button label.
                    ManorfolkButton toggle = new ManorfolkButton(leftPos + 14, topPos + y + 1, 272, 26,
                            Component.literal(expanded.contains(row.profession()) ? "v " : "> ")
                                    .append(professionName(row.profession())).append(" (" + row.count() + ")"), b -> {
                                // Set.add returns false when the id is already present, so this
                                // one branch opens a closed group and closes an open one.
                                if (!expanded.add(row.profession())) {
                                    expanded.remove(row.profession());
                                }
                                // Toggling shifts every row below the group, so a pending
                                // confirmation could point at a button that has moved.
                                pendingFire = null;
                                rebuild();
                            }, ManorfolkButton.Style.DEFAULT) {
                                @Override
                                protected void renderLabel(GuiGraphics g, int color) {
                                    // The passed colour is ignored; the label is always drawn in
                                    // INK to match the sage background.
                                    g.drawString(font, expanded.contains(row.profession()) ? "v" : ">",
                                            getX() + 6, getY() + 9, INK, false);
                                    icon(g, professionIcon(row.profession()), getX() + 18, getY() + 5, 16);
                                    fit(g, professionName(row.profession()), getX() + 39, getY() + 9,
                                            170, 1F, INK);
                                    Component count = workerCount(row.count());
                                    fit(g, count, getRight() - 60, getY() + 9, 54, 0.8F, MUTED);
                                }

                                @Override
                                public void renderWidget(GuiGraphics g, int mx, int my, float delta) {
                                    // Replaces the inherited button look with a sage inset that
                                    // turns lighter while the toggle is hovered or focused.
                                    inset(g, getX(), getY(), getWidth(), getHeight(),
                                            isHoveredOrFocused() ? 0xFFB9C9A7 : SAGE);
                                    renderLabel(g, INK);
                                }
                            };
                    addRenderableWidget(toggle);
                } else {
                    // A worker row only gets its fire button here; its portrait, name and wage are
                    // painted by renderRoster beneath the widgets.
                    UUID id = row.worker().id();
                    button(233, y + 6, 49, 17, action(id.equals(pendingFire)
                            ? "confirm_fire" : "fire"), null, b -> requestFire(id),
                            ManorfolkButton.Style.DANGER);
                }
            }
            // The pager appears only when rows overflow. It moves a whole page, and its active
            // flags are fixed when it is built, which works because every scroll rebuilds.
            if (rows.size() > VISIBLE_ROWS) {
                button(14, 237, 18, 11, Component.literal("<"), null, b -> scroll(-VISIBLE_ROWS),
                        ManorfolkButton.Style.DEFAULT).active = scrollRow > 0;
                button(268, 237, 18, 11, Component.literal(">"), null, b -> scroll(VISIBLE_ROWS),
                        ManorfolkButton.Style.DEFAULT).active = scrollRow < rows.size() - VISIBLE_ROWS;
            }
            button(44, 279, 212, 24, action("recruit_worker"), Items.VILLAGER_SPAWN_EGG,
                    b -> sendButton(EstateLedgerMenu.RECRUIT_BUTTON), ManorfolkButton.Style.ACCENT);
        } else {
            button(22, 216, 39, 21, Component.literal("-10"), null, b -> adjust(-10), ManorfolkButton.Style.DEFAULT);
            button(65, 216, 34, 21, Component.literal("-1"), null, b -> adjust(-1), ManorfolkButton.Style.DEFAULT);
            button(201, 216, 34, 21, Component.literal("+1"), null, b -> adjust(1), ManorfolkButton.Style.DEFAULT);
            button(239, 216, 39, 21, Component.literal("+10"), null, b -> adjust(10), ManorfolkButton.Style.DEFAULT);
            transferButton(18, 247, "deposit", true, false);
            transferButton(152, 247, "withdraw", false, false);
            transferButton(18, 278, "deposit_all", true, true);
            transferButton(152, 278, "withdraw_all", false, true);
        }
    }

    /**
     * The press handler reads transferAmount at click time, so +/- changes take effect without a
     * rebuild: with amount 16, a plain deposit sends DEPOSIT_AMOUNT_BASE + 16.
     */
    private void transferButton(int x, int y, String label, boolean deposit, boolean all) {
        // Button ids: 2/3 move everything; 2000+/4000+ carry the chosen amount
        addRenderableWidget(new ManorfolkButton(leftPos + x, topPos + y, 130, 25,
                action(label), b -> sendButton(all ? (deposit ? EstateLedgerMenu.DEPOSIT_ALL_BUTTON : EstateLedgerMenu.WITHDRAW_ALL_BUTTON)
                        : (deposit ? EstateLedgerMenu.DEPOSIT_AMOUNT_BASE : EstateLedgerMenu.WITHDRAW_AMOUNT_BASE) + transferAmount), ManorfolkButton.Style.ACCENT) {
            @Override
            protected void renderLabel(GuiGraphics g, int color) {
                // Picks the arrow: deposit-all ">>", deposit ">", withdraw-all "<<", withdraw "<".
                String arrow = deposit ? all ? ">>" : ">" : all ? "<<" : "<";
                int arrowWidth = font.width(arrow);
                // The 22 pixels hold the 15-pixel chest icon and a gap before the arrow. With a
                // 120-pixel label and a 6-pixel arrow, decoration is 28 and the scale becomes (130
                // - 12 - 28) / 120 = 0.75.
                int decoration = 22 + arrowWidth;
                float scale = Math.min(1F, (getWidth() - 12F - decoration)
                        / Math.max(1, font.width(getMessage())));
                // Centres icon, arrow and scaled label as one group inside the button.
                int start = getX() + (getWidth() - decoration
                        - Math.round(font.width(getMessage()) * scale)) / 2;
                icon(g, Items.CHEST, start, getY() + 5, 15);
                g.drawString(font, arrow, start + 17, getY() + 8,
                        deposit ? 0xFF9BD37A : 0xFFE38C7B, false);
                // Centres vertically using the 9-pixel font height after scaling.
                fit(g, getMessage(), start + decoration, getY() + Math.round((getHeight() - 9F * scale) / 2F),
                        getWidth() - 12 - decoration, scale, color);
            }
        });
    }

    /**
     * Adds a button at panel-relative coordinates and returns it, so callers can set active. When
     * an item is given, 19 pixels are reserved for the 15-pixel icon and its gap before the label
     * is scaled to fit the rest.
     */
    private ManorfolkButton button(int x, int y, int w, int h, Component label, net.minecraft.world.item.Item item,
            Button.OnPress press, ManorfolkButton.Style style) {
        return addRenderableWidget(new ManorfolkButton(leftPos + x, topPos + y, w, h, label, press, style) {
            @Override
            protected void renderLabel(GuiGraphics g, int color) {
                int iw = item == null ? 0 : 19;
                float scale = Math.min(1F, (getWidth() - 10F - iw) / Math.max(1, font.width(getMessage())));
                int total = Math.round(font.width(getMessage()) * scale) + iw;
                int tx = getX() + (getWidth() - total) / 2;
                if (item != null) {
                    icon(g, item, tx, getY() + (getHeight() - 15) / 2, 15);
                }
                fit(g, getMessage(), tx + iw, getY() + Math.round((getHeight() - 9F * scale) / 2F),
                        getWidth() - 10 - iw, scale, color);
            }
        });
    }

    /**
     * Switching page keeps scrollRow; rebuild clamps it again against the current rows.
     */
    private void open(Page next) {
        page = next;
        pendingFire = null;
        rebuild();
    }

    /**
     * Clamps to 1..999: 995 + 10 gives 999 and 5 - 10 gives 1. No rebuild is needed because
     * renderTreasury draws the value each frame.
     */
    private void adjust(int delta) {
        transferAmount = Math.clamp(transferAmount + delta, 1, 999);
    }

    /**
     * The mouse wheel passes ±1 and the pager ±5. If the clamped value is unchanged, nothing is
     * rebuilt and a pending confirmation stays.
     */
    private void scroll(int delta) {
        int next = Math.clamp(scrollRow + delta, 0, Math.max(0, rows.size() - VISIBLE_ROWS));
        if (next != scrollRow) {
            scrollRow = next;
            pendingFire = null;
            rebuild();
        }
    }

    /**
     * Re-reads the live list first; if it differs from the snapshot, the click is discarded and
     * the rows are rebuilt, so a stale index is never sent.
     */
    private void requestFire(UUID id) {
        List<EstateLedgerBlockEntity.WorkerRecord> current = menu.getLedger().getWorkers();
        if (!current.equals(snapshot)) {
            pendingFire = null;
            rebuild();
            return;
        }
        // The fire id carries the worker's position in the live list, which equals the snapshot at
        // this point; an id that is not found does nothing.
        for (int index = 0; index < current.size(); index++) {
            if (current.get(index).id().equals(id)) {
                // First click asks for confirmation, second click sends the fire request
                if (!id.equals(pendingFire)) {
                    pendingFire = id;
                    // Passing true shows the prompt above the hotbar instead of in chat.
                    if (minecraft.player != null) {
                        minecraft.player.displayClientMessage(Component.translatable(
                                "message.manorfolk.confirm_fire", current.get(index).name()), true);
                    }
                } else {
                    sendButton(EstateLedgerMenu.FIRE_BUTTON_BASE + index);
                    pendingFire = null;
                }
                rebuild();
                return;
            }
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Polls every tick, so workers hired or removed on the server refresh the open screen.
        if (!snapshot.equals(menu.getLedger().getWorkers())) {
            pendingFire = null;
            rebuild();
        }
    }

    private void sendButton(int id) {
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float delta, int mx, int my) {
        // Cleared before any text is drawn, so tooltips from the previous frame or page do not
        // linger.
        help.clear();
        int x = leftPos; int y = topPos;
        ManorfolkUi.drawPanel(g, font, Component.empty(), x, y, imageWidth, imageHeight);
        g.fill(x + 8, y + 30, x + imageWidth - 8, y + imageHeight - 8, PAPER);
        // Faint speckles: rows every 21 pixels, each shifted by gy % 17 so the columns stagger.
        for (int gy = y + 62; gy < y + imageHeight - 10; gy += 21) {
            for (int gx = x + 13 + (gy % 17); gx < x + imageWidth - 12; gx += 37) {
                g.fill(gx, gy, gx + 2, gy + 1, 0x125D6548);
            }
        }
        icon(g, Items.WRITABLE_BOOK, x + 13, y + 9, 16);
        ManorfolkUi.drawOutlinedString(g, font, title, x + 34, y + 13, ManorfolkUi.TEXT_LIGHT);
        if (page == Page.ROSTER) {
            renderRoster(g, x, y);
        } else {
            renderTreasury(g, x, y);
        }
    }

    /**
     * Draws the roster behind the widgets; group rows are painted by their own toggle buttons, so
     * only worker rows are filled here.
     */
    private void renderRoster(GuiGraphics g, int x, int y) {
        inset(g, x + 12, y + 63, 276, 20, PAPER);
        g.drawString(font, text("workforce"), x + 19, y + 69, INK, false);
        fit(g, workerCount(snapshot.size()), x + 221, y + 69, 61, 0.9F, MUTED);
        g.drawString(font, text("worker_column"), x + 20, y + 87, MUTED, false);
        fit(g, text("wage_column"), x + 164, y + 87, 65, 0.85F, MUTED);
        inset(g, x + 12, y + ROSTER_TOP, 276, VISIBLE_ROWS * ROW_HEIGHT, PAPER);
        // Villagers are looked up among entities the client is rendering; a worker without a
        // loaded entity gets an empty portrait frame.
        Map<UUID, Villager> loaded = new HashMap<>();
        if (minecraft.level != null) {
            for (Entity entity : minecraft.level.entitiesForRendering()) {
                if (entity instanceof Villager v) {
                    loaded.put(v.getUUID(), v);
                }
            }
        }
        for (int n = 0; n < VISIBLE_ROWS && scrollRow + n < rows.size(); n++) {
            LedgerRoster.Row row = rows.get(scrollRow + n);
            if (!row.isGroup()) {
                var worker = row.worker();
                int ry = y + ROSTER_TOP + n * ROW_HEIGHT;
                // Stripes alternate by visible position n, not by row index, so the top visible
                // row always gets PAPER.
                g.fill(x + 14, ry + 1, x + 286, ry + ROW_HEIGHT, (n % 2 == 0) ? PAPER : 0xFFD6DCC6);
                g.fill(x + 15, ry + ROW_HEIGHT - 1, x + 285, ry + ROW_HEIGHT, 0xFFB3BCA3);
                portrait(g, loaded.get(worker.id()), x + 20, ry + 4);
                fit(g, Component.literal("#" + worker.number() + " " + worker.name()), x + 45, ry + 10, 111, 0.9F, INK);
                icon(g, com.dravirel.manorfolk.ManorfolkConfig.paymentItem(), x + 162, ry + 8, 12);
                fit(g, text("wage_value", worker.weeklyWage()), x + 177, ry + 11, 51, 0.8F, INK);
            }
        }
        if (snapshot.isEmpty()) {
            centered(g, Component.translatable("screen.manorfolk.no_workers"), x + 150, y + 143, 1F, MUTED);
        }
        if (rows.size() > VISIBLE_ROWS) {
            // With 12 rows and scrollRow 5, this shows the range 6 to 10 of 12.
            centered(g, text("rows", scrollRow + 1,
                    Math.min(rows.size(), scrollRow + VISIBLE_ROWS), rows.size()), x + 150, y + 240, 0.75F, MUTED);
        }
        inset(g, x + 12, y + 252, 276, 21, PAPER);
        g.drawString(font, text("payroll_label"), x + 20, y + 259, INK, false);
        icon(g, com.dravirel.manorfolk.ManorfolkConfig.paymentItem(), x + 203, y + 255, 15);
        fit(g, Component.literal("" + menu.getLedger().getWeeklyPayroll()), x + 224, y + 259, 57, 1F,
                payrollColor());
        // The hiring line is centred on the label width plus 33 pixels for the 12-pixel icon and
        // the fee that follows.
        int costWidth = font.width(text("hiring_label")) + 33;
        int cx = x + (imageWidth - costWidth) / 2;
        g.drawString(font, text("hiring_label"), cx, y + 309, INK, false);
        icon(g, com.dravirel.manorfolk.ManorfolkConfig.paymentItem(), cx + costWidth - 29, y + 307, 12);
        g.drawString(font, "" + com.dravirel.manorfolk.ManorfolkConfig.hiringFee(), cx + costWidth - 13, y + 309, INK, false);
    }

    private int payrollColor() {
        // Payroll figures switch to a warning colour while the ledger reports payroll as not
        // current.
        return menu.getLedger().isPayrollCurrent() ? INK : 0xFF963F36;
    }

    private void renderTreasury(GuiGraphics g, int x, int y) {
        EstateLedgerBlockEntity ledger = menu.getLedger();
        stat(g, x + 12, y + 63, "funds_label", com.dravirel.manorfolk.ManorfolkConfig.paymentItem(),
                Component.literal("" + ledger.getFunds()), SAGE, INK);
        stat(g, x + 152, y + 63, "payroll_label", com.dravirel.manorfolk.ManorfolkConfig.paymentItem(),
                Component.literal("" + ledger.getWeeklyPayroll()), PAPER, payrollColor());
        // Exactly 1 uses the singular "day" key; every other count uses "days".
        long days = ledger.getDaysToPayday();
        stat(g, x + 12, y + 122, "payday_label", Items.CLOCK,
                text(days == 1L ? "day" : "days", days), PAPER, INK);
        stat(g, x + 152, y + 122, "hiring_label", com.dravirel.manorfolk.ManorfolkConfig.paymentItem(),
                Component.literal("" + com.dravirel.manorfolk.ManorfolkConfig.hiringFee()), PAPER, INK);
        inset(g, x + 12, y + 181, 276, 129, PAPER);
        g.drawString(font, text("transfer_label"), x + 21, y + 188, INK, false);
        centered(g, text("amount_label"), x + 150, y + 203, 0.9F, INK);
        inset(g, x + 103, y + 216, 94, 21, SAGE);
        String value = "" + transferAmount;
        // Centres the amount together with the 15-pixel icon and its 4-pixel gap.
        int start = x + 150 - (font.width(value) + 19) / 2;
        icon(g, com.dravirel.manorfolk.ManorfolkConfig.paymentItem(), start, y + 219, 15);
        g.drawString(font, value, start + 19, y + 223, INK, false);
    }

    /**
     * Draws a 136x53 card: centred label, then the icon and value centred together below it.
     */
    private void stat(GuiGraphics g, int x, int y, String label, net.minecraft.world.item.Item item,
            Component value, int fill, int color) {
        inset(g, x, y, 136, 53, fill);
        centered(g, text(label), x + 68, y + 8, 0.95F, INK);
        // Short values grow up to 1.4 and long ones shrink to fit 87 pixels: a 20-pixel value
        // gives 1.4, a 100-pixel value gives 0.87.
        float scale = Math.min(1.4F, 87F / Math.max(1, font.width(value)));
        int total = 24 + Math.round(font.width(value) * scale);
        int start = x + (136 - total) / 2;
        icon(g, item, start, y + 25, 20);
        fit(g, value, start + 24, y + 29, 90, scale, color);
    }

    /**
     * Draws the villager inside a 21-pixel frame. Its pose is forced to STANDING for the draw and
     * restored in finally, so the live entity is left unchanged even if rendering throws.
     */
    private void portrait(GuiGraphics g, Villager villager, int x, int y) {
        inset(g, x, y, 21, 21, 0xFF859079);
        if (villager != null) {
            Pose old = villager.getPose();
            g.pose().pushPose();
            try {
                villager.setPose(Pose.STANDING);
                // Undoes the screen scale and passes coordinates multiplied back by uiScale, so
                // the entity helper works in real screen pixels and the model still lands in the
                // frame; the size never drops below 1.
                g.pose().scale(1F / uiScale, 1F / uiScale, 1F);
                InventoryScreen.renderEntityInInventoryFollowsAngle(g,
                        Math.round((x + 1) * uiScale), Math.round((y + 1) * uiScale),
                        Math.round((x + 20) * uiScale), Math.round((y + 20) * uiScale),
                        Math.max(1, Math.round(26F * uiScale)), 0.76F, 0F, 0F, villager);
            } finally {
                g.pose().popPose();
                villager.setPose(old);
            }
        }
    }

    private void icon(GuiGraphics g, net.minecraft.world.item.Item item, int x, int y, int size) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0F);
        // The spawn egg item is replaced by two regions of the manorfolk villager texture, scaled
        // so 11 units fill the requested size and centred horizontally.
        if (item == Items.VILLAGER_SPAWN_EGG) {
            float scale = size / 11F;
            g.pose().translate((size - 8F * scale) / 2F, 0F, 0F);
            g.pose().scale(scale, scale, 1F);
            g.blit(VILLAGER, 0, 0, 8F, 8F, 8, 10, 64, 64);
            g.blit(VILLAGER, 3, 7, 26F, 2F, 2, 4, 64, 64);
        } else {
            // Item models are 16 units wide, so size / 16 scales them to the requested size.
            g.pose().scale(size / 16F, size / 16F, 1F);
            g.renderFakeItem(new ItemStack(item), 0, 0);
        }
        g.pose().popPose();
    }

    /**
     * An empty id and "minecraft:none" get their own labels. Other ids fall back to the key
     * pattern entity.<namespace>.villager.<path>, so "minecraft:cleric" becomes
     * entity.minecraft.villager.cleric; an unparsable id is shown as written.
     */
    private Component professionName(String id) {
        if (id.isEmpty()) return text("unverified");
        if (id.equals("minecraft:none")) return text("unassigned");
        if (id.equals("minecraft:farmer")) return text("farmers");
        if (id.equals("manorfolk:lumberjack")) return Component.translatable("screen.manorfolk.lumberjacks");
        if (id.equals("manorfolk:shepherd")) return Component.translatable("screen.manorfolk.shepherds");
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Component.literal(id)
                : Component.translatable("entity." + key.getNamespace() + ".villager." + key.getPath());
    }

    /**
     * Unlisted and empty ids fall back to the spawn egg, which icon() draws from the villager
     * texture.
     */
    private Item professionIcon(String id) {
        return switch (id) {
            case "minecraft:farmer" -> Items.WHEAT;
            case "manorfolk:lumberjack" -> Items.IRON_AXE;
            case "manorfolk:shepherd" -> Items.SHEARS;
            case "minecraft:fisherman" -> Items.FISHING_ROD;
            case "minecraft:librarian" -> Items.BOOK;
            case "minecraft:armorer" -> Items.IRON_CHESTPLATE;
            case "minecraft:toolsmith" -> Items.IRON_PICKAXE;
            case "minecraft:weaponsmith" -> Items.IRON_SWORD;
            case "minecraft:butcher" -> Items.COOKED_BEEF;
            case "minecraft:cartographer" -> Items.MAP;
            case "minecraft:cleric" -> Items.BREWING_STAND;
            case "minecraft:fletcher" -> Items.ARROW;
            case "minecraft:leatherworker" -> Items.LEATHER;
            case "minecraft:mason" -> Items.BRICKS;
            case "minecraft:shepherd" -> Items.WHITE_WOOL;
            default -> Items.VILLAGER_SPAWN_EGG;
        };
    }

    /**
     * Draws a border fill, the inner fill one pixel in, and a translucent highlight line along the
     * top edge.
     */
    private void inset(GuiGraphics g, int x, int y, int w, int h, int fill) {
        g.fill(x, y, x + w, y + h, 0xFF7C896C);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.fill(x + 2, y + 1, x + w - 2, y + 2, 0x66FFFFFF);
    }

    private void centered(GuiGraphics g, Component value, int x, int y, float scale, int color) {
        // Shifts left by half the scaled width; the 270-pixel limit only shrinks text wider than
        // that.
        fit(g, value, x - Math.round(font.width(value) * scale / 2F), y, imageWidth - 30, scale, color);
    }

    private void fit(GuiGraphics g, Component value, int x, int y, int width, float preferred, int color) {
        // The scale is the smaller of the preferred scale and the space ratio; for example,
        // 90-pixel text in 54 pixels with 0.8 preferred draws at 0.6. Math.max guards against
        // empty text.
        float scale = Math.min(preferred, (float)width / Math.max(1, font.width(value)));
        g.pose().pushPose();
        g.pose().translate(x, y, 0F);
        g.pose().scale(scale, scale, 1F);
        g.drawString(font, value, 0, 0, color, false);
        g.pose().popPose();
        // Only shrunk text registers a help area, in layout units and 10 pixels tall, so hovering
        // it shows the full text.
        if (scale < preferred) {
            help.add(new Help(x, y, width, 10, value));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {}

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float delta) {
        // Routed straight to renderBg, so the panel is the only background this call draws.
        renderBg(g, delta, mx, my);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        // Converts the mouse to layout units, because widgets and help areas both live in unscaled
        // panel coordinates.
        int lx = (int)(mx / uiScale), ly = (int)(my / uiScale);
        g.pose().pushPose();
        g.pose().scale(uiScale, uiScale, 1F);
        super.render(g, lx, ly, delta);
        g.pose().popPose();
        g.flush();
        g.pose().pushPose();
        // Tooltips are drawn after the scaled pass, at the raw mouse position and z 400, so they
        // stay full size above the panel; only the first matching area is shown.
        g.pose().translate(0F, 0F, 400F);
        for (Help area : help) {
            if (lx >= area.x && lx < area.x + area.width && ly >= area.y && ly < area.y + area.height) {
                g.renderTooltip(font, font.split(area.text, 230), mx, my);
                break;
            }
        }
        g.flush();
        g.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Every pointer event is divided by uiScale, so clicks hit widgets at their layout
        // positions.
        return super.mouseClicked(x / uiScale, y / uiScale, button);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        return super.mouseReleased(x / uiScale, y / uiScale, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        return super.mouseDragged(x / uiScale, y / uiScale, button, dx / uiScale, dy / uiScale);
    }

    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(x / uiScale, y / uiScale);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        // Over the roster or pager band, each wheel notch moves one row; upward motion (positive
        // dy) moves back. Everything else is forwarded in layout units.
        if (page == Page.ROSTER && x / uiScale >= leftPos + 12 && x / uiScale < leftPos + 288
                && y / uiScale >= topPos + ROSTER_TOP && y / uiScale < topPos + 248
                && dy != 0) {
            scroll(dy > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(x / uiScale, y / uiScale, dx, dy);
    }
    /**
     * Rectangle in layout units, paired with the full text shown when the mouse is inside it.
     */
    private record Help(int x, int y, int width, int height, Component text) {}
}
