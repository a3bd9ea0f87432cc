/*
 * Server-side menu over an estate ledger block entity, with no item slots. The client constructor
 * reads a block position from the buffer and resolves the ledger in the client's own level. The
 * server passes the entity in directly. Integer button ids from the screen are decoded in
 * clickMenuButton into recruiting, emerald deposits and withdrawals, and firing a worker, and each
 * outcome is reported to the clicking player. Validity is delegated to the ledger's own stillValid
 * check.
 */
package com.dravirel.manorfolk.menu;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.registry.ManorfolkMenus;
import com.dravirel.manorfolk.villager.RecruitmentManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class EstateLedgerMenu extends AbstractContainerMenu {
    public static final int RECRUIT_BUTTON = 1;
    public static final int DEPOSIT_ALL_BUTTON = 2;
    public static final int WITHDRAW_ALL_BUTTON = 3;
    /**
     * Ids 2000 to 2999 deposit (id - 2000) emeralds, so 2064 asks for 64. The range stops below
     * the withdraw base.
     */
    public static final int DEPOSIT_AMOUNT_BASE = 2000;
    /**
     * Ids 4000 to 4999 withdraw (id - 4000) emeralds, so 4016 asks for 16.
     */
    public static final int WITHDRAW_AMOUNT_BASE = 4000;
    /** Fire buttons send this base plus the worker's index. */
    public static final int FIRE_BUTTON_BASE = 10000;

    private final EstateLedgerBlockEntity ledger;

    /**
     * findLedger throws if no ledger entity is at the sent position, so a client menu cannot be
     * built without one.
     */
    public EstateLedgerMenu(final int containerId, final Inventory playerInventory, final RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory, findLedger(playerInventory, data.readBlockPos()));
    }

    public EstateLedgerMenu(final int containerId, final Inventory playerInventory, final EstateLedgerBlockEntity ledger) {
        super(ManorfolkMenus.ESTATE_LEDGER.get(), containerId);
        this.ledger = ledger;
    }

    public EstateLedgerBlockEntity getLedger() {
        return this.ledger;
    }

    /** Servers route the screen's button IDs here (BUTTON_CLICK carries just an int across). */
    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        // Only a ServerPlayer passes, so client-side calls return false. A click is also refused
        // unless this menu is the one the player has open and it is still valid.
        if (!(player instanceof ServerPlayer serverPlayer)) return false;
        if (serverPlayer.containerMenu != this || !stillValid(serverPlayer)) return false;
        if (id == RECRUIT_BUTTON) {
            RecruitmentManager.begin(
                    serverPlayer,
                    serverPlayer.serverLevel(),
                    this.ledger.getBlockPos());
            return true;
        }
        // Transfer feedback goes to the clicking player.
        if (id == DEPOSIT_ALL_BUTTON) {
            reportTransfer(serverPlayer, this.ledger.depositAllEmeralds(serverPlayer), true);
            return true;
        }
        if (id == WITHDRAW_ALL_BUTTON) {
            reportTransfer(serverPlayer, this.ledger.withdrawAllEmeralds(serverPlayer), false);
            return true;
        }
        // Fire ids sit above every amount range, so 10003 fires worker index 3. The switch has no
        // default, so a new FireResult constant needs its own message here.
        if (id >= FIRE_BUTTON_BASE) {
            final EstateLedgerBlockEntity.FireResult result = this.ledger.fire(id - FIRE_BUTTON_BASE, serverPlayer);
            // One message per outcome.
            final MutableComponent message = switch (result) {
                case SUCCESS -> Component.translatable("message.manorfolk.fire_started");
                case UNLOADED_FIRED -> Component.translatable("message.manorfolk.fire_unloaded_removed");
                case MISSING -> Component.translatable("message.manorfolk.fire_missing");
            };
            serverPlayer.displayClientMessage(message, false);
            return true;
        }
        // Withdraw and deposit ranges do not overlap, so their order does not matter. Id 4000 or
        // 2000 passes an amount of zero.
        if (id >= WITHDRAW_AMOUNT_BASE && id < WITHDRAW_AMOUNT_BASE + 1000) {
            reportTransfer(serverPlayer, this.ledger.withdrawEmeralds(serverPlayer, id - WITHDRAW_AMOUNT_BASE), false);
            return true;
        }
        if (id >= DEPOSIT_AMOUNT_BASE && id < DEPOSIT_AMOUNT_BASE + 1000) {
            reportTransfer(serverPlayer, this.ledger.depositEmeralds(serverPlayer, id - DEPOSIT_AMOUNT_BASE), true);
            return true;
        }
        // Negative ids and ids 0, 4 to 1999, 3000 to 3999 and 5000 to 9999 match nothing.
        return false;
    }

    /**
     * Reports a deposit/withdraw as how many emeralds actually moved; zero gets a message of
     * its own.
     */
    private static void reportTransfer(final ServerPlayer player, final int moved, final boolean deposit) {
        // The moved count is the translation argument in every case. Passing true shows the
        // message on the action bar, while fire results go to chat.
        player.displayClientMessage(Component.translatable(
                moved > 0
                        ? deposit ? "message.manorfolk.bank_deposit" : "message.manorfolk.bank_withdraw"
                        : deposit ? "message.manorfolk.bank_no_deposit" : "message.manorfolk.bank_no_withdraw",
                moved), true);
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.ledger.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        return ItemStack.EMPTY;
    }

    /**
     * The lookup uses whatever level the inventory's player is in, which is the client level when
     * called from the buffer constructor.
     */
    private static EstateLedgerBlockEntity findLedger(final Inventory playerInventory, final BlockPos pos) {
        if (playerInventory.player.level().getBlockEntity(pos) instanceof EstateLedgerBlockEntity entity) {
            return entity;
        }

        throw new IllegalStateException("Missing estate ledger at " + pos);
    }
}
