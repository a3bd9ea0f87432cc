// Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's view of a server level in the same process: same blocks, block entities, entities and time; isClientSide is true. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) { super(storageOf(server), true); }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entityList()); }
}
