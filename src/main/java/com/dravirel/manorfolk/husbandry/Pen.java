package com.dravirel.manorfolk.husbandry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** An enclosed area: the cells sheep may stand in. Filled from a {@link PenDetector} result. */
public final class Pen {
   /** The position the pen was detected from. */
   public BlockPos origin;

   /** Sheep-occupiable floor cells. */
   final Set<BlockPos> cells = new HashSet<>();

   /** Fence-gate blocks. */
   final List<BlockPos> gates = new ArrayList<>();

   /** The cells' bounding box, reaching one block above the highest cell. */
   public AABB bounds;

   /** Invalid-reason key, empty when the pen is valid. */
   public String problem = "";

   /** Where the enclosure leaks, when invalid. */
   public BlockPos gap;

   /** Summary figures. */
   public int size, width, depth, openGates, gateCount;

   /**
    * Stores an immutable copy, so a mutable position passed in cannot later move the origin.
    */
   public Pen(BlockPos origin) {
      this.origin = origin.immutable();
   }

   /** True when the pen is valid and not empty. */
   public boolean ready() {
      // A new pen has size 0, so it is never ready until a valid detection result has been
      // applied.
      return this.problem.isEmpty() && this.size > 0;
   }

   public Set<BlockPos> cells() {
      // A read-only live view: a later apply shows through to callers already holding it.
      return Collections.unmodifiableSet(this.cells);
   }

   public List<BlockPos> gates() {
      // A snapshot copy; later changes to the gates do not show in the returned list.
      return List.copyOf(this.gates);
   }

   /**
    * Whether {@code feet} is one of the pen's cells. This is an exact test, unlike the more forgiving
    * {@link #contains(Entity)}.
    */
   public boolean contains(BlockPos feet) {
      return this.cells.contains(feet);
   }

   /**
    * Whether an entity counts as inside the pen: its own column, or one of the three neighbouring columns nearest
    * to it, touches the pen's cells.
    */
   public boolean contains(Entity entity) {
      BlockPos at = entity.blockPosition();
      if (this.column(at)) {
         return true;
      } else {
         double fx = entity.getX() - at.getX();
         double fz = entity.getZ() - at.getZ();
         // Example: fractions fx 0.8 and fz 0.3 give dx +1 and dz -1. Since |0.3| >= |0.2|, the x
         // neighbour is tried first, then the z neighbour, then the diagonal.
         int dx = fx < 0.5 ? -1 : 1;
         int dz = fz < 0.5 ? -1 : 1;
         boolean xNearer = Math.abs(fx - 0.5) >= Math.abs(fz - 0.5);
         BlockPos first = xNearer ? at.offset(dx, 0, 0) : at.offset(0, 0, dz);
         BlockPos second = xNearer ? at.offset(0, 0, dz) : at.offset(dx, 0, 0);
         return this.column(first) || this.column(second) || this.column(at.offset(dx, 0, dz));
      }
   }

   /** Whether the pen touches this position's column: the position itself or the block just above or below it. */
   private boolean column(BlockPos at) {
      // One block of height either way lets an entity on a slab or step still count.
      return this.cells.contains(at) || this.cells.contains(at.above()) || this.cells.contains(at.below());
   }

   /** Adopts a detection result; a failed one only records the problem and gap. */
   public void apply(PenDetector.Result r) {
      // A failed result keeps the previous cells, gates, bounds and summary, but ready() turns
      // false.
      if (!r.valid()) {
         this.problem = r.problem();
         this.gap = r.gap();
      } else {
         this.cells.clear();
         this.cells.addAll(r.cells());
         this.gates.clear();
         this.gates.addAll(r.gates());
         // Valid detector results always include the start cell, so the loop below replaces these
         // sentinels.
         int minX = Integer.MAX_VALUE;
         int maxX = Integer.MIN_VALUE;
         int minY = Integer.MAX_VALUE;
         int maxY = Integer.MIN_VALUE;
         int minZ = Integer.MAX_VALUE;
         int maxZ = Integer.MIN_VALUE;

         for (BlockPos c : this.cells) {
            minX = Math.min(minX, c.getX());
            maxX = Math.max(maxX, c.getX());
            minY = Math.min(minY, c.getY());
            maxY = Math.max(maxY, c.getY());
            minZ = Math.min(minZ, c.getZ());
            maxZ = Math.max(maxZ, c.getZ());
         }

         // Example: cells spanning x 0..4, y 64, z 0..2 give a box from (0,64,0) to (5,66,3).
         this.bounds = new AABB(minX, minY, minZ, maxX + 1, maxY + 2, maxZ + 1);
         this.size = this.cells.size();
         // Both extents are inclusive, so x 0..4 gives width 5.
         this.width = maxX - minX + 1;
         this.depth = maxZ - minZ + 1;
         this.gateCount = this.gates.size();
         this.openGates = r.openGates().size();
         this.problem = "";
         this.gap = null;
      }
   }

   public CompoundTag save(boolean withCells) {
      CompoundTag tag = new CompoundTag();
      tag.putLong("Origin", this.origin.asLong());
      if (withCells) {
         // When withCells is false, load returns a pen with no cells or gates but keeps the
         // summary and bounds.
         tag.putLongArray("Cells", this.cells.stream().mapToLong(BlockPos::asLong).toArray());
         tag.putLongArray("Gates", this.gates.stream().mapToLong(BlockPos::asLong).toArray());
      }

      tag.putString("Problem", this.problem);
      if (this.gap != null) {
         tag.putLong("Gap", this.gap.asLong());
      }

      // Load reads this array by index, so the order must stay the same.
      tag.putIntArray("Summary", new int[]{this.size, this.width, this.depth, this.openGates, this.gateCount});
      if (this.bounds != null) {
         // These casts are exact because apply builds the box from whole numbers.
         tag.putIntArray(
            "Bounds",
            new int[]{(int)this.bounds.minX, (int)this.bounds.minY, (int)this.bounds.minZ, (int)this.bounds.maxX, (int)this.bounds.maxY, (int)this.bounds.maxZ}
         );
      }

      return tag;
   }

   /** Rebuilds a pen from save data: null without an origin. */
   public static Pen load(CompoundTag tag) {
      if (!tag.contains("Origin", Tag.TAG_LONG)) {
         return null;
      } else {
         Pen pen = new Pen(BlockPos.of(tag.getLong("Origin")));

         for (long l : tag.getLongArray("Cells")) {
            pen.cells.add(BlockPos.of(l));
         }

         for (long l : tag.getLongArray("Gates")) {
            pen.gates.add(BlockPos.of(l));
         }

         pen.problem = tag.getString("Problem");
         pen.gap = tag.contains("Gap", Tag.TAG_LONG) ? BlockPos.of(tag.getLong("Gap")) : null;
         int[] summary = tag.getIntArray("Summary");
         // A summary of any other length leaves all figures at 0.
         if (summary.length == 5) {
            pen.size = summary[0];
            pen.width = summary[1];
            pen.depth = summary[2];
            pen.openGates = summary[3];
            pen.gateCount = summary[4];
         }

         int[] b = tag.getIntArray("Bounds");
         pen.bounds = b.length == 6 ? new AABB(b[0], b[1], b[2], b[3], b[4], b[5]) : null;
         return pen;
      }
   }
}
