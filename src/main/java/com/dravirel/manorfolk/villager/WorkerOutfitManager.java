package com.dravirel.manorfolk.villager;

import com.dravirel.manorfolk.registry.ManorfolkAttachments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;

/**
 * Chooses and synchronizes a persisted visual variant for hired villagers.
 *
 * <p>Each villager remembers the variant it was given per profession. A new choice prefers the
 * variants least used by nearby hired coworkers of the same estate.
 */
public final class WorkerOutfitManager {

    /**
     * Outfit choices are kept in the villager's persistent data as one int per profession registry
     * key, so each profession keeps its own variant.
     */
    private static final String OUTFITS_TAG = "ManorfolkOutfits";
    public static final int FARMER_VARIANTS = 10;
    public static final int UNEMPLOYED_VARIANTS = 10;

    /** Radius in blocks within which coworkers are counted. */
    private static final double COWORKER_RANGE = 128.0D;

    /**
     * Counts are always at least 1, because registerVariants rejects anything lower. Professions
     * missing here always resolve to variant 0.
     */
    private static final Map<VillagerProfession, Integer> COUNTS = new HashMap<>();
    static {
        registerVariants(VillagerProfession.FARMER, FARMER_VARIANTS);
        registerVariants(VillagerProfession.NONE, UNEMPLOYED_VARIANTS);
        registerVariants(VillagerProfession.NITWIT, UNEMPLOYED_VARIANTS);
    }

    private WorkerOutfitManager() {
    }

    /** Declares how many outfit variants a profession has. */
    public static void registerVariants(VillagerProfession profession, int count) {
        if (count < 1) {
            throw new IllegalArgumentException("An outfit collection needs at least one variant");
        }

        COUNTS.put(profession, count);
    }

    /** Keeps the in-memory attachment synchronized with the persisted choice. */
    public static void sync(Villager worker) {
        if (worker.level().isClientSide()) {
            return;
        }

        // Variant 0 is used when the worker isn't hired or its profession has no registered
        // variants. Nothing is persisted in that case.
        int selected = 0;
        if (WorkerEmploymentManager.isHired(worker)) {
            VillagerProfession profession = worker.getVillagerData().getProfession();
            int count = COUNTS.getOrDefault(profession, 0);
            if (count > 0) {
                String key = BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession).toString();
                CompoundTag outfits = worker.getPersistentData().getCompound(OUTFITS_TAG);
                selected = outfits.getInt(key);
                // A missing, non-int or out-of-range stored value is picked again. Lowering a
                // profession's count therefore reassigns only the workers whose index no longer
                // fits.
                if (!outfits.contains(key, Tag.TAG_INT) || selected < 0 || selected >= count) {
                    selected = pickLeastUsed(coworkerOutfits(worker, key, count), worker.getRandom());
                    outfits.putInt(key, selected);
                    // Writing the compound back covers the case where it was absent and
                    // getCompound returned a new, detached tag.
                    worker.getPersistentData().put(OUTFITS_TAG, outfits);
                }
            }
        }

        Integer current = worker.getExistingDataOrNull(ManorfolkAttachments.WORKER_OUTFIT_VARIANT.get());
        // Skips the write when the attachment already holds the selected value.
        if (current == null || current != selected) {
            worker.setData(ManorfolkAttachments.WORKER_OUTFIT_VARIANT, selected);
        }
    }

    /** Counts the outfits used by nearby hired coworkers of the same estate. */
    private static int[] coworkerOutfits(Villager worker, String key, int count) {
        int[] used = new int[count];
        UUID estate = WorkerEmploymentManager.getEstateId(worker);
        for (Villager other : worker.level().getEntitiesOfClass(Villager.class,
                worker.getBoundingBox().inflate(COWORKER_RANGE))) {
            if (other == worker || !WorkerEmploymentManager.isHired(other)
                    || !estate.equals(WorkerEmploymentManager.getEstateId(other))) {
                continue;
            }

            CompoundTag outfits = other.getPersistentData().getCompound(OUTFITS_TAG);
            // -1 and out-of-range indices are ignored, so a stale value from a larger count can't
            // index past the end of used.
            int outfit = outfits.contains(key, Tag.TAG_INT) ? outfits.getInt(key) : -1;
            if (outfit >= 0 && outfit < count) {
                used[outfit]++;
            }
        }

        return used;
    }

    /** Picks randomly among the least used variant indices. */
    static int pickLeastUsed(int[] used, RandomSource random) {
        // Example: used {2,0,1,0} gives least 0 and choices {1,3}, and one of the two is returned.
        // used is never empty here because count is at least 1, so nextInt always gets a positive
        // bound.
        int least = Arrays.stream(used).min().orElse(0);
        int[] choices = IntStream.range(0, used.length).filter(i -> used[i] == least).toArray();
        return choices[random.nextInt(choices.length)];
    }

    /** Returns the synchronized variant visible by both server and clients. */
    public static int get(Villager worker) {
        Integer variant = worker.getExistingDataOrNull(ManorfolkAttachments.WORKER_OUTFIT_VARIANT.get());
        return variant == null ? 0 : variant;
    }
}
