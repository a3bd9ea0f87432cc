/*
 * Shows an estate report, which the container menu holds and updates, in a steward panel that is
 * shrunk to fit small windows. There are five pages: an overview with counts and display toggles,
 * a farms page of collapsible fields with their workers, and three pages that each list one worker
 * category. init sets the scale, the panel origin and the buttons for the current page. Page, tab,
 * scroll and expansion changes then rebuild the widgets through refreshWidgets, because on the
 * needs tab each worker's buttons sit at scrolled positions. Everything is drawn in unscaled panel
 * coordinates under a scale transform, and mouse input is divided by uiScale to match. Tooltip
 * areas and villager portraits are gathered while rows are drawn and handled later in the frame.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.field.EstateReport;
import com.dravirel.manorfolk.field.FieldCrop;
import com.dravirel.manorfolk.menu.StewardOverviewMenu;
import com.dravirel.manorfolk.network.BeginBedAssignmentPayload;
import com.dravirel.manorfolk.network.SetEatHarvestsPayload;
import com.dravirel.manorfolk.network.UnassignBedPayload;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerLevelManager;
import com.dravirel.manorfolk.villager.WorkerStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class StewardToolScreen extends AbstractContainerScreen<StewardOverviewMenu> {
	private static final int PANEL_WIDTH = 392;
	private static final int PANEL_HEIGHT = 296;
	/**
	 * The scrollable viewport is the band between CONTENT_TOP and CONTENT_BOTTOM below topPos, 196
	 * pixels tall. Every scroll clamp and every row visibility test uses these two bounds.
	 */
	private static final int CONTENT_TOP = 86;
	private static final int CONTENT_BOTTOM = 282;
	private static final int NEED_MET_COLOR = -12622013;
	private static final int NEED_LOW_COLOR = -7774183;
	private static final int NEED_MISSING_COLOR = -6930634;
	private static final int HUNGER_FED_COLOR = -10325697;
	private static final int INK = -13617880;
	private static final int MUTED = -10459309;
	private static final int SAGE = -3221573;
	private static final int PAPER = -2040376;
	private enum Page {OVERVIEW, FARMS, LUMBERJACKS, SHEPHERDS, UNEMPLOYED}

	private enum FarmTab {STATUS, NEEDS}

	/**
	 * A rectangle in panel coordinates paired with the full text to show as a tooltip when the
	 * mouse is over it. Entries are added wherever drawn text had to be shrunk or cut, and for
	 * fixed explanations.
	 */
	private record Help(int x, int y, int width, int height, Component text) {
	}

	/**
	 * Stays at or below 1 and shrinks the whole panel on small windows. leftPos, topPos and all
	 * widget positions live in the unscaled panel space.
	 */
	private float uiScale = 1.0F;
	/**
	 * These start false, so a category page shows only its header row until it is clicked. init
	 * never resets them, so they survive page switches while this screen stays open.
	 */
	private boolean unemployedExpanded;
	private boolean lumberjacksExpanded;
	private boolean shepherdsExpanded;

	/**
	 * Rebuilt every frame: renderBg clears it, drawing adds to it, and render reads it to pick a
	 * tooltip.
	 */
	private final List<Help> help = new ArrayList<>();
	private Page page = Page.OVERVIEW;
	private FarmTab farmTab = FarmTab.STATUS;
	/**
	 * Pixels the list content is scrolled up, kept between 0 and contentHeight minus the viewport
	 * height.
	 */
	private int scrollOffset;
	/**
	 * Starts at 0 and is compared with the menu's revision every tick to detect a new report.
	 */
	private int lastReportRevision;
	private ManorfolkButton auditButton;
	/**
	 * Ticks left before the audit button works again. A press sets it to 40, and containerTick
	 * counts it down.
	 */
	private int auditCooldown;
	/**
	 * Filled while rows are drawn and cleared at the start of each list render, so it only holds
	 * the current frame's visible workers.
	 */
	private final List<WorkerPortrait> pendingPortraits = new ArrayList<>();
	/**
	 * Holds farmKey strings of expanded farms. Any farm not in the set counts as collapsed, so
	 * every farm starts collapsed.
	 */
	private final Set<String> expandedFarms = new HashSet<>();

	public StewardToolScreen(StewardOverviewMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		imageWidth = PANEL_WIDTH;
		imageHeight = PANEL_HEIGHT;
	}

	@Override
	protected void init() {
		super.init();
		// The scale fits the panel into the window with 4 pixels to spare and is capped at 1.
		// Example: a 300x200 window gives min(296/392 = 0.755, 196/296 = 0.662) = 0.662. A
		// 1000x700 window gives 1.
		uiScale = Math.min(1.0F, Math.min((width - 4.0F) / imageWidth, (height - 4.0F) / imageHeight));
		// The window size divided by uiScale is the window measured in panel units, so centring
		// happens in that space. Example: width 300 at scale 0.662 is 453.2 units, and (453.2 -
		// 392) / 2 rounds leftPos to 31.
		leftPos = Math.round((width / uiScale - imageWidth) / 2.0F);
		topPos = Math.round((height / uiScale - imageHeight) / 2.0F);

		// The close button sits 27 pixels in from the panel's right edge and is rebuilt on every
		// init.
		addRenderableWidget(new ManorfolkButton(leftPos + PANEL_WIDTH - 27, topPos + 11, 16, 16, Component.literal("X"), button -> onClose(), ManorfolkButton.Style.DANGER));
		// page is not reset by init, so a rebuild after open or setFarmTab produces the buttons
		// for the new page.
		if (page == Page.OVERVIEW) addOverviewButtons();
		else addReportButtons();
	}

	private void addOverviewButtons() {
		// The press goes to the server as a container button click with the menu's audit id. It
		// then starts the 40-tick cooldown and greys the button out at once.
		auditButton = iconButton(278, 39, 102, 21, Component.translatable("button.manorfolk.audit_manor"), Items.WRITABLE_BOOK, false, button -> {
			if (minecraft != null && minecraft.gameMode != null) {
				minecraft.gameMode.handleInventoryButtonClick(menu.containerId, StewardOverviewMenu.AUDIT_MANOR_BUTTON);
				auditCooldown = 40;
				button.active = false;
			}
		}, ManorfolkButton.Style.ACCENT);
		// init makes a new button on every rebuild. Setting active here keeps a rebuild during the
		// cooldown from turning the button back on.
		auditButton.active = auditCooldown == 0;

		// The four navigation buttons start 5 pixels inside the columns that renderOverview draws
		// at 12, 105, 198 and 291. Their summaries are drawn underneath, at y 181.
		iconButton(17, 146, 79, 28, Component.translatable("screen.manorfolk.farms"), Items.WHEAT, false, button -> open(Page.FARMS), ManorfolkButton.Style.ACCENT);
		iconButton(110, 146, 79, 28, Component.translatable("screen.manorfolk.lumberjacks"), Items.IRON_AXE, false, button -> open(Page.LUMBERJACKS), ManorfolkButton.Style.ACCENT);
		iconButton(203, 146, 79, 28, Component.translatable("screen.manorfolk.shepherds"), Items.SHEARS, false, button -> open(Page.SHEPHERDS), ManorfolkButton.Style.ACCENT);
		iconButton(296, 146, 79, 28, Component.translatable("screen.manorfolk.unemployed"), Items.PAPER, false, button -> open(Page.UNEMPLOYED), ManorfolkButton.Style.ACCENT);
		// Each display toggle flips a client setting and relabels only its own button, so no
		// widget rebuild is needed.
		iconButton(298, 226, 78, 23, boundaryButtonText(), null, false, button -> {
			FieldBoundarySettings.toggleVisible();
			button.setMessage(boundaryButtonText());
		}, ManorfolkButton.Style.ACCENT);
		iconButton(298, 258, 78, 23, flagButtonText(), null, false, button -> {
			FieldBoundarySettings.toggleFlagsVisible();
			button.setMessage(flagButtonText());
		}, ManorfolkButton.Style.ACCENT);
	}

	/**
	 * Scroll goes back to the top because each page has different content heights.
	 */
	private void open(Page target) {
		page = target;
		scrollOffset = 0;
		refreshWidgets();
	}

	/**
	 * Positions are given relative to the panel origin, and the button is registered as a widget.
	 * The label override centres an optional item icon, the text and an optional ">" arrow as one
	 * group.
	 */
	private ManorfolkButton iconButton(int x, int y, int w, int h, Component label, Item item, boolean arrow, Button.OnPress press, ManorfolkButton.Style style) {
		return addRenderableWidget(new ManorfolkButton(leftPos + x, topPos + y, w, h, label, press, style) {
			@Override
			protected void renderLabel(GuiGraphics g, int color) {
				// Tall buttons, over 23 pixels, get a 21-pixel icon and shorter ones get a
				// 14-pixel icon.
				int size = h > 23 ? 21 : 14;
				// Width is held back for the icon plus a 6-pixel gap, and 15 pixels for the arrow.
				int reserve = (item == null ? 0 : size + 6) + (arrow ? 15 : 0);
				// The text shrinks so it fits the remaining width less 12 pixels of padding.
				// Example: a 79x28 button with an icon reserves 27, so a 60-pixel label gets scale
				// min(1, 40/60) = 0.667.
				float scale = Math.min(1.0F, (getWidth() - reserve - 12.0F) / Math.max(1, font.width(getMessage())));
				// Continuing the example, the scaled text is 40 pixels wide, so the group starts
				// at getX() + (79 - 40 - 27) / 2 = getX() + 6.
				int start = getX() + (getWidth() - Math.round(font.width(getMessage()) * scale) - reserve) / 2;
				if (item != null) icon(g, item, start, getY() + (getHeight() - size) / 2, size);
				// The already shrunk scale is passed as the preferred scale, so fit works out the
				// same value and adds no help area for button labels.
				fit(g, getMessage(), start + (item == null ? 0 : size + 6), getY() + (getHeight() - 8) / 2, getWidth() - reserve - 12, scale, color);
				if (arrow) g.drawString(font, ">", getRight() - 13, getY() + (getHeight() - 8) / 2, color, false);
			}
		});
	}

	/**
	 * On report pages the status tab icon follows the page, with a hoe as the default for farms.
	 * The chosen tab gets the selected style, which is why setFarmTab rebuilds the widgets.
	 */
	private void addReportButtons() {
		iconButton(12, 40, 50, 22, Component.translatable("button.manorfolk.back"), null, false, button -> open(Page.OVERVIEW), ManorfolkButton.Style.ACCENT);
		iconButton(68, 40, 65, 22, Component.translatable("screen.manorfolk.status"),
				page == Page.LUMBERJACKS ? Items.IRON_AXE : page == Page.SHEPHERDS ? Items.SHEARS : Items.IRON_HOE,
				false, button -> setFarmTab(FarmTab.STATUS), farmTab == FarmTab.STATUS ? ManorfolkButton.Style.TAB_SELECTED : ManorfolkButton.Style.TAB);
		iconButton(139, 40, 65, 22, Component.translatable("screen.manorfolk.needs"), Items.BREAD, false, button -> setFarmTab(FarmTab.NEEDS), farmTab == FarmTab.NEEDS ? ManorfolkButton.Style.TAB_SELECTED : ManorfolkButton.Style.TAB);
		addWorkerNeedButtons();
	}

	/**
	 * Walks the same vertical layout that renderWorkerCategory and renderFarms draw, so the
	 * buttons line up with the worker rows. Any change to row heights, offsets or gaps must be
	 * made in both places.
	 */
	private void addWorkerNeedButtons() {
		if (farmTab != FarmTab.NEEDS) return;
		// Content starts at the viewport top, moved up by the scroll amount.
		int y = topPos + CONTENT_TOP - scrollOffset;
		int clipTop = topPos + CONTENT_TOP;
		int clipBottom = topPos + CONTENT_BOTTOM;
		if (isWorkerCategory()) {
			if (workerCategoryExpanded()) {
				// 32 skips the 30-pixel category header and its 2-pixel gap, the same offset
				// renderWorkerCategory uses.
				y += 32;
				for (EstateReport.Worker worker : categoryWorkers()) {
					addWorkerNeedButtons(worker, y, clipTop, clipBottom, false);
					y += workerStride();
				}
			}
			return;
		}
		for (EstateReport.Farm farm : menu.getReport().farms()) {
			// 39 matches the worker start below the farm header and crop line in renderFarm.
			int workerY = y + 39;
			if (!isFarmCollapsed(farm)) for (EstateReport.Worker worker : farm.workers()) {
				addWorkerNeedButtons(worker, workerY, clipTop, clipBottom, true);
				workerY += workerStride();
			}
			// The farm height plus a 6-pixel gap, the same step renderFarms takes between farms.
			y += farmHeight(farm) + 6;
		}
	}

	/**
	 * Adds the bed button inside one worker row, and for farmers on the farms page the
	 * eat-harvests toggle. allowEatHarvests is true only when called from the farm loop.
	 */
	private void addWorkerNeedButtons(EstateReport.Worker worker, int y, int clipTop, int clipBottom, boolean allowEatHarvests) {
		// y + 32 places the controls in the lower part of the 52-pixel needs row.
		int buttonY = y + 32;
		// Widgets are not scissored, so a button that would stick out past either viewport edge is
		// not created. Workers in unloaded areas get no buttons.
		if (!worker.loaded() || buttonY < clipTop || buttonY + 18 > clipBottom) return;
		boolean assigned = worker.hasBed();
		// Passing buttonY - topPos turns the position back to panel-relative, since iconButton
		// adds topPos again.
		iconButton(290, buttonY - topPos, 72, 18, Component.translatable(assigned ? "button.manorfolk.unassign_bed" : "button.manorfolk.assign_bed"), null, false, button -> {
			// assigned is captured when the button is built, so its label and action stay fixed
			// until the next rebuild. containerTick rebuilds when a new report revision arrives.
			if (assigned) PacketDistributor.sendToServer(new UnassignBedPayload(worker.id()));
			else beginBedAssignment(worker);
		}, assigned ? ManorfolkButton.Style.DANGER : ManorfolkButton.Style.ACCENT);

		if (allowEatHarvests && worker.farmer()) {
			boolean allowed = worker.eatHarvests();
			// The toggle asks the server for the opposite of the value it was built with.
			addRenderableWidget(new ManorfolkToggleIconButton(leftPos + 154, y + 32, 22, 18, allowed, button ->
					PacketDistributor.sendToServer(new SetEatHarvestsPayload(worker.id(), !allowed))));
		}
	}

	/**
	 * Turns on the world overlay, tells the server which worker is being assigned, and closes the
	 * screen so the player can choose a bed in the world.
	 */
	private void beginBedAssignment(EstateReport.Worker worker) {
		BedAssignmentOverlay.setActive(true);
		PacketDistributor.sendToServer(new BeginBedAssignmentPayload(worker.id()));
		onClose();
	}

	private void setFarmTab(FarmTab tab) {
		farmTab = tab;
		scrollOffset = 0;
		refreshWidgets();
	}

	/**
	 * init runs again after the widgets are cleared, so scale, panel origin and all buttons are
	 * worked out anew.
	 */
	private void refreshWidgets() {
		clearWidgets();
		init();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Counts the audit cooldown down once per tick and turns the button back on when it
		// reaches 0.
		if (auditCooldown > 0) auditCooldown--;
		if (auditButton != null) auditButton.active = auditCooldown == 0;
		int revision = menu.getReportRevision();
		// A new report can shrink the content, so the scroll is clamped. The need buttons are
		// rebuilt so that their bed state and positions follow the report.
		if (revision != lastReportRevision) {
			lastReportRevision = revision;
			int viewport = CONTENT_BOTTOM - CONTENT_TOP;
			// Example: offset 150 with a new content height of 250 and a viewport of 196 clamps
			// the offset to 54.
			scrollOffset = Math.min(scrollOffset, Math.max(0, contentHeight() - viewport));
			if (page != Page.OVERVIEW && farmTab == FarmTab.NEEDS) refreshWidgets();
		}
	}

	/**
	 * Draws only the panel, in place of the superclass background.
	 */
	public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		renderBg(guiGraphics, partialTick, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
		// Cleared first so that only the areas drawn in this frame can show tooltips in render.
		help.clear();
		ManorfolkUi.drawStewardPanel(guiGraphics, font, title, leftPos, topPos, PANEL_WIDTH, PANEL_HEIGHT);
		guiGraphics.fill(leftPos + 8, topPos + 34, leftPos + PANEL_WIDTH - 8, topPos + PANEL_HEIGHT - 8, -1711668);
		// A staggered dot pattern: rows every 19 pixels, dots every 43 pixels, with each row
		// shifted by yy % 23.
		for (int yy = 38; yy < PANEL_HEIGHT - 12; yy += 19)
			for (int xx = 14 + yy % 23; xx < PANEL_WIDTH - 14; xx += 43)
				guiGraphics.fill(leftPos + xx, topPos + yy, leftPos + xx + 3, topPos + yy + 1, 310608225);
		switch (page) {
			case OVERVIEW -> renderOverview(guiGraphics);
			case FARMS -> renderFarms(guiGraphics, mouseX, mouseY);
			case LUMBERJACKS, SHEPHERDS, UNEMPLOYED -> renderWorkerCategory(guiGraphics);
		}
	}

	private void renderOverview(GuiGraphics g) {
		EstateReport report = menu.getReport();
		section(g, Component.translatable("screen.manorfolk.estate_overview"), 12, 46, 272);

		// A separate translation key is used when exactly one worker is counted.
		summary(g, 12, Items.VILLAGER_SPAWN_EGG, "workforce", Component.translatable(report.totalWorkers() == 1 ? "screen.manorfolk.ledger_worker_count" : "screen.manorfolk.ledger_workers_count", report.totalWorkers()));
		summary(g, 136, Items.IRON_HOE, "working", Component.literal(report.workingWorkers() + ""));
		summary(g, 260, Items.CLOCK, "waiting", Component.literal(report.waitingWorkers() + ""));

		inset(g, leftPos + 12, topPos + 115, 368, 21);
		// The present and hidden counts are shown only after an audit. Until then a hint fills the
		// whole strip.
		if (report.audited()) {
			fit(g, Component.translatable("screen.manorfolk.steward_present", report.totalWorkers()), leftPos + 19, topPos + 122, 171, 1.0F, INK);
			fit(g, Component.translatable("screen.manorfolk.steward_hidden", report.hiddenWorkers()), leftPos + 203, topPos + 122, 170, 1.0F, INK);
		} else {
			fit(g, Component.translatable("screen.manorfolk.farm_summary_hint"), leftPos + 19, topPos + 122, 354, 1.0F, MUTED);
		}

		int[] columns = {12, 105, 198, 291};
		Component[] summaries = {
				Component.translatable("screen.manorfolk.farm_nav_summary", report.farms().size(), report.assignedWorkers()),
				Component.translatable("screen.manorfolk.lumberjacks_nav_summary", report.lumberjackWorkers().size()),
				Component.translatable("screen.manorfolk.shepherds_nav_summary", report.shepherdWorkers().size()),
				Component.translatable("screen.manorfolk.unemployed_nav_summary", report.unemployedWorkers().size())
		};
		// Each navigation column gets a 89x55 inset, with its summary centred at the column middle
		// below the button.
		for (int i = 0; i < columns.length; i++) {
			inset(g, leftPos + columns[i], topPos + 141, 89, 55);
			centered(g, summaries[i], leftPos + columns[i] + 44, topPos + 181, 81, INK);
		}

		section(g, Component.translatable("screen.manorfolk.display_settings"), 12, 206, 380);
		inset(g, leftPos + 12, topPos + 223, 368, 29);
		inset(g, leftPos + 12, topPos + 255, 368, 29);
		icon(g, Items.OAK_FENCE, leftPos + 21, topPos + 227, 21);
		icon(g, Items.WHITE_BANNER, leftPos + 21, topPos + 259, 21);
		fit(g, Component.translatable("screen.manorfolk.all_boundaries"), leftPos + 50, topPos + 233, 239, 1.0F, INK);
		fit(g, Component.translatable("screen.manorfolk.all_field_flags"), leftPos + 50, topPos + 265, 239, 1.0F, INK);
		// A fixed help area over the audit button. It is added every frame because the help list
		// is cleared each frame.
		help.add(new Help(leftPos + 278, topPos + 39, 102, 21, Component.translatable("screen.manorfolk.audit_help")));
	}

	/**
	 * A 120x45 summary card at row y 65. The label key is built from the
	 * "screen.manorfolk.steward_" prefix plus label, and the value is drawn at up to 1.1 scale.
	 */
	private void summary(GuiGraphics g, int x, Item item, String label, Component value) {
		inset(g, leftPos + x, topPos + 65, 120, 45);
		g.fill(leftPos + x + 7, topPos + 72, leftPos + x + 38, topPos + 103, -4602971);
		icon(g, item, leftPos + x + 9, topPos + 74, 27);
		fit(g, Component.translatable("screen.manorfolk.steward_" + label), leftPos + x + 44, topPos + 75, 70, 1.0F, INK);
		fit(g, value, leftPos + x + 44, topPos + 91, 70, 1.1F, INK);
	}

	/**
	 * Draws the farm list inside a scissored viewport. The portrait models are drawn afterwards in
	 * their own clipped pass.
	 */
	private void renderFarms(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		pendingPortraits.clear();
		List<EstateReport.Farm> farms = menu.getReport().farms();
		plain(guiGraphics, font, Component.translatable("screen.manorfolk.farm_overview", farms.size(),
				menu.getReport().assignedWorkers()), leftPos + 216, topPos + 47, INK);
		plain(guiGraphics, font, Component.translatable(farmTab == FarmTab.STATUS
				? "screen.manorfolk.farm_status_hint" : "screen.manorfolk.farm_needs_hint"),
				leftPos + 12, topPos + 71, INK);
		inset(guiGraphics, leftPos + 10, topPos + 81, PANEL_WIDTH - 20, 205);
		int clipLeft = leftPos + 13;
		int clipTop = topPos + CONTENT_TOP;
		int clipRight = leftPos + PANEL_WIDTH - 13;
		int clipBottom = topPos + CONTENT_BOTTOM;
		clip(guiGraphics, clipLeft, clipTop, clipRight, clipBottom);
		int y = clipTop - scrollOffset;
		if (farms.isEmpty()) {
			plainCentered(guiGraphics, font, Component.translatable("screen.manorfolk.no_farms"),
					leftPos + PANEL_WIDTH / 2, y + 54, INK);
		} else {
			for (int index = 0; index < farms.size(); index++) {
				EstateReport.Farm farm = farms.get(index);
				int height = farmHeight(farm);
				// Farms entirely outside the viewport are skipped, but y still advances so the
				// layout below them stays correct.
				if (y + height >= clipTop && y <= clipBottom) {
					// Uses the report's field number when it is positive, and otherwise the
					// 1-based position in the list.
					int fieldNumber = farm.fieldNumber() > 0 ? farm.fieldNumber() : index + 1;
					renderFarm(guiGraphics, farm, fieldNumber, y, height, mouseX, mouseY);
				}
				y += height + 6;
			}
		}
		// Scissor is switched off before the portrait pass, which sets its own clip.
		guiGraphics.disableScissor();
		renderPendingPortraits(guiGraphics, clipTop, clipBottom);
	}

	private boolean isWorkerCategory() {
		return page == Page.UNEMPLOYED || page == Page.LUMBERJACKS || page == Page.SHEPHERDS;
	}

	/**
	 * The default branch covers UNEMPLOYED and any page that is not a category.
	 */
	private boolean workerCategoryExpanded() {
		return switch (page) {
			case LUMBERJACKS -> lumberjacksExpanded;
			case SHEPHERDS -> shepherdsExpanded;
			default -> unemployedExpanded;
		};
	}

	private List<EstateReport.Worker> categoryWorkers() {
		return switch (page) {
			case LUMBERJACKS -> menu.getReport().lumberjackWorkers();
			case SHEPHERDS -> menu.getReport().shepherdWorkers();
			default -> menu.getReport().unemployedWorkers();
		};
	}

	/**
	 * Draws a category page as one collapsible header row. It is followed by numbered worker rows
	 * only while the category is expanded.
	 */
	private void renderWorkerCategory(GuiGraphics guiGraphics) {
		pendingPortraits.clear();
		List<EstateReport.Worker> workers = categoryWorkers();
		String category = switch (page) {
			case LUMBERJACKS -> "lumberjacks";
			case SHEPHERDS -> "shepherds";
			default -> "unemployed";
		};
		fit(guiGraphics, Component.translatable("screen.manorfolk." + category + "_overview", workers.size()),
				leftPos + 216, topPos + 47, 164, 1.0F, INK);
		// On the needs tab every category shares the unemployed needs hint key.
		fit(guiGraphics, Component.translatable(farmTab == FarmTab.STATUS
				? "screen.manorfolk." + category + "_status_hint" : "screen.manorfolk.unemployed_needs_hint"),
				leftPos + 12, topPos + 71, PANEL_WIDTH - 24, 1.0F, INK);
		inset(guiGraphics, leftPos + 10, topPos + 81, PANEL_WIDTH - 20, 205);
		int clipLeft = leftPos + 13;
		int clipTop = topPos + CONTENT_TOP;
		int clipRight = leftPos + PANEL_WIDTH - 13;
		int clipBottom = topPos + CONTENT_BOTTOM;
		clip(guiGraphics, clipLeft, clipTop, clipRight, clipBottom);
		int y = clipTop - scrollOffset;
		if (workers.isEmpty()) {
			plainCentered(guiGraphics, font, Component.translatable("screen.manorfolk.no_" + category),
					leftPos + PANEL_WIDTH / 2, y + 54, INK);
		} else {
			inset(guiGraphics, leftPos + 16, y, PANEL_WIDTH - 32, 30);
			plain(guiGraphics, font, Component.literal(workerCategoryExpanded() ? "v" : ">"), leftPos + 26, y + 10, INK);
			icon(guiGraphics, page == Page.LUMBERJACKS ? Items.IRON_AXE : page == Page.SHEPHERDS ? Items.SHEARS : Items.PAPER, leftPos + 39, y + 6, 18);
			plain(guiGraphics, font, Component.translatable("screen.manorfolk." + category), leftPos + 63, y + 10, INK);
			drawRightAligned(guiGraphics, Component.literal("" + workers.size()), leftPos + PANEL_WIDTH - 27, y + 10, MUTED);
			y += 32;
			// While the category is collapsed the loop condition fails at once, so only the header
			// is drawn.
			for (int index = 0; workerCategoryExpanded() && index < workers.size(); index++) {
				EstateReport.Worker worker = workers.get(index);
				// A row is drawn if any part of it overlaps the viewport, while y always advances
				// by the stride.
				if (y + workerRowHeight() >= clipTop && y <= clipBottom)
					renderWorker(guiGraphics, worker, index + 1, leftPos + 26, y, PANEL_WIDTH - 52);
				y += workerStride();
			}
		}
		guiGraphics.disableScissor();
		renderPendingPortraits(guiGraphics, clipTop, clipBottom);
	}

	/**
	 * Draws a 30-pixel farm header: hover band, colour stripe, expand marker, name, worker count
	 * and health. Crops and worker rows are added only when the farm is expanded.
	 */
	private void renderFarm(GuiGraphics guiGraphics, EstateReport.Farm farm, int number, int y, int height, int mouseX, int mouseY) {
		int x = leftPos + 16;
		int width = PANEL_WIDTH - 32;
		boolean collapsed = isFarmCollapsed(farm);
		inset(guiGraphics, x, y, width, height);
		// The hover band covers only the header, and is cut short if the farm itself is shorter.
		if (mouseX >= x + 2 && mouseX < x + width - 2 && mouseY >= y + 2 && mouseY < y + Math.min(30, height - 2))
			guiGraphics.fill(x + 8, y + 3, x + width - 3, y + Math.min(29, height - 3), 607673920);
		guiGraphics.fill(x + 3, y + 3, x + 7, y + Math.min(27, height - 3), farm.color().hatColor());
		plain(guiGraphics, font, Component.literal(collapsed ? ">" : "v"), x + 10, y + 10, INK);
		icon(guiGraphics, Items.WHEAT, x + 22, y + 5, 18);
		Component fieldName = Component.translatable("screen.manorfolk.field_number",
				Component.translatable("screen.manorfolk.color." + farm.color().getSerializedName()), number);
		drawFitted(guiGraphics, fieldName, x + 45, y + 10, 110, INK);
		// The worker count is drawn at x + 160, right after the 110-pixel name slot that starts at
		// x + 45.
		plain(guiGraphics, font, Component.translatable("screen.manorfolk.field_worker_count", farm.workers().size()), x + 160, y + 10, INK);
		drawRightAligned(guiGraphics, fieldHealth(farm), x + width - 9, y + 10, fieldHealthColor(farm));
		if (collapsed) return;

		drawFitted(guiGraphics, cropSummary(farm.crops()), x + 12, y + 25, width - 24, MUTED);
		if (farm.workers().isEmpty()) {
			plain(guiGraphics, font, Component.translatable("screen.manorfolk.unstaffed_detail"), x + 14, y + 40, MUTED);
		} else {
			int workerY = y + 39;
			for (int index = 0; index < farm.workers().size(); index++) {
				EstateReport.Worker worker = farm.workers().get(index);
				renderWorker(guiGraphics, worker, index + 1, x + 10, workerY, width - 20);
				workerY += workerStride();
			}
		}
	}

	private void renderWorker(GuiGraphics guiGraphics, EstateReport.Worker worker, int workerNumber,
							  int x, int y, int width) {
		workerInset(guiGraphics, x, y, width, workerRowHeight());
		// Needs rows are taller, so the portrait sits lower to stay centred.
		int portraitY = farmTab == FarmTab.NEEDS ? y + 14 : y + 4;
		int textX = x + 32;
		renderVillagerFace(guiGraphics, worker, x + 7, portraitY);
		// The exact name "Worker" is replaced by a numbered translated label using the worker's
		// position in its list.
		Component displayName = worker.name().equals("Worker")
				? Component.translatable("screen.manorfolk.worker_number", workerNumber)
				: Component.literal(worker.name());
		Component name = worker.level() > 0
				? Component.translatable("screen.manorfolk.worker_level", displayName, worker.level())
				: displayName;
		drawFitted(guiGraphics, name, textX, y + 4, farmTab == FarmTab.NEEDS ? 126 : 150, INK);
		if (farmTab == FarmTab.STATUS) {
			// Unloaded workers show the unloaded-area text, WRONG_PROFESSION shows nothing, and
			// any other status shows its own translated key.
			Component detail = worker.loaded()
					? worker.status() == WorkerStatus.WRONG_PROFESSION ? Component.empty()
					: Component.translatable("worker_status.manorfolk." + worker.status().id())
					: Component.translatable("screen.manorfolk.area_unloaded");
			// The warning colour is used only for loaded workers whose status is a warning.
			int color = worker.loaded() && worker.status().isWarning() ? NEED_MISSING_COLOR : MUTED;
			drawFitted(guiGraphics, detail, textX, y + 16, width - 38, color);
		} else {
			// The maximum is at least 1, so the ratio never divides by zero.
			int maximum = Math.max(1, worker.maxHunger());
			double hungerRatio = worker.hunger() / (double) maximum;
			Component hunger;
			int hungerColor;
			// Bands: 0 or less is starving, a ratio up to 0.4 is hungry, up to 0.7 is fed, and
			// above that is well fed. Example: 8 of 20 is 0.4, so hungry, while 9 of 20 is 0.45,
			// so fed.
			if (worker.hunger() <= 0) {
				hunger = Component.translatable("screen.manorfolk.hunger_starving", worker.hunger(), maximum);
				hungerColor = NEED_MISSING_COLOR;
			} else if (hungerRatio <= 0.4D) {
				hunger = Component.translatable("screen.manorfolk.hunger_hungry", worker.hunger(), maximum);
				hungerColor = NEED_LOW_COLOR;
			} else if (hungerRatio <= 0.7D) {
				hunger = Component.translatable("screen.manorfolk.hunger_fed", worker.hunger(), maximum);
				hungerColor = HUNGER_FED_COLOR;
			} else {
				hunger = Component.translatable("screen.manorfolk.hunger_well_fed", worker.hunger(), maximum);
				hungerColor = NEED_MET_COLOR;
			}
			// Capacity is the worker level's food slots times MAX_PROVISIONS, and never less than
			// one slot's worth. The provision count is clamped into 0 to that capacity.
			int maxProvisions = Math.max(WorkerInventoryManager.MAX_PROVISIONS,
					WorkerLevelManager.foodSlots(worker.level()) * WorkerInventoryManager.MAX_PROVISIONS);
			int provisions = Math.min(maxProvisions, Math.max(0, worker.provisions()));
			Component food;
			int foodColor;
			if (provisions == 0) {
				food = Component.translatable("screen.manorfolk.provisions_empty", provisions, maxProvisions);
				foodColor = NEED_MISSING_COLOR;
			} else if (provisions <= Math.max(2, maxProvisions / 2)) {
				food = Component.translatable("screen.manorfolk.provisions_low", provisions, maxProvisions);
				foodColor = NEED_LOW_COLOR;
			} else {
				food = Component.translatable("screen.manorfolk.provisions_ready", provisions, maxProvisions);
				foodColor = NEED_MET_COLOR;
			}
			Component bed = Component.translatable(worker.hasBed()
					? "screen.manorfolk.bed_assigned" : "screen.manorfolk.bed_missing");
			// Workers that are unloaded and have no positive level show an unavailable line
			// instead of the bars.
			if (!worker.loaded() && worker.level() <= 0) {
				drawFitted(guiGraphics, Component.translatable("screen.manorfolk.needs_unavailable"), textX, y + 16,
						width - 38, MUTED);
			} else {
				ManorfolkUi.drawHungerBar(guiGraphics, x + 160, y + 4, worker.hunger(), maximum, 5);
				drawFitted(guiGraphics, hunger, x + 210, y + 4, width - 216, hungerColor);
				drawFitted(guiGraphics, food, textX, y + 19, 122, foodColor);
				drawFitted(guiGraphics, bed, x + 160, y + 19, width - 166,
						worker.hasBed() ? NEED_MET_COLOR : NEED_MISSING_COLOR);
				// Labels the eat-harvests toggle that addWorkerNeedButtons puts on the same row
				// for farmers on the farms page.
				if (worker.farmer() && page == Page.FARMS)
					drawFitted(guiGraphics, Component.translatable("screen.manorfolk.eat_harvests"), textX,
							y + 36, 98, INK);
			}
		}
	}

	/**
	 * The frame is drawn now and the model later. A portrait is queued only when the worker is
	 * loaded and has a non-negative entity id.
	 */
	private void renderVillagerFace(GuiGraphics guiGraphics, EstateReport.Worker worker, int x, int y) {
		ManorfolkUi.drawPortraitFrame(guiGraphics, x, y);
		if (worker.loaded() && worker.entityId() >= 0) pendingPortraits.add(new WorkerPortrait(worker.entityId(), x, y));
	}

	/**
	 * Draws the queued villager models inside the same viewport clip. Portraits fully outside it,
	 * or whose entity is not a Villager in the client level, are skipped.
	 */
	private void renderPendingPortraits(GuiGraphics guiGraphics, int clipTop, int clipBottom) {
		clip(guiGraphics, leftPos + 13, clipTop, leftPos + PANEL_WIDTH - 13, clipBottom);
		for (WorkerPortrait portrait : pendingPortraits) {
			if (portrait.y() + 18 <= clipTop || portrait.y() >= clipBottom) continue;
			if (minecraft == null || minecraft.level == null
					|| !(minecraft.level.getEntity(portrait.entityId()) instanceof Villager villager)) continue;
			// The real pose is saved, and the finally block puts it back even if rendering throws,
			// so the world entity keeps its pose.
			Pose actualPose = villager.getPose();
			try {
				villager.setPose(Pose.STANDING);
				guiGraphics.pose().pushPose();
				try {
					// Undo the UI scale so the villager model is rendered in screen pixels.
					guiGraphics.pose().scale(1.0F / uiScale, 1.0F / uiScale, 1.0F);
					// The frame's inner 16-pixel box is converted to screen pixels by uiScale, and
					// the model size is 22 times uiScale, at least 1.
					InventoryScreen.renderEntityInInventoryFollowsAngle(guiGraphics,
							Math.round((portrait.x() + 1) * uiScale), Math.round((portrait.y() + 1) * uiScale),
							Math.round((portrait.x() + 17) * uiScale), Math.round((portrait.y() + 17) * uiScale),
							Math.max(1, Math.round(22.0F * uiScale)), 0.76F, 0, 0, villager);
				} finally {
					guiGraphics.pose().popPose();
				}
			} finally {
				villager.setPose(actualPose);
			}
		}
		guiGraphics.disableScissor();
	}

	/**
	 * Collapsed farms are 30 tall. Expanded farms are 44 plus one stride per worker, with at least
	 * one stride for the unstaffed line. Example: 2 workers are 104 on the status tab and 154 on
	 * the needs tab.
	 */
	private int farmHeight(EstateReport.Farm farm) {
		return isFarmCollapsed(farm) ? 30 : 44 + Math.max(1, farm.workers().size()) * workerStride();
	}

	private boolean isFarmCollapsed(EstateReport.Farm farm) {
		return !expandedFarms.contains(farmKey(farm));
	}

	/**
	 * The key uses dimension and packed block position, so expansion survives report refreshes
	 * that replace the Farm objects.
	 */
	private String farmKey(EstateReport.Farm farm) {
		return farm.dimension() + ":" + farm.position().asLong();
	}

	private int workerRowHeight() {
		return farmTab == FarmTab.NEEDS ? 52 : 27;
	}

	/**
	 * The stride is the row height plus a 3-pixel gap on both tabs.
	 */
	private int workerStride() {
		return farmTab == FarmTab.NEEDS ? 55 : 30;
	}

	/**
	 * Total scrollable height. A category page is 0 when empty, otherwise 32 plus the expanded
	 * rows less the final 3-pixel gap. The farms page sums heights plus gaps less the final 6.
	 * Example: 3 expanded needs rows give 32 + 165 - 3 = 194, under the 196 viewport, so no
	 * scrolling.
	 */
	private int contentHeight() {
		if (isWorkerCategory()) {
			return categoryWorkers().isEmpty() ? 0 : 32
					+ (workerCategoryExpanded() ? Math.max(0, categoryWorkers().size() * workerStride() - 3) : 0);
		}
		int height = 0;
		for (EstateReport.Farm farm : menu.getReport().farms()) height += farmHeight(farm) + 6;
		return Math.max(0, height - 6);
	}

	/**
	 * Checked in order: unloaded, unstaffed, storage not linked, storage unreachable, then whether
	 * any loaded worker has a warning.
	 */
	private Component fieldHealth(EstateReport.Farm farm) {
		if (!farm.loaded()) return Component.translatable("screen.manorfolk.area_unloaded");
		if (farm.workers().isEmpty()) return Component.translatable("screen.manorfolk.unstaffed");
		if (!farm.storageLinked()) return Component.translatable("screen.manorfolk.storage_unlinked_short");
		if (!farm.storageAccessible()) return Component.translatable("screen.manorfolk.storage_unreachable");
		boolean attention = farm.workers().stream().anyMatch(worker -> worker.loaded() && worker.status().isWarning());
		return attention ? Component.translatable("screen.manorfolk.needs_attention") : Component.translatable("screen.manorfolk.operational");
	}

	/**
	 * Unloaded or unstaffed farms are muted. Otherwise the colour is the met colour only when
	 * storage is linked and reachable and no loaded worker warns.
	 */
	private int fieldHealthColor(EstateReport.Farm farm) {
		if (!farm.loaded() || farm.workers().isEmpty()) return MUTED;
		return farm.storageLinked() && farm.storageAccessible()
				&& !farm.workers().stream().anyMatch(worker -> worker.loaded() && worker.status().isWarning())
				? NEED_MET_COLOR : NEED_MISSING_COLOR;
	}

	/**
	 * Joins the crop names with " > " inside the crop-plan key, so an empty list gives the plan
	 * with nothing in it.
	 */
	private Component cropSummary(List<FieldCrop> crops) {
		Component result = Component.empty();
		for (int index = 0; index < crops.size(); index++) {
			// copy() returns a MutableComponent that can be appended to.
			if (index > 0) result = result.copy().append(" > ");
			result = result.copy().append(Component.translatable(crops.get(index).translationKey()));
		}
		return Component.translatable("screen.manorfolk.crop_plan", result);
	}

	/**
	 * If the text is too wide, a help area is registered and the plain string is cut to fit with
	 * "...". Styling is dropped because the result is drawn as a literal.
	 */
	private void drawFitted(GuiGraphics guiGraphics, Component text, int x, int y, int maxWidth, int color) {
		if (font.width(text) > maxWidth)
			help.add(new Help(x, y, maxWidth, 10, text));
		String value = text.getString();
		if (font.width(value) > maxWidth) {
			int ellipsis = font.width("...");
			// The width of "..." is taken off first, so the cut text plus the ellipsis stays
			// within maxWidth.
			value = font.plainSubstrByWidth(value, Math.max(0, maxWidth - ellipsis)) + "...";
		}
		plain(guiGraphics, font, Component.literal(value), x, y, color);
	}

	private void drawRightAligned(GuiGraphics guiGraphics, Component text, int right, int y, int color) {
		plain(guiGraphics, font, text, right - font.width(text), y, color);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Input arrives in window coordinates and is divided into panel units before any bounds
		// test.
		mouseX /= uiScale;
		mouseY /= uiScale;
		if (page == Page.OVERVIEW || mouseX < leftPos + 10 || mouseX > leftPos + PANEL_WIDTH - 10
				|| mouseY < topPos + CONTENT_TOP || mouseY > topPos + CONTENT_BOTTOM)
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		int viewport = CONTENT_BOTTOM - CONTENT_TOP;
		int maximum = Math.max(0, contentHeight() - viewport);
		int previousOffset = scrollOffset;
		// Each event moves a fixed 24 pixels whatever its size. Example: offset 0 with scrollY -1
		// becomes 24, then it is clamped.
		scrollOffset = Math.max(0, Math.min(maximum, scrollOffset - (int) Math.signum(scrollY) * 24));
		// Only the needs tab has position-dependent buttons, so only it is rebuilt.
		if (scrollOffset != previousOffset && farmTab == FarmTab.NEEDS) refreshWidgets();
		return true;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		mouseX /= uiScale;
		mouseY /= uiScale;
		// A category header hit spans the header's 30 pixels at its scrolled position. The lower
		// bound is raised to the viewport top so a header scrolled out of view does not respond.
		if (button == 0 && isWorkerCategory() && !categoryWorkers().isEmpty()
				&& mouseX >= leftPos + 16 && mouseX < leftPos + PANEL_WIDTH - 16
				&& mouseY >= Math.max(topPos + CONTENT_TOP, topPos + CONTENT_TOP - scrollOffset)
				&& mouseY < topPos + CONTENT_TOP - scrollOffset + 30) {
			if (page == Page.LUMBERJACKS) lumberjacksExpanded = !lumberjacksExpanded;
			else if (page == Page.SHEPHERDS) shepherdsExpanded = !shepherdsExpanded;
			else unemployedExpanded = !unemployedExpanded;
			// Collapsing can shrink the content, so the offset is clamped before the rebuild.
			scrollOffset = Math.min(scrollOffset, Math.max(0, contentHeight() - (CONTENT_BOTTOM - CONTENT_TOP)));
			minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
			refreshWidgets();
			return true;
		}
		if (button == 0 && page == Page.FARMS && mouseX >= leftPos + 16 && mouseX < leftPos + PANEL_WIDTH - 16
				&& mouseY >= topPos + CONTENT_TOP && mouseY < topPos + CONTENT_BOTTOM) {
			// Walks farm positions with the same steps as renderFarms to find which header, if
			// any, is under the mouse.
			int y = topPos + CONTENT_TOP - scrollOffset;
			for (EstateReport.Farm farm : menu.getReport().farms()) {
				int height = farmHeight(farm);
				int headerBottom = y + Math.min(30, height);
				if (mouseY >= Math.max(y, topPos + CONTENT_TOP) && mouseY < Math.min(headerBottom, topPos + CONTENT_BOTTOM)) {
					String key = farmKey(farm);
					// add returns false when the key is already there, so one click either expands
					// or collapses.
					if (!expandedFarms.add(key)) expandedFarms.remove(key);
					int viewport = CONTENT_BOTTOM - CONTENT_TOP;
					scrollOffset = Math.min(scrollOffset, Math.max(0, contentHeight() - viewport));
					if (minecraft != null) minecraft.getSoundManager().play(
							SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
					// Only the needs tab holds per-row buttons that must move, so status-tab
					// toggles skip the rebuild.
					if (farmTab == FarmTab.NEEDS) refreshWidgets();
					return true;
				}
				y += height + 6;
			}
		}
		// The superclass gets panel coordinates, which match where the widgets were placed.
		return super.mouseClicked(mouseX, mouseY, button);
	}

	private Component boundaryButtonText() {
		return Component.translatable(FieldBoundarySettings.isVisible() ? "button.manorfolk.hide_all" : "button.manorfolk.show_all");
	}

	private Component flagButtonText() {
		return Component.translatable(FieldBoundarySettings.areFlagsVisible() ? "button.manorfolk.hide_all" : "button.manorfolk.show_all");
	}

	/**
	 * Left empty so the container's default labels are not drawn. drawStewardPanel receives the
	 * title instead.
	 */
	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	@Override
	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		// The mouse is converted to panel units for hit tests and hover. The raw values are kept
		// for placing the tooltip.
		int mx = (int) (mouseX / uiScale), my = (int) (mouseY / uiScale);
		guiGraphics.pose().pushPose();
		guiGraphics.pose().scale(uiScale, uiScale, 1.0F);
		super.render(guiGraphics, mx, my, partialTick);
		// The batch is flushed before the scale is popped, so queued drawing still uses the scaled
		// pose.
		guiGraphics.flush();
		guiGraphics.pose().popPose();
		guiGraphics.pose().pushPose();
		// The tooltip is drawn unscaled and raised to z 400, so it sits above the panel at normal
		// size.
		guiGraphics.pose().translate(0.0F, 0.0F, 400.0F);
		for (Help area : help) {
			// On report pages an area must also lie inside the viewport, because scrolled rows
			// outside it still register help areas. Only the first matching area is shown.
			if (mx >= area.x && mx < area.x + area.width && my >= area.y && my < area.y + area.height
					&& (page == Page.OVERVIEW || my >= topPos + CONTENT_TOP && my < topPos + CONTENT_BOTTOM)) {
				guiGraphics.renderTooltip(font, font.split(area.text, 230), mouseX, mouseY);
				break;
			}
		}
		guiGraphics.flush();
		guiGraphics.pose().popPose();
	}

	/**
	 * Release, drag and move are scaled the same way as clicks, so widgets see consistent panel
	 * coordinates.
	 */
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
	public boolean isPauseScreen() {
		return false;
	}

	private void plain(GuiGraphics g, Font font, Component text, int x, int y, int color) {
		g.drawString(font, text, x, y, color, false);
	}

	/**
	 * Panel coordinates are multiplied by uiScale and each edge is rounded before scissoring.
	 */
	private void clip(GuiGraphics g, int left, int top, int right, int bottom) {
		g.enableScissor(Math.round(left * uiScale), Math.round(top * uiScale),
				Math.round(right * uiScale), Math.round(bottom * uiScale));
	}

	private void plainCentered(GuiGraphics g, Font font, Component text, int x, int y, int color) {
		plain(g, font, text, x - font.width(text) / 2, y, color);
	}

	/**
	 * An outer fill with a SAGE interior, plus one-pixel lines inside the border along the top and
	 * bottom edges.
	 */
	private void inset(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, -9931943);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, SAGE);
		g.fill(x + 2, y + 1, x + w - 2, y + 2, -1380135);
		g.fill(x + 2, y + h - 2, x + w - 2, y + h - 1, -6115695);
	}

	private void workerInset(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, PAPER);
		g.fill(x, y + h - 1, x + w, y + h, -5590121);
	}

	/**
	 * Scales the text down to the width, and never above preferred, around its top-left origin.
	 * Example: width 70, a 100-pixel text and preferred 1 give 0.7, and since that is below
	 * preferred a help area is added.
	 */
	private void fit(GuiGraphics g, Component value, int x, int y, int width, float preferred, int color) {
		float scale = Math.min(preferred, width / (float) Math.max(1, font.width(value)));
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		g.pose().scale(scale, scale, 1);
		g.drawString(font, value, 0, 0, color, false);
		g.pose().popPose();
		if (scale < preferred) help.add(new Help(x, y, width, 10, value));
	}

	private void centered(GuiGraphics g, Component text, int x, int y, int width, int color) {
		float scale = Math.min(1.0F, width / (float) Math.max(1, font.width(text)));
		// The shift is half the scaled width, so the text centres on x. The computed scale is
		// passed as preferred, so fit adds no help area here.
		fit(g, text, x - Math.round(font.width(text) * scale / 2.0F), y, width, scale, color);
	}

	/**
	 * Draws a heading and a two-line rule from 8 pixels after the text to right. The rule is left
	 * out when the text already reaches right.
	 */
	private void section(GuiGraphics g, Component text, int x, int y, int right) {
		plain(g, font, text, leftPos + x, topPos + y, INK);
		int start = leftPos + x + font.width(text) + 8;
		if (start < leftPos + right) {
			g.fill(start, topPos + y + 4, leftPos + right, topPos + y + 5, ManorfolkUi.HERALDIC_GOLD);
			g.fill(start, topPos + y + 5, leftPos + right, topPos + y + 6, ManorfolkUi.HERALDIC_GOLD_DARK);
		}
	}

	private void icon(GuiGraphics g, Item item, int x, int y, int size) {
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		if (item == Items.VILLAGER_SPAWN_EGG) {
			// The spawn egg stands for a villager face drawn from the mod's own texture.
			float scale = size / 11.0F;
			g.pose().translate((size - 8.0F * scale) / 2.0F, 0, 0);
			g.pose().scale(scale, scale, 1);
			g.blit(ResourceLocation.fromNamespaceAndPath("manorfolk",
					"textures/gui/villager_icon_source.png"), 0, 0, 8.0F, 8.0F, 8, 10, 64, 64);
			g.blit(ResourceLocation.fromNamespaceAndPath("manorfolk",
					"textures/gui/villager_icon_source.png"), 3, 7, 26.0F, 2.0F, 2, 4, 64, 64);
		} else {
			// Items render at 16 pixels, so size / 16 sets the box. Example: 21 gives 1.3125.
			g.pose().scale(size / 16.0F, size / 16.0F, 1);
			g.renderFakeItem(new ItemStack(item), 0, 0);
		}
		g.pose().popPose();
	}

	/**
	 * Entity id plus the panel-coordinate top-left of the portrait frame. The visibility test in
	 * renderPendingPortraits treats the frame as 18 pixels tall.
	 */
	private record WorkerPortrait(int entityId, int x, int y) {
	}
}
