/*
 * Draws the client-side window for a managed villager worker: a panel with a portrait and identity
 * header, and then one of four tabs (inventory, progress, skill tree, info), with
 * profession-specific layouts for farmers, lumberjacks and shepherds. init() picks the visible
 * tabs and panel size, then computes a shrink factor uiScale so the panel fits the window.
 * render() draws everything inside a pose scaled by uiScale, and each mouse handler divides by it,
 * so layout coordinates stay in unscaled panel units. Drawing helpers record HelpArea rectangles
 * into the shared help list during renderBg. render() then checks them against the mouse to show
 * tooltips after skill-tree and item tooltips.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.menu.WorkerInventoryMenu;
import com.dravirel.manorfolk.registry.ManorfolkItems;
import com.dravirel.manorfolk.villager.LumberjackLevels;
import com.dravirel.manorfolk.villager.ShepherdLevels;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerLevelManager;
import com.dravirel.manorfolk.villager.WorkerStatus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * All positions stored in widgets, slots, leftPos/topPos and help areas are in unscaled GUI units;
 * screen pixels are these units multiplied by uiScale.
 */
public class WorkerInventoryMenuScreen extends AbstractContainerScreen<WorkerInventoryMenu> {
    private static final ResourceLocation PLAYER_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    /**
     * Primary text colour; MUTED below is used for the secondary identity line and wrapped help
     * text.
     */
    private static final int INK = 0xFF282C25;
    private static final int MUTED = 0xFF5E6556;

    /**
     * key is the suffix of a translation key under "screen.manorfolk."; icon is drawn beside the
     * tab label, and PAPER is painted as a flat custom icon by icon().
     */
    private enum Tab {
        INVENTORY("worker_tab_inventory", Items.CHEST),
        PROGRESS("worker_tab_progress", Items.EXPERIENCE_BOTTLE),
        SKILL_TREE("worker_tab_skill_tree", Items.OAK_SAPLING),
        INFO("worker_tab_info", Items.PAPER);

        final String key;
        final Item icon;

        Tab(String key, Item icon) {
            this.key = key;
            this.icon = icon;
        }
    }

    /**
     * Parallel to visibleTabs by index: init() clears this and adds one button per visible tab in
     * the same order, which updateTabs() relies on.
     */
    private final List<ManorfolkButton> tabs = new ArrayList<>();
    private List<Tab> visibleTabs = List.of();
    /**
     * Profession seen at the last init(); render() rebuilds the whole screen when the menu reports
     * a different one.
     */
    private VillagerProfession shownProfession;
    /**
     * Cleared and refilled on every renderBg pass, then hit-tested in render(); coordinates are
     * relative to leftPos/topPos.
     */
    private final List<HelpArea> help = new ArrayList<>();
    private Tab activeTab = Tab.INVENTORY;
    /**
     * Never above 1, so the panel only shrinks on small windows and is never enlarged.
     */
    private float uiScale = 1f;
    /**
     * Cached client-side entity for the worker, looked up by UUID in worker() and reused while it
     * is still alive and in the current level.
     */
    private Villager portrait;
    /**
     * Whether the cursor held an item on the previous frame; render() calls updateTabs() only when
     * this flips, so tab tooltips are not rebuilt every frame.
     */
    private boolean cursorOccupied;
    /**
     * One panel per profession is built up front; only the one matching the menu is initialised,
     * rendered and asked for tooltips.
     */
    private final FarmerSkillTreePanel farmerTree;
    private final LumberjackSkillTreePanel lumberjackTree;
    private final ShepherdSkillTreePanel shepherdTree;

    /**
     * These sizes are only initial values; init() resets imageWidth/imageHeight from the active
     * tab each time it runs.
     */
    public WorkerInventoryMenuScreen(WorkerInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        farmerTree = new FarmerSkillTreePanel(menu);
        lumberjackTree = new LumberjackSkillTreePanel(menu);
        shepherdTree = new ShepherdSkillTreePanel(menu);
        imageWidth = 280;
        imageHeight = 292;
        inventoryLabelX = 60;
        inventoryLabelY = 198;
    }

    /**
     * Every screen string lives under the "screen.manorfolk." prefix, and args fill the
     * translation's placeholders.
     */
    private Component text(String key, Object... args) {
        return Component.translatable("screen.manorfolk." + key, args);
    }

