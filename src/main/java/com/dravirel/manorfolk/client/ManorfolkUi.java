/*
 * Static drawing helpers for the mod's client screens, built only from GuiGraphics fills, sprite
 * and texture blits, item renders and text. Framed panels are painted as nested filled rectangles
 * from the outside in, so each later fill leaves a thin ring of the earlier colour, and private
 * pattern helpers then scatter grain, dots and dashes over those surfaces. The workstation cards
 * share a paper style and a worker list split into pages: drawWorkersCard and drawPageLabel draw
 * the current page, addPager hands arrow buttons to the caller, and lastWorkerPage gives both the
 * same upper bound. Every scaled or offset draw is bracketed by pushPose and popPose so its
 * transform does not reach later draws. All fields are constants, so the methods share no changing
 * state.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.registry.ManorfolkItems;
import com.dravirel.manorfolk.villager.WorkstationWorker;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holder for static helpers only; the private constructor below keeps it from being instantiated.
 */
public final class ManorfolkUi {
	/**
	 * Colours are ARGB ints. The leading FF alpha byte makes each of these fully opaque, so a fill
	 * with one of them covers whatever was drawn beneath it.
	 */
	public static final int PANEL = 0xFFB8B8B2;
	public static final int PANEL_LIGHT = 0xFFC9C9C2;
	public static final int INSET = 0xFF90938F;
	public static final int INSET_DARK = 0xFF777B77;
	public static final int FRAME = 0xFF3A3028;
	public static final int FRAME_DARK = 0xFF1D1B19;
	public static final int HEADER = 0xFF4B3828;
	public static final int BRASS = 0xFFB8934F;
	public static final int GREEN = 0xFF3F6948;
	public static final int GREEN_HOVER = 0xFF507E5B;
	public static final int RED = 0xFF7A3D38;
	public static final int RED_HOVER = 0xFF93504A;
	public static final int TEXT_LIGHT = 0xFFF4F1E8;
	public static final int TEXT_DARK = 0xFF282725;
	public static final int TEXT_MUTED = 0xFFD8D5CB;
	public static final int HERALDIC_GREEN = 0xFF123D29;
	public static final int HERALDIC_GREEN_LIGHT = 0xFF2B6845;
	public static final int HERALDIC_GREEN_DARK = 0xFF071E15;
	public static final int HERALDIC_BURGUNDY = 0xFF651D2B;
	public static final int HERALDIC_BURGUNDY_DARK = 0xFF3D111B;
	public static final int HERALDIC_GOLD = 0xFFC99B37;
	public static final int HERALDIC_GOLD_LIGHT = 0xFFE6C469;
	public static final int HERALDIC_GOLD_DARK = 0xFF76521D;
	public static final int HERALDIC_SPRUCE = 0xFF34251D;
	public static final int HERALDIC_SPRUCE_LIGHT = 0xFF463229;
	public static final int HERALDIC_SPRUCE_DARK = 0xFF251812;
	public static final int STEWARD_SURFACE = 0xFFB7B4A8;
	public static final int STEWARD_SURFACE_DARK = 0xFFAAA99F;
	public static final int STEWARD_SURFACE_LIGHT = 0xFFC2BFB2;
	public static final int STEWARD_INSET = 0xFF8F978E;
	public static final int STEWARD_INSET_LIGHT = 0xFFA4ACA1;
	public static final int STEWARD_INSET_DARK = 0xFF697168;
	public static final int STEWARD_ROW = 0xFF747D74;

	/**
	 * The outline is made from four black copies of the text shifted by this half-pixel offset.
	 * drawOffsetString applies the shift through the pose, because drawString only takes
	 * whole-pixel positions.
	 */
	private static final int TEXT_OUTLINE = 0xFF000000;
	private static final float TEXT_OUTLINE_OFFSET = 0.5F;
	/**
	 * Vanilla hunger HUD sprites, shared by drawHungerBar and drawProvisionGhost.
	 */
	private static final ResourceLocation FOOD_EMPTY_SPRITE = ResourceLocation.withDefaultNamespace("hud/food_empty");
	private static final ResourceLocation FOOD_HALF_SPRITE = ResourceLocation.withDefaultNamespace("hud/food_half");
	private static final ResourceLocation FOOD_FULL_SPRITE = ResourceLocation.withDefaultNamespace("hud/food_full");
	/**
	 * These mod textures are stored at twice their drawn size. drawStewardLaurels and
	 * drawStewardCrest blit them into areas half as wide and half as tall.
	 */
	private static final ResourceLocation STEWARD_LAUREL_LEFT = ResourceLocation.fromNamespaceAndPath(
			"manorfolk", "textures/gui/steward_laurel_left.png"
	);
	private static final ResourceLocation STEWARD_LAUREL_RIGHT = ResourceLocation.fromNamespaceAndPath(
			"manorfolk", "textures/gui/steward_laurel_right.png"
	);
	private static final ResourceLocation STEWARD_CREST = ResourceLocation.fromNamespaceAndPath(
			"manorfolk", "textures/gui/steward_crest.png"
	);
	/**
	 * Status icons used on the storage card rows.
	 */
	private static final ResourceLocation STATUS_OK = ResourceLocation.withDefaultNamespace("icon/checkmark");
	private static final ResourceLocation STATUS_NONE = ResourceLocation.withDefaultNamespace("container/beacon/cancel");
	private static final ResourceLocation STATUS_WARNING =
			ResourceLocation.withDefaultNamespace("icon/unseen_notification");

