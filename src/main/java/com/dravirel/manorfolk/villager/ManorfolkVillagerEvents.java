/*
 * Routes NeoForge entity events for villagers that can be estate workers into the worker manager
 * classes. When such a villager joins a server level, its transport, inventory, dismissal, field,
 * lumberjack and shepherd state is restored and reconciled, and then its status is chosen. The AI
 * goals are attached on both client and server. Pre-tick reconciles assignments once every 20
 * ticks and runs bed, door, gate, diet and tool upkeep every tick, while post-tick reapplies
 * profession and bed and runs hunger, held-item, look and seat checks. Leaving a level and dying
 * both clear per-worker state, and death also drops the inventory and removes the worker from its
 * ledger.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.entity.BenchSeatEntity;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.field.AssignedWorkerManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class ManorfolkVillagerEvents {
    private ManorfolkVillagerEvents() {
    }

    public static void onEntityJoinLevel(final EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof final Villager villager) || !WorkerEmploymentManager.canBeEstateWorker(villager)) {
            return;
        }

        // Only the server restores and reconciles state; the goal registration below still runs on
        // the client.
        if (!event.getLevel().isClientSide()) {
            // This is the join-side counterpart of rememberCarriedWorker in onEntityLeaveLevel and
            // rememberPlacement in onRightClickBlock.
            WorkerTransportManager.restorePlacedWorker(villager);
            WorkerInventoryManager.register(villager);
            // When the registry reports a dismissal for this UUID, the worker is torn down the way
            // a death tears it down, its inventory is dropped, and it is fired before the normal
            // registration below.
            if (event.getLevel() instanceof final ServerLevel level && EstateLedgerRegistry.consumeWorkerDismissal(level, villager.getUUID())) {
                WorkerReleaseManager.cancel(villager);
                AssignedWorkerManager.handleWorkerDeath(villager);
                WorkerBedAssignmentManager.handleWorkerDeath(villager);
                WorkerInventoryManager.dropAll(villager);
                WorkerEmploymentManager.fire(villager);
            }
            AssignedWorkerManager.register(villager);
            reconcileFieldJob(villager);
            WorkerEmploymentManager.migrateExistingWorker(villager);
            LumberjackAssignmentManager.reconcile(villager);
            ShepherdAssignmentManager.reconcile(villager);
            // These flags are read only after every reconcile step, so they describe the
            // reconciled worker.
            final boolean hasFieldJob = AssignedWorkerManager.hasPersistentAssignments(villager);
            final boolean hired = WorkerEmploymentManager.isHired(villager);
            WorkerEmploymentManager.syncHiredAppearance(villager);
            if (hired) {
                WorkerEmploymentManager.ensureWorkerPersistence(villager);
                WorkerEmploymentManager.clearTradingOffers(villager);
                WorkerHungerManager.register(villager);
                AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
                final EstateLedgerBlockEntity ledger = WorkerEmploymentManager.findLedger(villager);
                if (ledger != null) {
                    ledger.synchronizeWorkerNumber(villager);
                    WorkerEmploymentManager.markPaidThrough(villager, ledger.getNextPayday());
                }
            }
            // An unhired worker with no field job that still holds items starts a release. A
            // release already pending keeps inventory access and its status. Every other worker
            // gets the lumberjack manager's idle status.
            final boolean holdingItems = !WorkerInventoryManager.isEmpty(villager.getUUID());
            if (!hired && !hasFieldJob && holdingItems) {
                WorkerReleaseManager.begin(villager);
            } else if (WorkerReleaseManager.isPending(villager)) {
                AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
                WorkerStatusManager.set(villager, WorkerStatus.RELEASE_PENDING);
            } else {
                WorkerStatusManager.set(villager, LumberjackAssignmentManager.idleStatus(villager));
            }
            // A profession is forced only when some assignment exists, and hat colour only for
            // field jobs.
            if (hasFieldJob || LumberjackAssignmentManager.hasAssignment(villager)
                    || ShepherdAssignmentManager.hasAssignment(villager)) {
                WorkerEmploymentManager.ensureAssignedProfession(villager);
                if (hasFieldJob) {
                    WorkerHatColorManager.ensureAssignedColor(villager);
                }
            }
        }
        // Lower priority numbers win when goals share control flags, so release and hold (0)
        // pre-empt hunger (1), the job goals (2) and idle (4).
        villager.goalSelector.addGoal(0, new ManorfolkWorkerReleaseGoal(villager));
        villager.goalSelector.addGoal(0, new ManorfolkWorkerHoldGoal(villager));
        villager.goalSelector.addGoal(1, new ManorfolkWorkerHungerGoal(villager));
        villager.goalSelector.addGoal(2, new ManorfolkFarmerGoal(villager));
        villager.goalSelector.addGoal(2, new ManorfolkLumberjackGoal(villager));
        villager.goalSelector.addGoal(2, new ManorfolkShepherdGoal(villager));
        villager.goalSelector.addGoal(WorkerSocialManager.GOAL_PRIORITY, new ManorfolkWorkerSocialGoal(villager));
        villager.goalSelector.addGoal(4, new ManorfolkWorkerIdleGoal(villager));
    }

    public static void onEntityLeaveLevel(final EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof final Villager villager) || !WorkerEmploymentManager.canBeEstateWorker(villager) || event.getLevel().isClientSide()) {
            return;
        }

        WorkerTransportManager.rememberCarriedWorker(villager);
        WorkerHeldItemManager.forget(villager);
        WorkerSocialManager.forget(villager);
    }

    /**
     * Acts only when reconcile has just removed the villager's last persistent field assignment
     * and no release is pending. In that case it drops the workstation profession, marks the
     * worker UNASSIGNED and stops navigation so the villager does not keep walking to the old
     * field.
     */
    private static void reconcileFieldJob(final Villager villager) {
        final boolean hadField = AssignedWorkerManager.hasPersistentAssignments(villager);
        AssignedWorkerManager.reconcile(villager);
        if (!hadField || AssignedWorkerManager.hasPersistentAssignments(villager)
                || WorkerReleaseManager.isPending(villager)) {
            return;
        }
        WorkerEmploymentManager.clearWorkstationProfession(villager);
        if (WorkerEmploymentManager.isHired(villager)) {
            AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
        }
        WorkerStatusManager.set(villager, WorkerStatus.UNASSIGNED);
        villager.getNavigation().stop();
    }

    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        WorkerTransportManager.rememberPlacement(event);
    }

    public static void onEntityTick(final EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof final Villager villager) || !WorkerEmploymentManager.canBeEstateWorker(villager) || villager.level().isClientSide()) {
            return;
        }

        WorkerInventoryManager.reconcileVanillaInventory(villager);
        // Runs once every 20 ticks, which is one second at the normal tick rate. Field
        // reconciliation is skipped without assignments because reconcileFieldJob changes nothing
        // when hadField is false.
        if (villager.tickCount % 20 == 0) {
            if (AssignedWorkerManager.hasPersistentAssignments(villager)) {
                reconcileFieldJob(villager);
            }
            LumberjackAssignmentManager.reconcile(villager);
            ShepherdAssignmentManager.reconcile(villager);
        }
        WorkerBedAssignmentManager.enforceAssignedWorkerBed(villager);
        WorkerDoorManager.tick(villager);
        if (ShepherdAssignmentManager.hasAssignment(villager)) {
            ShepherdGateManager.tick(villager);
        }
        // This runs every tick for every eligible villager, whereas the join handler calls it only
        // for hired ones.
        WorkerEmploymentManager.ensureWorkerPersistence(villager);
        WorkerDietManager.tick(villager);
        WorkerToolMaintenanceManager.tick(villager);
    }

    public static void onEntityTickPost(final EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof final Villager villager) || !WorkerEmploymentManager.canBeEstateWorker(villager) || villager.level().isClientSide()) {
            return;
        }
        // Profession and bed are reapplied after the entity's own tick, so each tick ends with
        // them in place.
        WorkerEmploymentManager.ensureAssignedProfession(villager);
        WorkerBedAssignmentManager.enforceAssignedWorkerBed(villager);
        WorkerHungerManager.tick(villager);
        WorkerHeldItemManager.tick(villager);
        WorkerWorkAttention.applyLook(villager);
        // A worker leaves a bench seat only when it may neither idle nor keep the seat for a meal.
        if (villager.getVehicle() instanceof BenchSeatEntity
                && !WorkerLeisureManager.canIdle(villager)
                && !WorkerLeisureManager.canKeepSeatForMeal(villager)) {
            villager.stopRiding();
        }
    }

    public static void onLivingDeath(final LivingDeathEvent event) {
        if (!(event.getEntity() instanceof final Villager villager) || !WorkerEmploymentManager.canBeEstateWorker(villager) || villager.level().isClientSide()) {
            return;
        }

        // A player killer produces the mod's translated message naming both, and any other source
        // uses the combat tracker's death message.
        final Component deathMessage = event.getSource().getEntity() instanceof final Player player
                ? Component.translatable("message.manorfolk.worker_slain_by_player",
                villager.getDisplayName(), player.getDisplayName())
                : villager.getCombatTracker().getDeathMessage();
        WorkerProblemNotifier.notifyWorkerDeath(villager, deathMessage);
        LumberjackAssignmentManager.clear(villager);
        ShepherdAssignmentManager.clear(villager);
        WorkerInventoryManager.dropAll(villager);
        // Without a ledger, the roster removal is skipped, but the field and bed cleanup still
        // run.
        final EstateLedgerBlockEntity ledger = WorkerEmploymentManager.findLedger(villager);
        if (ledger != null) {
            ledger.removeDeadWorker(villager.getUUID());
        }
        AssignedWorkerManager.handleWorkerDeath(villager);
        WorkerBedAssignmentManager.handleWorkerDeath(villager);
    }
}
