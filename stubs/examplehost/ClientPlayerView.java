// Stand-in example host: the client's own view of the player, which the host's client pass of a use acts with.
package examplehost;

import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player as the client knows him (in the game the client-side player, never a ServerPlayer), in the client level. He has the
 * server player's id and UUID, shares his inventory and held items, takes his position, rotation and sneaking at each use
 * (what the server last sent), and shows messages through him so each is printed and kept once.
 */
final class ClientPlayerView extends Player {
    private final ServerPlayer server;

    ClientPlayerView(ClientLevel level, ServerPlayer server) {
        super(level, server.getScoreboardName());
        this.server = server;
        setId(server.getId());
        setUUID(server.getUUID());
    }

    /** Brought up to date with the server player, then handed to the client pass. */
    Player follow() {
        moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        yHeadRot = server.yHeadRot;
        yBodyRot = server.yBodyRot;
        setShiftKeyDown(server.isShiftKeyDown());
        setOnGround(server.onGround());
        return this;
    }

    @Override public Inventory getInventory() { return server.getInventory(); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return server.getItemBySlot(slot); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { server.setItemSlot(slot, stack); }
    @Override public boolean isCreative() { return server.isCreative(); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { server.displayClientMessage(message, actionBar); }
    @Override public List<String> getMessages() { return server.getMessages(); }
}
