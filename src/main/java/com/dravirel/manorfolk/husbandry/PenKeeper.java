package com.dravirel.manorfolk.husbandry;

import com.dravirel.manorfolk.block.entity.ShearingStandBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Keeps sheep claimed by a shearing stand inside that stand's pen by vetting their navigation paths, and releases
 * them when the stand or its pen is gone or the sheep is leashed, riding or dead.
 */
public final class PenKeeper {
   /** Stamped on every penned sheep: the owning stand's block. */
   public static final String STAND_TAG = "ManorfolkPenStand";

   /** Each sheep's path as of the last tick it was judged, compared by identity — see {@link #keepRouteInside}. */
   private static final Map<Sheep, Path> CHECKED = new WeakHashMap<>();

   /** How far from the sheep a replacement spot may lie. */
   private static final int WANDER = 8;

   /** How close a player holding the sheep's food must be for the sheep to count as lured. */
   private static final double TEMPT_RANGE = 10.0;

   private PenKeeper() {
   }

   /** Claims {@code sheep} for {@code stand}. */
   public static void claim(Sheep sheep, ShearingStandBlockEntity stand) {
      sheep.getPersistentData().putLong(STAND_TAG, stand.getBlockPos().asLong());
   }

   public static void onEntityTick(EntityTickEvent.Post event) {
      if (event.getEntity() instanceof Sheep sheep && !sheep.level().isClientSide()) {
         CompoundTag data = sheep.getPersistentData();
         if (data.contains(STAND_TAG, Tag.TAG_LONG)) {
            // A sheep that is leashed, riding or dead loses its claim.
            if (!sheep.isLeashed() && !sheep.isPassenger() && sheep.isAlive()) {
               BlockPos standPos = BlockPos.of(data.getLong(STAND_TAG));
               // While the stand's chunk is unloaded, the sheep stays claimed but is left alone.
               if (!sheep.level().hasChunkAt(standPos)) {
                  return;
               }

               if (sheep.level().getBlockEntity(standPos) instanceof ShearingStandBlockEntity stand) {
                  Pen pen = stand.penOf(sheep);
                  if (pen == null) {
                     release(sheep);
                     return;
                  }

                  if (!beingLured(sheep)) {
                     keepRouteInside(sheep, pen);
                  }
               } else {
                  release(sheep);
               }
            } else {
               release(sheep);
            }
         }
      }
   }

   /**
    * Whether a non-spectator player within {@link #TEMPT_RANGE} holds this sheep's food in either hand. Such a
    * sheep is left free to follow.
    */
   private static boolean beingLured(Sheep sheep) {
      for (Player player : sheep.level().players()) {
         // The range is inclusive.
         if (!player.isSpectator() && player.distanceToSqr(sheep) <= TEMPT_RANGE * TEMPT_RANGE) {
            ItemStack mainHand = player.getItemInHand(InteractionHand.MAIN_HAND);
            ItemStack offHand = player.getItemInHand(InteractionHand.OFF_HAND);
            if (sheep.isFood(mainHand) || sheep.isFood(offHand)) {
               return true;
            }
         }
      }

      return false;
   }

   private static void keepRouteInside(Sheep sheep, Pen pen) {
      PathNavigation navigation = sheep.getNavigation();
      Path path = navigation.getPath();
      // Each Path object is judged once. A new path from the navigation is a new object and gets
      // checked.
      if (path == null || path.isDone() || path == CHECKED.get(sheep)) {
         return;
      }

      // Recorded before judging, so a path that stays inside is not re-examined every tick.
      CHECKED.put(sheep, path);
      if (!leavesPen(path, pen)) {
         return;
      }

      BlockPos spot = spotInside(sheep, pen);
      // Redirect to a spot inside the pen; if none can be reached, or the new route leaves the pen too, stop.
      if (spot == null || !navigation.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 1.0)) {
         navigation.stop();
         return;
      }

      // moveTo replaced the path. Recording the new one stops it being judged as fresh next tick.
      Path taken = navigation.getPath();
      if (taken == null || !leavesPen(taken, pen)) {
         CHECKED.put(sheep, navigation.getPath());
         return;
      }

      navigation.stop();
      CHECKED.put(sheep, navigation.getPath());
   }

   /** Whether any remaining node of {@code path} lies outside the pen, allowing one block of height either way. */
   static boolean leavesPen(Path path, Pen pen) {
      // Only nodes from the next one onward are tested. Nodes already passed are ignored.
      for (int i = path.getNextNodeIndex(); i < path.getNodeCount(); i++) {
         BlockPos at = path.getNode(i).asBlockPos();
         if (!pen.contains(at) && !pen.contains(at.above()) && !pen.contains(at.below())) {
            return true;
         }
      }

      return false;
   }

   private static BlockPos spotInside(Sheep sheep, Pen pen) {
      BlockPos at = sheep.blockPosition();
      List<BlockPos> near = new ArrayList<>();

      for (BlockPos cell : pen.cells()) {
         // Within WANDER in x and z only, at any height. The sheep's own cell is excluded, and no
         // nearby cell gives null.
         if (Math.abs(cell.getX() - at.getX()) <= WANDER && Math.abs(cell.getZ() - at.getZ()) <= WANDER && !cell.equals(at)) {
            near.add(cell);
         }
      }

      return near.isEmpty() ? null : near.get(sheep.getRandom().nextInt(near.size()));
   }

   private static void release(Sheep sheep) {
      // Clears both the claim and the cached path, so a later re-claim starts fresh.
      sheep.getPersistentData().remove(STAND_TAG);
      CHECKED.remove(sheep);
   }
}
