/*
 * Shows a client-side control panel for one field flag block and sends the player's edits to the
 * server as commands. Each call to fieldFlag looks the block entity up again in the client level.
 * init rebuilds every widget from the screen's own fields and that block entity. tick compares
 * cached "displayed" values and the local plan lists with the block entity, and calls
 * refreshWidgets whenever any of them differ. The whole panel is drawn under the uiScale factor,
 * so every mouse input is divided by it before it reaches widgets. The two confirmation prompts
 * and an open crop dropdown each take over drawing and input while they are active.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.block.entity.FieldFlagBlockEntity;
import com.dravirel.manorfolk.field.FieldCrop;
import com.dravirel.manorfolk.field.FieldIrrigationPlanner;
import com.dravirel.manorfolk.field.PlantingSeason;
import com.dravirel.manorfolk.field.SeasonCompatibility;
import com.dravirel.manorfolk.registry.ManorfolkBlocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * State lives in plain fields that survive refreshWidgets, and widgets are thrown away and rebuilt
 * from that state on every refresh. Any change to page, confirmClear, confirmDelete or a plan list
 * therefore needs a refreshWidgets call before it shows.
 */
public class FieldFlagScreen extends Screen {
    /**
     * Panel size in unscaled units. Widgets and drawing use these coordinates, and uiScale shrinks
     * them to fit the window.
     */
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 348;
    private static final int SAGE = 0xFFCED7BB;
    private static final int INK = 0xFF303528;
    private static final int MUTED = 0xFF606753;
    /**
     * Never above 1, so the panel only ever shrinks and is never enlarged.
     */
    private float uiScale = 1F;
    /**
     * Keyed by widget identity. It is cleared in init because every refresh creates new widget
     * objects.
     */
    private final Map<AbstractWidget, Component> tooltips = new IdentityHashMap<>();
    private final BlockPos fieldPos;
    private Page page = Page.OVERVIEW;
    /**
     * Index of the visible page of assigned workers. init clamps it when the worker count shrinks.
     */
    private int workerPage;
    /**
     * Two-step prompts: while either flag is set, init builds only the confirm and cancel buttons.
     */
    private boolean confirmDelete;
    /**
     * The next four fields are a snapshot taken in init. tick refreshes when the block entity no
     * longer matches them.
     */
    private boolean editableDisplayed;
    private boolean storageDisplayed;
    private boolean customFieldDisplayed;
    private int workersDisplayed;
    /**
     * Working copies of the rotations that the crop editor mutates in place. init replaces them
     * with the block entity's lists whenever the flag is loaded.
     */
    private final List<FieldCrop> manualPlan = new ArrayList<>();
    private final Map<PlantingSeason, List<FieldCrop>> seasonPlans = new EnumMap<>(PlantingSeason.class);
    /**
     * Starts at SPRING. init switches it once to the block entity's current season, and
     * editingSeasonSelected then stops any later override.
     */
    private PlantingSeason editingSeason = PlantingSeason.SPRING;
    private boolean seasonalSelected;
    /**
     * Stays false until the block entity has been seen once; until then init adds no widgets.
     */
    private boolean settingsLoaded;
    private boolean editingSeasonSelected;
    private boolean confirmClear;
    /**
     * Non-null while a dropdown popup is open. The popup then captures clicks, keys and scrolling,
     * and every init resets it.
     */
    private CropDropdown openDropdown;
    private boolean clearingDisplayed;

    /**
     * The position is stored with immutable(), so a caller that later moves a mutable BlockPos
     * does not retarget the screen.
     */
    public FieldFlagScreen(BlockPos fieldPos) {
        super(Component.translatable("screen.manorfolk.field_flag"));
        this.fieldPos = fieldPos.immutable();
    }

    /**
     * All screen text keys share the screen.manorfolk. prefix.
     */
    private Component text(String key) { return Component.translatable("screen.manorfolk." + key); }

