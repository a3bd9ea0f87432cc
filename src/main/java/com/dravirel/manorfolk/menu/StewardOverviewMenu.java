package com.dravirel.manorfolk.menu;

import com.dravirel.manorfolk.field.EstateReport;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.network.StewardReportPayload;
import com.dravirel.manorfolk.registry.ManorfolkMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Holds the estate report; the server side refreshes it periodically and pushes changes to the client. */
public class StewardOverviewMenu extends AbstractContainerMenu {
    /** Button 0 runs a fresh server audit. */
    public static final int AUDIT_MANOR_BUTTON = 0;

    /**
     * The report is recomputed on every tenth broadcastChanges call.
     */
    private static final int REFRESH_INTERVAL_TICKS = 10;
    /** Minimum ticks between manual audits. */
    private static final int AUDIT_COOLDOWN_TICKS = 40;

    private EstateReport report;
    private final ServerPlayer serverPlayer;
    /**
     * Only counted on the server side, where serverPlayer is set.
     */
    private int refreshTicks;
    /**
     * Increases whenever the held report changes, so a reader can detect a new report by comparing
     * revisions.
     */
    private int reportRevision;
    private long nextAuditTick;

    public StewardOverviewMenu(final int containerId, final Inventory playerInventory, final RegistryFriendlyByteBuf data) {
        // Client-side menu: there is no player to refresh for, so it only holds the reports it
        // receives.
        this(containerId, EstateReport.read(data), null);
    }

    public StewardOverviewMenu(final int containerId, final EstateReport report) {
        this(containerId, report, null);
    }

    public StewardOverviewMenu(final int containerId, final Player player, final EstateReport report) {
        this(containerId, report, player instanceof ServerPlayer sp ? sp : null);
    }

    private StewardOverviewMenu(final int containerId, final EstateReport report, final ServerPlayer sp) {
        super(ManorfolkMenus.STEWARD_OVERVIEW.get(), containerId);
        this.report = report;
        this.serverPlayer = sp;
    }

    public EstateReport getReport() {
        return this.report;
    }

    public int getReportRevision() {
        return this.reportRevision;
    }

    /** Replaces the report and bumps the revision when it changed. */
    public void updateReport(final EstateReport incoming) {
        // An equal report leaves the revision unchanged.
        if (!this.report.equals(incoming)) {
            this.report = incoming;
            this.reportRevision++;
        }
    }

    /** Writes the report to the buffer. */
    public static void writeReport(final RegistryFriendlyByteBuf buf, final EstateReport report) {
        report.write(buf);
    }

    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        // Only the server player this menu was built for can trigger an audit.
        if (id != AUDIT_MANOR_BUTTON || this.serverPlayer == null || player != this.serverPlayer) {
            return false;
        }

        if (this.serverPlayer.containerMenu != this || !this.serverPlayer.isAlive()) {
            return false;
        }

        // The overworld clock serves as the cooldown timer in whichever dimension the player is
        // in.
        final long now = this.serverPlayer.getServer().overworld().getGameTime();
        if (now < this.nextAuditTick) {
            return false;
        }
        // For example, an audit at tick 100 blocks further audits until tick 140.
        this.nextAuditTick = now + AUDIT_COOLDOWN_TICKS;

        // Replace the report directly instead of waiting up to REFRESH_INTERVAL_TICKS for the periodic refresh — the button should feel
        // immediate even in a large manor.
        this.updateReport(FarmRegistry.auditManor(this.serverPlayer.getServer(), this.serverPlayer.getUUID()));
        // Resetting the counter delays the next periodic refresh by a full interval after an
        // audit.
        this.refreshTicks = 0;
        // Push the result to the client now rather than waiting for the periodic compare below.
        PacketDistributor.sendToPlayer(
                this.serverPlayer,
                new StewardReportPayload(this.containerId, this.report));
        return true;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();

        // Client menus, and menus the player has already closed, skip the refresh.
        if (this.serverPlayer == null || this.serverPlayer.containerMenu != this) {
            return;
        }

        this.refreshTicks++;
        if (this.refreshTicks < REFRESH_INTERVAL_TICKS) {
            return;
        }

        this.refreshTicks = 0;
        final EstateReport fresh = FarmRegistry.createReport(this.serverPlayer.getServer(), this.serverPlayer.getUUID());
        // Only ship the payload when something actually changed.
        if (!this.report.equals(fresh)) {
            this.updateReport(fresh);
            PacketDistributor.sendToPlayer(
                    this.serverPlayer,
                    new StewardReportPayload(this.containerId, fresh));
        }
    }

    @Override
    public boolean stillValid(final Player player) {
        // Always true: no block or distance limits this menu.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        return ItemStack.EMPTY;
    }
}
