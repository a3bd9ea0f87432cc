/*
 * Draws the Shepherd skill tab and handles its input. `init` places one button per skill node,
 * plus a buy-point button and a spend-point button. `render` draws the branch panels, prerequisite
 * links and a details box for the selected skill. `update` refreshes which buttons are enabled
 * from the menu's synced data, and `render` calls it every frame. Layout offsets are relative to
 * the panel origin passed to `init`; `tooltip` expects mouse coordinates relative to that same
 * origin. `init` must run before `render` or `tooltip`, since those rely on `left`/`top` and the
 * buttons.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.menu.WorkerInventoryMenu;
import com.dravirel.manorfolk.registry.ManorfolkItems;
import com.dravirel.manorfolk.villager.FarmerSkill;
import com.dravirel.manorfolk.villager.ShepherdSkill;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The Shepherd tab's skill tree: three branches (Shearing / Flock / Self-
 * sufficiency) of skill nodes, plus buttons to buy skill points with the
 * configured payment item and to spend them on the selected skill.
 */
final class ShepherdSkillTreePanel {
    private static final ResourceLocation LOCK =
            ResourceLocation.withDefaultNamespace("container/cartography_table/locked");
    private static final int INK = 0xFF282C25;
    private static final int MUTED = 0xFF5E6556;

    /**
     * Position of one skill button, relative to the panel origin; each button is 34 wide and 41
     * tall (a 34×34 tile plus a rank strip).
     */
    private record Node(ShepherdSkill skill, int x, int y) {}

    /**
     * Columns match the branch panels drawn at x 12, 146 and 280: x 59 sits inside the first, 193
     * inside the second, and 293/357 both inside the third. Every skill with a prerequisite must
     * have its parent listed here, or the link drawing in `render` throws.
     */
    private static final List<Node> NODES = List.of(
            new Node(ShepherdSkill.QUICK_SHEARS, 59, 121),
            new Node(ShepherdSkill.THICK_FLEECE, 59, 170),
            new Node(ShepherdSkill.RAINBOW_FLEECE, 59, 219),
            new Node(ShepherdSkill.TWIN_LAMBS, 193, 121),
            new Node(ShepherdSkill.BUTCHERS_HAND, 193, 170),
            new Node(ShepherdSkill.KEEN_BLADE, 193, 219),
            new Node(ShepherdSkill.TOOL_CARE, 293, 138),
            new Node(ShepherdSkill.PASTURE_REPAIRS, 293, 204),
            new Node(ShepherdSkill.WELL_PROVISIONED, 357, 138),
            new Node(ShepherdSkill.LASTING_MEAL, 357, 204));

    private final WorkerInventoryMenu menu;
    private final Font font = Minecraft.getInstance().font;
    /**
     * Skill shown in the details box and targeted by the spend button; changed only by clicking a
     * node.
     */
    private ShepherdSkill selected = ShepherdSkill.QUICK_SHEARS;
    /**
     * Stays null until `init` runs, which `update` uses as its signal to do nothing yet.
     */
    private ManorfolkButton buy;
    private ManorfolkButton add;
    private int left;
    private int top;

    ShepherdSkillTreePanel(WorkerInventoryMenu menu) {
        this.menu = menu;
    }

    private Component text(String key, Object... args) {
        return Component.translatable("screen.manorfolk.skills_" + key, args);
    }

    private Component name(ShepherdSkill skill) {
        return Component.translatable(skill.nameKey());
    }

    private int rank(ShepherdSkill skill) {
        return menu.getShepherdSkillRank(skill);
    }

    private boolean unlocked(ShepherdSkill skill) {
        return skill.unlocked(this::rank);
    }

    /**
     * Each node button overrides `renderWidget`, so the default button look is replaced entirely
     * by `drawNode`, passing the hover/focus state. Clicking a node selects it and immediately
     * re-evaluates the spend button. The final `update` call sets the initial enabled state before
     * the first frame.
     */
    void init(int left, int top, Consumer<ManorfolkButton> register) {
        this.left = left;
        this.top = top;
        for (Node node : NODES) {
            register.accept(new ManorfolkButton(left + node.x, top + node.y, 34, 41,
                    name(node.skill), button -> {
                        selected = node.skill;
                        update();
                    }, ManorfolkButton.Style.DEFAULT) {
                @Override
                public void renderWidget(GuiGraphics g, int mx, int my, float delta) {
                    drawNode(g, node, isHoveredOrFocused());
                }
            });
        }
        // Menu button ids: 0 buys a skill point, 10 + menuId spends one on that skill.
        buy = new ManorfolkButton(left + 298, top + 280, 108, 23, text("buy"),
                button -> send(WorkerInventoryMenu.BUY_POINT_BUTTON), ManorfolkButton.Style.ACCENT) {
            @Override
            protected void renderLabel(GuiGraphics g, int color) {
                // The label, payment-item icon and cost each get a fixed slice of the 108-wide
                // button: text in 74px from +5, icon at +80, cost in 13px from +93.
                fit(g, getMessage(), getX() + 5, getY() + 8, 74, 0.8F, color);
                icon(g, ManorfolkConfig.paymentItem(), getX() + 80, getY() + 6, 11);
                fit(g, Component.literal(ManorfolkConfig.skillPointCost() + ""), getX() + 93, getY() + 8, 13, 0.8F, color);
            }
        };
        add = new ManorfolkButton(left + 298, top + 308, 108, 23, text("add"),
                button -> send(WorkerInventoryMenu.SPEND_POINT_BASE + selected.menuId()), ManorfolkButton.Style.ACCENT) {
            @Override
            protected void renderLabel(GuiGraphics g, int color) {
                g.drawString(ShepherdSkillTreePanel.this.font, "+", getX() + 10, getY() + 7, color, false);
                centered(g, getMessage(), getX() + 62, getY() + 8, 82, 0.9F, color);
            }
        };
        register.accept(buy);
        register.accept(add);
        update();
    }

