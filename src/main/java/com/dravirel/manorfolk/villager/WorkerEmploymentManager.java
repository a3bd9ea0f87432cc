/*
 * Keeps a villager's estate employment record in its persistent data and applies the profession
 * and persistence side effects that go with it. hire, migrateExistingWorker and attachToLedger
 * write the record, isHired, canWork, findLedger and isOrphanedWorker read it, and fire removes
 * it. findLedger first checks the block at the stored position. If that block no longer holds this
 * estate's ledger, it asks EstateLedgerRegistry for a loaded one and rewrites the stored position.
 * Assigned professions are pinned by giving an unlevelled villager one XP point and recording that
 * lock so clearWorkstationProfession can undo it.
 */
package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.field.AssignedWorkerManager;
import com.dravirel.manorfolk.registry.ManorfolkAttachments;
import com.dravirel.manorfolk.registry.ManorfolkProfessions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.trading.MerchantOffers;

public final class WorkerEmploymentManager {
    public static final int HIRING_FEE = 16;
    public static final int BASE_WEEKLY_WAGE = 4;
    public static final int PAY_PERIOD_DAYS = 7;

    /**
     * Keys in the villager's persistent data. fire removes every one of them except
     * MIGRATION_NOTIFIED, and it removes PROFESSION_LOCKED through clearWorkstationProfession.
     */
    private static final String HIRED = "ManorfolkHired";
    private static final String ESTATE_ID = "ManorfolkEstateId";
    private static final String LEDGER_POS = "ManorfolkLedgerPos";
    private static final String LEDGER_DIMENSION = "ManorfolkLedgerDimension";
    private static final String WORKER_NUMBER = "ManorfolkWorkerNumber";
    private static final String WEEKLY_WAGE = "ManorfolkWeeklyWage";
    private static final String PAID_THROUGH_DAY = "ManorfolkPaidThroughDay";
    private static final String MIGRATION_NOTIFIED = "ManorfolkEmploymentMigrationNotified";
    private static final String PROFESSION_LOCKED = "ManorfolkProfessionLocked";

    private WorkerEmploymentManager() {}

    /**
     * The entity type is compared exactly, so an entity of any other type that extends Villager is
     * never treated as a worker.
     */
    public static boolean canBeEstateWorker(Villager villager) {
        return villager.getType() == EntityType.VILLAGER;
    }

    public static boolean isHired(Villager villager) {
        return canBeEstateWorker(villager) && villager.getPersistentData().getBoolean(HIRED);
    }

    /**
     * migrateExistingWorker stores the nil UUID as the estate id, and getEstateId returns the same
     * value when no id is stored, so both cases count as unclaimed.
     */
    public static boolean isUnclaimedLegacyWorker(Villager villager) {
        return isHired(villager) && getEstateId(villager).equals(new UUID(0L, 0L));
    }

    /**
     * Returns false whenever the ledger's place cannot be checked: an unhired or unclaimed worker,
     * client side, or no stored position.
     */
    public static boolean isOrphanedWorker(Villager villager) {
        if (!isHired(villager)
                || isUnclaimedLegacyWorker(villager)
                || !(villager.level() instanceof ServerLevel level)
                || !villager.getPersistentData().contains(LEDGER_POS)) {
            return false;
        }

        ResourceLocation dimension = ResourceLocation.tryParse(
                villager.getPersistentData().getString(LEDGER_DIMENSION));
        // A stored dimension string that does not parse counts as orphaned at once.
        if (dimension == null) return true;

        ServerLevel ledgerLevel = level.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        BlockPos ledgerPos = BlockPos.of(villager.getPersistentData().getLong(LEDGER_POS));
        // A dimension the server does not have, or an unloaded ledger chunk, gives false, so a
        // worker is not judged orphaned just because its ledger is out of reach.
        if (ledgerLevel == null || !ledgerLevel.hasChunkAt(ledgerPos)) return false;
        // When the chunk is loaded, the worker is orphaned if the block there is not a ledger, or
        // if it is a ledger for a different estate.
        return !(ledgerLevel.getBlockEntity(ledgerPos) instanceof EstateLedgerBlockEntity ledger)
                || !ledger.getEstateId().equals(getEstateId(villager));
    }

    /**
     * Never returns null. A worker without a stored id gets the nil UUID.
     */
    public static UUID getEstateId(Villager villager) {
        return villager.getPersistentData().hasUUID(ESTATE_ID)
                ? villager.getPersistentData().getUUID(ESTATE_ID)
                : new UUID(0L, 0L);
    }