	/**
	 * Private palette for the workstation cards, kept apart from the public panel colours.
	 */
	private static final int CARD_PAPER = 0xFFE0DDC8;
	private static final int CARD_EDGE = 0xFF7C896C;
	private static final int CARD_INK = 0xFF303528;
	private static final int CARD_MUTED = 0xFF606753;
	private static final int CARD_WARNING = 0xFF844B3E;
	private static final int CARD_SAGE = 0xFFCED7BB;

	/**
	 * Card layout. The back arrow sits at left+250 and is 12 px wide, the page label uses the next
	 * 36 px, and the forward arrow starts at 250+12+36 = 298. It therefore ends at 310, inside the
	 * 316 px card.
	 */
	private static final int WORKSTATION_CARD_WIDTH = 316;
	private static final int PAGER_OFFSET = 250;
	private static final int PAGER_GAP = 36;
	public static final int WORKSTATION_WIDTH = 340;
	public static final int WORKSTATION_HEIGHT = 348;
	/**
	 * With rows 13 px apart from top+33, the fourth row starts at top+72. The page label, drawn at
	 * top+85+5, still fits inside the 106 px card.
	 */
	public static final int WORKERS_PER_PAGE = 4;
	public static final int WORKERS_CARD_HEIGHT = 106;

	private static final int WORKER_NAME_WIDTH = 240;
	/**
	 * Right edge used to right-align the level text and the totals: 316-12 = 304 px from the
	 * card's left side.
	 */
	private static final int WORKER_LEVEL_RIGHT = WORKSTATION_CARD_WIDTH - 12;
	/**
	 * Vanilla recipe-book arrow sprites, with a normal and a highlighted image for each.
	 */
	private static final WidgetSprites PAGE_FORWARD = new WidgetSprites(
			ResourceLocation.withDefaultNamespace("recipe_book/page_forward"),
			ResourceLocation.withDefaultNamespace("recipe_book/page_forward_highlighted")
	);
	private static final WidgetSprites PAGE_BACKWARD = new WidgetSprites(
			ResourceLocation.withDefaultNamespace("recipe_book/page_backward"),
			ResourceLocation.withDefaultNamespace("recipe_book/page_backward_highlighted")
	);

	private ManorfolkUi() {
	}

	/** Paper background with a sparse pattern of faint strokes. */
	public static void drawWorkstationPaper(GuiGraphics g, int left, int top, int width, int height) {
		// The paper is inset 8 px on the sides and bottom but 30 px at the top, so the panel
		// header drawn beforehand stays visible.
		g.fill(left + 8, top + 30, left + width - 8, top + height - 8, CARD_PAPER);
		// Strokes go on every 21st row from y=65. Each row's start shifts by y%17 so the rows
		// don't line up: y=65 starts at x=32 and y=86 at x=19. The colour's 0x12 alpha keeps the
		// strokes faint.
		for (int y = 65; y < height - 10; y += 21) {
			for (int x = 18 + y % 17; x < width - 20; x += 37) {
				g.fill(left + x, top + y, left + x + 2, top + y + 1, 0x125D6548);
			}
		}
	}

	/** Station card with a large item icon, a title and a wrapped description. */
	public static void drawStationCard(GuiGraphics g, Font font, int left, int top, Item item, Component title, Component body) {
		card(g, left, top, WORKSTATION_CARD_WIDTH, 46, CARD_SAGE);
		// The 16 px item is scaled up to 26 px. The title and body start at left+53 to clear it.
		scaledItem(g, item, left + 11, top + 10, 26);
		g.drawString(font, title, left + 53, top + 12, CARD_INK, false);
		// The body wraps at PAGER_OFFSET (250 px), which keeps it inside the card.
		g.drawWordWrap(font, body, left + 53, top + 29, PAGER_OFFSET, CARD_MUTED);
	}

	/**
	 * Lists one page of workers, with a header showing the full count. The page is zero-based, and
	 * rows stop at the end of the list, so a final partial page draws fewer rows.
	 */
	public static void drawWorkersCard(GuiGraphics g, Font font, int left, int top, List<WorkstationWorker> workers,
			int page, Component empty) {
		card(g, left, top, WORKSTATION_CARD_WIDTH, WORKERS_CARD_HEIGHT, CARD_PAPER);
		scaledItem(g, ManorfolkItems.FIELD_ASSIGNMENT_CONTRACT.get(), left + 11, top + 8, 18);
		g.drawString(font, Component.translatable("screen.manorfolk.workstation_workers"), left + 37, top + 13, CARD_INK, false);
		// The total counts the whole list, not just the rows on this page.
		Component total = Component.translatable("screen.manorfolk.workstation_worker_total", workers.size());
		g.drawString(font, total, left + WORKER_LEVEL_RIGHT - font.width(total), top + 13, CARD_MUTED, false);
		// An empty list shows only the caller's message and skips both the rows and the page
		// label.
		if (workers.isEmpty()) {
			g.drawString(font, empty, left + 11, top + 35, CARD_INK, false);
			return;
		}
		// Example: with 10 workers on page 2, indices 8 and 9 are drawn, and the loop stops at i=2
		// because 2*4+2 is not below 10.
		for (int i = 0; i < WORKERS_PER_PAGE && page * WORKERS_PER_PAGE + i < workers.size(); i++) {
			WorkstationWorker worker = workers.get(page * WORKERS_PER_PAGE + i);
			// A worker with an empty name is shown under a translated placeholder instead.
			String name = worker.name().isEmpty()
					? Component.translatable("screen.manorfolk.workstation_worker_unknown").getString()
					: worker.name();
			// When a status is shown at left+135, the name column shrinks from 240 px to 110 px so
			// the two don't overlap.
			int nameWidth = worker.status().isEmpty() ? WORKER_NAME_WIDTH : 110;
			if (font.width(name) > nameWidth) {
				// The name is cut to 12 px under the limit before "..." is added, leaving room for
				// the ellipsis itself.
				name = font.plainSubstrByWidth(name, nameWidth - 12) + "...";
			}
			g.fill(left + 12, top + 35 + i * 13, left + 15, top + 38 + i * 13, 0xFF547945);
			g.drawString(font, name, left + 21, top + 33 + i * 13, CARD_INK, false);
			if (!worker.status().isEmpty()) {
				// The worker's status string is used as the suffix of a translation key, not as
				// display text.
				String status = Component.translatable("worker_status.manorfolk." + worker.status()).getString();
				// Statuses wider than 132 px are cut to 124 px and given an ellipsis, in the same
				// way as names.
				if (font.width(status) > 132) {
					status = font.plainSubstrByWidth(status, 124) + "...";
				}
				g.drawString(font, status, left + 135, top + 33 + i * 13, CARD_MUTED, false);
			}
			Component level = workerLevel(worker.level());
			// The level is right-aligned by subtracting its width from the 304 px edge.
			g.drawString(font, level, left + WORKER_LEVEL_RIGHT - font.width(level), top + 33 + i * 13, CARD_MUTED, false);
		}
		// The page label appears only when there is more than one page. With exactly 4 workers, no
		// label is drawn.
		if (workers.size() > WORKERS_PER_PAGE) {
			drawPageLabel(g, font, left, top + 85, page, lastWorkerPage(workers.size()));
		}
	}

