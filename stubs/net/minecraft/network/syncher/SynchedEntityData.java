// Stand-in for the host class net.minecraft.network.syncher.SynchedEntityData.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