    @Override
    protected void init() {
        // Widgets from the previous build are gone, so popup and tooltip references to them are
        // dropped.
        openDropdown = null;
        tooltips.clear();
        // Scale fitting the panel with a 2-unit margin per side. Example: a 300x500 window gives
        // min(296/340, 496/348) = 0.87, and capping at 1 keeps 0.87.
        uiScale = Math.min(1F, Math.min((width - 4F) / PANEL_WIDTH, (height - 4F) / PANEL_HEIGHT));
        FieldFlagBlockEntity field = fieldFlag();
        // Snapshot the values that tick compares, so a change on the block entity triggers a
        // rebuild.
        clearingDisplayed = field != null && field.isClearingCrops();
        editableDisplayed = editable(field);
        storageDisplayed = field != null && field.hasLinkedStorage();
        customFieldDisplayed = field != null && field.hasCustomField();
        workersDisplayed = field == null ? 0 : field.getAssignedVillagerCount();
        if (field != null) {
            manualPlan.clear(); manualPlan.addAll(field.getManualRotation());
            // Each season gets a fresh ArrayList copy, so editing it never mutates the block
            // entity's own list.
            for (PlantingSeason season : PlantingSeason.values()) seasonPlans.put(season, new ArrayList<>(field.getSeasonalRotation(season)));
            // Seasonal mode counts as selected only when season support is available, even if the
            // block entity stores it.
            seasonalSelected = field.isSeasonalSelected() && SeasonCompatibility.available();
            // Jumps to the season currently in effect once per screen, so a later refresh does not
            // undo the player's own season choice.
            if (!editingSeasonSelected && field.getCurrentSeason() != null) { editingSeason = field.getCurrentSeason(); editingSeasonSelected = true; }
            settingsLoaded = true;
        }
        // Without loaded settings the panel is drawn empty with no buttons, and tick keeps
        // retrying the rebuild.
        if (!settingsLoaded) return;
        int left = panelLeft(), top = panelTop();
        button(left + 313, top + 9, 16, 16, Component.literal("X"), this::onClose, ManorfolkButton.Style.DANGER);
        // The clear prompt replaces every other widget. The return keeps tabs and page widgets
        // from being added underneath it.
        if (confirmClear) {
            iconButton(left + 44, top + 223, 120, 23, text("clear_crops"), Items.IRON_HOE,
                () -> { sendPlan("clear"); confirmClear = false; refreshWidgets(); }, ManorfolkButton.Style.DANGER);
            button(left + 176, top + 223, 120, 23, text("plan_cancel"), () -> { confirmClear = false; refreshWidgets(); }, ManorfolkButton.Style.DEFAULT);
            return;
        }
        // Deleting the custom field sends an empty value, so only the coordinates follow the
        // command name.
        if (confirmDelete) {
            iconButton(left + 44, top + 223, 120, 23, text("delete_custom_field"), Items.SHEARS,
                () -> { command("manorfolk_field_custom_delete", ""); confirmDelete = false; refreshWidgets(); }, ManorfolkButton.Style.DANGER);
            button(left + 176, top + 223, 120, 23, text("plan_cancel"), () -> { confirmDelete = false; refreshWidgets(); }, ManorfolkButton.Style.DEFAULT);
            return;
        }
        // The pages, keys and icons arrays are matched by index, so their order must follow the
        // Page enum. Tabs are 107 apart: the third starts at left+226 and ends at left+328.
        Page[] pages = Page.values();
        String[] keys = {"field_overview_tab", "field_crops_tab", "field_field_tab"};
        Item[] icons = {Items.IRON_HOE, Items.WHEAT, Items.GRASS_BLOCK};
        for (int i = 0; i < pages.length; i++) {
            // Copied into a local per iteration so each lambda captures its own page.
            Page target = pages[i];
            iconButton(left + 12 + i * 107, top + 36, 102, 23, text(keys[i]), icons[i], () -> { page = target; refreshWidgets(); }, tab(page == target));
        }
        // Clamped because workers may have left since the page was chosen.
        workerPage = Math.min(workerPage, lastWorkerPage(field));
        if (page == Page.CROPS) initCropWidgets();
        else if (page == Page.OVERVIEW) {
            // Pager buttons appear only when there is more than one page of workers.
            if (lastWorkerPage(field) > 0) ManorfolkUi.addPager(left + 12, top + 206, workerPage, lastWorkerPage(field), this::turnWorkers, child -> addRenderableWidget(child));
            gated(iconButton(left + 12, top + 300, 154, 23, text("link_storage"), Items.CHEST, () -> storageSession("manorfolk_field_storage_link_start"), ManorfolkButton.Style.ACCENT));
            // gated sets active from edit rights first; the &= then also requires a linked
            // storage, so unlinking needs both.
            gated(iconButton(left + 174, top + 300, 154, 23, text("unlink_storage"), Items.BARRIER, () -> storageSession("manorfolk_field_storage_unlink_start"), ManorfolkButton.Style.DANGER)).active &= field != null && field.hasLinkedStorage();
        } else {
            // An existing custom field gets edit and delete buttons. Otherwise one full-width
            // button starts creating one.
            if (field != null && field.hasCustomField()) {
                gated(iconButton(left + 12, top + 164, 154, 23, text("edit_custom_field"), Items.WRITABLE_BOOK, this::startCustomFieldEditing, ManorfolkButton.Style.WOOD));
                gated(iconButton(left + 174, top + 164, 154, 23, text("delete_custom_field"), Items.SHEARS, () -> { confirmDelete = true; refreshWidgets(); }, ManorfolkButton.Style.DANGER));
            } else {
                gated(iconButton(left + 12, top + 164, 316, 23, text("field_custom_button"), Items.WOODEN_HOE, this::startCustomFieldEditing, ManorfolkButton.Style.WOOD));
            }
            // Both toggles change client-side display settings keyed by dimension and flag
            // position; no command is sent to the server.
            button(left + 246, top + 209, 70, 23, boundaryButtonText(), () -> { FieldBoundarySettings.toggleVisible(fieldDimension(), fieldPos); refreshWidgets(); }, toggleStyle(fieldBoundariesVisible()));
            button(left + 246, top + 272, 70, 23, flagButtonText(), () -> { FieldBoundarySettings.toggleFlagsVisible(fieldDimension(), fieldPos); refreshWidgets(); }, toggleStyle(fieldFlagVisible()));
        }
    }

