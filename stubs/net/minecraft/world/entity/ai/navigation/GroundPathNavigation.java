// Stand-in for the host class net.minecraft.world.entity.ai.navigation.GroundPathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }
    public void setCanOpenDoors(boolean canOpen) { canOpenDoors = canOpen; }
    /**
     * Ignored in this stub; Minecraft lets the mob path through doors.
     */
    public void setCanPassDoors(boolean canPass) {}
}