	/**
	 * LEVEL_UNKNOWN gets its own wording. Any other value is passed to the translation as a
	 * number.
	 */
	private static Component workerLevel(int level) {
		return switch (level) {
			case WorkstationWorker.LEVEL_UNKNOWN -> Component.translatable(
					"screen.manorfolk.workstation_worker_level_unknown"
			);
			default -> Component.translatable("screen.manorfolk.workstation_worker_level", level);
		};
	}

	/**
	 * Ceiling division minus one gives a zero-based last index: 4 workers → 0, 5 → 1, 8 → 1, 9 →
	 * 2. Zero workers also gives 0, because -1/4 truncates to 0.
	 */
	public static int lastWorkerPage(int workers) {
		return Math.max(0, (workers - 1) / WORKERS_PER_PAGE);
	}

	/**
	 * Creates arrow buttons only where a move is possible and passes them to the caller's
	 * registration callback. onPage receives a step of -1 or +1, not a page number, so the caller
	 * keeps and clamps its own page.
	 */
	public static void addPager(int left, int y, int page, int lastPage, IntConsumer onPage,
			Consumer<AbstractWidget> addRenderableWidget) {
		if (page > 0) {
			addRenderableWidget.accept(new ImageButton(left + PAGER_OFFSET, y, 12, 17, PAGE_BACKWARD,
					button -> onPage.accept(-1)));
		}
		// The forward arrow sits past the 36 px label gap, at left+298.
		if (page < lastPage) {
			addRenderableWidget.accept(new ImageButton(
					left + PAGER_OFFSET + 12 + PAGER_GAP, y, 12, 17, PAGE_FORWARD,
					button -> onPage.accept(1)
			));
		}
	}

	public static void drawPageLabel(GuiGraphics g, Font font, int left, int y, int page, int lastPage) {
		// Pages are shown one-based. The label is centred in the gap between the arrows: text 24
		// px wide starts at left+262+6.
		Component label = Component.translatable("screen.manorfolk.workstation_page", page + 1, lastPage + 1);
		g.drawString(font, label, left + PAGER_OFFSET + 12 + (PAGER_GAP - font.width(label)) / 2, y + 5, CARD_MUTED, false);
	}

	/** Help text near the bottom of the panel, scaled down so it fits the paper width. */
	public static void drawHelpLine(GuiGraphics g, Font font, int panelLeft, int panelTop, int panelHeight, Component help) {
		// The text is scaled to fit the paper's 296 px (340-44) and is never enlarged. Example:
		// text 370 px wide gets a scale of 0.8. Math.max(1, …) avoids dividing by zero when the
		// text is empty.
		float scale = Math.min(1.0F, (WORKSTATION_WIDTH - 44F) / Math.max(1, font.width(help)));
		g.pose().pushPose();
		// Translating first and then drawing at 0,0 keeps the scale from moving the text's anchor
		// point.
		g.pose().translate(panelLeft + 22, panelTop + panelHeight - 19, 0);
		g.pose().scale(scale, scale, 1.0F);
		g.drawString(font, help, 0, 0, CARD_MUTED, false);
		g.pose().popPose();
	}

	/**
	 * Draws a 1 px edge, then the paper colour, then a translucent white line one pixel below the
	 * top as a highlight.
	 */
	private static void card(GuiGraphics g, int left, int top, int width, int height, int paper) {
		g.fill(left, top, left + width, top + height, CARD_EDGE);
		g.fill(left + 1, top + 1, left + width - 1, top + height - 1, paper);
		g.fill(left + 2, top + 1, left + width - 2, top + 2, 0x66FFFFFF);
	}

	/**
	 * Items render at 16 px, so the scale is size/16; for example, size 18 gives 1.125. The
	 * translate comes before the scale so x and y stay in unscaled screen pixels.
	 */
	private static void scaledItem(GuiGraphics g, Item item, int x, int y, int size) {
		g.pose().pushPose();
		g.pose().translate(x, y, 0);
		g.pose().scale(size / 16.0F, size / 16.0F, 1.0F);
		g.renderItem(new ItemStack(item), 0, 0);
		g.pose().popPose();
	}