    /**
     * Lays out the crop editor for whichever plan editingPlan returns: mode switch, season tabs,
     * single or rotation switch, one dropdown per slot, add or remove, and clear.
     */
    private void initCropWidgets() {
        int x = panelLeft(), y = panelTop();
        // Mode buttons exist only with season support; without it the manual plan is the only
        // choice.
        if (SeasonCompatibility.available()) {
            gated(button(x + 148, y + 73, 86, 20, text("planting_manual"), () -> selectMode(false), tab(!seasonalSelected)));
            ManorfolkButton seasonal = gated(button(x + 234, y + 73, 86, 20, text("planting_seasonal"), () -> selectMode(true), tab(seasonalSelected)));
            tooltips.put(seasonal, text("calendar_range"));
        }
        // Four season tabs at x offsets 14, 93, 172 and 251. Each is 75 wide, so the last ends at
        // 326 inside the 316-wide card.
        if (seasonalSelected) for (PlantingSeason season : PlantingSeason.values()) {
            ManorfolkButton seasonButton = addRenderableWidget(new ManorfolkButton(x + 14 + season.ordinal() * 79, y + 134, 75, 23,
                Component.translatable(season.translationKey()), ignored -> { editingSeason = season; editingSeasonSelected = true; refreshWidgets(); }, tab(editingSeason == season)) {
                @Override protected void renderLabel(GuiGraphics g, int color) {
                    // Label scale is capped at 0.85 and shrinks to fit the width left after 25
                    // units for icon and padding.
                    float fit = Math.min(0.85F, (getWidth() - 25F) / Math.max(1, font.width(getMessage())));
                    int start = Math.round(getX() + ((getWidth() - 18) - font.width(getMessage()) * fit) / 2F);
                    SeasonPlanIcons.season(g, season, start, getY() + 3);
                    fitted(g, getMessage(), start + 19, getY() + 7, getRight() - start - 22, color, fit);
                    // A thin strip in the season's own color marks each tab.
                    g.fill(getX() + 2, getBottom() - 3, getRight() - 2, getBottom() - 1, season.color);
                }
            });
            tooltips.put(seasonButton, text("season_edit_hint"));
        }
        // This is the live list, so the add and remove lambdas below change the plan the screen is
        // editing.
        List<FieldCrop> plan = editingPlan();
        // The highlighted switch follows plan size: size 1 is single, 2 or more is rotation.
        gated(button(x + 188, y + 172, 61, 18, text("crop_single"), () -> setRotation(false), tab(plan.size() == 1)));
        gated(button(x + 249, y + 172, 73, 18, text("crop_rotation"), () -> setRotation(true), tab(plan.size() > 1)));
        // One dropdown per slot, 20 units apart, each bound to its slot index.
        for (int i = 0; i < plan.size(); i++) gated(addRenderableWidget(new CropDropdown(x + 52, y + 197 + i * 20, 240, i)));
        // The add button appears only at size 2 and the remove button only at size 3, so this
        // editor keeps rotations at three crops or fewer.
        if (plan.size() == 2) gated(button(x + 120, y + 239, 132, 18, text("crop_add"), () -> { plan.add(nextAvailableCrop()); savePlan(); refreshWidgets(); }, ManorfolkButton.Style.ACCENT));
        else if (plan.size() == 3) { ManorfolkButton remove = gated(button(x + 299, y + 237, 18, 18, Component.literal("-"), () -> { plan.removeLast(); savePlan(); refreshWidgets(); }, ManorfolkButton.Style.DANGER)); tooltips.put(remove, text("field_remove_crop")); }
        FieldFlagBlockEntity field = fieldFlag();
        // While the field is clearing, cancel replaces the clear button. Clearing itself first
        // goes through the confirmClear prompt.
        if (field != null && field.isClearingCrops()) { ManorfolkButton cancel = gated(iconButton(x + 96, y + 269, 148, 20, text("cancel_clearing"), Items.BARRIER, () -> sendPlan("cancel_clear"), ManorfolkButton.Style.DEFAULT)); tooltips.put(cancel, text("cancel_clearing_hint")); }
        else { ManorfolkButton clear = gated(iconButton(x + 106, y + 269, 128, 20, text("clear_crops"), Items.IRON_HOE, () -> { confirmClear = true; refreshWidgets(); }, ManorfolkButton.Style.DANGER)); tooltips.put(clear, text("clear_crops_hint").copy().append(" ").append(text("existing_crops_footer"))); }
    }

    /**
     * Activity is set only when the widget is built. Widgets follow a change in steward because
     * tick compares editableDisplayed and rebuilds.
     */
    private <T extends ManorfolkButton> T gated(T widget) { widget.active = editable(fieldFlag()); return widget; }
    // Only the steward (or anyone, when no steward is set) may change the field.
    private boolean editable(FieldFlagBlockEntity field) { return field == null || minecraft == null || minecraft.player == null || field.getStewardId().filter(owner -> !owner.equals(minecraft.player.getUUID())).isEmpty(); }
    /**
     * The page count comes from the assigned villager count, with 0 when there is no block entity.
     */
    private int lastWorkerPage(FieldFlagBlockEntity field) { return ManorfolkUi.lastWorkerPage(field == null ? 0 : field.getAssignedVillagerCount()); }
    /**
     * Direction is +1 or -1; the result stays between 0 and the last page.
     */
    private void turnWorkers(int direction) { workerPage = Math.clamp(workerPage + direction, 0, lastWorkerPage(fieldFlag())); refreshWidgets(); }

    /**
     * A plain button is an icon button with a null icon, which reserves no icon space.
     */
    private ManorfolkButton button(int x, int y, int width, int height, Component label, Runnable action, ManorfolkButton.Style style) {
        return iconButton(x, y, width, height, label, null, action, style);
    }

    /**
     * The action runs when the button is pressed, and the label is scaled so icon and text fit
     * together.
     */
    private ManorfolkButton iconButton(int x, int y, int width, int height, Component label, Item icon, Runnable action, ManorfolkButton.Style style) {
        return addRenderableWidget(new ManorfolkButton(x, y, width, height, label, ignored -> action.run(), style) {
            @Override protected void renderLabel(GuiGraphics g, int color) {
                // Example: width 154 with an icon leaves 127 for text. A 100-wide label gets fit
                // 0.9 and starts at x + round((135 - 90) / 2) = x + 23.
                int iconSpace = icon == null ? 0 : 19;
                float fit = Math.min(0.9F, (getWidth() - iconSpace - 8F) / Math.max(1, font.width(getMessage())));
                int start = Math.round(getX() + ((getWidth() - iconSpace) - font.width(getMessage()) * fit) / 2F);
                if (icon != null) g.renderItem(new ItemStack(icon), start, getY() + (getHeight() - 16) / 2);
                fitted(g, getMessage(), start + iconSpace, Math.round(getY() + (getHeight() - font.lineHeight * fit) / 2F), getWidth() - iconSpace - 8, color, fit);
            }
        });
    }

