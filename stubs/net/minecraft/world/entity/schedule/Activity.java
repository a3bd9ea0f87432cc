// Stand-in for the host class net.minecraft.world.entity.schedule.Activity.
package net.minecraft.world.entity.schedule;

public class Activity {
}