    @Override
    protected void init() {
        shownProfession = menu.getProfession();
        // Progress, skill tree and info tabs only make sense for professions with levels; other
        // workers get just inventory and info.
        visibleTabs = menu.hasFarmerProgress() || menu.isLumberjack() || menu.isShepherd()
                ? List.of(Tab.values())
                : List.of(Tab.INVENTORY, Tab.INFO);
        // Keeps a previously chosen tab from surviving into a screen where it is hidden, for
        // example after the profession changes.
        if (!visibleTabs.contains(activeTab)) activeTab = Tab.INVENTORY;
        imageWidth = activeTab == Tab.SKILL_TREE ? 420 : 280;
        imageHeight = activeTab == Tab.SKILL_TREE ? 358 : 292;
        super.init();
        uiScale = Math.min(1f,
                Math.min((width - 4f) / imageWidth, (height - 4f) / imageHeight));
        leftPos = Math.round((width / uiScale - imageWidth) / 2f);
        topPos = Math.round((height / uiScale - imageHeight) / 2f);
        // Widgets were cleared by the caller before a rebuild, so the old tab buttons are dropped
        // here too, keeping the tabs list aligned with visibleTabs.
        tabs.clear();
        addRenderableWidget(new ManorfolkButton(leftPos + imageWidth - 26, topPos + 9, 16, 16, Component.literal("X"),
                button -> onClose(), ManorfolkButton.Style.DANGER));
        for (Tab tab : visibleTabs) {
            // Tabs share the panel width minus 20 px of margin equally. With 280 px and four tabs
            // each slot is 65 px (button 63 px); with two tabs it is 130 px.
            int buttonWidth = (imageWidth - 20) / visibleTabs.size();
            tabs.add(addRenderableWidget(new ManorfolkButton(leftPos + 12 + visibleTabs.indexOf(tab) * buttonWidth,
                    topPos + 34, buttonWidth - 2, 18, text(tab.key), button -> selectTab(tab),
                    ManorfolkButton.Style.TAB) {
                // Label is centred together with its icon: the 12 px accounts for the 10 px icon
                // plus gap, and the text starts 13 px right of contentX. The skill-tree panel is
                // wider, so labels there may reach full size; elsewhere they are capped at 0.8.
                @Override
                protected void renderLabel(GuiGraphics g, int c) {
                    // Scale the possibly translated labels instead of truncating them.
                    float maxScale = activeTab == Tab.SKILL_TREE ? 1f : 0.8f;
                    float scale = Math.min(maxScale,
                            (getWidth() - 20f) / Math.max(1, font.width(getMessage())));
                    int contentX = Math.round(getX() + (getWidth() - 12 - font.width(getMessage()) * scale) / 2f);
                    icon(g, tab.icon, contentX, getY() + 4, 10);
                    g.pose().pushPose();
                    g.pose().translate(contentX + 13, getY() + 6, 0);
                    g.pose().scale(scale, scale, 1f);
                    ManorfolkUi.drawOutlinedString(g, font, getMessage(), 0, 0, c);
                    g.pose().popPose();
                }
            }));
        }
        // The else branch is the farmer because SKILL_TREE is only visible when one of the three
        // leveled professions applies; the callback lets the panel register its own widgets on
        // this screen.
        if (activeTab == Tab.SKILL_TREE) {
            if (menu.isLumberjack()) {
                lumberjackTree.init(leftPos, topPos, widget -> addRenderableWidget(widget));
            } else if (menu.isShepherd()) {
                shepherdTree.init(leftPos, topPos, widget -> addRenderableWidget(widget));
            } else {
                farmerTree.init(leftPos, topPos, widget -> addRenderableWidget(widget));
            }
        }
        updateTabs();
    }

    /**
     * Switching is refused while an item is on the cursor, matching the hint tooltip set in
     * updateTabs(). hoveredSlot is reset so no slot from the old layout is used after the rebuild.
     */
    private void selectTab(Tab tab) {
        if (!visibleTabs.contains(tab) || !menu.getCarried().isEmpty() || activeTab == tab) return;
        activeTab = tab;
        hoveredSlot = null;
        // Rebuild all widgets for the newly selected tab.
        clearWidgets();
        init();
    }

    private void updateTabs() {
        // Informs the menu whether the inventory tab is showing; drawInventory() skips slots whose
        // isActive() is false.
        menu.setInventoryVisible(activeTab == Tab.INVENTORY);
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setStyle(activeTab == visibleTabs.get(i)
                    ? ManorfolkButton.Style.TAB_SELECTED
                    : ManorfolkButton.Style.TAB);
            // A tooltip appears on the tabs only while something is carried, explaining why they
            // do not respond.
            tabs.get(i).setTooltip(menu.getCarried().isEmpty()
                    ? null
                    : Tooltip.create(text("worker_tab_carry_hint")));
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // help must be emptied here because every drawing helper below appends to it during this
        // pass and render() reads it afterwards.
        help.clear();
        int x = leftPos, y = topPos;
        // The inventory panel stops at 194 so the player inventory texture drawn at y+198 sits
        // below it; the skill tree fills the whole enlarged image.
        int panelHeight = activeTab == Tab.SKILL_TREE ? imageHeight
                : activeTab == Tab.INVENTORY ? 194 : 252;
        ManorfolkUi.drawPanel(g, font, text("worker_management_heading"), x, y, imageWidth, panelHeight);
        g.fill(x + 8, y + 30, x + imageWidth - 8, y + panelHeight - 8, 0xFFD8D4C1);
        // A deterministic parchment grain.
        for (int ty = 58; ty < panelHeight - 12; ty += 17) {
            // One-pixel dots every 17 rows and 29 columns, with the row start shifted by ty % 7 to
            // stagger them: ty=58 starts at tx=20, ty=75 at tx=23. Being fixed, the pattern does
            // not flicker between frames.
            for (int tx = 18 + (ty % 7); tx < imageWidth - 18; tx += 29) {
                g.fill(x + tx, y + ty, x + tx + 1, y + ty + 1, 0x107D785F);
            }
        }
        drawIdentity(g, x, y);
        switch (activeTab) {
            case INVENTORY -> drawInventory(g, x, y);
            case PROGRESS -> drawProgress(g, x, y);
            case SKILL_TREE -> {
                if (menu.isLumberjack()) lumberjackTree.render(g);
                else if (menu.isShepherd()) shepherdTree.render(g);
                else farmerTree.render(g);
            }
            case INFO -> drawInfo(g, x, y);
        }
    }