	/** Linked-storage card: count of linked containers and their reachability and fill state. */
	public static void drawStorageCard(GuiGraphics g, Font font, int left, int top, int count, int unreachable, int full) {
		card(g, left, top, WORKSTATION_CARD_WIDTH, 60, CARD_PAPER);
		scaledItem(g, Items.CHEST, left + 11, top + 7, 18);
		g.drawString(font, Component.translatable("screen.manorfolk.workstation_storage"), left + 37, top + 13, CARD_INK, false);
		// With no linked containers, the card shows a warning and a wrapped hint, then returns
		// before the count and other rows are drawn.
		if (count == 0) {
			storageStatus(g, font, left, top + 32, STATUS_NONE, 9, 9,
					Component.translatable("screen.manorfolk.workstation_storage_none"), CARD_WARNING);
			g.drawWordWrap(font, Component.translatable("screen.manorfolk.workstation_storage_none_help"),
					left + 25, top + 45, 280, CARD_MUTED);
			return;
		}
		Component linked = Component.translatable("screen.manorfolk.workstation_storage_linked", count);
		g.drawString(font, linked, left + WORKER_LEVEL_RIGHT - font.width(linked), top + 13, CARD_MUTED, false);
		// The first row warns only when the full count reaches the total; otherwise it reports
		// ready.
		if (full >= count) {
			storageStatus(g, font, left, top + 32, STATUS_WARNING, 10, 10,
					Component.translatable("screen.manorfolk.workstation_storage_all_full"), CARD_WARNING);
		} else {
			storageStatus(g, font, left, top + 32, STATUS_OK, 9, 8,
					Component.translatable("screen.manorfolk.workstation_storage_ready"), CARD_INK);
		}
		// Only one second row is shown, and unreachable containers take priority over partly full
		// ones. Example: count 3, full 1, unreachable 0 → "some full" with 1 and 3.
		if (unreachable > 0) {
			storageStatus(g, font, left, top + 45, STATUS_WARNING, 10, 10,
					Component.translatable("screen.manorfolk.workstation_storage_unreachable", unreachable), CARD_WARNING);
		} else if (full > 0 && full < count) {
			storageStatus(g, font, left, top + 45, STATUS_WARNING, 10, 10,
					Component.translatable("screen.manorfolk.workstation_storage_some_full", full, count), CARD_MUTED);
		}
	}

	/**
	 * Centres the icon on the point (left+16, row+4) whatever its size, then draws the text
	 * trimmed to 276 px without an ellipsis.
	 */
	private static void storageStatus(GuiGraphics g, Font font, int left, int row, ResourceLocation sprite,
			int width, int height, Component text, int color) {
		g.blitSprite(sprite, left + 16 - width / 2, row + 4 - height / 2, width, height);
		g.drawString(font, font.plainSubstrByWidth(text.getString(), 276), left + 25, row, color, false);
	}

	/**
	 * The fill order matters, because each fill paints over the one before it. The result is a
	 * drop shadow, a dark edge, a gold line, a wood band, a gold ring and a green ring, then the
	 * surface. The header band covers top+8 to top+26, with gold and green rules below it, and the
	 * ledger pattern starts under them at top+31.
	 */
	public static void drawPanel(GuiGraphics guiGraphics, Font font, Component title, int left, int top, int width,
			int height) {
		int right = left + width;
		int bottom = top + height;

		// The shadow is offset by (3, 4) and is semi-transparent, so it shows only past the
		// panel's right and bottom edges.
		guiGraphics.fill(left + 3, top + 4, right + 3, bottom + 4, 0x82000000);
		guiGraphics.fill(left, top, right, bottom, FRAME_DARK);
		guiGraphics.fill(left + 1, top + 1, right - 1, bottom - 1, HERALDIC_GOLD_DARK);
		guiGraphics.fill(left + 2, top + 2, right - 2, bottom - 2, HERALDIC_SPRUCE);
		drawWoodFrameTexture(guiGraphics, left + 2, top + 2, right - 2, bottom - 2);
		guiGraphics.fill(left + 5, top + 5, right - 5, bottom - 5, HERALDIC_GOLD);
		guiGraphics.fill(left + 6, top + 6, right - 6, bottom - 6, HERALDIC_GREEN_DARK);
		guiGraphics.fill(left + 8, top + 8, right - 8, bottom - 8, STEWARD_SURFACE);
		drawLedgerTexture(guiGraphics, left + 8, top + 31, right - 8, bottom - 8);
		guiGraphics.fill(left + 8, top + 8, right - 8, top + 26, HERALDIC_SPRUCE);
		drawHeaderWoodTexture(guiGraphics, left + 8, top + 8, right - 8, top + 26);
		guiGraphics.fill(left + 8, top + 26, right - 8, top + 29, HERALDIC_GOLD);
		guiGraphics.fill(left + 8, top + 29, right - 8, top + 30, HERALDIC_GREEN);

		// The 5 px fittings sit 4 px inside each corner. Using right-9 and bottom-9 makes the
		// right and bottom fittings end 4 px from the edge.
		drawCornerFitting(guiGraphics, left + 4, top + 4);
		drawCornerFitting(guiGraphics, right - 9, top + 4);
		drawCornerFitting(guiGraphics, left + 4, bottom - 9);
		drawCornerFitting(guiGraphics, right - 9, bottom - 9);

		drawOutlinedString(guiGraphics, font, title, left + 11, top + 12, TEXT_LIGHT);
	}

