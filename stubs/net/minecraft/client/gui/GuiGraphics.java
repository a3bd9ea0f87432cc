// Stand-in for the host class net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Records what is drawn: text, fills, textures, sprites, items, tooltips and entities, each at its
 * on-screen position after the pose transform, so a run can print what a screen shows.
 */
public class GuiGraphics {
    /** One recorded draw: kind is text, fill, blit, sprite, item, tooltip or entity. */
    public record Drawn(String kind, int x, int y, int width, int height, String what, int color) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text", "tooltip" -> kind + " \"" + what + "\" @" + x + "," + y;
                case "item", "entity" -> kind + " " + what + " @" + x + "," + y;
                default -> kind + " " + (what.isEmpty() ? "" : what + " ") + "[" + x + "," + y + " " + width + "x" + height + "]"
                        + (kind.equals("fill") ? String.format(" #%08X", color) : "");
            };
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final int guiWidth, guiHeight;

    public GuiGraphics(int guiWidth, int guiHeight) { this.guiWidth = guiWidth; this.guiHeight = guiHeight; }

    public List<Drawn> drawn() { return drawn; }

    /** The text drawn, in order (strings, word-wrapped lines, tooltips); outline copies (same text within 1px) count once. */
    public List<String> texts() {
        List<Drawn> kept = new ArrayList<>();
        for (Drawn d : drawn) {
            if (!d.kind.equals("text") && !d.kind.equals("tooltip") || d.what.isEmpty()) continue;
            boolean copy = kept.stream().skip(Math.max(0, kept.size() - 4))
                    .anyMatch(k -> k.what.equals(d.what) && Math.abs(k.x - d.x) <= 1 && Math.abs(k.y - d.y) <= 1);
            if (!copy) kept.add(d);
        }
        return kept.stream().map(Drawn::what).toList();
    }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public PoseStack pose() { return pose; }

    /**
     * Does nothing in this stub, while the game's flush draws the vertices buffered so far.
     */
    public void flush() {}

    /**
     * The tint is ignored here, while the game applies it as the shader color to later draws.
     */
    public void setColor(float red, float green, float blue, float alpha) {}

    /**
     * No clipping in this stub: draws outside the rectangle are still recorded, whereas the game
     * limits drawing to it until disableScissor.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {}

    public void disableScissor() {}

    private void record(String kind, float x, float y, float w, float h, String what, int color) {
        Vector3f a = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x + w, y + h, 0, new Vector3f());
        drawn.add(new Drawn(kind, Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.abs(b.x - a.x)), Math.round(Math.abs(b.y - a.y)), what, color));
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        record("fill", Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY), "", color);
    }

    /**
     * Records one flat fill in colorFrom and drops colorTo, unlike the game, which shades top to
     * bottom from colorFrom to colorTo.
     */
    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) { fill(minX, minY, maxX, maxY, colorFrom); }

    /** Horizontal line including both end columns. */
    public void hLine(int minX, int maxX, int y, int color) { fill(Math.min(minX, maxX), y, Math.max(minX, maxX) + 1, y + 1, color); }

    /** Vertical line leaving out both end rows. */
    public void vLine(int x, int minY, int maxY, int color) { fill(x, Math.min(minY, maxY) + 1, x + 1, Math.max(minY, maxY), color); }

    private int text(Font font, String text, int x, int y, int color) {
        record("text", x, y, font.width(text), font.lineHeight, text, color);
        return x + font.width(text);
    }

    /**
     * dropShadow is ignored, so no shadow copy is drawn as the game does.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return text == null ? 0 : text(font, text, x, y, color); }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return text(font, Font.plain(text), x, y, color); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) { return text(font, Font.plain(text), x, y, color); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, Font.plain(text), x, y, color); }

    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            text(font, Font.plain(line), x, y, color);
            y += font.lineHeight;
        }
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { record("blit", x, y, width, height, texture.toString(), 0); }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        record("blit", x, y, width, height, texture.toString(), 0);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
            int texWidth, int texHeight) {
        record("blit", x, y, width, height, texture.toString(), 0);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) { record("sprite", x, y, width, height, sprite.toString(), 0); }

    private static String describe(ItemStack stack) {
        return (stack.getCount() == 1 ? "" : stack.getCount() + " ") + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public void renderItem(ItemStack stack, int x, int y) { if (!stack.isEmpty()) record("item", x, y, 16, 16, describe(stack), 0); }

    public void renderFakeItem(ItemStack stack, int x, int y) { renderItem(stack, x, y); }

    /**
     * Draws nothing, whereas the game draws the stack count, durability bar and cooldown overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}

    /** Records a living entity drawn into a box (inventory-style previews). */
    public void renderEntity(LivingEntity entity, int minX, int minY, int maxX, int maxY) {
        record("entity", minX, minY, maxX - minX, maxY - minY, BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + "#" + entity.getId(), 0);
    }

    private void tooltip(Font font, List<String> lines, int x, int y) {
        for (String line : lines) {
            record("tooltip", x + 12, y - 12, font.width(line), font.lineHeight, line, 0);
            y += font.lineHeight + 1;
        }
    }

    public void renderTooltip(Font font, Component text, int x, int y) { tooltip(font, List.of(Font.plain(text)), x, y); }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        tooltip(font, lines.stream().map(Font::plain).toList(), x, y);
    }

    /**
     * Only the hover name is shown, while the game lists the stack's full tooltip lines.
     */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) { tooltip(font, List.of(Font.plain(stack.getHoverName())), x, y); }
}
