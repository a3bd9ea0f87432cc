/*
 * Keeps one estate's roster of hired villagers, a bank balance counted in payment items, an
 * optional owner and a payday schedule. On its first server tick it registers with
 * EstateLedgerRegistry, and after that every 20 ticks it runs payroll and refreshes each loaded
 * worker's profession and wage. Hiring, adopting, firing, deposits and withdrawals all change
 * state and then call sync(), which marks the block dirty, updates the registry once registered,
 * and pushes a block update to clients. State is written both as block NBT and as a standalone
 * estate tag that restoreEstateState can read back.
 */
package com.dravirel.manorfolk.block.entity;

import com.dravirel.manorfolk.ManorfolkConfig;
import com.dravirel.manorfolk.estate.EstateLedgerRegistry;
import com.dravirel.manorfolk.field.FarmRegistry;
import com.dravirel.manorfolk.menu.EstateLedgerMenu;
import com.dravirel.manorfolk.registry.ManorfolkBlockEntities;
import com.dravirel.manorfolk.villager.WorkerEmploymentManager;
import com.dravirel.manorfolk.villager.WorkerInventoryManager;
import com.dravirel.manorfolk.villager.WorkerReleaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class EstateLedgerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Number of item slots read from older saves that stored funds as stacks; used only when the
     * balance tag is absent.
     */
    private static final int LEGACY_FUND_SLOTS = 9;
    private static final String ESTATE_ID_TAG = "EstateId";
    private static final String NEXT_PAYDAY_TAG = "NextPayday";
    private static final String PAYROLL_CURRENT_TAG = "PayrollCurrent";
    private static final String NEXT_WORKER_NUMBER_TAG = "NextWorkerNumber";
    private static final String WORKERS_TAG = "Workers";
    private static final String BANK_BALANCE_TAG = "BankBalance";
    private static final String OWNER_TAG = "Owner";

    /**
     * List order is the roster order: fire(index) indexes into it, and compactWorkerNumbers
     * renumbers every record to its position plus one.
     */
    private final List<WorkerRecord> workers = new ArrayList<>();
    /**
     * Count of payment items held; consumeEmeralds and withdrawEmeralds never take more than this,
     * and deposits saturate at Integer.MAX_VALUE.
     */
    private int bankBalance;
    /**
     * Null until the first claimOwner call; only this player gets payroll messages.
     */
    private UUID ownerId;
    /**
     * Random for a freshly placed ledger; replaced when a loaded or restored tag carries an estate
     * id.
     */
    private UUID estateId = UUID.randomUUID();
    /**
     * Day index (dayTime / 24000) on or after which payroll next runs; -1 means no payday is
     * scheduled yet.
     */
    private long nextPayday = -1;
    /**
     * Goes false after a payday the bank could not cover, so the overdue message is sent once
     * rather than every second.
     */
    private boolean payrollCurrent = true;
    /**
     * Equals workers.size() + 1 after each allocation or compaction.
     */
    private int nextWorkerNumber = 1;
    private int ticker;
    /**
     * Until this is set by the first server tick, sync() does not push changes to the registry.
     */
    private boolean persistenceInitialized;
    /**
     * True only when the loaded block tag held an estate id; passed to the registry on first tick.
     */
    private boolean loadedFromBlockData;

    public EstateLedgerBlockEntity(BlockPos pos, BlockState state) {
        super(ManorfolkBlockEntities.ESTATE_LEDGER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EstateLedgerBlockEntity ledger) {
        if (!ledger.persistenceInitialized) {
            // Registration happens here, before any payroll pass, so later sync() calls can update
            // the registry.
            EstateLedgerRegistry.initialize(ledger, ledger.loadedFromBlockData);
            ledger.persistenceInitialized = true;
        }
        // Payroll and profession checks run once per second.
        if (++ledger.ticker < 20) {
            return;
        }
        // Resetting to zero makes payroll and profession refresh run on every 20th tick.
        ledger.ticker = 0;
        ledger.processPayroll();
        ledger.refreshWorkerProfessions();
    }

    public UUID getEstateId() {
        return estateId;
    }

    public List<WorkerRecord> getWorkers() {
        // Returns an unmodifiable copy, so callers cannot change the roster directly.
        return List.copyOf(workers);
    }

    public int getFunds() {
        return bankBalance;
    }

    public void claimOwner(Player player) {
        if (ownerId == null) {
            ownerId = player.getUUID();
            sync();
        }
    }

    /**
     * Sum of every record's stored wage; returns 0 when wages are disabled, which makes
     * processPayroll treat each payday as paid without touching the bank.
     */
    public int getWeeklyPayroll() {
        if (!ManorfolkConfig.wagesEnabled()) {
            return 0;
        }
        return workers.stream()
                .mapToInt(WorkerRecord::weeklyWage)
                .sum();
    }

    public long getDaysToPayday() {
        if (level == null || nextPayday < 0) {
            return ManorfolkConfig.payPeriodDays();
        }
        // Example: dayTime 50000 is day 2, and with nextPayday 7 this returns 5; it is clamped at
        // 0 when the payday has passed but payroll has not yet succeeded.
        return Math.max(0, nextPayday - level.getDayTime() / 24000L);
    }

    public long getNextPayday() {
        // Running payroll first rolls a payday that has already passed forward before the value is
        // read; ensurePaydayInitialized then covers a ledger with no schedule yet.
        processPayroll();
        ensurePaydayInitialized();
        return nextPayday;
    }

    public boolean isPayrollCurrent() {
        processPayroll();
        return payrollCurrent;
    }

    public boolean hire(Villager villager) {
        // The fee comes out of the bank before anything else happens; if the villager is already
        // hired or the balance is short, nothing changes.
        if (WorkerEmploymentManager.isHired(villager) || !consumeEmeralds(ManorfolkConfig.hiringFee())) {
            return false;
        }
        // Allocated before hire() so the villager and its record carry the same number.
        int number = allocateWorkerNumber();
        WorkerEmploymentManager.hire(villager, this, number);
        workers.add(new WorkerRecord(
                villager.getUUID(),
                WorkerEmploymentManager.getWorkerName(villager),
                number,
                WorkerEmploymentManager.getWeeklyWage(villager),
                professionId(villager)
        ));
        // Starts the payday schedule if it has not begun.
        ensurePaydayInitialized();
        sync();
        return true;
    }

    public boolean adoptWorker(Villager villager) {
        // Adoption charges no fee and is limited to villagers the employment manager reports as
        // unclaimed legacy or orphaned workers.
        if (!WorkerEmploymentManager.isUnclaimedLegacyWorker(villager)
                && !WorkerEmploymentManager.isOrphanedWorker(villager)) {
            return false;
        }
        // Guards against listing the same villager twice.
        if (workers.stream().anyMatch(record -> record.id().equals(villager.getUUID()))) {
            return false;
        }

        int number = allocateWorkerNumber();
        WorkerEmploymentManager.attachToLedger(villager, this, number);
        workers.add(new WorkerRecord(
                villager.getUUID(),
                WorkerEmploymentManager.getWorkerName(villager),
                number,
                WorkerEmploymentManager.getWeeklyWage(villager),
                professionId(villager)
        ));
        ensurePaydayInitialized();
        sync();
        return true;
    }

    public FireResult fire(int index, ServerPlayer requestingPlayer) {
        // Claims the ledger for the requesting player if it has no owner yet.
        claimOwner(requestingPlayer);
        if (!(level instanceof ServerLevel serverLevel) || index < 0 || index >= workers.size()) {
            return FireResult.MISSING;
        }
        WorkerRecord record = workers.get(index);
        // For a villager loaded in this ledger's level, only the release is started and the record
        // stays on the roster here; removal goes through completeFire.
        if (serverLevel.getEntity(record.id()) instanceof Villager villager) {
            WorkerReleaseManager.beginFire(villager, this, requestingPlayer.getUUID());
            return FireResult.SUCCESS;
        }
        // An unloaded worker is dismissed at once: marked in the registry, removed from farms, its
        // inventory forgotten and its record dropped.
        EstateLedgerRegistry.markWorkerDismissed(serverLevel, record.id());
        FarmRegistry.removeWorker(serverLevel.getServer(), record.id());
        WorkerInventoryManager.forget(record.id());
        completeFire(record.id());
        return FireResult.UNLOADED_FIRED;
    }

    public void completeFire(UUID workerId) {
        // Does nothing for an unknown id; otherwise removes the record and closes the number gap.
        if (workers.removeIf(record -> record.id().equals(workerId))) {
            compactWorkerNumbers();
            sync();
        }
    }

    public void removeDeadWorker(UUID id) {
        if (workers.removeIf(record -> record.id().equals(id))) {
            compactWorkerNumbers();
            sync();
        }
    }

    /**
     * Swaps a record's villager UUID while keeping its name, number, wage and profession, then
     * binds the new villager with that number and marks it paid through the next payday.
     * getNextPayday may run a payroll pass first.
     */
    public boolean replaceTransportedWorker(UUID oldWorkerId, Villager villager) {
        boolean replaced = false;
        for (int index = 0; index < workers.size(); index++) {
            WorkerRecord record = workers.get(index);
            if (!record.id().equals(oldWorkerId)) {
                continue;
            }
            workers.set(index, new WorkerRecord(
                    villager.getUUID(),
                    record.name(),
                    record.number(),
                    record.weeklyWage(),
                    record.profession()
            ));
            WorkerEmploymentManager.attachToLedger(villager, this, record.number());
            WorkerEmploymentManager.markPaidThrough(villager, getNextPayday());
            replaced = true;
            break;
        }
        if (replaced) {
            workers.removeIf(record -> record.id().equals(oldWorkerId));
            sync();
        }
        return replaced;
    }

    private int allocateWorkerNumber() {
        // Relies on numbers being compact: with 3 workers the new one gets 4.
        int number = workers.size() + 1;
        nextWorkerNumber = number + 1;
        return number;
    }

    /**
     * Pushes the roster's number onto a villager; villagers not on the roster are left untouched.
     */
    public void synchronizeWorkerNumber(Villager villager) {
        for (WorkerRecord worker : workers) {
            if (worker.id().equals(villager.getUUID())) {
                WorkerEmploymentManager.setWorkerNumber(villager, worker.number());
                return;
            }
        }
    }

    /**
     * Renumbers records by position, e.g. numbers 1, 3, 4 left after removing #2 become 1, 2, 3.
     * Every record's number is pushed to its loaded villager, including unchanged ones.
     */
    private void compactWorkerNumbers() {
        for (int index = 0; index < workers.size(); index++) {
            WorkerRecord worker = workers.get(index);
            int number = index + 1;
            if (worker.number() != number) {
                workers.set(index, new WorkerRecord(
                        worker.id(),
                        worker.name(),
                        number,
                        worker.weeklyWage(),
                        worker.profession()
                ));
            }
            synchronizeLoadedWorkerNumber(worker.id(), number);
        }
        nextWorkerNumber = workers.size() + 1;
    }

    /**
     * Searches every server dimension and updates the first loaded match; unloaded workers and
     * non-server levels are skipped.
     */
    private void synchronizeLoadedWorkerNumber(UUID workerId, int number) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        for (ServerLevel candidate : serverLevel.getServer().getAllLevels()) {
            if (candidate.getEntity(workerId) instanceof Villager villager) {
                WorkerEmploymentManager.setWorkerNumber(villager, number);
                return;
            }
        }
    }

    private static String professionId(Villager villager) {
        // Yields the profession's namespaced registry key as a string, the form stored in
        // WorkerRecord.profession.
        return BuiltInRegistries.VILLAGER_PROFESSION
                .getKey(villager.getVillagerData().getProfession())
                .toString();
    }

    /**
     * For each record, finds the villager loaded in any dimension and rewrites the record if its
     * profession or wage differ. Unloaded workers keep their stored values, and sync() runs once,
     * only if something changed.
     */
    private void refreshWorkerProfessions() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        boolean changed = false;
        for (int index = 0; index < workers.size(); index++) {
            WorkerRecord record = workers.get(index);
            for (ServerLevel candidate : serverLevel.getServer().getAllLevels()) {
                if (!(candidate.getEntity(record.id()) instanceof Villager villager)) {
                    continue;
                }
                String profession = professionId(villager);
                int wage = WorkerEmploymentManager.getWeeklyWage(villager);
                if (!profession.equals(record.profession()) || wage != record.weeklyWage()) {
                    workers.set(index, new WorkerRecord(
                            record.id(),
                            record.name(),
                            record.number(),
                            wage,
                            profession
                    ));
                    changed = true;
                }
                // Stops at the first dimension that holds this worker.
                break;
            }
        }
        if (changed) {
            sync();
        }
    }

    private void processPayroll() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ensurePaydayInitialized();
        // Payday is reached when today >= nextPayday, so several skipped days still produce a
        // single payment.
        long today = serverLevel.getDayTime() / 24000L;
        if (today < nextPayday) {
            return;
        }

        int payroll = getWeeklyPayroll();
        // Payment is all or nothing: either the whole payroll is taken from the bank or none of
        // it.
        if (payroll == 0 || consumeEmeralds(payroll)) {
            // A payment that clears an overdue state sends no "paid" message, because
            // payrollCurrent was already false.
            boolean paymentWasDue = payrollCurrent && payroll > 0;
            payrollCurrent = true;
            // Counted from today, not from the old payday: with a 7-day period, payday 14
            // processed on day 16 sets the next payday to 23.
            nextPayday = today + ManorfolkConfig.payPeriodDays();
            for (WorkerRecord record : workers) {
                // Only workers loaded in this ledger's level are marked paid.
                if (serverLevel.getEntity(record.id()) instanceof Villager worker) {
                    WorkerEmploymentManager.markPaidThrough(worker, nextPayday);
                }
            }
            if (paymentWasDue) {
                notifyOwner("message.manorfolk.payroll_paid", payroll);
            }
            sync();
        } else if (payrollCurrent) {
            payrollCurrent = false;
            notifyOwner("message.manorfolk.payroll_overdue", payroll);
            sync();
        }
    }

    private void ensurePaydayInitialized() {
        if (nextPayday < 0 && level != null) {
            // The first payday is one full period after the current day.
            nextPayday = level.getDayTime() / 24000L + ManorfolkConfig.payPeriodDays();
        }
    }

    private boolean consumeEmeralds(int amount) {
        // Negative amounts are refused; zero succeeds and still calls sync().
        if (amount < 0 || bankBalance < amount) {
            return false;
        }
        bankBalance -= amount;
        sync();
        return true;
    }

    public int depositEmeralds(Player player, int requestedAmount) {
        claimOwner(player);
        int available = countEmeralds(player.getInventory());
        // The request is clamped to between 0 and what the player carries, e.g. a request of 100
        // with stacks of 64 and 20 deposits 84.
        int amount = Math.min(Math.max(0, requestedAmount), available);
        int remaining = amount;
        // Takes items from slots in inventory order until the clamped amount is removed.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (ManorfolkConfig.isPayment(stack)) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
        int deposited = amount - remaining;
        if (deposited > 0) {
            // Added in long arithmetic so the balance saturates at Integer.MAX_VALUE instead of
            // wrapping.
            bankBalance = (int) Math.min(Integer.MAX_VALUE, (long) bankBalance + deposited);
            sync();
        }
        return deposited;
    }

    public int withdrawEmeralds(Player player, int requestedAmount) {
        claimOwner(player);
        // Never more than the balance; negative requests become zero.
        int requested = Math.min(Math.max(0, requestedAmount), bankBalance);
        int withdrawn = 0;
        int remaining = requested;
        while (remaining > 0) {
            // Hands out at most one full stack per pass, e.g. 100 with a stack size of 64 gives 64
            // then 36.
            int stackSize = Math.min(remaining, ManorfolkConfig.paymentItem().getDefaultMaxStackSize());
            ItemStack stack = new ItemStack(ManorfolkConfig.paymentItem(), stackSize);
            player.getInventory().add(stack);
            // Inventory.add shrinks the stack by what fit, so the difference is what the player
            // actually received.
            int inserted = stackSize - stack.getCount();
            // Stops when the inventory takes nothing; only inserted items are subtracted from the
            // balance.
            if (inserted <= 0) {
                break;
            }
            withdrawn += inserted;
            remaining -= inserted;
        }
        if (withdrawn > 0) {
            bankBalance -= withdrawn;
            sync();
        }
        return withdrawn;
    }

    public int depositAllEmeralds(Player player) {
        return depositEmeralds(player, Integer.MAX_VALUE);
    }

    public int withdrawAllEmeralds(Player player) {
        return withdrawEmeralds(player, bankBalance);
    }

    /**
     * Spills the whole balance as stacks at the block's center; the balance is zeroed before any
     * item is dropped.
     */
    public void dropBankContents() {
        if (!(level instanceof ServerLevel serverLevel) || bankBalance <= 0) {
            return;
        }
        int remaining = bankBalance;
        bankBalance = 0;
        while (remaining > 0) {
            int count = Math.min(remaining, ManorfolkConfig.paymentItem().getDefaultMaxStackSize());
            Containers.dropItemStack(
                    serverLevel,
                    worldPosition.getX() + 0.5,
                    worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5,
                    new ItemStack(ManorfolkConfig.paymentItem(), count)
            );
            remaining -= count;
        }
        sync();
    }

    /**
     * Counts every slot holding the configured payment item.
     */
    private static int countEmeralds(Inventory inventory) {
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (ManorfolkConfig.isPayment(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private void notifyOwner(String translationKey, int amount) {
        // Skipped when there is no owner or the owner is not online on this server.
        if (ownerId == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerId);
        if (owner != null) {
            owner.sendSystemMessage(Component.translatable(translationKey, amount));
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.manorfolk.estate_ledger");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new EstateLedgerMenu(id, inventory, this);
    }

    /**
     * Delegates the distance and block-removed check to the vanilla helper.
     */
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Writes the same keys as saveEstateState, so restoreEstateState can read either form.
        tag.putUUID(ESTATE_ID_TAG, estateId);
        tag.putLong(NEXT_PAYDAY_TAG, nextPayday);
        tag.putBoolean(PAYROLL_CURRENT_TAG, payrollCurrent);
        tag.putInt(NEXT_WORKER_NUMBER_TAG, nextWorkerNumber);
        tag.putInt(BANK_BALANCE_TAG, bankBalance);
        if (ownerId != null) {
            tag.putUUID(OWNER_TAG, ownerId);
        }
        ListTag list = new ListTag();
        for (WorkerRecord worker : workers) {
            list.add(worker.save());
        }
        tag.put(WORKERS_TAG, list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Decides what the registry is told on first tick: whether this block carried its own
        // estate id.
        loadedFromBlockData = tag.hasUUID(ESTATE_ID_TAG);
        if (tag.hasUUID(ESTATE_ID_TAG)) {
            estateId = tag.getUUID(ESTATE_ID_TAG);
        }
        nextPayday = tag.getLong(NEXT_PAYDAY_TAG);
        // A missing flag counts as paid up.
        payrollCurrent = !tag.contains(PAYROLL_CURRENT_TAG) || tag.getBoolean(PAYROLL_CURRENT_TAG);
        nextWorkerNumber = Math.max(1, tag.getInt(NEXT_WORKER_NUMBER_TAG));
        ownerId = tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null;
        if (tag.contains(BANK_BALANCE_TAG, Tag.TAG_INT)) {
            bankBalance = Math.max(0, tag.getInt(BANK_BALANCE_TAG));
        } else {
            // Older saves kept funds as emerald stacks in item slots; convert them into a balance.
            NonNullList<ItemStack> legacyFunds = NonNullList.withSize(LEGACY_FUND_SLOTS, ItemStack.EMPTY);
            // Legacy conversion counts only vanilla emeralds, whatever the configured payment item
            // is.
            ContainerHelper.loadAllItems(tag, legacyFunds, registries);
            bankBalance = legacyFunds.stream()
                    .filter(stack -> stack.is(Items.EMERALD))
                    .mapToInt(ItemStack::getCount)
                    .sum();
        }
        workers.clear();
        ListTag list = tag.getList(WORKERS_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            workers.add(WorkerRecord.load(list.getCompound(i)));
        }
        // Records are renumbered after load; pushing numbers to villagers is skipped while the
        // level is not a server level.
        compactWorkerNumbers();
    }

    public CompoundTag saveEstateState() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID(ESTATE_ID_TAG, estateId);
        tag.putLong(NEXT_PAYDAY_TAG, nextPayday);
        tag.putBoolean(PAYROLL_CURRENT_TAG, payrollCurrent);
        tag.putInt(NEXT_WORKER_NUMBER_TAG, nextWorkerNumber);
        tag.putInt(BANK_BALANCE_TAG, bankBalance);
        if (ownerId != null) {
            tag.putUUID(OWNER_TAG, ownerId);
        }
        ListTag list = new ListTag();
        for (WorkerRecord worker : workers) {
            list.add(worker.save());
        }
        tag.put(WORKERS_TAG, list);
        return tag;
    }

    /**
     * Zeroes the balance only in the returned copy; the ledger's own balance is not changed.
     */
    public CompoundTag savePortableEstateState() {
        CompoundTag tag = saveEstateState();
        tag.putInt(BANK_BALANCE_TAG, 0);
        return tag;
    }

    /**
     * True when the stored tag names a different estate and this ledger is still blank: no
     * workers, no funds and no owner.
     */
    public boolean isEmptyReplacementFor(CompoundTag stored) {
        return stored.hasUUID(ESTATE_ID_TAG)
                && !stored.getUUID(ESTATE_ID_TAG).equals(estateId)
                && workers.isEmpty()
                && bankBalance == 0
                && ownerId == null;
    }

    /**
     * Unlike loadAdditional, a missing balance here becomes 0 with no legacy conversion. It also
     * bypasses sync(), so it marks itself changed and sends the block update directly without
     * updating the registry.
     */
    public void restoreEstateState(CompoundTag tag) {
        if (tag.hasUUID(ESTATE_ID_TAG)) {
            estateId = tag.getUUID(ESTATE_ID_TAG);
        }
        nextPayday = tag.getLong(NEXT_PAYDAY_TAG);
        payrollCurrent = !tag.contains(PAYROLL_CURRENT_TAG) || tag.getBoolean(PAYROLL_CURRENT_TAG);
        nextWorkerNumber = Math.max(1, tag.getInt(NEXT_WORKER_NUMBER_TAG));
        bankBalance = Math.max(0, tag.getInt(BANK_BALANCE_TAG));
        ownerId = tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null;
        workers.clear();
        ListTag list = tag.getList(WORKERS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            workers.add(WorkerRecord.load(list.getCompound(index)));
        }
        compactWorkerNumbers();
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, including roster and balance, to clients.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void sync() {
        setChanged();
        // Registry updates wait until the first server tick has registered this ledger.
        if (persistenceInitialized) {
            EstateLedgerRegistry.update(this);
        }
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Immutable; every change replaces the entry in the workers list.
     */
    public record WorkerRecord(UUID id, String name, int number, int weeklyWage, String profession) {
        public WorkerRecord(UUID id, String name, int number, int weeklyWage) {
            // Records built this way have an empty profession until the next refresh rewrites it.
            this(id, name, number, weeklyWage, "");
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("Id", id);
            tag.putString("Name", name);
            tag.putInt("Number", number);
            tag.putInt("Wage", weeklyWage);
            tag.putString("Profession", profession);
            return tag;
        }

        public static WorkerRecord load(CompoundTag tag) {
            return new WorkerRecord(
                    tag.getUUID("Id"),
                    tag.getString("Name"),
                    tag.getInt("Number"),
                    Math.max(1, tag.getInt("Wage")),
                    tag.getString("Profession")
            );
        }
    }

    /**
     * SUCCESS means a loaded villager's release was started; UNLOADED_FIRED means the record was
     * removed at once; MISSING means a bad index or a non-server level.
     */
    public enum FireResult {
        SUCCESS,
        UNLOADED_FIRED,
        MISSING
    }
}
