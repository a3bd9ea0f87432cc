// Stand-in for the host class net.minecraft.world.entity.npc.VillagerData.
package net.minecraft.world.entity.npc;

/** Immutable type, profession and level (1 novice .. 5 master); setters return a changed copy. */
public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type; this.profession = profession; this.level = Math.max(1, level);
    }

    public VillagerType getType() { return type; }
    public VillagerProfession getProfession() { return profession; }
    public int getLevel() { return level; }
    public VillagerData setType(VillagerType type) { return new VillagerData(type, profession, level); }
    public VillagerData setProfession(VillagerProfession profession) { return new VillagerData(type, profession, level); }
    public VillagerData setLevel(int level) { return new VillagerData(type, profession, level); }
    @Override public String toString() { return type + "/" + profession + "/" + level; }
}
