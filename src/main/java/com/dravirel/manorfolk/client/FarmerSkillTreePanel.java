/*
 * Draws and drives a farmer skill tree inside a worker inventory screen: three coloured branch
 * panels, ten clickable skill nodes, a detail area for the selected skill, and buttons to buy or
 * spend a skill point. Every figure is read from the WorkerInventoryMenu, and the buttons act only
 * by sending numbered container button clicks, so the one local state is which skill is selected.
 * init must run first, as it sets the origin and creates the buttons; update refreshes button
 * states and render calls it each frame. NODES, panel, wrapped and tooltip use origin-relative
 * coordinates, while fit, centered and icon take absolute ones.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.menu.WorkerInventoryMenu;
import com.dravirel.manorfolk.villager.FarmerSkill;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class FarmerSkillTreePanel {
    static final int WIDTH = 420;
    static final int HEIGHT = 358;

    private static final int INK = 0xFF282C25;
    private static final int MUTED = 0xFF5E6556;
    private static final ResourceLocation LOCK =
            ResourceLocation.withDefaultNamespace("container/cartography_table/locked");
    /**
     * Positions are relative to the panel origin, one column group per branch panel; each node
     * occupies 34×41, a 34-pixel square plus a rank label below. A prerequisite must also appear
     * here or render throws when drawing its connector.
     */
    private static final List<Node> NODES = List.of(
            new Node(FarmerSkill.SEED_SAVER, 59, 121),
            new Node(FarmerSkill.STRONG_ROOTS, 59, 170),
            new Node(FarmerSkill.MEASURED_APPLICATION, 59, 219),
            new Node(FarmerSkill.BOUNTIFUL_HARVEST, 193, 121),
            new Node(FarmerSkill.SEED_GATHERER, 193, 170),
            new Node(FarmerSkill.HARVEST_SWEEP, 193, 219),
            new Node(FarmerSkill.TOOL_CARE, 293, 138),
            new Node(FarmerSkill.FIELD_REPAIRS, 293, 204),
            new Node(FarmerSkill.WELL_PROVISIONED, 357, 138),
            new Node(FarmerSkill.LASTING_MEAL, 357, 204));

    private final WorkerInventoryMenu menu;
    private final Font font = Minecraft.getInstance().font;
    private FarmerSkill selected = FarmerSkill.BOUNTIFUL_HARVEST;
    private ManorfolkButton buy;
    private ManorfolkButton add;
    private int left;
    private int top;

    FarmerSkillTreePanel(WorkerInventoryMenu menu) {
        this.menu = menu;
    }

    private Component text(String key, Object... args) {
        return Component.translatable("screen.manorfolk.skills_" + key, args);
    }

    private Component name(FarmerSkill skill) {
        return Component.translatable(skill.nameKey());
    }

    private boolean unlocked(FarmerSkill skill) {
        // A skill counts as unlocked by asking it with the menu's rank lookup, so the answer
        // follows synced ranks.
        return skill.unlocked(menu::getSkillRank);
    }

    void init(int left, int top, Consumer<ManorfolkButton> register) {
        this.left = left;
        this.top = top;
        for (Node node : NODES) {
            // The whole 34×41 node area is clickable; a click only changes the selection and
            // refreshes the buttons, sending nothing to the server.
            register.accept(new ManorfolkButton(left + node.x, top + node.y, 34, 41, name(node.skill),
                    button -> {
                        selected = node.skill;
                        update();
                    }, ManorfolkButton.Style.DEFAULT) {
                @Override
                public void renderWidget(GuiGraphics g, int mx, int my, float delta) {
                    // The default button look is replaced entirely; the skill name passed as the
                    // message is never drawn by this override.
                    drawNode(g, node, isHoveredOrFocused());
                }
            });
        }

        buy = new ManorfolkButton(left + 298, top + 280, 108, 23, text("buy"),
                button -> send(WorkerInventoryMenu.BUY_POINT_BUTTON), ManorfolkButton.Style.ACCENT) {
            @Override
            protected void renderLabel(GuiGraphics g, int color) {
                // The label is squeezed into 74 pixels, followed by an 11-pixel payment item icon
                // and the point cost fitted into 13 pixels.
                fit(g, getMessage(), getX() + 5, getY() + 8, 74, 0.8F, color);
                icon(g, ManorfolkConfig.paymentItem(), getX() + 80, getY() + 6, 11);
                fit(g, Component.literal(Integer.toString(ManorfolkConfig.skillPointCost())),
                        getX() + 93, getY() + 8, 13, 0.8F, color);
            }
        };

        // Button id 0 buys a point; 10 + menu id spends one on that skill.
        add = new ManorfolkButton(left + 298, top + 308, 108, 23, text("add"),
                button -> send(WorkerInventoryMenu.SPEND_POINT_BASE + selected.menuId()),
                ManorfolkButton.Style.ACCENT) {
            @Override
            protected void renderLabel(GuiGraphics g, int color) {
                g.drawString(font, "+", getX() + 10, getY() + 7, color, false);
                centered(g, getMessage(), getX() + 62, getY() + 8, 82, 0.9F, color);
            }
        };
        register.accept(buy);
        register.accept(add);
        // Running update now gives the new buttons their correct enabled state before the first
        // frame.
        update();
    }

    private void send(int button) {
        Minecraft mc = Minecraft.getInstance();
        // Clicks are sent only while the cursor carries no stack, the same condition update
        // applies; the id reaches the server as a button click on this container.
        if (mc.gameMode != null && menu.getCarried().isEmpty()) {
            mc.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    void update() {
        // Calls before init find no buttons yet and do nothing.
        if (buy == null) {
            return;
        }

        boolean canTrain = menu.canTrainSkills() && menu.getCarried().isEmpty();
        // Buying needs emeralds at least equal to one point's cost and fewer purchased points than
        // TOTAL_RANKS; with a cost of 5 and 4 emeralds the button stays disabled.
        buy.active = canTrain && menu.getTrainingEmeralds() >= ManorfolkConfig.skillPointCost()
                && menu.getPurchasedSkillPoints() < FarmerSkill.TOTAL_RANKS;
        add.active = canTrain && menu.getSkillPoints() > 0
                && unlocked(selected) && menu.getSkillRank(selected) < selected.maxRank();
        // The label switches to the maxed text exactly at max rank, matching the rank check in
        // add's enabled state.
        add.setMessage(text(menu.getSkillRank(selected) == selected.maxRank() ? "maxed" : "add"));
    }

    void render(GuiGraphics g) {
        // Refreshed every frame so button states follow menu values as they change.
        update();
        panel(g, 278, 62, 130, 22, 0xFFE1DCC3, 0xFF8A896A);
        icon(g, Items.EXPERIENCE_BOTTLE, left + 284, top + 66, 14);
        fit(g, text("points", menu.getSkillPoints()), left + 303, top + 70, 99,
                1.0F, INK);

        branch(g, 12, 0xFFCED7BB, Items.IRON_HOE, "fieldcraft");
        branch(g, 146, 0xFFDDD3A8, Items.WHEAT, "harvesting");
        branch(g, 280, 0xFFBFCDD0, Items.CHEST, "self_sufficiency");

        // Each connector is a 3-pixel bar at the child's centre column from the parent's bottom
        // edge to just inside the child's top; a parent at y 121 and child at y 170 give a bar
        // from 160 to 171. It is green once the child is unlocked.
        for (Node node : NODES) {
            if (node.skill.prerequisite() != null) {
                Node parent = NODES.stream().filter(n -> n.skill == node.skill.prerequisite()).findFirst().orElseThrow();
                int color = unlocked(node.skill) ? 0xFF4C7546 : 0xFF7A816F;
                g.fill(left + node.x + 15, top + parent.y + 39,
                        left + node.x + 18, top + node.y + 1, color);
            }
        }

        panel(g, 12, 272, 396, 74, 0xFFD8DEC4, 0xFF768467);
        panel(g, 18, 281, 34, 38, 0xFF686D5E, 0xFF33362E);
        icon(g, item(selected), left + 22, top + 286, 26);
        wrapped(g, name(selected), 58, 282, 89, 0.9F, 3, INK);
        fit(g, text("rank", menu.getSkillRank(selected), selected.maxRank()),
                left + 58, top + 314, 90, 0.9F, MUTED);
        g.fill(left + 152, top + 280, left + 153, top + 331, 0xFF9CA889);
        wrapped(g, Component.translatable(selected.descriptionKey()), 160, 282, 128, 0.8F, 4, INK);
        wrapped(g, selectedStatus(), 160, 314, 128, 0.75F, 2,
                unlocked(selected) ? MUTED : 0xFF756443);
        // The footer reads inactive for skills without gameplay effect, the requirement when
        // locked, and active otherwise.
        centered(g, !selected.hasGameplayEffect() ? text("inactive")
                : !unlocked(selected) ? requirement(selected) : text("active"),
                left + 210, top + 335, 360, 0.8F, MUTED);
    }

    private void branch(GuiGraphics g, int x, int fill, Item icon, String label) {
        panel(g, x, 90, 128, 176, fill, 0xFF768467);
        icon(g, icon, left + x + 7, top + 98, 17);
        fit(g, text(label), left + x + 28, top + 102, 95, 1.0F, INK);
    }

    private void drawNode(GuiGraphics g, Node node, boolean hover) {
        int x = left + node.x;
        int y = top + node.y;
        boolean locked = !unlocked(node.skill);
        int rank = menu.getSkillRank(node.skill);
        // Border priority: selected is gold, then any rank above zero green, then hover light,
        // else dark.
        int border = selected == node.skill ? 0xFFE9BB48
                : rank > 0 ? 0xFF4F8B48 : hover ? 0xFFCACBB4 : 0xFF33362F;
        g.fill(x, y, x + 34, y + 34, 0xFF292C26);
        g.fill(x + 1, y + 1, x + 33, y + 33, border);
        g.fill(x + 3, y + 3, x + 31, y + 31, locked ? 0xFF72776D : 0xFF626B59);
        icon(g, item(node.skill), x + 5, y + 5, 24);

        if (locked) {
            // Raising the depth to 200 puts the grey veil and lock sprite in front of the item
            // icon just drawn; the flushes before and after keep batched fills from being drawn
            // out of order with it.
            g.flush();
            g.pose().pushPose();
            g.pose().translate(0.0F, 0.0F, 200.0F);
            g.fill(x + 3, y + 3, x + 31, y + 31, 0x88757971);
            g.blitSprite(LOCK, x + 24, y + 2, 8, 10);
            g.flush();
            g.pose().popPose();
        }

        // The rank label strip overlaps the bottom 4 pixels of the square and extends to the
        // node's 41-pixel height.
        g.fill(x + 4, y + 30, x + 30, y + 41, 0xFF373B31);
        g.fill(x + 5, y + 31, x + 29, y + 40, 0xFFE6E1CC);
        centered(g, Component.literal(rank + "/" + node.skill.maxRank()), x + 17, y + 32,
                23, 0.85F, INK);
    }

    /**
     * Skills with an effect show the current value then the next rank's value, or maxed, without
     * checking whether the skill is unlocked; the others show the requirement while locked, else
     * rank progress.
     */
    private Component selectedStatus() {
        int rank = menu.getSkillRank(selected);
        if (selected.hasGameplayEffect()) {
            return effectValue(selected, rank, false).copy().append("\n")
                    .append(rank == selected.maxRank() ? text("maxed") : effectValue(selected, rank + 1, true));
        }
        if (!unlocked(selected)) {
            return requirement(selected);
        }
        return rank == selected.maxRank() ? text("maxed")
                : text("next_rank", rank + 1, selected.maxRank());
    }

    private Component requirement(FarmerSkill skill) {
        return skill.prerequisite() == null ? text("available")
                : text("requires", name(skill.prerequisite()));
    }

    /**
     * The text template is chosen per skill. Lasting meal ticks are shown in whole seconds by
     * integer division, so 110 ticks show 5. Field repairs shows not learned at rank 0, otherwise
     * the configured percent, which does not vary with rank; other skills use their chance percent
     * for the rank.
     */
    private Component effectValue(FarmerSkill skill, int rank, boolean next) {
        String prefix = next ? "next_" : "current_";
        return skill == FarmerSkill.TOOL_CARE
                ? text(prefix + "care", FarmerSkill.toolCareDurability(rank))
                : skill == FarmerSkill.LASTING_MEAL
                ? text(prefix + "meal_grace", FarmerSkill.lastingMealExtraTicks(rank) / 20)
                : skill == FarmerSkill.FIELD_REPAIRS
                ? rank == 0 ? text("not_learned")
                : text(prefix + "repair", ManorfolkConfig.repairPercent())
                : text(prefix + "chance", skill.chancePercent(rank));
    }

    /**
     * Coordinates are relative to the panel origin, and the hit boxes mirror the node, buy and add
     * button positions and the description area; null means nothing here has a tooltip.
     */
    Component tooltip(int x, int y) {
        for (Node node : NODES) {
            if (x >= node.x && x < node.x + 34 && y >= node.y && y < node.y + 41) {
                return name(node.skill).copy()
                        .append("\n").append(text("rank", menu.getSkillRank(node.skill), node.skill.maxRank()))
                        .append("\n").append(Component.translatable(node.skill.descriptionKey()))
                        .append("\n").append(node.skill.hasGameplayEffect()
                                ? effectValue(node.skill, menu.getSkillRank(node.skill), false)
                                : text("inactive"))
                        .append("\n").append(unlocked(node.skill)
                                ? text("select_hint") : requirement(node.skill));
            }
        }

        // Checks run in order: training unavailable, all points bought, then a hint with the cost
        // and current emeralds, which covers having too few emeralds.
        if (x >= 298 && x < 406 && y >= 280 && y < 303) {
            if (!menu.canTrainSkills()) {
                return text("unavailable");
            }
            if (menu.getPurchasedSkillPoints() >= FarmerSkill.TOTAL_RANKS) {
                return text("all_purchased");
            }
            return text("purchase_hint", ManorfolkConfig.skillPointCost(), menu.getTrainingEmeralds());
        }

        // Mirrors the conditions that enable the add button, reporting the first one that fails.
        if (x >= 298 && x < 406 && y >= 308 && y < 331) {
            if (!menu.canTrainSkills()) {
                return text("unavailable");
            }
            if (!unlocked(selected)) {
                return requirement(selected);
            }
            if (menu.getSkillRank(selected) == selected.maxRank()) {
                return text("maxed");
            }
            return menu.getSkillPoints() == 0 ? text("need_point") : text("spend_hint", name(selected));
        }

        if (x >= 160 && x < 290 && y >= 282 && y < 331) {
            return Component.translatable(selected.descriptionKey()).append("\n").append(selectedStatus());
        }

        return null;
    }

    private Item item(FarmerSkill skill) {
        // The switch expression must cover every FarmerSkill constant, so adding a skill without
        // an icon here fails to compile.
        return switch (skill) {
            case SEED_SAVER -> Items.WHEAT_SEEDS;
            case STRONG_ROOTS -> Items.DIRT;
            case MEASURED_APPLICATION -> Items.BONE_MEAL;
            case BOUNTIFUL_HARVEST -> Items.WHEAT;
            case SEED_GATHERER -> Items.BEETROOT_SEEDS;
            case HARVEST_SWEEP -> Items.IRON_HOE;
            case TOOL_CARE -> Items.IRON_INGOT;
            case FIELD_REPAIRS -> Items.ANVIL;
            case WELL_PROVISIONED -> Items.BREAD;
            case LASTING_MEAL -> Items.COOKED_BEEF;
        };
    }

    /**
     * Border first, then the fill inset by one pixel, then a translucent white highlight line
     * along the top inside edge.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        g.fill(left + x, top + y, left + x + w, top + y + h, border);
        g.fill(left + x + 1, top + y + 1, left + x + w - 1, top + y + h - 1, fill);
        g.fill(left + x + 2, top + y + 1, left + x + w - 2, top + y + 2, 0x66FFFFFF);
    }

    private void icon(GuiGraphics g, Item item, int x, int y, int size) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        // Item icons are 16 pixels, so size 24 scales by 1.5 and size 11 by 0.6875.
        g.pose().scale(size / 16.0F, size / 16.0F, 1.0F);
        g.renderFakeItem(new ItemStack(item), 0, 0);
        g.pose().popPose();
    }

    private void fit(GuiGraphics g, Component text, int x, int y, int width, float preferred, int color) {
        // The scale shrinks to fit the width but never exceeds preferred; Math.max guards against
        // dividing by zero for empty text. Text 120 wide into 74 pixels at preferred 0.8 gives
        // about 0.617.
        float scale = Math.min(preferred, (float) width / Math.max(1, font.width(text)));
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    private void centered(GuiGraphics g, Component text, int x, int y, int width,
                          float preferred, int color) {
        float scale = Math.min(preferred, (float) width / Math.max(1, font.width(text)));
        // The computed scale is passed as the preferred one, so fit arrives at the same value; x
        // moves left by half the scaled width, for example 17 pixels for text 40 wide at 0.85.
        fit(g, text, x - Math.round(font.width(text) * scale / 2.0F), y, width, scale, color);
    }

    private void wrapped(GuiGraphics g, Component text, int x, int y, int width,
                         float scale, int lines, int color) {
        g.pose().pushPose();
        g.pose().translate(left + x, top + y, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        // Wrapping at width divided by scale makes the scaled lines fill the given width; lines
        // past the limit are dropped, and each line is 10 pixels apart before scaling.
        List<FormattedCharSequence> split = font.split(text, Math.round(width / scale));
        for (int i = 0; i < Math.min(lines, split.size()); i++) {
            g.drawString(font, split.get(i), 0, i * 10, color, false);
        }
        g.pose().popPose();
    }

    private record Node(FarmerSkill skill, int x, int y) {
    }
}