    private ManorfolkButton.Style tab(boolean selected) { return selected ? ManorfolkButton.Style.TAB_SELECTED : ManorfolkButton.Style.TAB; }
    /**
     * Order matters: drop the popup, remove all widgets, then init rebuilds from the current
     * state.
     */
    private void refreshWidgets() { openDropdown = null; clearWidgets(); init(); }
    /**
     * Returns the plan list itself, not a copy, so callers edit screen state directly.
     */
    private List<FieldCrop> editingPlan() { return seasonalSelected ? seasonPlans.get(editingSeason) : manualPlan; }
    private void selectMode(boolean seasonal) { seasonalSelected = seasonal; sendPlan("mode " + (seasonal ? "seasonal" : "manual")); refreshWidgets(); }

    /**
     * Going to rotation turns a lone FALLOW into WHEAT, because dropdowns offer FALLOW only when
     * the plan has one slot. Going to single keeps only the first crop.
     */
    private void setRotation(boolean rotation) {
        List<FieldCrop> plan = editingPlan();
        if (rotation && plan.size() == 1) { if (plan.getFirst() == FieldCrop.FALLOW) plan.set(0, FieldCrop.WHEAT); plan.add(nextAvailableCrop()); }
        else if (!rotation && plan.size() > 1) { FieldCrop first = plan.getFirst(); plan.clear(); plan.add(first); }
        savePlan(); refreshWidgets();
    }

    /**
     * Picks the first crop in enum order that is available, not FALLOW and not already in the
     * plan. When none qualifies it falls back to WHEAT, even if WHEAT is already listed.
     */
    private FieldCrop nextAvailableCrop() {
        for (FieldCrop crop : FieldCrop.values()) if (crop != FieldCrop.FALLOW && crop.isAvailable() && !editingPlan().contains(crop)) return crop;
        return FieldCrop.WHEAT;
    }

    /**
     * Sends "<season id or manual> <crop ids joined by commas>". A two-crop manual plan becomes
     * "manual a,b" with each crop's id.
     */
    private void savePlan() { sendPlan((seasonalSelected ? editingSeason.id() : "manual") + " " + String.join(",", editingPlan().stream().map(FieldCrop::id).toList())); }
    private void sendPlan(String value) { command("manorfolk_field_plan", value); }
    /**
     * Builds "name x y z" plus " value" when value is non-empty. Example: plan "clear" at (10, 64,
     * -3) sends "manorfolk_field_plan 10 64 -3 clear". Nothing is sent without a player.
     */
    private void command(String name, String value) { if (minecraft != null && minecraft.player != null) minecraft.player.connection.sendCommand(name + " " + fieldPos.getX() + " " + fieldPos.getY() + " " + fieldPos.getZ() + (value.isEmpty() ? "" : " " + value)); }

