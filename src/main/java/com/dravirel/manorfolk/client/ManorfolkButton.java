/*
 * Button that paints its own flat frame instead of the standard texture. The frame is a one-pixel
 * border, a fill, a light line near the top and a dark line near the bottom, with colours taken
 * from a Style and greyed out while inactive. renderWidget draws the frame and then calls
 * renderLabel, which subclasses can override to change only the label while keeping the frame.
 */
package com.dravirel.manorfolk.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ManorfolkButton extends Button {
    /**
     * Read on every render, so a change made through setStyle shows on the next frame.
     */
    private Style style;

    public ManorfolkButton(int x, int y, int width, int height, Component message, OnPress onPress, Style style) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.style = style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        boolean highlighted = isHoveredOrFocused();
        int fill = style.fill(highlighted);
        // Inactive buttons keep their style's fill but get a grey border and grey text.
        int border = active ? ManorfolkUi.FRAME_DARK : 0xFF555552;
        int textColor = active ? style.textColor() : 0xFF8C8C88;

        guiGraphics.fill(getX(), getY(), getRight(), getBottom(), border);
        guiGraphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, fill);
        // While hovered or focused, the top line uses a fixed pale colour instead of the style's
        // highlight.
        guiGraphics.fill(getX() + 2, getY() + 2, getRight() - 2, getY() + 3, style.highlight(highlighted));
        guiGraphics.fill(getX() + 2, getBottom() - 3, getRight() - 2, getBottom() - 2, style.shadow());
        renderLabel(guiGraphics, textColor);
    }

    protected void renderLabel(GuiGraphics guiGraphics, int textColor) {
        Font font = Minecraft.getInstance().font;
        int textWidth = font.width(getMessage());
        float textScale;
        // Tab styles scale to at most 0.8 with 2 pixels of padding per side. Other styles scale
        // between 0.8 and 1.0 with 6 pixels per side. Example: a 120-wide label on a 108-wide
        // button gives 96/120 = 0.8. A 150-wide label would give 0.64, which is raised back to the
        // 0.8 floor.
        if (style == Style.TAB || style == Style.TAB_SELECTED) {
            textScale = textWidth == 0 ? 0.8F : Math.min(0.8F, (getWidth() - 4.0F) / textWidth);
        } else {
            textScale = textWidth == 0 ? 1.0F : Math.min(1.0F, (getWidth() - 12.0F) / textWidth);
            textScale = Math.max(0.8F, textScale);
        }

        guiGraphics.pose().pushPose();
        // Moves to the button centre before scaling. Drawing at half a line height above that
        // point centres the text vertically at any scale.
        guiGraphics.pose().translate(getX() + getWidth() / 2.0F, getY() + getHeight() / 2.0F, 0.0F);
        guiGraphics.pose().scale(textScale, textScale, 1.0F);
        ManorfolkUi.drawCenteredOutlinedString(guiGraphics, font, getMessage(), 0, -font.lineHeight / 2, textColor);
        guiGraphics.pose().popPose();
    }

    /**
     * Constructor arguments run fill, hover fill, highlight line, shadow line and text colour.
     */
    public enum Style {
        DEFAULT(0xFF777A76, 0xFF898C87, 0xFFAAA9A2, 0xFF545652, 0xFFF4F1E8),
        ACCENT(0xFF3F6948, 0xFF507E5B, 0xFF6F9677, 0xFF294C31, 0xFFF4F1E8),
        DANGER(0xFF7A3D38, 0xFF93504A, 0xFFB36C64, 0xFF542723, 0xFFF4F1E8),
        TAB(0xFF696C68, 0xFF7B7E79, 0xFF999B96, 0xFF494B48, 0xFFF4F1E8),
        TAB_SELECTED(0xFF385E40, 0xFF456E4D, 0xFF688B6E, 0xFF27452D, 0xFFF4F1E8),
        TOGGLE_OFF(0xFF686A67, 0xFF777A76, 0xFF999B96, 0xFF484A47, 0xFFD8D5CB),
        TOGGLE_ON(0xFF3F6948, 0xFF507E5B, 0xFF6F9677, 0xFF294C31, 0xFFF4F1E8),
        WOOD(0xFF463229, 0xFF5A4134, 0xFF76521D, 0xFF251812, 0xFFF4F1E8);

        private final int fill;
        private final int hoverFill;
        private final int highlight;
        private final int shadow;
        private final int textColor;

        Style(int fill, int hoverFill, int highlight, int shadow, int textColor) {
            this.fill = fill;
            this.hoverFill = hoverFill;
            this.highlight = highlight;
            this.shadow = shadow;
            this.textColor = textColor;
        }

        private int fill(boolean highlighted) {
            return highlighted ? hoverFill : fill;
        }

        private int highlight(boolean highlighted) {
            return highlighted ? 0xFFC7C7BE : highlight;
        }

        private int shadow() {
            return shadow;
        }

        private int textColor() {
            return textColor;
        }
    }
}