	/**
	 * Same layering as drawPanel, but with a deeper header (to top+31), a larger shadow, laurels
	 * and a crest. The title starts at left+43 so it clears the left laurel, which spans left+10
	 * to left+40.
	 */
	public static void drawStewardPanel(GuiGraphics guiGraphics, Font font, Component title, int left, int top,
			int width, int height) {
		int right = left + width;
		int bottom = top + height;
		guiGraphics.fill(left + 4, top + 5, right + 4, bottom + 5, 0x8A000000);
		guiGraphics.fill(left, top, right, bottom, FRAME_DARK);
		guiGraphics.fill(left + 1, top + 1, right - 1, bottom - 1, HERALDIC_GOLD_DARK);
		guiGraphics.fill(left + 2, top + 2, right - 2, bottom - 2, HERALDIC_SPRUCE);
		drawWoodFrameTexture(guiGraphics, left + 2, top + 2, right - 2, bottom - 2);
		guiGraphics.fill(left + 5, top + 5, right - 5, bottom - 5, HERALDIC_GOLD);
		guiGraphics.fill(left + 6, top + 6, right - 6, bottom - 6, HERALDIC_GREEN_DARK);
		guiGraphics.fill(left + 8, top + 8, right - 8, bottom - 8, STEWARD_SURFACE);
		drawLedgerTexture(guiGraphics, left + 8, top + 34, right - 8, bottom - 8);
		guiGraphics.fill(left + 8, top + 8, right - 8, top + 31, HERALDIC_SPRUCE);
		drawHeaderWoodTexture(guiGraphics, left + 8, top + 8, right - 8, top + 31);
		// This gold rule starts at top+30, covering the header's last row.
		guiGraphics.fill(left + 8, top + 30, right - 8, top + 33, HERALDIC_GOLD);
		guiGraphics.fill(left + 8, top + 33, right - 8, top + 34, HERALDIC_GREEN_DARK);
		drawCornerFitting(guiGraphics, left + 4, top + 4);
		drawCornerFitting(guiGraphics, right - 9, top + 4);
		drawCornerFitting(guiGraphics, left + 4, bottom - 9);
		drawCornerFitting(guiGraphics, right - 9, bottom - 9);
		// The laurels and crest are drawn after the corner fittings so they appear on top.
		drawStewardLaurels(guiGraphics, left, top, right);
		drawStewardCrest(guiGraphics, left + width / 2, top + 5);
		drawOutlinedString(guiGraphics, font, title, left + 43, top + 14, TEXT_LIGHT);
	}

