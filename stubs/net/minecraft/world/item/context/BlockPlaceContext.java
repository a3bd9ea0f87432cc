// Stand-in for the host class net.minecraft.world.item.context.BlockPlaceContext.
package net.minecraft.world.item.context;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** Placing a block: lands in the clicked block when that one is replaceable, else beside it on the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    protected BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.getBlockPos().relative(hit.getDirection());
        var clicked = level.getBlockState(hit.getBlockPos());
        // Asked without the held item; the game passes this context to canBeReplaced, so a slab
        // there is replaceable only by a matching slab.
        this.replaceClicked = clicked.isAir() || clicked.canBeReplaced();
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean canPlace() {
        var here = getLevel().getBlockState(getClickedPos());
        return here.isAir() || here.canBeReplaced();
    }
}