    /**
     * Returns null when there is no client level or the worker's entity is not among the entities
     * the client renders, in which case the portrait is left empty.
     */
    protected Villager worker() {
        if (minecraft == null || minecraft.level == null) return null;
        if (portrait != null && !portrait.isRemoved() && portrait.level() == minecraft.level) return portrait;
        for (Entity candidate : minecraft.level.entitiesForRendering()) {
            if (candidate instanceof Villager villager && villager.getUUID().equals(menu.getVillagerId())) {
                portrait = villager;
                return villager;
            }
        }
        return null;
    }

    private void drawIdentity(GuiGraphics g, int x, int y) {
        Villager villager = worker();
        int px = x + 18, py = y + 57;
        g.fill(px, py, px + 28, py + 28, ManorfolkUi.FRAME_DARK);
        g.fill(px + 1, py + 1, px + 27, py + 27, 0xFF858D79);
        if (villager != null) {
            // Render the full standing body rather than the current pose.
            Pose previous = villager.getPose();
            try {
                villager.setPose(Pose.STANDING);
                // Undo the GUI scale locally so the entity is placed in screen space.
                g.pose().pushPose();
                try {
                    // renderEntityInInventoryFollowsAngle takes screen-pixel corners and size, so
                    // the enclosing uiScale is cancelled here and every coordinate is multiplied
                    // by uiScale instead. At uiScale 0.5 a 26 px frame becomes 13 px corners with
                    // a 18 px entity size.
                    g.pose().scale(1f / uiScale, 1f / uiScale, 1f);
                    InventoryScreen.renderEntityInInventoryFollowsAngle(g,
                            Math.round((px + 1) * uiScale), Math.round((py + 1) * uiScale),
                            Math.round((px + 27) * uiScale), Math.round((py + 27) * uiScale),
                            Math.round(36 * uiScale),
                            0.76f, 0f, 0f, villager);
                } finally {
                    g.pose().popPose();
                }
            } finally {
                villager.setPose(previous);
            }
        }
        // Without a loaded entity the name is taken from the screen title via fallbackName().
        Component name = villager != null ? villager.getDisplayName() : fallbackName();
        // Unemployed workers show no task label, which leaves the name its full 206 px.
        WorkerStatus status = menu.isUnemployed() ? null : menu.getWorkerStatus();
        int nameWidth = 206;
        if (status != null) {
            // Scale the task label independently so it never hides the name.
            Component task = Component.translatable("worker_status.manorfolk." + status.id());
            // The task label gets at most 108 px, right-aligned to x+261. For a 150 px label,
            // taskScale is 0.72 and the name shrinks to 206 − (108 + 8) = 90 px.
            int availableTask = Math.min(108, font.width(task));
            float taskScale = Math.min(1f, 108f / Math.max(1, font.width(task)));
            g.pose().pushPose();
            g.pose().translate(x + 261 - availableTask, y + 62, 0);
            g.pose().scale(taskScale, taskScale, 1f);
            g.drawString(font, task, 0, 0, 0xFF4C7546, false);
            g.pose().popPose();
            nameWidth -= availableTask + 8;
        }
        fitted(g, name, x + 55, y + 61, nameWidth, 1f, INK);
        // The profession checks run in a fixed priority (farmer, lumberjack, shepherd,
        // unemployed); anything else falls back to the vanilla villager profession name.
        Component identity = menu.hasFarmerProgress()
                ? text("worker_identity_level", menu.getTradeLevel())
                : menu.isLumberjack()
                ? text("worker_identity_lumberjack", menu.getTradeLevel())
                : menu.isShepherd()
                ? text("worker_identity_shepherd", menu.getTradeLevel())
                : menu.isUnemployed()
                ? text("unemployed")
                : Component.translatable("entity.minecraft.villager." + menu.getProfession().name());
        fitted(g, identity, x + 55, y + 75, 206, 1f, MUTED);
    }

    /**
     * If the title is a translatable text with arguments, its first argument is used as the name,
     * either directly as a component or as its string form; otherwise the whole title is returned.
     */
    private Component fallbackName() {
        if (title.getContents() instanceof TranslatableContents translatable
                && translatable.getArgs().length > 0) {
            Object value = translatable.getArgs()[0];
            return value instanceof Component component ? component : Component.literal(String.valueOf(value));
        }
        return title;
    }