	/**
	 * A bevelled well: a light row along the top and a dark row along the bottom inside the
	 * gold-edged frame, with a faint dash pattern on the rest.
	 */
	public static void drawStewardInset(GuiGraphics guiGraphics, int left, int top, int width, int height) {
		int right = left + width;
		int bottom = top + height;
		guiGraphics.fill(left, top, right, bottom, FRAME_DARK);
		guiGraphics.fill(left + 1, top + 1, right - 1, bottom - 1, HERALDIC_GOLD_DARK);
		guiGraphics.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFFD0CCBA);
		guiGraphics.fill(left + 3, top + 3, right - 3, bottom - 3, STEWARD_INSET);
		guiGraphics.fill(left + 3, top + 3, right - 3, top + 4, STEWARD_INSET_LIGHT);
		guiGraphics.fill(left + 3, bottom - 4, right - 3, bottom - 3, STEWARD_INSET_DARK);
		drawInsetTexture(guiGraphics, left + 4, top + 4, right - 4, bottom - 4);
	}

	/**
	 * Row strip with light and dark bevel lines and a 2 px green bar on its left edge.
	 */
	public static void drawStewardWorkerRow(GuiGraphics guiGraphics, int left, int top, int width, int height) {
		guiGraphics.fill(left, top, left + width, top + height, FRAME_DARK);
		guiGraphics.fill(left + 1, top + 1, left + width - 1, top + height - 1, STEWARD_ROW);
		guiGraphics.fill(left + 2, top + 2, left + width - 2, top + 3, 0xFF8D978C);
		guiGraphics.fill(left + 2, top + height - 3, left + width - 2, top + height - 2, 0xFF5A635B);
		guiGraphics.fill(left + 2, top + 3, left + 4, top + height - 3, HERALDIC_GREEN);
	}

	/**
	 * The gold rule and flourish are drawn only if more than 18 px remain after the title and an 8
	 * px gap. The rule stops at ruleRight-15, and the flourish is centred at ruleRight-10.
	 */
	public static void drawStewardSectionTitle(GuiGraphics guiGraphics, Font font, Component title, int left, int top,
			int ruleRight) {
		drawOutlinedString(guiGraphics, font, title, left, top, TEXT_LIGHT);
		int fleurLeft = left + font.width(title) + 8;
		if (fleurLeft < ruleRight - 18) {
			guiGraphics.fill(fleurLeft, top + 5, ruleRight - 15, top + 6, HERALDIC_GOLD_DARK);
			guiGraphics.fill(fleurLeft, top + 4, ruleRight - 15, top + 5, HERALDIC_GOLD);
			drawDividerFlourish(guiGraphics, ruleRight - 10, top + 5);
		}
	}

	/**
	 * Uses thinner rings than drawPanel (offsets 4/5/7 instead of 5/6/8) and draws no title.
	 */
	public static void drawInventoryPanel(GuiGraphics guiGraphics, int left, int top, int width, int height) {
		int right = left + width;
		int bottom = top + height;
		guiGraphics.fill(left + 3, top + 4, right + 3, bottom + 4, 0x82000000);
		guiGraphics.fill(left, top, right, bottom, FRAME_DARK);
		guiGraphics.fill(left + 1, top + 1, right - 1, bottom - 1, HERALDIC_GOLD_DARK);
		guiGraphics.fill(left + 2, top + 2, right - 2, bottom - 2, HERALDIC_SPRUCE);
		drawWoodFrameTexture(guiGraphics, left + 2, top + 2, right - 2, bottom - 2);
		guiGraphics.fill(left + 4, top + 4, right - 4, bottom - 4, HERALDIC_GOLD);
		guiGraphics.fill(left + 5, top + 5, right - 5, bottom - 5, HERALDIC_GREEN_DARK);
		guiGraphics.fill(left + 7, top + 7, right - 7, bottom - 7, STEWARD_SURFACE);
		// Below the header, this fills out to the inner edge of the gold ring (+5 instead of +7),
		// covering the green ring's sides so the ledger area is wider.
		guiGraphics.fill(left + 5, top + 21, right - 5, bottom - 5, STEWARD_SURFACE);
		drawLedgerTexture(guiGraphics, left + 5, top + 21, right - 5, bottom - 5);
		guiGraphics.fill(left + 5, top + 5, right - 5, top + 18, HERALDIC_SPRUCE);
		drawHeaderWoodTexture(guiGraphics, left + 5, top + 5, right - 5, top + 18);
		guiGraphics.fill(left + 5, top + 18, right - 5, top + 20, HERALDIC_GOLD);
		guiGraphics.fill(left + 5, top + 20, right - 5, top + 21, HERALDIC_GREEN);
	}

	/**
	 * Draws exactly the same as drawStewardInset.
	 */
	public static void drawInset(GuiGraphics guiGraphics, int left, int top, int width, int height) {
		drawStewardInset(guiGraphics, left, top, width, height);
	}

	/**
	 * An 18 px slot. The light fill reaches +17 but the inset stops at +16, which leaves a 1 px
	 * light strip on the right and bottom edges.
	 */
	public static void drawSlot(GuiGraphics guiGraphics, int left, int top) {
		guiGraphics.fill(left, top, left + 18, top + 18, FRAME_DARK);
		guiGraphics.fill(left + 1, top + 1, left + 17, top + 17, HERALDIC_GOLD_DARK);
		guiGraphics.fill(left + 2, top + 2, left + 17, top + 17, 0xFFD0CCBA);
		guiGraphics.fill(left + 2, top + 2, left + 16, top + 16, STEWARD_INSET);
		guiGraphics.fill(left + 2, top + 2, left + 16, top + 3, STEWARD_INSET_LIGHT);
		guiGraphics.fill(left + 2, top + 15, left + 16, top + 16, STEWARD_INSET_DARK);
	}

	public static void drawPortraitFrame(GuiGraphics guiGraphics, int left, int top) {
		guiGraphics.fill(left, top, left + 18, top + 18, FRAME_DARK);
		guiGraphics.fill(left + 1, top + 1, left + 17, top + 17, 0xFFD0CCBA);
		guiGraphics.fill(left + 2, top + 2, left + 16, top + 16, STEWARD_INSET);
	}

	/**
	 * A small face drawn inside the frame's 3 px margin. When farmer is true, a hat with a band is
	 * painted over the top rows.
	 */
	public static void drawWorkerPortraitPlaceholder(GuiGraphics guiGraphics, int left, int top, boolean farmer) {
		int x = left + 3;
		int y = top + 3;
		guiGraphics.fill(x + 2, y + 8, x + 11, y + 14, 0xFF4B3731);
		guiGraphics.fill(x + 3, y + 4, x + 10, y + 11, 0xFF9E6D55);
		guiGraphics.fill(x + 2, y + 6, x + 11, y + 8, 0xFF6A3E31);
		guiGraphics.fill(x + 4, y + 7, x + 5, y + 8, 0xFF2D7A36);
		guiGraphics.fill(x + 8, y + 7, x + 9, y + 8, 0xFF2D7A36);
		guiGraphics.fill(x + 6, y + 7, x + 8, y + 11, 0xFF744632);
		if (farmer) {
			guiGraphics.fill(x + 1, y + 2, x + 12, y + 5, 0xFF9A7B20);
			guiGraphics.fill(x + 3, y, x + 10, y + 4, 0xFFC1A02D);
			guiGraphics.fill(x + 2, y + 4, x + 11, y + 5, 0xFF7F2D2D);
		}
	}

	/**
	 * Three 1 px rows: dark gold, gold, then dark green.
	 */
	public static void drawDivider(GuiGraphics guiGraphics, int left, int right, int y) {
		guiGraphics.fill(left, y, right, y + 1, HERALDIC_GOLD_DARK);
		guiGraphics.fill(left, y + 1, right, y + 2, HERALDIC_GOLD);
		guiGraphics.fill(left, y + 2, right, y + 3, HERALDIC_GREEN_DARK);
	}

	public static void drawHungerBar(GuiGraphics guiGraphics, int left, int top, int hunger, int maximumHunger,
			int meals) {
		// Clamping the maximum to at least 1 avoids dividing by zero.
		int maximum = Math.max(1, maximumHunger);
		// The hunger value is turned into a count of half icons and rounded up. Example: hunger 5
		// of 20 with 5 meals gives 5*5*2/20 = 2.5 → 3, which is one full icon and one half icon.
		// Any positive hunger shows at least one half.
		int filledHalves = (int) Math.ceil(Math.clamp(hunger, 0, maximum) * meals * 2.0 / maximum);
		for (int meal = 0; meal < meals; meal++) {
			// Icons are 9 px wide and placed 9 px apart, so they touch.
			int x = left + meal * 9;
			guiGraphics.blitSprite(FOOD_EMPTY_SPRITE, x, top, 9, 9);
			// Later meals get a zero or negative value here, so only their empty outline is drawn.
			int filledForMeal = filledHalves - meal * 2;
			if (filledForMeal >= 2) {
				guiGraphics.blitSprite(FOOD_FULL_SPRITE, x, top, 9, 9);
			} else if (filledForMeal == 1) {
				guiGraphics.blitSprite(FOOD_HALF_SPRITE, x, top, 9, 9);
			}
		}
	}

	public static void drawProvisionGhost(GuiGraphics guiGraphics, int left, int top) {
		// Tints the sprite dark and translucent, then resets the tint to white, because setColor
		// stays in effect for later draws.
		guiGraphics.setColor(0.35F, 0.35F, 0.35F, 0.48F);
		guiGraphics.blitSprite(FOOD_EMPTY_SPRITE, left + 3, top + 3, 10, 10);
		guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	public static void drawOutlinedString(GuiGraphics guiGraphics, Font font, Component text, int x, int y, int color) {
		// The four black copies are drawn first so the coloured text painted last sits on top of
		// them.
		drawOffsetString(guiGraphics, font, text, x, y, -TEXT_OUTLINE_OFFSET, 0.0F);
		drawOffsetString(guiGraphics, font, text, x, y, TEXT_OUTLINE_OFFSET, 0.0F);
		drawOffsetString(guiGraphics, font, text, x, y, 0.0F, -TEXT_OUTLINE_OFFSET);
		drawOffsetString(guiGraphics, font, text, x, y, 0.0F, TEXT_OUTLINE_OFFSET);
		guiGraphics.drawString(font, text, x, y, color, false);
	}

	public static void drawCenteredOutlinedString(GuiGraphics guiGraphics, Font font, Component text, int centerX, int y,
			int color) {
		// The text is centred with integer division, so odd widths lean half a pixel to the left.
		drawOutlinedString(guiGraphics, font, text, centerX - font.width(text) / 2, y, color);
	}

	private static void drawOffsetString(GuiGraphics guiGraphics, Font font, Component text, int x, int y, float offsetX,
			float offsetY) {
		guiGraphics.pose().pushPose();
		guiGraphics.pose().translate(offsetX, offsetY, 0);
		guiGraphics.drawString(font, text, x, y, TEXT_OUTLINE, false);
		guiGraphics.pose().popPose();
	}

	/**
	 * Three nested squares: a dark edge, a burgundy ring and a single gold pixel in the centre.
	 */
	private static void drawCornerFitting(GuiGraphics guiGraphics, int left, int top) {
		guiGraphics.fill(left, top, left + 5, top + 5, FRAME_DARK);
		guiGraphics.fill(left + 1, top + 1, left + 4, top + 4, HERALDIC_BURGUNDY);
		guiGraphics.fill(left + 2, top + 2, left + 3, top + 3, HERALDIC_GOLD_LIGHT);
	}

	public static void drawStewardCrest(GuiGraphics guiGraphics, int centerX, int top) {
		// Draws the 76×58 texture at half size, 38×29. Subtracting 19 centres it on centerX.
		guiGraphics.blit(STEWARD_CREST, centerX - 19, top, 38, 29, 0, 0, 76, 58, 76, 58);
	}

	private static void drawStewardLaurels(GuiGraphics guiGraphics, int left, int top, int right) {
		// The right laurel is placed at right-40 so it ends 10 px from the right edge, matching
		// the left one's 10 px inset.
		guiGraphics.blit(STEWARD_LAUREL_LEFT, left + 10, top + 9, 30, 22, 0, 0, 60, 44, 60, 44);
		guiGraphics.blit(STEWARD_LAUREL_RIGHT, right - 40, top + 9, 30, 22, 0, 0, 60, 44, 60, 44);
	}

	/**
	 * A pixel emblem built from gold fills about 19 px wide around centerX, with two burgundy
	 * marks and a dark green block drawn over it.
	 */
	private static void drawManorMark(GuiGraphics guiGraphics, int centerX, int top) {
		guiGraphics.fill(centerX + 3, top, centerX + 5, top + 3, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX - 1, top + 1, centerX + 2, top + 2, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX - 4, top + 2, centerX + 5, top + 3, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX - 7, top + 3, centerX + 8, top + 5, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX - 9, top + 5, centerX - 6, top + 8, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX + 7, top + 5, centerX + 10, top + 8, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX - 7, top + 5, centerX + 8, top + 12, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX - 9, top + 9, centerX - 6, top + 12, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX + 7, top + 9, centerX + 10, top + 12, HERALDIC_GOLD_LIGHT);
		guiGraphics.fill(centerX - 4, top + 7, centerX - 2, top + 9, HERALDIC_BURGUNDY);
		guiGraphics.fill(centerX + 3, top + 7, centerX + 5, top + 9, HERALDIC_BURGUNDY);
		guiGraphics.fill(centerX - 1, top + 8, centerX + 2, top + 12, HERALDIC_GREEN_DARK);
	}

	private static void drawLogoPlant(GuiGraphics guiGraphics, int x, int y, boolean right) {
		// direction mirrors the plant: -1 leans the stem left and +1 leans it right.
		int direction = right ? -1 : 1;
		for (int step = 0; step < 16; step++) {
			// The integer division step*2/3 moves the stem one pixel sideways about every 1.5 rows
			// as it climbs 16 rows.
			int stemX = x + direction * (step * 2 / 3);
			int stemY = y - step;
			guiGraphics.fill(stemX, stemY, stemX + 1, stemY + 2, HERALDIC_GOLD_DARK);
		}
		drawLogoLeaf(guiGraphics, x + direction, y - 3);
		drawLogoLeaf(guiGraphics, x + direction * 6, y - 6);
		drawLogoLeaf(guiGraphics, x + direction * 3, y - 10);
		drawLogoLeaf(guiGraphics, x + direction * 9, y - 13);
		drawLogoLeaf(guiGraphics, x + direction * 10, y - 17);
	}

	/**
	 * A cross-shaped leaf, made of a 5×3 and a 3×5 block, with a lighter centre row and one gold
	 * stem pixel below it.
	 */
	private static void drawLogoLeaf(GuiGraphics guiGraphics, int centerX, int centerY) {
		guiGraphics.fill(centerX - 2, centerY, centerX + 3, centerY + 3, HERALDIC_GREEN);
		guiGraphics.fill(centerX - 1, centerY - 1, centerX + 2, centerY + 4, HERALDIC_GREEN);
		guiGraphics.fill(centerX - 1, centerY, centerX + 2, centerY + 1, HERALDIC_GREEN_LIGHT);
		guiGraphics.fill(centerX, centerY + 3, centerX + 1, centerY + 4, HERALDIC_GOLD_DARK);
	}

	/**
	 * Two leaves flank a 4×4 burgundy square with a 2×2 gold centre.
	 */
	private static void drawDividerFlourish(GuiGraphics guiGraphics, int centerX, int centerY) {
		drawLogoLeaf(guiGraphics, centerX - 4, centerY - 1);
		drawLogoLeaf(guiGraphics, centerX + 4, centerY - 1);
		guiGraphics.fill(centerX - 2, centerY - 2, centerX + 2, centerY + 2, HERALDIC_BURGUNDY_DARK);
		guiGraphics.fill(centerX - 1, centerY - 1, centerX + 1, centerY + 1, HERALDIC_GOLD_LIGHT);
	}

	private static void drawLedgerTexture(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
		for (int y = top + 5; y < bottom - 3; y += 14) {
			// The row index's parity (rows 14 px apart) shifts every other row of dots by 7 px, so
			// the dots form a staggered grid.
			int offset = ((y - top) / 14 & 1) * 7;
			for (int x = left + 5 + offset; x < right - 5; x += 14) {
				guiGraphics.fill(x, y, x + 1, y + 1, STEWARD_SURFACE_DARK);
			}
		}
		// A second, sparser pass draws light 5 px dashes on rows 28 px apart, offset 17 px on
		// alternate rows. They are clipped at right-4.
		for (int y = top + 11; y < bottom - 5; y += 28) {
			int offset = ((y - top) / 28 & 1) * 17;
			for (int x = left + 22 + offset; x < right - 20; x += 54) {
				guiGraphics.fill(x, y, Math.min(x + 5, right - 4), y + 1, STEWARD_SURFACE_LIGHT);
			}
		}
	}

	/**
	 * Same staggered method as the ledger, using 4 px dashes 38 px apart and shifting every other
	 * row by 9 px.
	 */
	private static void drawInsetTexture(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
		for (int y = top + 5; y < bottom - 3; y += 12) {
			int offset = ((y - top) / 12 & 1) * 9;
			for (int x = left + 14 + offset; x < right - 12; x += 38) {
				guiGraphics.fill(x, y, Math.min(x + 4, right - 2), y + 1, 0xFF969E94);
			}
		}
	}

	/**
	 * Short light grain streaks run along the top edge, with dark ones offset along the bottom;
	 * the same pattern repeats vertically on the left and right edges. Math.min trims each streak
	 * so it stops before the corner.
	 */
	private static void drawWoodFrameTexture(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
		for (int x = left + 8; x < right - 26; x += 24) {
			guiGraphics.fill(x, top + 1, Math.min(x + 9, right - 4), top + 2, HERALDIC_SPRUCE_LIGHT);
			guiGraphics.fill(x + 11, bottom - 2, Math.min(x + 18, right - 3), bottom - 1, HERALDIC_SPRUCE_DARK);
		}
		for (int y = top + 10; y < bottom - 10; y += 22) {
			guiGraphics.fill(left + 1, y, left + 2, Math.min(y + 8, bottom - 4), HERALDIC_SPRUCE_LIGHT);
			guiGraphics.fill(right - 2, y + 8, right - 1, Math.min(y + 14, bottom - 3), HERALDIC_SPRUCE_DARK);
		}
	}

	/**
	 * Draws light and dark horizontal streaks, then dark-and-light line pairs every 96 px as board
	 * seams, then small knots every 83 px, each with a gold pixel.
	 */
	private static void drawHeaderWoodTexture(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
		for (int x = left + 9; x < right - 24; x += 31) {
			guiGraphics.fill(x, top + 4, Math.min(x + 13, right - 5), top + 5, HERALDIC_SPRUCE_LIGHT);
			guiGraphics.fill(x + 6, bottom - 5, Math.min(x + 19, right - 5), bottom - 4, HERALDIC_SPRUCE_DARK);
		}
		for (int x = left + 72; x < right - 24; x += 96) {
			guiGraphics.fill(x, top + 2, x + 1, bottom - 2, HERALDIC_SPRUCE_DARK);
			guiGraphics.fill(x + 1, top + 2, x + 2, bottom - 2, HERALDIC_SPRUCE_LIGHT);
		}
		for (int x = left + 48; x < right - 20; x += 83) {
			guiGraphics.fill(x, top + 11, x + 3, top + 13, HERALDIC_SPRUCE_DARK);
			guiGraphics.fill(x + 1, top + 11, x + 2, top + 12, HERALDIC_GOLD_DARK);
		}
	}
}