    /**
     * Sends nothing while an item is held on the cursor or when there is no game mode. This
     * mirrors the empty-cursor condition in `update`.
     */
    private void send(int button) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode != null && menu.getCarried().isEmpty()) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    /**
     * `buy` is enabled only if training is allowed, the cursor is empty, the stored emeralds cover
     * `skillPointCost()`, and fewer than `TOTAL_RANKS` points have been bought. `add` also needs a
     * free point, an unlocked selected skill and a rank below its max; at max rank its label
     * switches to the "maxed" text.
     */
    void update() {
        if (buy == null) {
            return;
        }
        boolean canTrain = menu.canTrainSkills() && menu.getCarried().isEmpty();
        buy.active = canTrain
                && menu.getTrainingEmeralds() >= ManorfolkConfig.skillPointCost()
                && menu.getPurchasedShepherdSkillPoints() < ShepherdSkill.TOTAL_RANKS;
        add.active = canTrain && menu.getSkillPoints() > 0 && unlocked(selected)
                && rank(selected) < selected.maxRank();
        add.setMessage(text(rank(selected) == selected.maxRank() ? "maxed" : "add"));
    }

    /**
     * Calling `update` first means button states follow server-synced menu values without any
     * separate change listener.
     */
    void render(GuiGraphics g) {
        update();
        panel(g, 278, 62, 130, 22, 0xFFE1DCC3, 0xFF8A896A);
        icon(g, Items.EXPERIENCE_BOTTLE, left + 284, top + 66, 14);
        fit(g, text("points", menu.getSkillPoints()), left + 303, top + 70, 99, 1.0F, INK);
        branch(g, 12, 0xFFCED7BB, Items.SHEARS, Component.translatable("screen.manorfolk.shepherd_skill_shearing"));
        branch(g, 146, 0xFFDDD3A8, Items.WHEAT, Component.translatable("screen.manorfolk.shepherd_skill_flock"));
        branch(g, 280, 0xFFBFCDD0, Items.CHEST, text("self_sufficiency"));

        // Prerequisite links; links to unlocked nodes are drawn brighter.
        for (Node node : NODES) {
            if (node.skill.prerequisite() != null) {
                // Finds the parent's node so the link starts below the parent tile.
                Node parent = NODES.stream().filter(n -> n.skill == node.skill.prerequisite()).findFirst().orElseThrow();
                int color = unlocked(node.skill) ? 0xFF4C7546 : 0xFF7A816F;
                // Draws a 3px vertical bar at the child's column (offset 15–18 centres it on the
                // 34px tile), from the parent's y+39 down to the child's y+1. For a child at y 170
                // with its parent at y 121, the bar spans `top`+160 to `top`+171.
                g.fill(left + node.x + 15, top + parent.y + 39, left + node.x + 18, top + node.y + 1, color);
            }
        }
        panel(g, 12, 272, 396, 74, 0xFFD8DEC4, 0xFF768467);
        panel(g, 18, 281, 34, 38, 0xFF686D5E, 0xFF33362E);
        icon(g, item(selected), left + 22, top + 286, 26);
        // `wrapped` and `panel` add `left`/`top` themselves and take relative coordinates, whereas
        // `icon`, `fit` and `centered` take absolute ones.
        wrapped(g, name(selected), 58, 282, 89, 0.9F, 3, INK);
        fit(g, text("rank", rank(selected), selected.maxRank()), left + 58, top + 314, 90, 0.9F, MUTED);
        g.fill(left + 152, top + 280, left + 153, top + 331, 0xFF9CA889);
        wrapped(g, Component.translatable(selected.descriptionKey()), 160, 282, 128, 0.8F, 4, INK);
        wrapped(g, selectedStatus(), 160, 314, 128, 0.75F, 2, unlocked(selected) ? MUTED : 0xFF756443);
        centered(g, unlocked(selected) ? text("active") : requirement(selected), left + 210, top + 335, 360, 0.8F, MUTED);
    }

    private void branch(GuiGraphics g, int x, int fill, Item icon, Component label) {
        panel(g, x, 90, 128, 176, fill, 0xFF768467);
        icon(g, icon, left + x + 7, top + 98, 17);
        fit(g, label, left + x + 28, top + 102, 95, 1.0F, INK);
    }

    /**
     * Border colour priority is selected (gold), then any rank learned (green), then hover, then
     * default. Locked tiles also get a lighter inner fill.
     */
    private void drawNode(GuiGraphics g, Node node, boolean hover) {
        int x = left + node.x;
        int y = top + node.y;
        boolean locked = !unlocked(node.skill);
        int rank = rank(node.skill);
        int border = selected == node.skill ? 0xFFE9BB48 : rank > 0 ? 0xFF4F8B48 : hover ? 0xFFCACBB4 : 0xFF33362F;
        g.fill(x, y, x + 34, y + 34, 0xFF292C26);
        g.fill(x + 1, y + 1, x + 33, y + 33, border);
        g.fill(x + 3, y + 3, x + 31, y + 31, locked ? 0xFF72776D : 0xFF626B59);
        icon(g, item(node.skill), x + 5, y + 5, 24);
        if (locked) {
            // Item icons render at a raised depth, so the batch is flushed and the lock overlay
            // and padlock are pushed to z 200; without this the icon would draw over them.
            g.flush();
            g.pose().pushPose();
            g.pose().translate(0, 0, 200.0F);
            g.fill(x + 3, y + 3, x + 31, y + 31, 0x88757971);
            g.blitSprite(LOCK, x + 24, y + 2, 8, 10);
            g.flush();
            g.pose().popPose();
        }
        g.fill(x + 4, y + 30, x + 30, y + 41, 0xFF373B31);
        g.fill(x + 5, y + 31, x + 29, y + 40, 0xFFE6E1CC);
        centered(g, Component.literal(rank + "/" + node.skill.maxRank()), x + 17, y + 32, 23, 0.85F, INK);
    }

    /**
     * Produces two lines: the current rank's effect, then either the next rank's effect or the
     * "maxed" text.
     */
    private Component selectedStatus() {
        int rank = rank(selected);
        return effectValue(selected, rank, false).copy().append("\n")
                .append(rank == selected.maxRank() ? text("maxed") : effectValue(selected, rank + 1, true));
    }

    private Component requirement(ShepherdSkill skill) {
        return skill.prerequisite() == null ? text("available")
                : text("requires", name(skill.prerequisite()));
    }

    /**
     * Picks the translation key suffix per skill; `next` only swaps the "current_" prefix for
     * "next_". `LASTING_MEAL` ticks are divided by 20 to get seconds, e.g. 100 ticks shows as 5.
     * `PASTURE_REPAIRS` shows "not learned" at rank 0, and otherwise the configured repair percent
     * whatever the rank.
     */
    private Component effectValue(ShepherdSkill skill, int rank, boolean next) {
        String prefix = next ? "next_" : "current_";
        return switch (skill) {
            case QUICK_SHEARS -> text(prefix + "speed", skill.chancePercent(rank));
            case THICK_FLEECE, RAINBOW_FLEECE, TWIN_LAMBS, BUTCHERS_HAND, WELL_PROVISIONED ->
                    text(prefix + "chance", skill.chancePercent(rank));
            case KEEN_BLADE -> text(prefix + "wear", skill.chancePercent(rank));
            case TOOL_CARE -> text(prefix + "care", FarmerSkill.toolCareDurability(rank));
            case LASTING_MEAL -> text(prefix + "meal_grace", FarmerSkill.lastingMealExtraTicks(rank) / 20);
            case PASTURE_REPAIRS -> rank == 0 ? text("not_learned")
                    : text(prefix + "repair", ManorfolkConfig.repairPercent());
        };
    }

    /**
     * Hit boxes repeat the button geometry in panel-relative coordinates: nodes are 34×41, buy is
     * 298–406 × 280–303, spend is 298–406 × 308–331, and the description area is 160–290 ×
     * 282–331. Returns null when nothing is under the cursor.
     */
    Component tooltip(int x, int y) {
        for (Node node : NODES) {
            if (x >= node.x && x < node.x + 34 && y >= node.y && y < node.y + 41) {
                boolean active = true;
                // Builds a five-line tooltip: name, rank, description, current effect, then a
                // select hint if unlocked or the prerequisite requirement otherwise.
                return name(node.skill).copy().append("\n")
                        .append(text("rank", rank(node.skill), node.skill.maxRank())).append("\n")
                        .append(Component.translatable(node.skill.descriptionKey())).append("\n")
                        .append(active ? effectValue(node.skill, rank(node.skill), false) : text("coming_soon_help")).append("\n")
                        .append(!active ? Component.empty() : unlocked(node.skill) ? text("select_hint") : requirement(node.skill));
            }
        }
        if (x >= 298 && x < 406 && y >= 280 && y < 303) {
            // These checks explain the same conditions that disable `buy` in `update`, in the
            // order a player would need to resolve them.
            if (!menu.canTrainSkills()) return text("unavailable_shepherd");
            if (menu.getPurchasedShepherdSkillPoints() >= ShepherdSkill.TOTAL_RANKS)
                return text("all_purchased_shepherd", ShepherdSkill.TOTAL_RANKS);
            return text("purchase_hint", ManorfolkConfig.skillPointCost(), menu.getTrainingEmeralds());
        }
        if (x >= 298 && x < 406 && y >= 308 && y < 331) {
            if (!menu.canTrainSkills()) return text("unavailable_shepherd");
            // Explains the spend button's disabled reasons in order: unavailable, locked, maxed,
            // then no point to spend.
            if (!unlocked(selected)) return requirement(selected);
            if (rank(selected) == selected.maxRank()) return text("maxed");
            return menu.getSkillPoints() == 0 ? text("need_point") : text("spend_hint", name(selected));
        }
        if (x >= 160 && x < 290 && y >= 282 && y < 331) {
            return Component.translatable(selected.descriptionKey()).append("\n")
                    .append(selectedStatus());
        }
        return null;
    }

    private Item item(ShepherdSkill skill) {
        return switch (skill) {
            case QUICK_SHEARS -> Items.SHEARS;
            case THICK_FLEECE -> Items.WHITE_WOOL;
            case RAINBOW_FLEECE -> Items.LIGHT_BLUE_WOOL;
            case TWIN_LAMBS -> Items.WHEAT;
            case BUTCHERS_HAND -> Items.MUTTON;
            case KEEN_BLADE -> ManorfolkItems.SHEPHERDS_KNIFE.get();
            case WELL_PROVISIONED -> Items.BREAD;
            case TOOL_CARE -> Items.IRON_INGOT;
            case LASTING_MEAL -> Items.COOKED_BEEF;
            case PASTURE_REPAIRS -> Items.ANVIL;
        };
    }

    /**
     * Draws a 1px border, the fill inset by 1, and a translucent white highlight line just inside
     * the top edge, inset 2px at each side.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        g.fill(left + x, top + y, left + x + w, top + y + h, border);
        g.fill(left + x + 1, top + y + 1, left + x + w - 1, top + y + h - 1, fill);
        g.fill(left + x + 2, top + y + 1, left + x + w - 2, top + y + 2, 0x66FFFFFF);
    }

    /**
     * Item renders are 16px, so the pose is scaled by size/16; a size of 24 gives a scale of 1.5.
     */
    private void icon(GuiGraphics g, Item item, int x, int y, int size) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(size / 16.0F, size / 16.0F, 1.0F);
        g.renderFakeItem(new ItemStack(item), 0, 0);
        g.pose().popPose();
    }

    private void fit(GuiGraphics g, Component text, int x, int y, int width, float preferred, int color) {
        // Shrinks text to fit `width` but never enlarges it past `preferred`. A 100px-wide label
        // in 74px at preferred 0.8 gets min(0.8, 0.74) = 0.74. `Math.max(1, …)` avoids dividing by
        // zero on empty text.
        float scale = Math.min(preferred, (float) width / Math.max(1, font.width(text)));
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1.0F);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    private void centered(GuiGraphics g, Component text, int x, int y, int width, float preferred, int color) {
        float scale = Math.min(preferred, (float) width / Math.max(1, font.width(text)));
        // Shifts left by half the scaled width. Passing that same scale as `preferred` makes `fit`
        // reuse it, e.g. 60px text at 0.9 is drawn at 0.9 and shifted 27px left.
        fit(g, text, x - Math.round(font.width(text) * scale / 2.0F), y, width, scale, color);
    }

    private void wrapped(GuiGraphics g, Component text, int x, int y, int width, float scale, int lines, int color) {
        g.pose().pushPose();
        g.pose().translate(left + x, top + y, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        // Wraps at width/scale unscaled pixels so lines fit `width` once scaled; at 128 and 0.8 it
        // splits at 160px. Lines past `lines` are dropped, and rows are 10 units apart before
        // scaling.
        List<FormattedCharSequence> split = font.split(text, Math.round(width / scale));
        for (int i = 0; i < Math.min(lines, split.size()); i++) {
            g.drawString(font, split.get(i), 0, i * 10, color, false);
        }
        g.pose().popPose();
    }
}
