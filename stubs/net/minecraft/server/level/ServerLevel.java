// Stand-in for the host class net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private PoiManager poiManager;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.addLevel(this);
    }

    public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public PoiManager getPoiManager() { if (poiManager == null) poiManager = new PoiManager(this); return poiManager; }

    /** One game tick: time, scheduled and random block ticks, block-entity tickers, entity ticks (with the NeoForge tick events), removals. */
    public void tick() { tickWorld(); }

    @Nullable public Entity getEntity(UUID id) { Entity e = storage.byUuid(id); return e == null || e.isRemoved() ? null : e; }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entityList()); }
    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }
    public boolean addFreshEntityWithPassengers(Entity entity) {
        boolean added = addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addFreshEntityWithPassengers(passenger);
        return added;
    }
    public void setDayTime(long time) { super.setDayTime(time); }

    /**
     * Sends nothing and returns the count argument; Minecraft returns how many players it sent the
     * particles to.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }
    /**
     * Always true here; Minecraft returns false when the player is too far from the position.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return true; }
}