    public static int getWorkerNumber(Villager villager) {
        // A missing key reads as 0, and negative stored values are raised to 0.
        return Math.max(0, villager.getPersistentData().getInt(WORKER_NUMBER));
    }

    public static void setWorkerNumber(Villager villager, int workerNumber) {
        // Clamps to at least 1, so 0 or -3 is stored as 1. hire and attachToLedger write their
        // number without this clamp.
        villager.getPersistentData().putInt(WORKER_NUMBER, Math.max(1, workerNumber));
    }

    public static int getWeeklyWage(Villager villager) {
        // Derived from config by the diet level the worker has earned. The WEEKLY_WAGE key is not
        // read here.
        return ManorfolkConfig.wage(WorkerDietManager.earnedLevel(villager));
    }

    public static String getWorkerName(Villager villager) {
        return villager.getName().getString();
    }

    /**
     * Requires a ledger that is placed in a level, because its dimension is read. The first
     * paid-through day is today plus the pay period: day 10 with a 7-day period stores 17, so
     * canWork's fallback holds through day 16.
     */
    public static void hire(Villager villager, EstateLedgerBlockEntity ledger, int workerNumber) {
        long currentDay = day(villager);
        villager.getPersistentData().putBoolean(HIRED, true);
        villager.getPersistentData().putUUID(ESTATE_ID, ledger.getEstateId());
        villager.getPersistentData().putLong(LEDGER_POS, ledger.getBlockPos().asLong());
        villager.getPersistentData().putString(LEDGER_DIMENSION,
                ledger.getLevel().dimension().location().toString());
        villager.getPersistentData().putInt(WORKER_NUMBER, workerNumber);
        villager.getPersistentData().putInt(WEEKLY_WAGE, BASE_WEEKLY_WAGE);
        villager.getPersistentData().putLong(PAID_THROUGH_DAY,
                currentDay + ManorfolkConfig.payPeriodDays());
        // syncHiredAppearance reads isHired, so it must run after HIRED has been written.
        syncHiredAppearance(villager);
        // Wipes the vanilla job site, profession, level, XP, inventory, trades and meeting point,
        // so the villager starts as a blank worker.
        clearVanillaCareer(villager);
        AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
        WorkerHungerManager.register(villager);
        WorkerBedAssignmentManager.beginEmployment(villager);
        WorkerStatusManager.set(villager, WorkerStatus.UNASSIGNED);
        // Runs last because it also checks isHired.
        ensureWorkerPersistence(villager);
    }

    /**
     * Applies only to unhired plain villagers that already have persistent field assignments. It
     * runs once per villager, because a second call sees isHired.
     */
    public static void migrateExistingWorker(Villager villager) {
        if (!canBeEstateWorker(villager)
                || isHired(villager)
                || !AssignedWorkerManager.hasPersistentAssignments(villager)) {
            return;
        }

        villager.getPersistentData().putBoolean(HIRED, true);
        villager.getPersistentData().putUUID(ESTATE_ID, new UUID(0L, 0L));
        villager.getPersistentData().putInt(WORKER_NUMBER,
                Math.floorMod(villager.getUUID().hashCode(), 9_000) + 1);
        villager.getPersistentData().putInt(WEEKLY_WAGE, BASE_WEEKLY_WAGE);
        villager.getPersistentData().putLong(PAID_THROUGH_DAY,
                day(villager) + ManorfolkConfig.payPeriodDays());
        // Unlike hire, no ledger position is stored, the vanilla career is kept and the status is
        // not reset.
        syncHiredAppearance(villager);
        AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
        WorkerHungerManager.register(villager);
        WorkerBedAssignmentManager.beginEmployment(villager);
        ensureWorkerPersistence(villager);
    }

    /**
     * Rebinds a worker to a ledger and restarts its pay period. It does not write HIRED or the
     * wage, so it is meant for villagers that are already hired.
     */
    public static void attachToLedger(Villager villager, EstateLedgerBlockEntity ledger, int workerNumber) {
        villager.getPersistentData().putUUID(ESTATE_ID, ledger.getEstateId());
        villager.getPersistentData().putLong(LEDGER_POS, ledger.getBlockPos().asLong());
        villager.getPersistentData().putString(LEDGER_DIMENSION,
                ledger.getLevel().dimension().location().toString());
        villager.getPersistentData().putInt(WORKER_NUMBER, workerNumber);
        villager.getPersistentData().putLong(PAID_THROUGH_DAY,
                day(villager) + ManorfolkConfig.payPeriodDays());
        syncHiredAppearance(villager);
        AssignedWorkerManager.retainInventoryAccess(villager.getUUID());
        ensureWorkerPersistence(villager);
    }

