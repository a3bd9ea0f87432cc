/*
 * A read-only client screen that shows one worker's name, current task, a row of carried goods and
 * the item in its hand, without pausing the game. tick refreshes the name and the hand item from
 * the live villager entity, found by its network id. render fetches a fresh work snapshot by UUID
 * every frame and turns it into item stacks. The one widget is a close button in the panel's
 * top-right corner, and none of the drawn slots respond to clicks.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.villager.WorkerDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class WorkerInventoryScreen extends Screen {
    /**
     * The panel is pieced together from two strips of this texture in render, which together give
     * the 176 by 114 size.
     */
    private static final ResourceLocation INVENTORY_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");
    private static final int IMAGE_WIDTH = 176;
    private static final int IMAGE_HEIGHT = 114;

    /**
     * The UUID keys the WorkerDataManager lookup, while the int id finds the entity in the client
     * level during tick.
     */
    private final UUID villagerUuid;
    private final int villagerId;
    /**
     * These start from the constructor's name and an empty stack, and are only replaced while the
     * villager is loaded on the client.
     */
    private Component villagerName;
    private ItemStack visibleHandItem;

    public WorkerInventoryScreen(UUID villagerUuid, int villagerId, Component villagerName) {
        super(Component.translatable("screen.manorfolk.worker_inventory"));
        this.villagerUuid = villagerUuid;
        this.villagerId = villagerId;
        this.villagerName = villagerName;
        this.visibleHandItem = ItemStack.EMPTY;
    }

    @Override
    protected void init() {
        // Centres the panel; a 400 by 300 scaled window gives left 112 and top 93, and the close
        // button then sits at left+158, ending 5 pixels inside the right edge.
        int left = (this.width - IMAGE_WIDTH) / 2;
        int top = (this.height - IMAGE_HEIGHT) / 2;
        addRenderableWidget(new ManorfolkButton(left + IMAGE_WIDTH - 18, top + 5, 13, 13, Component.literal("X"), button -> onClose(), ManorfolkButton.Style.DANGER));
    }

    @Override
    public void tick() {
        if (minecraft == null || minecraft.level == null) return;
        // If the entity is unloaded or is not a villager, the last name and hand item are kept.
        if (minecraft.level.getEntity(villagerId) instanceof Villager worker) {
            villagerName = worker.getDisplayName();
            // While the villager is using an item, that item is shown instead of the main hand,
            // and a copy is stored so the display does not share the entity's stack.
            visibleHandItem = (worker.isUsingItem() ? worker.getUseItem() : worker.getItemBySlot(EquipmentSlot.MAINHAND)).copy();
        }
    }

    /**
     * Draws nothing, so the default screen background is not drawn behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - IMAGE_WIDTH) / 2;
        int top = (this.height - IMAGE_HEIGHT) / 2;
        guiGraphics.blit(INVENTORY_TEXTURE, left, top, 0, 0, IMAGE_WIDTH, 71);
        // The first strip covers 71 rows from the texture's top, and the second takes 43 rows from
        // v=126, placed directly below; 71 + 43 = 114 = IMAGE_HEIGHT.
        guiGraphics.blit(INVENTORY_TEXTURE, left, top + 71, 0, 126, IMAGE_WIDTH, 43);

        guiGraphics.drawString(font, title, left + 8, top + 6, 0x404040, false);
        guiGraphics.drawString(font, Component.translatable("screen.manorfolk.worker_name", villagerName), left + 8, top + 18, 0x404040, false);

        // With no snapshot, work is null, which shows the task as "Idle" and leaves every slot
        // empty.
        WorkerDataManager.Snapshot work = WorkerDataManager.get(villagerUuid).orElse(null);
        guiGraphics.drawString(font, Component.translatable("screen.manorfolk.worker_task", work == null ? "Idle" : work.taskName()), left + 8, top + 30, 0x404040, false);

        List<ItemStack> stacks = inventoryStacks(work);
        int inventoryX = left + 8;
        int inventoryY = top + 48;
        // There are always nine positions 18 pixels apart; positions past the list's end stay
        // blank, and any stacks past nine are not drawn.
        for (int i = 0; i < 9; i++) {
            int slotX = inventoryX + i * 18;
            if (i < stacks.size() && !stacks.get(i).isEmpty()) {
                guiGraphics.renderItem(stacks.get(i), slotX, inventoryY);
                guiGraphics.renderItemDecorations(font, stacks.get(i), slotX, inventoryY);
            }
        }

        guiGraphics.drawString(font, Component.translatable("screen.manorfolk.worker_visible_hand"), left + 8, top + 76, 0x404040, false);
        guiGraphics.renderItem(visibleHandItem, left + 8, top + 90);
        guiGraphics.drawString(font, visibleHandItem.isEmpty() ? Component.translatable("screen.manorfolk.worker_empty_hand") : visibleHandItem.getHoverName(), left + 30, top + 94, 0x404040, false);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Entries are added in a fixed order and skipped when zero or absent, so they pack left with
     * no gaps; 12 wheat, no seeds, a hoe, no water and 2 buckets fill slots 0 to 2 with wheat x12,
     * the hoe and bucket x2.
     */
    private List<ItemStack> inventoryStacks(WorkerDataManager.Snapshot work) {
        List<ItemStack> stacks = new ArrayList<>();
        if (work == null) return stacks;
        if (work.wheat() > 0) stacks.add(new ItemStack(Items.WHEAT, work.wheat()));
        if (work.seeds() > 0) stacks.add(new ItemStack(Items.WHEAT_SEEDS, work.seeds()));
        // The hoe is copied so the rendered stack is separate from the snapshot's.
        if (!work.hoe().isEmpty()) stacks.add(work.hoe().copy());
        if (work.waterBucket()) stacks.add(new ItemStack(Items.WATER_BUCKET));
        if (work.emptyBuckets() > 0) stacks.add(new ItemStack(Items.BUCKET, work.emptyBuckets()));
        return stacks;
    }
}