    /**
     * Insets and headings use absolute coordinates, while slot positions are relative to the
     * panel, hence the x + slot.x additions below.
     */
    private void drawInventory(GuiGraphics g, int x, int y) {
        inset(g, x + 12, y + 89, 91, 56, 0xFFCED7BB);
        inset(g, x + 107, y + 89, 161, 56, 0xFFCED7BB);
        heading(g, menu.hasFarmerProgress() ? Items.IRON_HOE
                : menu.isLumberjack() ? Items.IRON_AXE
                : menu.isShepherd() ? Items.SHEARS : Items.CHEST,
                "worker_equipment", x + 19, y + 94);
        heading(g, Items.BREAD, "worker_provisions", x + 114, y + 94);
        inset(g, x + 12, y + 149, 256, 35, 0xFFCED7BB);
        heading(g, menu.hasFarmerProgress() ? Items.WHEAT
                : menu.isLumberjack() ? Items.OAK_LOG
                : menu.isShepherd() ? Items.WHITE_WOOL : Items.BUNDLE,
                "worker_carried_items", x + 19, y + 152);

        // Only the worker's own slots are decorated; player inventory slots come from the texture
        // blitted at the end.
        for (int i = 0; i < WorkerInventoryManager.SIZE; i++) {
            Slot slot = menu.getSlot(i);
            if (!slot.isActive()) continue;
            slotFrame(g, x + slot.x, y + slot.y);
            // A locked provision slot is shaded and padlocked only while empty, so an item still
            // sitting in it stays visible; its unlock tooltip is added either way, and the
            // continue skips the ghost hints below.
            if (i >= WorkerInventoryManager.PROVISIONS_START && i < WorkerInventoryManager.CARRY_START && !menu.isProvisionUnlocked(i)) {
                if (slot.getItem().isEmpty()) {
                    g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF565951);
                    lock(g, x + slot.x + 4, y + slot.y + 3);
                }
                // The level shown is the one returned for the slot index minus one.
                int required = WorkerLevelManager.foodSlotUnlockLevel(i - 1);
                help.add(new HelpArea(slot.x, slot.y, 16, 16, menu.hasFarmerProgress()
                        ? text("worker_food_unlock", required)
                        : menu.isLumberjack()
                        ? text("worker_food_unlock_lumberjack", required)
                        : text("worker_stored_provisions")));
                continue;
            }
            // Slot 0 hints the main tool and slot 1 the secondary item; lumberjack and shepherd
            // cases are tested before the farmer case so each profession gets its own pair.
            if (slot.getItem().isEmpty()) {
                // Empty slots show a dimmed hint of the expected item.
                if (i == 1 && menu.isLumberjack()) {
                    ghost(g, new ItemStack(ManorfolkItems.HAND_SAW.get()), x + slot.x, y + slot.y);
                    help.add(new HelpArea(slot.x, slot.y, 16, 16, text("worker_saw_slot_help")));
                } else if (i == 1 && menu.isShepherd()) {
                    ghost(g, new ItemStack(ManorfolkItems.SHEPHERDS_KNIFE.get()), x + slot.x, y + slot.y);
                    help.add(new HelpArea(slot.x, slot.y, 16, 16, text("worker_knife_slot_help")));
                } else if (i == 0 && menu.isLumberjack()) {
                    ghost(g, new ItemStack(Items.IRON_AXE), x + slot.x, y + slot.y);
                } else if (i == 0 && menu.isShepherd()) {
                    ghost(g, new ItemStack(Items.SHEARS), x + slot.x, y + slot.y);
                } else if (i < 2 && menu.hasFarmerProgress()) {
                    ghost(g, new ItemStack(i == 0 ? Items.IRON_HOE : Items.BUCKET), x + slot.x, y + slot.y);
                } else if (i >= WorkerInventoryManager.PROVISIONS_START && i < WorkerInventoryManager.CARRY_START) {
                    ManorfolkUi.drawProvisionGhost(g, x + slot.x, y + slot.y);
                }
            }
        }
        g.drawString(font, text("worker_hunger_label"), x + 120, y + 133, INK, false);
        ManorfolkUi.drawHungerBar(g, x + 195, y + 133, menu.getHunger(), menu.getMaxHunger(), 5);
        // Help areas are panel-relative, so this rectangle has no x/y offset, unlike the drawing
        // calls above.
        help.add(new HelpArea(114, 131, 145, 12, text("worker_hunger_value", menu.getHunger(), menu.getMaxHunger())));
        // Match vanilla's left inset: the shared inventory slots start at x=8.
        g.blit(PLAYER_TEXTURE, x + 60 - 8, y + 198, 0, 129, 176, 93);
    }

    /**
     * Capacity and speed figures use the supported level, which is tied to diet, while the
     * food-slot count follows the actual trade level. Column coordinates passed to line() are
     * panel-relative, unlike the absolute inset coordinates.
     */
    private void drawLumberjackInfo(GuiGraphics g, int x, int y) {
        int supported = menu.getSupportedTradeLevel();
        int visibleFoods = WorkerLevelManager.foodSlots(menu.getTradeLevel());
        inset(g, x + 12, y + 90, 124, 76, 0xFFCED7BB);
        inset(g, x + 140, y + 90, 128, 76, 0xFFDCE1CD);
        heading(g, Items.OAK_LOG, "worker_capacity", x + 19, y + 95);
        heading(g, Items.IRON_AXE, "worker_efficiency", x + 147, y + 95);
        line(g, text("lumberjack_info_max_trees", LumberjackLevels.maxTrees(supported)), 21, 113, 109,
                text("lumberjack_info_max_trees_help"));
        line(g, text("lumberjack_info_carry", LumberjackLevels.carryCapacity(supported)), 21, 125, 109);
        line(g, text("worker_info_food_slots", visibleFoods), 21, 137, 109);
        line(g, text("lumberjack_info_work_speed", LumberjackLevels.chopSpeedPercent(supported)), 149, 113, 111);
        line(g, text("worker_info_tool_wear", WorkerLevelManager.toolWearReductionPercent(supported)), 149, 125, 111);
        line(g, text("worker_info_hunger", WorkerLevelManager.hungerReductionPercent(supported)), 149, 137, 111);
        inset(g, x + 12, y + 172, 256, 69, 0xFFCED7BB);
        heading(g, Items.BREAD, "lumberjack_food_bonuses", x + 19, y + 177);
        line(g, text("worker_info_supported_level", supported, menu.getTradeLevel()), 21, 194, 232,
                text("lumberjack_info_diet_help"));
        line(g, text("worker_info_variety", menu.getFoodVariety(), visibleFoods), 21, 207, 112,
                text("lumberjack_info_food_xp_help"));
        line(g, text("worker_info_food_xp", menu.getDietXpBonus()), 149, 207, 109,
                text("lumberjack_info_food_xp_help"));
        // Three diet states: with one or no food slot the diet is basic; with fewer distinct foods
        // than slots, variety is still needed (for example 2 foods for 3 slots); otherwise the
        // progress percentage is shown.
        Component progress = visibleFoods <= 1 ? text("worker_info_basic_diet")
                : menu.getFoodVariety() < visibleFoods ? text("worker_info_needs_variety")
                : text("worker_info_diet_progress", menu.getDietProgressPercent());
        line(g, progress, 21, 221, 119, text("lumberjack_info_food_xp_help"));
        line(g, text("lumberjack_info_mentor", menu.getMentorBonus()), 149, 221, 109,
                text("lumberjack_info_mentor_help"));
    }

    /**
     * Same layout and diet logic as the lumberjack view, with shepherd figures and translation
     * keys.
     */
    private void drawShepherdInfo(GuiGraphics g, int x, int y) {
        int supported = menu.getSupportedTradeLevel();
        int visibleFoods = WorkerLevelManager.foodSlots(menu.getTradeLevel());
        inset(g, x + 12, y + 90, 124, 76, 0xFFCED7BB);
        inset(g, x + 140, y + 90, 128, 76, 0xFFDCE1CD);
        heading(g, Items.WHITE_WOOL, "worker_capacity", x + 19, y + 95);
        heading(g, Items.SHEARS, "worker_efficiency", x + 147, y + 95);
        line(g, text("shepherd_info_herd", ShepherdLevels.herdSize(supported)), 21, 113, 109,
                text("shepherd_info_herd_help"));
        line(g, text("shepherd_info_carry", ShepherdLevels.carryCapacity(supported)), 21, 125, 109);
        line(g, text("worker_info_food_slots", visibleFoods), 21, 137, 109);
        line(g, text("shepherd_info_work_speed", ShepherdLevels.speedPercent(supported)), 149, 113, 111);
        line(g, text("worker_info_tool_wear", WorkerLevelManager.toolWearReductionPercent(supported)), 149, 125, 111);
        line(g, text("worker_info_hunger", WorkerLevelManager.hungerReductionPercent(supported)), 149, 137, 111);
        inset(g, x + 12, y + 172, 256, 69, 0xFFCED7BB);
        heading(g, Items.BREAD, "shepherd_food_bonuses", x + 19, y + 177);
        line(g, text("worker_info_supported_level", supported, menu.getTradeLevel()), 21, 194, 232,
                text("shepherd_info_diet_help"));
        line(g, text("worker_info_variety", menu.getFoodVariety(), visibleFoods), 21, 207, 112,
                text("shepherd_info_food_xp_help"));
        line(g, text("worker_info_food_xp", menu.getDietXpBonus()), 149, 207, 109,
                text("shepherd_info_food_xp_help"));
        Component progress = visibleFoods <= 1 ? text("worker_info_basic_diet")
                : menu.getFoodVariety() < visibleFoods ? text("worker_info_needs_variety")
                : text("worker_info_diet_progress", menu.getDietProgressPercent());
        line(g, progress, 21, 221, 119, text("shepherd_info_food_xp_help"));
        line(g, text("shepherd_info_mentor", menu.getMentorBonus()), 149, 221, 109,
                text("shepherd_info_mentor_help"));
    }

    /**
     * Draws a single info line whose tooltip is the shared work-in-progress help instead of the
     * label itself.
     */
    private void wipLine(GuiGraphics g, String key, int x, int y, int width) {
        line(g, text(key), x, y, width, text("worker_wip_help"));
    }

    private void drawProgress(GuiGraphics g, int x, int y) {
        inset(g, x + 12, y + 90, 256, 41, 0xFFCED7BB);
        heading(g, Items.EXPERIENCE_BOTTLE, "worker_experience", x + 20, y + 95);
        // When xp to next level is zero or less, bar() fills completely and the max-level label
        // replaces the xp numbers.
        bar(g, x + 22, y + 114, 236, menu.getTradeXp(), menu.getTradeXpToNext(),
                menu.getTradeXpToNext() <= 0
                        ? text("worker_max_level")
                        : text("worker_progress_xp", menu.getTradeXp(), menu.getTradeXpToNext()));

        inset(g, x + 12, y + 137, 256, 104, 0xFFDCE1CD);
        // Level 10 is treated as the cap: the heading switches to master benefits and benefitLevel
        // is clamped so it never asks for level 11. At level 4 the heading names level 5 and its
        // benefits are listed.
        boolean max = menu.getTradeLevel() >= 10;
        icon(g, Items.GOLD_NUGGET, x + 20, y + 144, 12);
        g.drawString(font, max ? text(menu.isLumberjack() ? "worker_master_benefits_lumberjack"
                        : menu.isShepherd() ? "worker_master_benefits_shepherd" : "worker_master_benefits")
                        : text("worker_next_level_heading", menu.getTradeLevel() + 1),
                x + 37, y + 146, INK, false);

        int ly = y + 165;
        int benefitLevel = Math.min(10, menu.getTradeLevel() + 1);
        List<String> benefits = menu.isLumberjack()
                ? LumberjackLevels.benefitLines(benefitLevel)
                : menu.isShepherd() ? ShepherdLevels.benefitLines(benefitLevel)
                : WorkerLevelManager.benefitLines(benefitLevel);
        // Each benefit gets a small square bullet and is shrunk to 223 px at most 0.9 scale, rows
        // 13 px apart.
        for (String benefit : benefits) {
            g.fill(x + 24, ly + 3, x + 27, ly + 6, 0xFF5D7B43);
            fitted(g, Component.literal(benefit), x + 34, ly, 223, 0.9f, INK);
            ly += 13;
        }
    }

    /**
     * Dispatch order decides the layout: lumberjack, shepherd, then any profession without farmer
     * progress goes to the general view, leaving the farmer layout below.
     */
    private void drawInfo(GuiGraphics g, int x, int y) {
        if (menu.isLumberjack()) {
            drawLumberjackInfo(g, x, y);
            return;
        }
        if (menu.isShepherd()) {
            drawShepherdInfo(g, x, y);
            return;
        }
        if (!menu.hasFarmerProgress()) {
            drawGeneralInfo(g, x, y);
            return;
        }

        int supported = menu.getSupportedTradeLevel();
        int visibleFoods = WorkerLevelManager.foodSlots(menu.getTradeLevel());
        inset(g, x + 12, y + 90, 124, 76, 0xFFCED7BB);
        inset(g, x + 140, y + 90, 128, 76, 0xFFDCE1CD);
        heading(g, Items.WHEAT, "worker_capacity", x + 19, y + 95);
        heading(g, Items.IRON_HOE, "worker_efficiency", x + 147, y + 95);
        line(g, text("worker_info_max_fields", WorkerLevelManager.maxFields(supported)), 21, 113, 109);
        line(g, text("worker_info_field_size", WorkerLevelManager.maxFieldSize(supported)), 21, 125, 109);
        line(g, text("worker_info_carry", WorkerLevelManager.seedCropCarryCapacity(supported)), 21, 137, 109);
        line(g, text("worker_info_food_slots", visibleFoods), 21, 149, 109);
        line(g, text("worker_info_work_speed", WorkerLevelManager.workSpeedPercent(supported)), 149, 113, 111);
        line(g, text("worker_info_tool_wear", WorkerLevelManager.toolWearReductionPercent(supported)), 149, 125, 111);
        line(g, text("worker_info_hunger", WorkerLevelManager.hungerReductionPercent(supported)), 149, 137, 111);
        // The bone meal line nests one translated component inside another, showing the speed
        // bonus once available or a locked label otherwise.
        line(g, text("worker_info_bonemeal", WorkerLevelManager.canUseBoneMeal(supported)
                ? text("worker_info_bonemeal_speed", WorkerLevelManager.boneMealSpeedPercent(supported))
                : text("worker_info_locked")), 149, 149, 111);

        inset(g, x + 12, y + 172, 256, 69, 0xFFCED7BB);
        heading(g, Items.BREAD, "worker_food_bonuses", x + 19, y + 177);
        line(g, text("worker_info_supported_level", supported, menu.getTradeLevel()), 21, 194, 232,
                text("worker_info_diet_help"));
        line(g, text("worker_info_variety", menu.getFoodVariety(), visibleFoods), 21, 207, 112,
                text("worker_info_food_xp_help"));
        line(g, text("worker_info_food_xp", menu.getDietXpBonus()), 149, 207, 109,
                text("worker_info_food_xp_help"));
        // Mentor and diet progress share row 221, in the right and left columns.
        line(g, text("worker_info_mentor", menu.getMentorBonus()), 149, 221, 109,
                text("worker_info_mentor_help"));
        Component progress = visibleFoods <= 1 ? text("worker_info_basic_diet")
                : menu.getFoodVariety() < visibleFoods ? text("worker_info_needs_variety")
                : text("worker_info_diet_progress", menu.getDietProgressPercent());
        line(g, progress, 21, 221, 119, text("worker_info_food_xp_help"));
    }

    /**
     * Used for unemployed workers and professions without levels; the food-slot count comes from
     * the menu directly rather than from a trade level.
     */
    private void drawGeneralInfo(GuiGraphics g, int x, int y) {
        inset(g, x + 12, y + 90, 256, 88, 0xFFCED7BB);
        heading(g, Items.WRITABLE_BOOK, "worker_assignment_heading", x + 19, y + 96);
        line(g, text(menu.isUnemployed() ? "worker_awaiting_assignment" : "worker_profession_no_progress"),
                21, 117, 236);
        // Wrapped help uses absolute coordinates and adds no help area, since it is not shrunk.
        g.drawWordWrap(font, text(menu.isUnemployed() ? "worker_assignment_help" : "worker_profession_help"),
                x + 21, y + 135, 235, MUTED);

        inset(g, x + 12, y + 184, 256, 57, 0xFFDCE1CD);
        heading(g, Items.BREAD, "worker_needs_heading", x + 19, y + 190);
        line(g, text("worker_hunger_value", menu.getHunger(), menu.getMaxHunger()), 21, 209, 115);
        line(g, text("worker_info_food_slots", menu.getProvisionSlots()), 149, 209, 111);
        line(g, text("worker_general_needs"), 21, 224, 237);
    }

    /**
     * Without a separate tooltip the label itself is the hover text.
     */
    private void line(GuiGraphics g, Component label, int x, int y, int width) {
        line(g, label, x, y, width, label);
    }

    /**
     * x and y are panel-relative; leftPos/topPos are added for drawing, and the hover rectangle
     * starts one pixel higher and is 11 px tall to cover the text row.
     */
    private void line(GuiGraphics g, Component label, int x, int y, int width, Component tooltip) {
        fitted(g, label, leftPos + x, topPos + y, width, 0.8f, INK);
        help.add(new HelpArea(x, y - 1, width, 11, tooltip));
    }

    /**
     * Centres horizontally within the panel; y is an absolute coordinate.
     */
    private void center(GuiGraphics g, Component label, int y, int color) {
        g.drawString(font, label, leftPos + (imageWidth - font.width(label)) / 2, y, color, false);
    }

    /**
     * Shrinks text to fit maxWidth without exceeding maxScale. A 150 px label in 109 px at cap 0.8
     * gets scale ≈ 0.727. Math.max(1, …) avoids dividing by zero for empty text.
     */
    private void fitted(GuiGraphics g, Component label, int x, int y, int maxWidth, float maxScale, int color) {
        float scale = Math.min(maxScale, maxWidth / (float) Math.max(1, font.width(label)));
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, label, 0, 0, color, false);
        g.pose().popPose();
        // Only text that had to shrink below its cap gets a hover area carrying the full label,
        // stored relative to the panel.
        if (scale < maxScale) {
            help.add(new HelpArea(x - leftPos, y - topPos, maxWidth, 10, label));
        }
    }

    /**
     * Icons are drawn at 12 px with the heading text 16 px to their right.
     */
    private void heading(GuiGraphics g, Item item, String key, int x, int y) {
        icon(g, item, x, y, 12);
        // Equipment sits in a narrower panel than provisions and carried items.
        fitted(g, text(key), x + 16, y + 3, key.equals("worker_equipment") ? 69 : 130, 0.9f, INK);
    }

    /**
     * Non-paper items are drawn as 16 px item renders scaled to size, so 12 gives a 0.75 scale.
     */
    private void icon(GuiGraphics g, Item item, int x, int y, int size) {
        if (item == Items.PAPER) {
            // Paper is drawn as a flat custom icon instead of the item model.
            g.fill(x + 2, y, x + size - 2, y + size, 0xFF365C8D);
            g.fill(x, y + 2, x + size, y + size - 2, 0xFF365C8D);
            g.fill(x + 2, y + 2, x + size - 2, y + size - 2, 0xFF8ABCE0);
            g.fill(x + size / 2, y + 2, x + size / 2 + 1, y + 3, 0xFFFFFFFF);
            g.fill(x + size / 2, y + 4, x + size / 2 + 1, y + size - 2, 0xFFFFFFFF);
            return;
        }
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(size / 16f, size / 16f, 1f);
        g.renderFakeItem(new ItemStack(item), 0, 0);
        g.pose().popPose();
    }

    /**
     * One-pixel dark border, a coloured fill, and a translucent highlight across the top inner
     * row.
     */
    private void inset(GuiGraphics g, int x, int y, int width, int height, int color) {
        g.fill(x, y, x + width, y + height, 0xFF768467);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
        g.fill(x + 2, y + 1, x + width - 2, y + 2, 0x55FFFFFF);
    }

    /**
     * Draws a 20x20 frame around the 16x16 slot area, with a darker top line inside the slot.
     */
    private void slotFrame(GuiGraphics g, int x, int y) {
        g.fill(x - 2, y - 2, x + 18, y + 18, ManorfolkUi.FRAME_DARK);
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF9AA68B);
        g.fill(x, y, x + 16, y + 16, 0xFF77816D);
        g.fill(x, y, x + 16, y + 1, 0xFF59634F);
    }

    /**
     * Pixel padlock about 8x10: a shackle of three fills over a body with a dark keyhole.
     */
    private void lock(GuiGraphics g, int x, int y) {
        g.fill(x + 2, y, x + 6, y + 1, 0xFFCACDBF);
        g.fill(x + 1, y + 1, x + 2, y + 5, 0xFFCACDBF);
        g.fill(x + 6, y + 1, x + 7, y + 5, 0xFFCACDBF);
        g.fill(x, y + 4, x + 8, y + 10, 0xFFCACDBF);
        g.fill(x + 3, y + 6, x + 5, y + 9, 0xFF626959);
    }

    /**
     * The colour must be reset to opaque white afterwards or every later draw call would stay
     * dimmed.
     */
    private void ghost(GuiGraphics g, ItemStack item, int x, int y) {
        g.setColor(0.4f, 0.4f, 0.4f, 0.4f);
        g.renderFakeItem(item, x, y);
        g.setColor(1f, 1f, 1f, 1f);
    }

    private void bar(GuiGraphics g, int x, int y, int width, int value, int maximum, Component label) {
        // Multiplication is done in long so large xp values cannot overflow before dividing, then
        // clamped into 0..width. Example: 30 of 120 xp across 236 px fills 59 px; a maximum of
        // zero or less fills the whole bar.
        int filled = maximum <= 0 ? width : Math.clamp((long) value * width / Math.max(1, maximum), 0, width);
        g.fill(x - 1, y - 1, x + width + 1, y + 11, 0xFF566548);
        g.fill(x, y, x + width, y + 10, 0xFFA9B39A);
        g.fill(x, y, x + filled, y + 10, 0xFF527D48);
        ManorfolkUi.drawCenteredOutlinedString(g, font, label, x + width / 2, y + 1, ManorfolkUi.TEXT_LIGHT);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float delta) {
        renderBg(g, delta, mx, my);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float delta) {
        if (shownProfession != menu.getProfession()) {
            hoveredSlot = null;
            clearWidgets();
            init();
        }
        if (cursorOccupied != !menu.getCarried().isEmpty()) {
            cursorOccupied = !menu.getCarried().isEmpty();
            updateTabs();
        }
        // lx/ly are the mouse position in unscaled panel units, used both for super.render and for
        // hit-testing help areas and tree nodes.
        int lx = (int) (mx / uiScale), ly = (int) (my / uiScale);
        g.pose().pushPose();
        g.pose().scale(uiScale, uiScale, 1f);
        super.render(g, lx, ly, delta);
        g.pose().popPose();
        // Flushing here finishes the scaled scene before tooltips are layered on top of it.
        g.flush();
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        try {
            renderTooltip(g, mx, my);
            Component tree = activeTab != Tab.SKILL_TREE ? null
                    : menu.isLumberjack() ? lumberjackTree.tooltip(lx - leftPos, ly - topPos)
                    : menu.isShepherd() ? shepherdTree.tooltip(lx - leftPos, ly - topPos)
                    : farmerTree.tooltip(lx - leftPos, ly - topPos);
            if (tree != null) {
                g.renderTooltip(font, font.split(tree, 230), mx, my);
                g.flush();
                return;
            }
            // A hovered slot with an item shows its own tooltip instead of help text.
            if (hoveredSlot != null && hoveredSlot.hasItem()) {
                g.flush();
                return;
            }
            // Areas are checked in the order they were added during renderBg, and the first hit
            // wins.
            for (HelpArea area : help) {
                if (lx >= leftPos + area.x && lx < leftPos + area.x + area.width
                        && ly >= topPos + area.y && ly < topPos + area.y + area.height) {
                    g.renderTooltip(font, font.split(area.text, 230), mx, my);
                    break;
                }
            }
            g.flush();
        } finally {
            g.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Every mouse event is divided by uiScale so slots and widgets, laid out in unscaled
        // units, receive matching coordinates.
        return super.mouseClicked(mouseX / uiScale, mouseY / uiScale, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX / uiScale, mouseY / uiScale, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are scaled too so dragged distances match the unscaled layout; scroll
        // amounts in mouseScrolled are left unchanged.
        return super.mouseDragged(mouseX / uiScale, mouseY / uiScale, button,
                dragX / uiScale, dragY / uiScale);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(mouseX / uiScale, mouseY / uiScale);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX / uiScale, mouseY / uiScale, scrollX, scrollY);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        if (activeTab == Tab.INVENTORY) {
            g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
        }
    }

    /**
     * Hover rectangle in panel-relative unscaled units; render() adds leftPos/topPos before
     * comparing with the mouse.
     */
    private record HelpArea(int x, int y, int width, int height, Component text) {}
}