    /**
     * The default screen background is skipped, so only the panel covers the world.
     */
    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }
    /**
     * The game keeps running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void tick() {
        // The screen closes itself once the block entity is gone or the client level is unloaded.
        FieldFlagBlockEntity field = fieldFlag();
        if (field == null) { onClose(); return; }
        // Rebuilds on any difference between the block entity and what the widgets were built
        // from. That includes plan lists, mode, steward, storage, worker count, clearing state,
        // and a current season becoming known for the first time.
        if (!settingsLoaded || field.isClearingCrops() != clearingDisplayed || editable(field) != editableDisplayed || field.hasLinkedStorage() != storageDisplayed || field.hasCustomField() != customFieldDisplayed || field.getAssignedVillagerCount() != workersDisplayed || seasonalSelected != (field.isSeasonalSelected() && SeasonCompatibility.available()) || !manualPlan.equals(field.getManualRotation()) || Arrays.stream(PlantingSeason.values()).anyMatch(season -> !field.getSeasonalRotation(season).equals(seasonPlans.get(season))) || (!editingSeasonSelected && field.getCurrentSeason() != null)) refreshWidgets();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets live in scaled panel coordinates, so the mouse position is scaled to match.
        int x = panelLeft(), y = panelTop(), mx = (int) (mouseX / uiScale), my = (int) (mouseY / uiScale);
        FieldFlagBlockEntity field = fieldFlag();
        // Field number 0 or less, or no field, falls back to the plain title.
        Component heading = field != null && field.getFieldNumber() > 0 ? Component.translatable("screen.manorfolk.field_flag_number", field.getFieldNumber()) : title;
        g.pose().pushPose(); g.pose().scale(uiScale, uiScale, 1F);
        ManorfolkUi.drawPanel(g, font, Component.empty(), x, y, PANEL_WIDTH, PANEL_HEIGHT);
        ManorfolkUi.drawWorkstationPaper(g, x, y, PANEL_WIDTH, PANEL_HEIGHT);
        g.renderItem(new ItemStack(ManorfolkBlocks.FIELD_FLAG.get()), x + 13, y + 9);
        fitted(g, heading, x + 35, y + 13, 269, ManorfolkUi.TEXT_LIGHT, 1F);
        if (confirmClear) { card(g, x + 12, y + 68, 316, 195, SAGE); g.renderItem(new ItemStack(Items.IRON_HOE), x + 162, y + 85);
            centered(g, text("clear_confirm_title"), y + 117, INK); centered(g, text("clear_confirm_loss"), y + 143, 0xFF844B3E);
            centered(g, text("clear_confirm_preserve"), y + 165, MUTED); centered(g, text("clear_confirm_replant"), y + 183, MUTED); }
        else if (confirmDelete) { card(g, x + 12, y + 68, 316, 195, SAGE); g.renderItem(new ItemStack(Items.SHEARS), x + 162, y + 85);
            centered(g, text("delete_field_confirm_title"), y + 117, INK); centered(g, text("delete_field_confirm_size"), y + 143, 0xFF844B3E);
            centered(g, text("delete_field_confirm_later"), y + 165, MUTED); }
        else if (page == Page.CROPS && settingsLoaded) { drawCrops(g, field); ManorfolkUi.drawHelpLine(g, font, x, y, PANEL_HEIGHT, editable(field) ? text("existing_crops_footer") : text("workstation_owner_only")); }
        else if (page == Page.OVERVIEW) drawOverview(g, field); else if (page == Page.FIELD) drawFieldTab(g, field);
        // Widgets get the scaled mouse position so hover checks match their panel coordinates.
        super.render(g, mx, my, partialTick); g.flush();
        // The popup is drawn after the widgets so it overlaps the buttons below it.
        if (openDropdown != null) openDropdown.renderChoices(g, mx, my);
        g.flush(); g.pose().popPose();
        // Tooltips are hidden while a popup is open. The break shows only the first hovered entry.
        // The tooltip is drawn outside the scale with raw mouse coordinates, lifted to z 800 and
        // wrapped at min(230, width - 20).
        if (openDropdown == null) for (Map.Entry<AbstractWidget, Component> entry : tooltips.entrySet()) if (entry.getKey().visible && entry.getKey().isMouseOver(mx, my)) { g.pose().pushPose(); g.pose().translate(0, 0, 800); g.renderTooltip(font, font.split(entry.getValue(), Math.min(230, width - 20)), mouseX, mouseY); g.flush(); g.pose().popPose(); break; }
    }

    /**
     * Stacks the station, workers and storage cards. The workers card at y+121 matches the scroll
     * region checked in mouseScrolled.
     */
    private void drawOverview(GuiGraphics g, FieldFlagBlockEntity field) {
        int x = panelLeft(), y = panelTop();
        ManorfolkUi.drawStationCard(g, font, x + 12, y + 68, Items.HAY_BLOCK, text("field_station"), text("field_station_description"));
        ManorfolkUi.drawWorkersCard(g, font, x + 12, y + 121, field == null ? List.of() : field.getAssignedWorkers(), workerPage, text("field_no_worker"));
        ManorfolkUi.drawStorageCard(g, font, x + 12, y + 233, field == null ? 0 : field.getLinkedStorageCount(), field == null ? 0 : field.getInaccessibleStoragePositions().size(), field == null ? 0 : field.getFullStorageCount());
        ManorfolkUi.drawHelpLine(g, font, x, y, PANEL_HEIGHT, editable(field) ? text("workstation_assignment_help") : text("workstation_owner_only"));
    }

    /**
     * Stat cards sit above two display rows. Each row sits 16 units above its toggle button built
     * in init, at 209 and 272.
     */
    private void drawFieldTab(GuiGraphics g, FieldFlagBlockEntity field) {
        int x = panelLeft(), y = panelTop();
        stat(g, x + 12, y + 68, 154, 42, Items.GRASS_BLOCK, text("field_size_label"), fieldSizeText(field), INK);
        stat(g, x + 174, y + 68, 154, 42, Items.WATER_BUCKET, text("field_irrigation_label"), irrigationText(field), INK);
        // The icon follows the block entity's current crop, with WHEAT when no field exists.
        stat(g, x + 12, y + 116, 316, 42, (field == null ? FieldCrop.WHEAT : field.getCrop()).harvestItem(), text("field_active_plan"), cropSummary(field), INK);
        displayRow(g, y + 193, Items.OAK_FENCE, "boundaries", "field_boundary_help");
        displayRow(g, y + 256, ManorfolkBlocks.FIELD_FLAG.get().asItem(), "field_flags", "field_flag_help");
        ManorfolkUi.drawHelpLine(g, font, x, y, PANEL_HEIGHT, editable(field) ? text("field_display_footer") : text("workstation_owner_only"));
    }

    /**
     * Card for a display toggle: icon, label, and a wrapped hint 211 wide that leaves room for the
     * toggle button on the right.
     */
    private void displayRow(GuiGraphics g, int y, Item icon, String label, String hint) {
        int x = panelLeft();
        card(g, x + 12, y, 316, 57, SAGE);
        g.renderItem(new ItemStack(icon), x + 23, y + 12);
        fitted(g, text(label), x + 48, y + 13, 190, INK, 1F);
        g.drawWordWrap(font, text(hint), x + 23, y + 34, 211, MUTED);
    }

    /**
     * Label at 0.9 scale over a value line, both shrunk to fit inside the card.
     */
    private void stat(GuiGraphics g, int x, int y, int width, int height, Item icon, Component label, Component value, int color) {
        card(g, x, y, width, height, SAGE);
        g.renderItem(new ItemStack(icon), x + 10, y + 9);
        fitted(g, label, x + 33, y + 12, width - 43, MUTED, 0.9F);
        fitted(g, value, x + 11, y + 31, width - 22, color, 1F);
    }

    /**
     * Three fills in order: outer border color, inner fill inset by 1, then a translucent
     * highlight line along the top.
     */
    private void card(GuiGraphics g, int x, int y, int width, int height, int fill) {
        g.fill(x, y, x + width, y + height, 0xFF7C896C);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        g.fill(x + 2, y + 1, x + width - 2, y + 2, 0x66FFFFFF);
    }

    /**
     * Scale is min(maximumScale, available / text width). Example: 190 available for a 250-wide
     * label gives 0.76. Translating first keeps the scaling from moving the text's origin.
     */
    private void fitted(GuiGraphics g, Component label, int x, int y, int available, int color, float maximumScale) {
        float fit = Math.min(maximumScale, (float) available / Math.max(1, font.width(label)));
        g.pose().pushPose(); g.pose().translate(x, y, 0); g.pose().scale(fit, fit, 1); g.drawString(font, label, 0, 0, color, false); g.pose().popPose();
    }

    /**
     * Draws the mode card and the editor box behind the widgets built in initCropWidgets, tinted
     * for the season being edited.
     */
    private void drawCrops(GuiGraphics g, FieldFlagBlockEntity field) {
        int x = panelLeft(), y = panelTop();
        card(g, x + 12, y + 68, 316, 59, SAGE);
        fitted(g, text(SeasonCompatibility.available() ? "planting_mode" : "manual_planting"), x + 24, y + 79, 116, INK, 0.95F);
        // Seasonal mode without a calendar on the field shows a warning and the manual fallback
        // note.
        boolean fallback = seasonalSelected && (field == null || !field.hasSeasonalCalendar());
        Component status = fallback ? text("calendar_required") : seasonalSelected && field != null && field.getCurrentSeason() != null ? Component.translatable("screen.manorfolk.season_active", Component.translatable(field.getCurrentSeason().translationKey())) : text("manual_active");
        // Adds 21 units for the calendar icon so icon plus text is centered as one block.
        int statusWidth = font.width(status) + (seasonalSelected ? 21 : 0);
        int statusX = x + (PANEL_WIDTH - statusWidth) / 2;
        if (seasonalSelected) SeasonPlanIcons.calendar(g, statusX, y + 98);
        g.drawString(font, status, statusX + (seasonalSelected ? 21 : 0), y + 103, INK, false);
        if (fallback) smallCentered(g, text("manual_fallback"), y + 117, MUTED);
        if (!seasonalSelected) smallCentered(g, text("manual_plan_hint"), y + 143, MUTED);
        // Both switches cover all four seasons; manual mode uses the neutral card colors.
        int tint = seasonalSelected ? switch (editingSeason) { case SPRING -> 0xFFCDDBC0; case SUMMER -> 0xFFE8DDB5; case AUTUMN -> 0xFFE3CBB6; case WINTER -> 0xFFBBD0DF; } : SAGE;
        int edge = seasonalSelected ? switch (editingSeason) { case SPRING -> 0xFF667B55; case SUMMER -> 0xFF97844D; case AUTUMN -> 0xFF987456; case WINTER -> 0xFF526D80; } : 0xFF7C896C;
        g.fill(x + 12, y + 165, x + 328, y + 261, edge); g.fill(x + 13, y + 166, x + 327, y + 260, tint); g.fill(x + 14, y + 166, x + 326, y + 167, 0x66FFFFFF);
        Component editorTitle = seasonalSelected ? Component.translatable("screen.manorfolk.season_planting", Component.translatable(editingSeason.translationKey())) : text("manual_planting");
        fitted(g, editorTitle, x + 24, y + 178, 157, INK, 1F);
        // A single slot gets hint lines instead of numbers. A rotation gets "1.", "2.", "3." at
        // the same 20-unit spacing as the dropdowns.
        if (editingPlan().size() == 1) {
            boolean fallow = editingPlan().getFirst() == FieldCrop.FALLOW;
            String hint = fallow ? (seasonalSelected ? "fallow_season" : "fallow_manual") : editingPlan().getFirst() == FieldCrop.TOMATOES ? "planting_tomato_hint" : "planting_single_hint";
            smallCentered(g, text(hint), y + 230, INK); smallCentered(g, text(fallow ? "mature_harvest_hint" : "preserve_crops_hint"), y + 245, MUTED);
        }
        else for (int index = 0; index < editingPlan().size(); index++) g.drawString(font, Component.literal(index + 1 + "."), x + 34, y + 203 + index * 20, INK, false);
    }

    /**
     * Centered caption capped at 0.85 scale within 308 units; centered below uses full scale
     * within 292.
     */
    private void smallCentered(GuiGraphics g, Component caption, int y, int color) { float fit = Math.min(0.85F, 308F / Math.max(1, font.width(caption))); fitted(g, caption, Math.round(panelLeft() + (PANEL_WIDTH - font.width(caption) * fit) / 2F), y, 308, color, fit); }
    private void centered(GuiGraphics g, Component caption, int y, int color) { float fit = Math.min(1F, 292F / Math.max(1, font.width(caption))); fitted(g, caption, Math.round(panelLeft() + (PANEL_WIDTH - font.width(caption) * fit) / 2F), y, 292, color, fit); }

    /**
     * Joins translated crop names with " > " in rotation order, and shows WHEAT when no field
     * exists.
     */
    private Component cropSummary(FieldFlagBlockEntity field) {
        return Component.literal(String.join(" > ", (field == null ? List.of(FieldCrop.WHEAT) : field.getCropRotation()).stream().map(crop -> Component.translatable(crop.translationKey()).getString()).toList()));
    }

    /**
     * Coordinates are scaled first. With a popup open, a left click on a row picks it. Every other
     * click closes the popup and is consumed, so it never reaches the widgets underneath.
     */
    @Override public boolean mouseClicked(double x, double y, int button) { x /= uiScale; y /= uiScale; if (openDropdown != null) { CropDropdown dropdown = openDropdown; if (button == 0 && dropdown.chooseAt(x, y)) return true; openDropdown = null; return true; } return super.mouseClicked(x, y, button); }

    /**
     * With a popup open every key is consumed. 264 and 265 move the highlight with wraparound, and
     * 257 or 32 picks the highlighted row.
     */
    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (openDropdown != null) {
            if (key == 256) openDropdown = null;
            else if (key == 264) openDropdown.highlight = (openDropdown.highlight + 1) % openDropdown.choices.size();
            else if (key == 265) openDropdown.highlight = Math.floorMod(openDropdown.highlight - 1, openDropdown.choices.size());
            else if (key == 257 || key == 32) openDropdown.choose(openDropdown.highlight);
            // choose triggers a rebuild that clears openDropdown, hence the second null check.
            if (openDropdown != null) openDropdown.revealHighlight();
            return true;
        }
        // With no popup, 256 leaves either confirm prompt without acting.
        if (key == 256 && (confirmClear || confirmDelete)) { confirmClear = false; confirmDelete = false; refreshWidgets(); return true; }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Wheel up lowers scroll, one row per step. Example: 9 choices and 6 visible rows keep
        // scroll between 0 and 3.
        if (openDropdown != null) { openDropdown.scroll = Math.clamp(openDropdown.scroll - (int) Math.signum(vertical), 0, Math.max(0, openDropdown.choices.size() - openDropdown.visibleRows())); return true; }
        double localX = x / uiScale - panelLeft(), localY = y / uiScale - panelTop();
        // Scrolling over the workers card, x 12-328 and y 121-227 in panel units, turns worker
        // pages; wheel up goes back.
        if (page == Page.OVERVIEW && !confirmClear && !confirmDelete && lastWorkerPage(fieldFlag()) > 0 && vertical != 0 && localX >= 12 && localX < 328 && localY >= 121 && localY < 227) { turnWorkers(vertical > 0 ? -1 : 1); return true; }
        return super.mouseScrolled(x / uiScale, y / uiScale, horizontal, vertical);
    }
    @Override public boolean mouseReleased(double x, double y, int button) { return super.mouseReleased(x / uiScale, y / uiScale, button); }
    @Override public void mouseMoved(double x, double y) { super.mouseMoved(x / uiScale, y / uiScale); }
    /**
     * Drag deltas are scaled as well as positions.
     */
    @Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) { return super.mouseDragged(x / uiScale, y / uiScale, button, dx / uiScale, dy / uiScale); }

    /**
     * One per plan slot. The button shows the slot's current crop; the screen draws its popup list
     * while openDropdown points to it.
     */
    private final class CropDropdown extends ManorfolkButton {
        private final int index;
        private final List<FieldCrop> choices;
        private int highlight;
        private int scroll;

        CropDropdown(int x, int y, int width, int index) {
            super(x, y, width, 20, Component.translatable(editingPlan().get(index).translationKey()), ignored -> { }, ManorfolkButton.Style.DEFAULT);
            this.index = index;
            // Offers available crops, FALLOW only for a one-slot plan, and no crop used in another
            // slot except this slot's own.
            choices = Arrays.stream(FieldCrop.values()).filter(crop -> crop.isAvailable() && (crop != FieldCrop.FALLOW || editingPlan().size() == 1) && (crop == editingPlan().get(index) || !editingPlan().contains(crop))).toList();
            // When the current crop is not among the choices, such as an unavailable one, the
            // highlight starts at row 0.
            highlight = Math.max(0, choices.indexOf(editingPlan().get(index)));
            revealHighlight();
            // Unavailable crops get a different hint from the normal one.
            tooltips.put(this, text(editingPlan().get(index).isAvailable() ? "crop_dropdown_hint" : "crop_mod_missing"));
        }

        /**
         * Moves scroll as little as possible to keep the highlight visible. Example: highlight 8
         * with 6 rows keeps scroll between 3 and 8.
         */
        private void revealHighlight() { scroll = Math.clamp(scroll, Math.max(0, highlight - visibleRows() + 1), highlight); }
        private int visibleRows() { return Math.min(6, choices.size()); }
        // Opens below the button when it fits inside the panel, otherwise above it.
        private int popupY() {
            int below = getBottom() + 1;
            // Never above panelTop + 35, below the title bar.
            int top = below + visibleRows() * 20 <= panelTop() + panelHeight() - 8 ? below : getY() - visibleRows() * 20 - 1;
            return Math.max(panelTop() + 35, top);
        }

        /**
         * Pressing only opens the popup; choosing a crop happens through choose.
         */
        @Override public void onPress() { openDropdown = this; }

        @Override public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            g.fill(getX(), getY(), getRight(), getBottom(), ManorfolkUi.FRAME_DARK);
            g.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, isHoveredOrFocused() ? 0xFF969B94 : 0xFF747D74);
            g.fill(getX() + 2, getY() + 2, getRight() - 2, getY() + 3, 0xFFABB3AA);
            g.fill(getX() + 2, getBottom() - 3, getRight() - 2, getBottom() - 2, 0xFF535E55);
            // Reads the live plan, so the button always shows the slot's current crop.
            renderCrop(g, FieldFlagScreen.this.editingPlan().get(index), getX(), getY());
            // The down arrow is drawn from four small fills.
            int arrowX = getRight() - 12, arrowY = getY() + 8;
            g.fill(arrowX - 2, arrowY, arrowX, arrowY + 2, 0xFFF4F1E8); g.fill(arrowX + 2, arrowY, arrowX + 4, arrowY + 2, 0xFFF4F1E8);
            g.fill(arrowX - 1, arrowY + 2, arrowX + 3, arrowY + 3, 0xFFF4F1E8); g.fill(arrowX, arrowY + 3, arrowX + 2, arrowY + 4, 0xFFF4F1E8);
        }

        void renderChoices(GuiGraphics g, int mouseX, int mouseY) {
            int top = popupY();
            // Lifted to z 500 to sit above other widgets.
            g.pose().pushPose(); g.pose().translate(0, 0, 500);
            g.fill(getX() - 1, top - 1, getRight() + 1, top + visibleRows() * 20 + 1, ManorfolkUi.FRAME_DARK);
            for (int i = scroll; i < Math.min(choices.size(), scroll + visibleRows()); i++) {
                int row = top + (i - scroll) * 20;
                boolean hover = mouseX >= getX() && mouseX < getRight() && mouseY >= row && mouseY < row + 20;
                g.fill(getX(), row, getRight(), row + 20, hover || i == highlight ? 0xFF3F6948 : 0xFF626B62);
                renderCrop(g, choices.get(i), getX(), row);
            }
            if (choices.size() > visibleRows()) {
                // Scrollbar math example: 9 choices and 6 rows give track 120, thumb 80, and
                // offset 40 * scroll / 3, so scroll 3 puts the thumb at the bottom.
                int track = visibleRows() * 20, thumb = track * visibleRows() / choices.size(), offset = (track - thumb) * scroll / (choices.size() - visibleRows());
                g.fill(getRight() - 4, top, getRight() - 1, top + track, ManorfolkUi.FRAME_DARK); g.fill(getRight() - 4, top + offset, getRight() - 1, top + offset + thumb, 0xFFC7C9AB);
            }
            g.pose().popPose();
        }

        /**
         * Unavailable crops show a barrier icon; the name is shrunk to leave room for the arrow.
         */
        private void renderCrop(GuiGraphics g, FieldCrop crop, int x, int y) { g.renderItem(new ItemStack(crop.isAvailable() ? crop.harvestItem() : Items.BARRIER), x + 5, y + 2); fitted(g, Component.translatable(crop.translationKey()), x + 28, y + 6, getWidth() - 49, 0xFFF4F1E8, 1F); }

        boolean chooseAt(double x, double y) {
            // Row index counted from the popup top. Clicks outside the column or the visible rows
            // return false, and mouseClicked then closes the popup.
            int row = (int) Math.floor((y - popupY()) / 20.0);
            if (x < getX() || x >= getRight() || row < 0 || row >= visibleRows()) return false;
            choose(scroll + row); return true;
        }

        /**
         * Row is an index into choices, already including scroll. The rebuild after saving closes
         * the popup.
         */
        void choose(int row) { editingPlan().set(index, choices.get(row)); savePlan(); refreshWidgets(); }
    }

    /**
     * Custom fields report their block count; the default field shows its fixed size.
     */
    private Component fieldSizeText(FieldFlagBlockEntity field) { return field != null && field.hasCustomField() ? Component.translatable("screen.manorfolk.field_blocks", field.getFieldBlockCount()) : Component.literal("9x9"); }

    /**
     * Sends only the coordinates and closes the screen.
     */
    private void startCustomFieldEditing() { if (minecraft == null || minecraft.player == null) return; minecraft.player.connection.sendCommand("manorfolk_field_custom_start " + fieldPos.getX() + " " + fieldPos.getY() + " " + fieldPos.getZ()); onClose(); }

    /**
     * Closes after sending so the storage link session can go on outside the screen.
     */
    private void storageSession(String command) { command(command, ""); onClose(); }

    private Component boundaryButtonText() { return Component.translatable(fieldBoundariesVisible() ? "button.manorfolk.on" : "button.manorfolk.off"); }
    private Component flagButtonText() { return Component.translatable(fieldFlagVisible() ? "button.manorfolk.on" : "button.manorfolk.off"); }
    private boolean fieldBoundariesVisible() { return FieldBoundarySettings.isVisible(fieldDimension(), fieldPos); }
    private boolean fieldFlagVisible() { return FieldBoundarySettings.areFlagsVisible(fieldDimension(), fieldPos); }
    /**
     * Falls back to the overworld id when no level is loaded, so the settings lookup always gets a
     * dimension.
     */
    private ResourceLocation fieldDimension() { Minecraft minecraft = Minecraft.getInstance(); return minecraft.level == null ? Level.OVERWORLD.location() : minecraft.level.dimension().location(); }
    private ManorfolkButton.Style toggleStyle(boolean enabled) { return enabled ? ManorfolkButton.Style.TOGGLE_ON : ManorfolkButton.Style.TOGGLE_OFF; }
    private int panelHeight() { return PANEL_HEIGHT; }
    /**
     * Centers the panel in scaled space. Example: width 300 at scale 0.87 gives round((344.6 -
     * 340) / 2) = 2.
     */
    private int panelLeft() { return Math.round((width / uiScale - PANEL_WIDTH) / 2F); }
    private int panelTop() { return Math.round((height / uiScale - PANEL_HEIGHT) / 2F); }

    private Component irrigationText(FieldFlagBlockEntity field) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a field or level it reports 0 of 0.
        if (field == null || minecraft.level == null) return Component.translatable("screen.manorfolk.field_irrigation", 0, 0);
        ClientLevel level = minecraft.level;
        List<BlockPos> plan = field.getIrrigationWaterPositions(), ground = fieldGroundPositions(field);
        // Only water source blocks count; flowing water does not.
        Predicate<BlockPos> water = pos -> level.getFluidState(pos).is(FluidTags.WATER) && level.getFluidState(pos).isSource();
        List<BlockPos> missing = FieldIrrigationPlanner.missingWater(plan, ground, water);
        // Reported as satisfied positions (planned minus those the planner returns as missing) out
        // of all planned positions.
        return Component.translatable("screen.manorfolk.field_irrigation", plan.size() - missing.size(), plan.size());
    }

    // Default field: the 9x9 ground layer below the flag, without the block directly under it.
    private List<BlockPos> fieldGroundPositions(FieldFlagBlockEntity field) {
        // A custom field's ground positions come from the block entity as is.
        if (field.hasCustomField()) return field.getCustomFieldGroundPositions();
        List<BlockPos> ground = new ArrayList<>(); BlockPos flag = field.getBlockPos();
        // The square is 2 * FIELD_RADIUS + 1 blocks per side, one level below the flag. Each
        // position is copied with immutable() because betweenClosed yields a reused mutable
        // cursor.
        for (BlockPos pos : BlockPos.betweenClosed(flag.offset(-FieldFlagBlockEntity.FIELD_RADIUS, -1, -FieldFlagBlockEntity.FIELD_RADIUS),
                flag.offset(FieldFlagBlockEntity.FIELD_RADIUS, -1, FieldFlagBlockEntity.FIELD_RADIUS))) if (!pos.equals(flag.below())) ground.add(pos.immutable());
        return ground;
    }

    /**
     * Looked up fresh on every call. Returns null when no level exists or the block there is no
     * longer a field flag.
     */
    protected FieldFlagBlockEntity fieldFlag() { Minecraft minecraft = Minecraft.getInstance(); if (minecraft.level == null) return null; BlockEntity blockEntity = minecraft.level.getBlockEntity(fieldPos); return blockEntity instanceof FieldFlagBlockEntity field ? field : null; }

    /**
     * Declaration order sets tab order and must match the keys and icons arrays in init.
     */
    private enum Page { OVERVIEW, CROPS, FIELD }
}