    /**
     * One-shot: the first call sets the flag and returns true, and every later call returns false.
     * fire does not remove the flag.
     */
    public static boolean needsMigrationNotice(Villager villager) {
        if (villager.getPersistentData().getBoolean(MIGRATION_NOTIFIED)) return false;
        villager.getPersistentData().putBoolean(MIGRATION_NOTIFIED, true);
        return true;
    }

    public static boolean canWork(Villager villager) {
        if (!isHired(villager)) return false;
        // With the unpaid-stop option off, every hired worker may work.
        if (!ManorfolkConfig.unpaidStopWork()) return true;
        EstateLedgerBlockEntity ledger = findLedger(villager);
        // A reachable ledger's payroll state takes precedence over the worker's own paid-through
        // day.
        if (ledger != null) return ledger.isPayrollCurrent();
        // Fallback when the ledger is unloaded or in another dimension. A missing key reads as 0,
        // so the check fails from day 0 on.
        return day(villager) < villager.getPersistentData().getLong(PAID_THROUGH_DAY);
    }

    public static void markPaidThrough(Villager villager, long paidThroughDay) {
        villager.getPersistentData().putLong(PAID_THROUGH_DAY, paidThroughDay);
    }

    /**
     * Returns null when the worker stands in a different dimension than its stored ledger, even if
     * that ledger is loaded.
     */
    public static EstateLedgerBlockEntity findLedger(Villager villager) {
        if (!(villager.level() instanceof ServerLevel level)
                || !villager.getPersistentData().contains(LEDGER_POS)
                || !level.dimension().location().toString()
                        .equals(villager.getPersistentData().getString(LEDGER_DIMENSION))) {
            return null;
        }

        UUID estateId = getEstateId(villager);
        // The block at the stored position counts only if it holds this estate's ledger, so a
        // different ledger placed there is ignored.
        if (level.getBlockEntity(BlockPos.of(villager.getPersistentData().getLong(LEDGER_POS))) instanceof EstateLedgerBlockEntity ledger
                && ledger.getEstateId().equals(estateId)) {
            return ledger;
        }

        // The registry is searched only in the worker's current level. On a hit, the stored
        // position is rewritten so the next lookup finds the ledger directly.
        EstateLedgerBlockEntity relocated = EstateLedgerRegistry.findLoadedLedger(level, estateId);
        if (relocated != null) relocateLedger(villager, relocated);
        return relocated;
    }

    private static void relocateLedger(Villager villager, EstateLedgerBlockEntity ledger) {
        villager.getPersistentData().putLong(LEDGER_POS, ledger.getBlockPos().asLong());
        villager.getPersistentData().putString(LEDGER_DIMENSION,
                ledger.getLevel().dimension().location().toString());
    }

