// Stand-in for the host class net.minecraft.world.entity.npc.Villager.
package net.minecraft.world.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;

/**
 * Villager data, trade xp and the one brain routine the stand-in runs: at night a villager with a
 * HOME memory in its level walks to that bed and sleeps there; in the morning it wakes.
 */
public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private int villagerXp, unhappyCounter;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        movementSpeed = 0.5;
    }

    public Villager(EntityType<? extends Villager> type, Level level, VillagerType villagerType) {
        this(type, level);
        villagerData = villagerData.setType(villagerType);
    }

    @SuppressWarnings("unchecked")
    @Override public Brain<Villager> getBrain() { return (Brain<Villager>) brain; }
    public VillagerData getVillagerData() { return villagerData; }
    public void setVillagerData(VillagerData data) {
        if (data.getProfession() != villagerData.getProfession()) offers = null; // a new job brings new trades
        villagerData = data;
    }
    public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int xp) { villagerXp = xp; }
    public void setUnhappyCounter(int ticks) { unhappyCounter = ticks; }
    /** One stand-in offer for a trading profession (the game's trade tables are not stood in for). */
    @Override protected void updateTrades() {
        VillagerProfession profession = villagerData.getProfession();
        if (profession != VillagerProfession.NONE && profession != VillagerProfession.NITWIT) {
            offers.add(new MerchantOffer(new ItemStack(Items.EMERALD), new ItemStack(Items.BREAD)));
        }
    }

    /** The player talks to the villager: with offers the server opens its trade menu, without it shakes its head. */
    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!isAlive() || isTrading() || isSleeping()) return super.mobInteract(player, hand);
        // No head shake happens here: the unhappy counter is never set, and no talk statistic or
        // special-price update comes before the menu opens, unlike the game.
        if (!isBaby() && !getOffers().isEmpty() && !level().isClientSide()) {
            setTradingPlayer(player);
            // The offers packet that the game sends after opening the menu is not sent here.
            player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MerchantMenu(id, inventory, this), getDisplayName()));
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override protected Component getTypeName() {
        String name = villagerData.getProfession().name();
        if (villagerData.getProfession() == VillagerProfession.NONE) return super.getTypeName();
        String plain = name.substring(name.lastIndexOf('.') + 1);
        return Component.translatableWithFallback("entity.minecraft.villager." + name, Character.toUpperCase(plain.charAt(0)) + plain.substring(1));
    }

    @Override
    public Villager getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // Here the child always takes this parent's type; the game picks the local biome's type
        // half the time and otherwise either parent's.
        return new Villager(EntityType.VILLAGER, level, villagerData.getType());
    }

    @Override
    protected void customServerAiStep() {
        brain.tick();
        if (unhappyCounter > 0) unhappyCounter--;
        if (!level().isNight()) { if (isSleeping()) stopSleeping(); return; }
        if (isSleeping() || isPassenger() || getBrain().isActive(Activity.PANIC)) return;
        GlobalPos home = getBrain().getMemory(MemoryModuleType.HOME).orElse(null);
        if (home == null || !home.dimension().equals(level().dimension()) || !(level().getBlockState(home.pos()).getBlock() instanceof BedBlock)) return;
        BlockPos bed = home.pos();
        if (distanceToSqr(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5) <= 4.0) { getNavigation().stop(); startSleeping(bed); }
        else if (getNavigation().isDone()) getNavigation().moveTo(bed.getX() + 0.5, bed.getY(), bed.getZ() + 0.5, 0.5);
    }

    /**
     * Only villager data and Xp are saved; the game also stores gossip, food level and restock
     * state.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        CompoundTag data = new CompoundTag();
        data.putString("profession", String.valueOf(BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerData.getProfession())));
        data.putString("type", villagerData.getType().toString());
        data.putInt("level", villagerData.getLevel());
        tag.put("VillagerData", data);
        tag.putInt("Xp", villagerXp);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        CompoundTag data = tag.getCompound("VillagerData");
        VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.parse(data.getString("profession")));
        villagerData = new VillagerData(new VillagerType(data.getString("type")), profession == null ? VillagerProfession.NONE : profession, data.getInt("level"));
        villagerXp = tag.getInt("Xp");
    }
}
