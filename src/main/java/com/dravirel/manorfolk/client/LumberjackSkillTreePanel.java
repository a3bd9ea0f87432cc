/*
 * Draws and drives the lumberjack skill-tree page of a worker's inventory screen: four branch
 * panels holding thirteen skill nodes, a details box for the selected skill, and buttons to buy
 * and spend skill points. init must run first. It stores the panel origin and registers one button
 * per node plus the buy and add buttons. After that, update works out which buttons are enabled.
 * Clicking a node only changes the selected skill on the client, while the buy and add buttons
 * send menu button ids through send. render and tooltip read ranks, points and emeralds from the
 * menu each time they run, so the panel keeps no copy of that state.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.menu.WorkerInventoryMenu;
import com.dravirel.manorfolk.registry.ManorfolkItems;
import com.dravirel.manorfolk.villager.FarmerSkill;
import com.dravirel.manorfolk.villager.LumberjackSkill;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class LumberjackSkillTreePanel {
    /**
     * INK colours primary text; MUTED colours secondary lines such as rank and status.
     */
    private static final int INK = 0xFF282C25, MUTED = 0xFF5E6556;
    private static final ResourceLocation LOCK =
            ResourceLocation.withDefaultNamespace("container/cartography_table/locked");
    /**
     * Offsets are relative to the panel origin passed to init. Every node occupies a 34x41 area, a
     * 34-pixel square plus the rank strip under it, and the node buttons, drawNode and tooltip all
     * assume that size. Each x lies inside one of the branch panels drawn in render; for example
     * 137 falls in the branch that starts at 108 and is 92 wide.
     */
    private static final List<Node> NODES = List.of(
            new Node(LumberjackSkill.EFFICIENT_CHOPPING, 41, 121),
            new Node(LumberjackSkill.BOUNTIFUL_TIMBER, 41, 170),
            new Node(LumberjackSkill.CAREFUL_CUTS, 41, 219),
            new Node(LumberjackSkill.ORCHARD_KEEPER, 137, 121), new Node(LumberjackSkill.HEALTHY_STARTS, 137, 170), new Node(LumberjackSkill.FOREST_FORAGER, 137, 219),
            new Node(LumberjackSkill.SWIFT_SAW, 233, 121), new Node(LumberjackSkill.CLEAN_CUTS, 233, 170), new Node(LumberjackSkill.SHARP_TEETH, 233, 219),
            new Node(LumberjackSkill.TOOL_CARE, 311, 138), new Node(LumberjackSkill.FOREST_REPAIRS, 311, 204),
            new Node(LumberjackSkill.WELL_PROVISIONED, 363, 138), new Node(LumberjackSkill.LASTING_MEAL, 363, 204));
    private final WorkerInventoryMenu menu;
    private final Font font = Minecraft.getInstance().font;
    /**
     * Starts on a real skill so the details box and add button have something to show before any
     * node is clicked.
     */
    private LumberjackSkill selected = LumberjackSkill.EFFICIENT_CHOPPING;
    /**
     * Both stay null until init runs; update relies on buy being null to detect that.
     */
    private ManorfolkButton buy, add;
    private int left, top;

    LumberjackSkillTreePanel(WorkerInventoryMenu menu) { this.menu = menu; }
    private Component text(String key, Object... args) { return Component.translatable("screen.manorfolk.skills_" + key, args); }
    private Component name(LumberjackSkill skill) { return Component.translatable(skill.nameKey()); }
    private int rank(LumberjackSkill skill) { return menu.getLumberjackSkillRank(skill); }
    /**
     * The skill decides its own unlock state from ranks read live from the menu through this
     * lookup.
     */
    private boolean unlocked(LumberjackSkill skill) { return skill.unlocked(this::rank); }

    void init(int panelLeft, int panelTop, Consumer<ManorfolkButton> addButton) {
        left = panelLeft; top = panelTop;
        // Each node button swaps the standard drawing for drawNode. Pressing it only changes the
        // selection and refreshes button state; nothing is sent to the server.
        for (Node node : NODES) addButton.accept(new ManorfolkButton(left + node.x, top + node.y, 34, 41, name(node.skill), b -> {
            selected = node.skill; update();
        }, ManorfolkButton.Style.DEFAULT) {
            @Override public void renderWidget(GuiGraphics g, int x, int y, float a) { drawNode(g, node, isHoveredOrFocused()); }
        });
        // The label packs three parts into 108 pixels: the text scaled into 74, the payment item
        // icon, and the cost number. The item and cost are read from config on every draw.
        buy = new ManorfolkButton(left + 298, top + 280, 108, 23, text("buy"), b -> send(WorkerInventoryMenu.BUY_POINT_BUTTON), ManorfolkButton.Style.ACCENT) {
            @Override protected void renderLabel(GuiGraphics g, int c) { fit(g, getMessage(), getX() + 5, getY() + 8, 74, 0.8F, c); icon(g, ManorfolkConfig.paymentItem(), getX() + 80, getY() + 6, 11); fit(g, Component.literal("" + ManorfolkConfig.skillPointCost()), getX() + 93, getY() + 8, 13, 0.8F, c); }
        };
        // The id is SPEND_POINT_BASE plus the selected skill's menuId, worked out at press time.
        // Each skill therefore maps to its own button id, based on whichever node is selected at
        // the moment of the click.
        add = new ManorfolkButton(left + 298, top + 308, 108, 23, text("add"), b -> send(WorkerInventoryMenu.SPEND_POINT_BASE + selected.menuId()), ManorfolkButton.Style.ACCENT) {
            @Override protected void renderLabel(GuiGraphics g, int c) { g.drawString(font, "+", getX() + 10, getY() + 7, c, false); centered(g, getMessage(), getX() + 62, getY() + 8, 82, 0.9F, c); }
        };
        addButton.accept(buy); addButton.accept(add); update();
    }
    /**
     * Clicks are dropped when there is no game mode or the cursor is holding a stack. That is the
     * same carried-stack condition update uses to disable the buttons.
     */
    private void send(int button_id) { var mc = Minecraft.getInstance(); if (mc.gameMode != null && menu.getCarried().isEmpty()) mc.gameMode.handleInventoryButtonClick(menu.containerId, button_id); }

    void update() {
        // Guards calls made before init has created the buttons.
        if (buy == null) return;
        boolean ready = menu.canTrainSkills() && menu.getCarried().isEmpty();
        // Example: with a cost of 5 and 4 emeralds stored, buy is disabled. It also stays disabled
        // once purchased points reach TOTAL_RANKS, whatever the emerald count.
        buy.active = ready && menu.getTrainingEmeralds() >= ManorfolkConfig.skillPointCost()
                && menu.getPurchasedLumberjackSkillPoints() < LumberjackSkill.TOTAL_RANKS;
        add.active = ready && selected.hasGameplayEffect() && menu.getSkillPoints() > 0 && unlocked(selected) && rank(selected) < selected.maxRank();
        // Label priority: coming_soon when the skill has no gameplay effect, otherwise maxed at
        // max rank, otherwise add.
        add.setMessage(text(!selected.hasGameplayEffect() ? "coming_soon" : rank(selected) == selected.maxRank() ? "maxed" : "add"));
    }
    void render(GuiGraphics g) {
        // Running update every frame keeps the enabled states in step with menu values that change
        // without a click here.
        update();
        // panel, branch and wrapped take panel-relative positions and add left/top themselves.
        // icon, fit and centered take screen positions, which is why callers add left and top
        // before calling them.
        panel(g, 278, 62, 130, 22, 0xFFE1DCC3, 0xFF8A896A); icon(g, Items.EXPERIENCE_BOTTLE, left + 284, top + 66, 14);
        fit(g, text("points", menu.getSkillPoints()), left + 303, top + 70, 99, 1, INK);
        branch(g, 12, 92, 0xFFCED7BB, Items.IRON_AXE, Component.translatable("screen.manorfolk.lumberjack_skill_woodcutting"));
        branch(g, 108, 92, 0xFFDDD3A8, Items.OAK_SAPLING, Component.translatable("screen.manorfolk.lumberjack_skill_replanting"));
        branch(g, 204, 92, 0xFFE0CDB0, ManorfolkItems.HAND_SAW.get(), Component.translatable("screen.manorfolk.lumberjack_skill_sawing"));
        branch(g, 300, 108, 0xFFBFCDD0, Items.CHEST, text("self_sufficiency"));
        // Connector line from each skill's prerequisite down to the skill
        for (Node node : NODES) if (node.skill.prerequisite() != null) {
            // Every prerequisite must itself be a node in NODES; otherwise orElseThrow throws
            // NoSuchElementException on every frame.
            Node parent = NODES.stream().filter(n -> n.skill == node.skill.prerequisite()).findFirst().orElseThrow();
            int color = unlocked(node.skill) ? 0xFF4C7546 : 0xFF7A816F;
            // A 3-pixel vertical line in the child's column runs from near the bottom of the
            // parent's 41-pixel footprint to the top of the child. It turns green once the child
            // is unlocked.
            g.fill(left + node.x + 15, top + parent.y + 39, left + node.x + 18, top + node.y + 1, color);
        }
        panel(g, 12, 272, 396, 74, 0xFFD8DEC4, 0xFF768467); panel(g, 18, 281, 34, 38, 0xFF686D5E, 0xFF33362E); icon(g, item(selected), left + 22, top + 286, 26);
        wrapped(g, name(selected), 58, 282, 89, 0.9F, 3, INK); fit(g, text("rank", rank(selected), selected.maxRank()), left + 58, top + 314, 90, 0.9F, MUTED);
        g.fill(left + 152, top + 280, left + 153, top + 331, 0xFF9CA889);
        wrapped(g, Component.translatable(selected.descriptionKey()), 160, 282, 128, 0.8F, 4, INK);
        wrapped(g, selectedStatus(), 160, 314, 128, 0.75F, 2, unlocked(selected) ? MUTED : 0xFF756443);
        // Footer priority: coming-soon help, then the unmet requirement, then the active notice.
        centered(g, !selected.hasGameplayEffect() ? text("coming_soon_help") : !unlocked(selected) ? requirement(selected) : text("active"), left + 210, top + 335, 360, 0.8F, MUTED);
    }
    private void branch(GuiGraphics g, int x, int width, int tint, Item root, Component title) {
        panel(g, x, 90, width, 176, tint, 0xFF768467); icon(g, root, left + x + 7, top + 98, 17); fit(g, title, left + x + 28, top + 102, width - 33, 1, INK);
    }
    private void drawNode(GuiGraphics g, Node node, boolean hovered) {
        // A node counts as locked both when its requirement is unmet and when the skill has no
        // gameplay effect yet.
        int x = left + node.x, y = top + node.y; boolean locked = !unlocked(node.skill) || !node.skill.hasGameplayEffect(); int rank = rank(node.skill);
        // Border priority is selected, then learned, then hovered. Example: a selected node at
        // rank 2 gets the gold border, not the green one.
        int border = selected == node.skill ? 0xFFE9BB48 : rank > 0 ? 0xFF4F8B48 : hovered ? 0xFFCACBB4 : 0xFF33362F;
        g.fill(x, y, x + 34, y + 34, 0xFF292C26); g.fill(x + 1, y + 1, x + 33, y + 33, border);
        g.fill(x + 3, y + 3, x + 31, y + 31, locked ? 0xFF72776D : 0xFF626B59);
        icon(g, item(node.skill), x + 5, y + 5, 24);
        // Lock overlay is raised above the item icon
        if (locked) { g.flush(); g.pose().pushPose(); g.pose().translate(0, 0, 200); g.fill(x + 3, y + 3, x + 31, y + 31, 0x88757971); g.blitSprite(LOCK, x + 24, y + 2, 8, 10); g.flush(); g.pose().popPose(); }
        g.fill(x + 4, y + 30, x + 30, y + 41, 0xFF373B31); g.fill(x + 5, y + 31, x + 29, y + 40, 0xFFE6E1CC);
        // The strip under the square shows rank/max, e.g. "1/3".
        centered(g, Component.literal(rank + "/" + node.skill.maxRank()), x + 17, y + 32, 23, 0.85F, INK);
    }
    private Component selectedStatus() {
        if (!selected.hasGameplayEffect()) return text("coming_soon_help");
        int rank = rank(selected);
        // Builds two lines: the effect at the current rank, then either the next rank's effect or
        // the maxed text.
        return effectValue(selected, rank, false).copy().append("\n").append(rank == selected.maxRank() ? text("maxed") : effectValue(selected, rank + 1, true));
    }
    private Component requirement(LumberjackSkill skill) { return skill.prerequisite() == null ? text("available") : text("requires", name(skill.prerequisite())); }
    private Component effectValue(LumberjackSkill skill, int rank, boolean next) {
        // The prefix picks the current_ or next_ variant of each translation key.
        String prefix = next ? "next_" : "current_";
        return switch (skill) {
            case EFFICIENT_CHOPPING -> text(prefix + "hits", LumberjackSkill.hitsPerLog(rank));
            case CAREFUL_CUTS, SHARP_TEETH -> text(prefix + "wear", skill.chancePercent(rank));
            case SWIFT_SAW -> text(prefix + "speed", skill.chancePercent(rank));
            case TOOL_CARE -> text(prefix + "care", FarmerSkill.toolCareDurability(rank));
            // The meal grace is stored in ticks and divided by 20 to get seconds, with integer
            // division; for example, 50 ticks shows 2.
            case LASTING_MEAL -> text(prefix + "meal_grace", FarmerSkill.lastingMealExtraTicks(rank) / 20);
            // Rank 0 reads "not learned"; any learned rank shows the same configured repair
            // percentage.
            case FOREST_REPAIRS -> rank == 0 ? text("not_learned") : text(prefix + "repair", ManorfolkConfig.repairPercent());
            default -> text(prefix + "chance", skill.chancePercent(rank));
        };
    }
    Component tooltip(int x, int y) {
        // x and y are compared with node offsets without left/top added, so callers pass mouse
        // positions relative to the panel. The 34x41 hit box matches the node buttons.
        for (Node node : NODES) if (x >= node.x && x < node.x + 34 && y >= node.y && y < node.y + 41) {
            boolean active = node.skill.hasGameplayEffect();
            return name(node.skill).copy().append("\n").append(text("rank", rank(node.skill), node.skill.maxRank())).append("\n")
                    .append(Component.translatable(node.skill.descriptionKey())).append("\n")
                    .append(active ? effectValue(node.skill, rank(node.skill), false) : text("coming_soon_help")).append("\n")
                    .append(!active ? Component.empty() : unlocked(node.skill) ? text("select_hint") : requirement(node.skill));
        }
        // This box matches the buy button: 298..406 by 280..303.
        if (x >= 298 && x < 406 && y >= 280 && y < 303) return !menu.canTrainSkills() ? text("unavailable_lumberjack") : menu.getPurchasedLumberjackSkillPoints() >= LumberjackSkill.TOTAL_RANKS
                ? text("all_purchased_lumberjack", LumberjackSkill.TOTAL_RANKS) : text("purchase_hint", ManorfolkConfig.skillPointCost(), menu.getTrainingEmeralds());
        // This box matches the add button. The checks run in the same order as update's rules, so
        // the tooltip explains why the button is disabled.
        if (x >= 298 && x < 406 && y >= 308 && y < 331) return !selected.hasGameplayEffect() ? text("coming_soon_help") : !menu.canTrainSkills() ? text("unavailable_lumberjack")
                : !unlocked(selected) ? requirement(selected) : rank(selected) == selected.maxRank() ? text("maxed") : menu.getSkillPoints() == 0 ? text("need_point") : text("spend_hint", name(selected));
        // Covers the description and status text of the details box.
        if (x >= 160 && x < 290 && y >= 282 && y < 331) return Component.translatable(selected.descriptionKey()).append("\n").append(selectedStatus());
        // Null means the position has no tooltip.
        return null;
    }
    /**
     * A switch expression with no default must cover every enum constant, so adding a skill stops
     * compilation until it is given an icon here.
     */
    private Item item(LumberjackSkill skill) { return switch (skill) { case EFFICIENT_CHOPPING -> Items.IRON_AXE; case CAREFUL_CUTS -> Items.GRINDSTONE; case SHARP_TEETH -> Items.GRINDSTONE; case SWIFT_SAW -> ManorfolkItems.HAND_SAW.get(); case TOOL_CARE -> Items.IRON_INGOT; case LASTING_MEAL -> Items.COOKED_BEEF; case FOREST_REPAIRS -> Items.ANVIL; case BOUNTIFUL_TIMBER -> Items.OAK_LOG; case ORCHARD_KEEPER -> Items.APPLE; case HEALTHY_STARTS -> Items.MOSS_BLOCK; case FOREST_FORAGER -> Items.SPRUCE_SAPLING; case WELL_PROVISIONED -> Items.BREAD; case CLEAN_CUTS -> Items.OAK_PLANKS; }; }
    /**
     * Draws the border colour over the full rectangle, the fill one pixel inside it, and a
     * translucent white line along the inner top edge.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h, int fill, int border) { g.fill(left + x, top + y, left + x + w, top + y + h, border); g.fill(left + x + 1, top + y + 1, left + x + w - 1, top + y + h - 1, fill); g.fill(left + x + 2, top + y + 1, left + x + w - 2, top + y + 2, 0x66FFFFFF); }
    /**
     * Items render at 16 pixels, so the scale is size/16. A size of 26 gives 1.625, and a size of
     * 14 gives 0.875.
     */
    private void icon(GuiGraphics g, Item item, int x, int y, int size) { g.pose().pushPose(); g.pose().translate(x, y, 0); g.pose().scale(size / 16.0F, size / 16.0F, 1.0F); g.renderFakeItem(new ItemStack(item), 0, 0); g.pose().popPose(); }
    /**
     * The scale is the smaller of wanted and width/textWidth, so text shrinks but never grows past
     * wanted. Example: 200-wide text in width 74 with wanted 0.8 scales to 0.37. Math.max(1, …)
     * avoids dividing by zero for empty text.
     */
    private void fit(GuiGraphics g, Component text, int x, int y, int width, float wanted, int color) { float scale = Math.min(wanted, width / (float) Math.max(1, font.width(text))); g.pose().pushPose(); g.pose().translate(x, y, 0); g.pose().scale(scale, scale, 1); g.drawString(font, text, 0, 0, color, false); g.pose().popPose(); }
    /**
     * Computes the same scale as fit, then moves left by half the scaled width. Example: 17-wide
     * text at scale 0.85 shifts by round(7.225) = 7. Passing that scale as wanted makes fit
     * recompute the same value.
     */
    private void centered(GuiGraphics g, Component text, int cx, int y, int width, float wanted, int color) { float scale = Math.min(wanted, width / (float) Math.max(1, font.width(text))); fit(g, text, cx - Math.round(font.width(text) * scale / 2), y, width, scale, color); }
    /**
     * Splits at width/scale so lines fit width after scaling; at scale 0.8 and width 128 the split
     * width is 160. Lines sit 10 units apart before scaling, and any past the lines limit are
     * dropped.
     */
    private void wrapped(GuiGraphics g, Component text, int x, int y, int width, float scale, int lines, int color) { g.pose().pushPose(); g.pose().translate(left + x, top + y, 0); g.pose().scale(scale, scale, 1); var split = font.split(text, Math.round(width / scale)); for (int i = 0; i < Math.min(lines, split.size()); i++) g.drawString(font, split.get(i), 0, i * 10, color, false); g.pose().popPose(); }
    /**
     * x and y are offsets from the panel origin, not screen coordinates.
     */
    private record Node(LumberjackSkill skill, int x, int y) {}
}