    public static void setFarmerProfession(Villager villager) {
        villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.FARMER));
        WorkerOutfitManager.sync(villager);
        lockAssignedProfession(villager);
    }

    /**
     * Priority is shepherd, then lumberjack, then farmer for field assignments. Unhired or
     * unassigned villagers are left unchanged. The lock is applied even when the profession
     * already matches.
     */
    public static void ensureAssignedProfession(Villager villager) {
        if (isHired(villager) && ShepherdAssignmentManager.hasAssignment(villager)) {
            if (villager.getVillagerData().getProfession() != ManorfolkProfessions.SHEPHERD.get()) {
                setShepherdProfession(villager);
            }
            lockAssignedProfession(villager);
        } else if (isHired(villager) && LumberjackAssignmentManager.hasAssignment(villager)) {
            if (villager.getVillagerData().getProfession() != ManorfolkProfessions.LUMBERJACK.get()) {
                setLumberjackProfession(villager);
            }
            lockAssignedProfession(villager);
        } else if (isHired(villager) && AssignedWorkerManager.hasPersistentAssignments(villager)) {
            if (villager.getVillagerData().getProfession() != VillagerProfession.FARMER) {
                villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.FARMER));
                WorkerOutfitManager.sync(villager);
            }
            lockAssignedProfession(villager);
        }
    }

    public static void clearTradingOffers(Villager villager) {
        if (canBeEstateWorker(villager)) {
            // Replaces the whole offer list with an empty one, so nothing can be traded.
            villager.overrideOffers(new MerchantOffers());
        }
    }

    public static void setLumberjackProfession(Villager villager) {
        villager.setVillagerData(villager.getVillagerData()
                .setProfession(ManorfolkProfessions.LUMBERJACK.get()));
        WorkerOutfitManager.sync(villager);
        lockAssignedProfession(villager);
    }

    public static void setShepherdProfession(Villager villager) {
        villager.setVillagerData(villager.getVillagerData()
                .setProfession(ManorfolkProfessions.SHEPHERD.get()));
        WorkerOutfitManager.sync(villager);
        lockAssignedProfession(villager);
    }

    public static void syncHiredAppearance(Villager villager) {
        // The attachment is written only on the server.
        if (villager.level().isClientSide()) return;
        // Mirrors isHired, so callers must change HIRED before calling this.
        villager.setData(ManorfolkAttachments.WORKER_HIRED.get(), isHired(villager));
        WorkerOutfitManager.sync(villager);
    }

    public static void ensureWorkerPersistence(Villager villager) {
        // Field assignments alone are enough to keep the villager from despawning, even without
        // HIRED.
        if (isHired(villager) || AssignedWorkerManager.hasPersistentAssignments(villager)) {
            villager.setPersistenceRequired();
        }
    }

    public static void clearWorkstationProfession(Villager villager) {
        // Both special assignments are dropped, so ensureAssignedProfession would fall through to
        // the farmer branch afterwards.
        LumberjackAssignmentManager.clear(villager);
        ShepherdAssignmentManager.clear(villager);
        villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).ifPresent(jobSite -> {
            // The POI is released only when it is in the worker's dimension, still exists and has
            // no free tickets, which means it is currently claimed.
            if (!(villager.level() instanceof ServerLevel level)
                    || !jobSite.dimension().equals(level.dimension())
                    || level.getPoiManager().getType(jobSite.pos()).isEmpty()
                    || level.getPoiManager().getFreeTickets(jobSite.pos()) != 0) return;
            level.getPoiManager().release(jobSite.pos());
        });
        villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.NONE));
        WorkerOutfitManager.sync(villager);
        // XP is reset only when it is still exactly the single point granted by
        // lockAssignedProfession. A villager that earned more keeps it.
        if (villager.getPersistentData().getBoolean(PROFESSION_LOCKED) && villager.getVillagerXp() == 1) {
            villager.setVillagerXp(0);
        }
        villager.getPersistentData().remove(PROFESSION_LOCKED);
        // The memories are erased after the release, so the villager does not keep pointing at the
        // freed job site.
        villager.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);
        villager.getBrain().eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
    }

    /**
     * Vanilla villagers at level 1 with 0 XP lose their profession when their job site is gone.
     * One XP point keeps it. Villagers above level 1 or with any XP are left alone, and so is the
     * lock flag.
     */
    private static void lockAssignedProfession(Villager villager) {
        if (villager.getVillagerData().getLevel() > 1 || villager.getVillagerXp() != 0) return;
        villager.setVillagerXp(1);
        villager.getPersistentData().putBoolean(PROFESSION_LOCKED, true);
    }

    public static void fire(Villager villager) {
        // Runs while the record still exists, then removes every employment key.
        clearWorkstationProfession(villager);
        villager.getPersistentData().remove(HIRED);
        villager.getPersistentData().remove(ESTATE_ID);
        villager.getPersistentData().remove(LEDGER_POS);
        villager.getPersistentData().remove(LEDGER_DIMENSION);
        villager.getPersistentData().remove(WORKER_NUMBER);
        villager.getPersistentData().remove(WEEKLY_WAGE);
        villager.getPersistentData().remove(PAID_THROUGH_DAY);
        // Called after HIRED is removed, so the attachment becomes false.
        syncHiredAppearance(villager);
        WorkerBedAssignmentManager.clearEmploymentBed(villager);
        AssignedWorkerManager.clearInventoryAccess(villager.getUUID());
        WorkerStatusManager.set(villager, WorkerStatus.UNASSIGNED);
    }

    private static void clearVanillaCareer(Villager villager) {
        clearWorkstationProfession(villager);
        // Forces level 1 and 0 XP after the lock flag has been cleared, so a later
        // lockAssignedProfession call will apply again.
        villager.setVillagerData(villager.getVillagerData().setLevel(1));
        villager.setVillagerXp(0);
        villager.getInventory().clearContent();
        clearTradingOffers(villager);
        villager.getBrain().eraseMemory(MemoryModuleType.MEETING_POINT);
    }

    private static long day(Villager villager) {
        // The day index is day time divided by the 24,000 ticks in a day. A day time of 50,000
        // gives day 2.
        return villager.level().getDayTime() / 24_000L;
    }
}
