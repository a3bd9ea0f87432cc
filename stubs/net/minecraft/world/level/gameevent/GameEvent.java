// Stand-in for the host class net.minecraft.world.level.gameevent.GameEvent.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_OPEN = register(), BLOCK_CLOSE = register(),
            EAT = register(), SHEAR = register();

    /**
     * This stub registers nothing, and the Holder only wraps the event.
     */
    private static Holder<GameEvent> register() { GameEvent event = new GameEvent(16); return () -> event; }

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
    }
}
