/*
 * Finds the floor area sheep could walk on around a clicked block. It floods outward breadth-first
 * from a standable start cell, using step to move flat, up one, or down a short drop, and records
 * every fence, wall or gate it touches as boundary. A flood that rises or falls too far, or grows
 * past the size cap, sets an escape cell. In that case gapOf walks the parents map back from the
 * escape to find where the leak is. Otherwise the result lists the flooded cells and picks gates
 * out of the boundary. Every method is static and each call to detect keeps its own maps.
 */
package com.dravirel.manorfolk.husbandry;

import com.dravirel.manorfolk.ManorfolkConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PenDetector {
   public static final int MAX_CELLS = 1024;

   /** Hard ceiling on the configured pen size. */
   public static final int MAX_CELLS_LIMIT = 4096;

   /**
    * A reachable cell whose Y differs from the start cell's Y by more than this is treated as an
    * escape and is never flooded.
    */
   public static final int MAX_RISE = 8;

   /**
    * The lowest step can fall three blocks below the neighbouring block.
    */
   private static final int MAX_DROP = 3;

   /**
    * Only the four horizontal neighbours are checked; any change in height comes from step.
    */
   private static final Direction[] SIDES = new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

   private PenDetector() {
   }

   /** The enclosed area, or why there isn't one ({@code problem} is empty when valid). */
   public record Result(Set<BlockPos> cells, List<BlockPos> gates, List<BlockPos> openGates, Set<BlockPos> boundary, String problem, BlockPos gap) {
      public boolean valid() {
         return this.problem.isEmpty();
      }

      /**
       * Failed results carry empty collections, so only problem and gap say anything.
       */
      static Result failed(String problem, BlockPos gap) {
         return new Result(Set.of(), List.of(), List.of(), Set.of(), problem, gap);
      }
   }

   /** Floods outward from the floor cell at the clicked block until fences close it in. */
   public static Result detect(BlockGetter level, BlockPos clicked) {
      BlockPos start = startCell(level, clicked);
      if (start == null) {
         return Result.failed("no_floor", clicked);
      } else {
         // Maps each flooded cell to the cell it was reached from. The start maps to itself, and
         // gapOf uses that self-link to find the end of a route.
         Map<BlockPos, BlockPos> parents = new LinkedHashMap<>();
         Set<BlockPos> boundary = new LinkedHashSet<>();
         ArrayDeque<BlockPos> queue = new ArrayDeque<>();
         parents.put(start, start);
         queue.add(start);
         BlockPos escape = null;

         while (!queue.isEmpty()) {
            BlockPos cell = queue.poll();

            for (Direction side : SIDES) {
               BlockPos beside = cell.relative(side);
               BlockState besideState = level.getBlockState(beside);
               // Because && binds tighter than ||, a neighbour is a wall when it is a barrier
               // itself, or when it sits on a barrier and has no room for a sheep. The boundary
               // keeps whichever of the two blocks is the barrier.
               if (isBarrier(besideState) || isBarrier(level.getBlockState(beside.below())) && !standable(level, beside)) {
                  boundary.add(isBarrier(besideState) ? beside : beside.below());
               } else {
                  // The cell returned may be one above beside or up to three below it, so the same
                  // neighbour can lead to cells at different heights.
                  BlockPos next = step(level, cell, beside);
                  if (next != null && !parents.containsKey(next)) {
                     // The flood keeps running after this, and escape holds the latest such cell.
                     if (Math.abs(next.getY() - start.getY()) > MAX_RISE) {
                        escape = next;
                     } else {
                        parents.put(next, cell);
                        // The cap is the configured size clamped to 4096, and the count includes
                        // the start. With a config of 5000, flooding stops at the 4097th cell.
                        // Clearing the queue ends the while loop, and break ends the side loop.
                        if (parents.size() > Math.min(MAX_CELLS_LIMIT, ManorfolkConfig.maxPenSize())) {
                           escape = next;
                           queue.clear();
                           break;
                        }

                        queue.add(next);
                     }
                  }
               }
            }
         }

         if (escape != null) {
            // "no_fence" means the flood escaped without touching any barrier at all.
            return Result.failed(boundary.isEmpty() ? "no_fence" : "not_closed", gapOf(escape, parents, boundary));
         } else {
            List<BlockPos> gates = new ArrayList<>();
            List<BlockPos> open = new ArrayList<>();

            for (BlockPos pos : boundary) {
               BlockState stateAt = level.getBlockState(pos);
               if (stateAt.getBlock() instanceof FenceGateBlock) {
                  gates.add(pos);
                  if (stateAt.getValue(FenceGateBlock.OPEN)) {
                     open.add(pos);
                  }
               }
            }

            return new Result(Set.copyOf(parents.keySet()), List.copyOf(gates), List.copyOf(open), Set.copyOf(boundary), "", null);
         }
      }
   }

   /** The first standable cell above, at, or two above the clicked block. */
   public static BlockPos startCell(BlockGetter level, BlockPos clicked) {
      // The block above comes first, so clicking the top of a floor block starts on it. Then the
      // clicked block itself is tried, then two above.
      for (BlockPos candidate : List.of(clicked.above(), clicked, clicked.above(2))) {
         if (standable(level, candidate)) {
            return candidate.immutable();
         }
      }

      return null;
   }

   /** One cell flat, up one over headroom, or down a short drop — or null when sheep can't pass. */
   private static BlockPos step(BlockGetter level, BlockPos from, BlockPos beside) {
      if (standable(level, beside)) {
         return beside.immutable();
      } else {
         BlockPos up = beside.above();
         // To climb, the current cell needs empty space above it, beside must not be a fence
         // (sheep can't climb one), and the block above beside must be standable.
         if (headroom(level, from.above()) && !isBarrier(level.getBlockState(beside)) && standable(level, up)) {
            return up.immutable();
         } else {
            // A drop needs beside and the block over it clear. The scan then goes down one block
            // at a time and stops at a barrier or at a solid block that cannot be stood on.
            if (passable(level, beside) && passable(level, beside.above())) {
               for (int drop = 1; drop <= MAX_DROP; drop++) {
                  BlockPos down = beside.below(drop);
                  if (isBarrier(level.getBlockState(down))) {
                     return null;
                  }

                  if (standable(level, down)) {
                     return down.immutable();
                  }

                  if (!passable(level, down)) {
                     return null;
                  }
               }
            }

            return null;
         }
      }
   }

   /** Fences, walls and gates bound the pen. */
   static boolean isBarrier(BlockState state) {
      return state.getBlock() instanceof FenceBlock
            || state.getBlock() instanceof WallBlock
            || state.getBlock() instanceof FenceGateBlock
            || state.is(BlockTags.FENCES)
            || state.is(BlockTags.WALLS)
            || state.is(BlockTags.FENCE_GATES);
   }

   /**
    * This is the collision height inside the block: 0 when empty, 0.5 for a bottom slab, 1.0 for a
    * full block.
    */
   private static double top(BlockGetter level, BlockPos pos) {
      VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
      return shape.isEmpty() ? 0.0 : shape.max(Direction.Axis.Y);
   }

   private static boolean passable(BlockGetter level, BlockPos pos) {
      BlockState state = level.getBlockState(pos);
      // A low shape such as a bottom slab or carpet still counts as passable.
      return !isBarrier(state) && top(level, pos) <= 0.5;
   }

   private static boolean headroom(BlockGetter level, BlockPos pos) {
      BlockState state = level.getBlockState(pos);
      // Unlike passable, head room needs no collision shape at all.
      return !isBarrier(state) && state.getCollisionShape(level, pos).isEmpty();
   }

   /** A sheep can stand at {@code feet}: head room, and water or a footing within half a block. */
   public static boolean standable(BlockGetter level, BlockPos feet) {
      if (passable(level, feet) && headroom(level, feet.above())) {
         if (level.getBlockState(feet).getFluidState().is(FluidTags.WATER)) {
            return true;
         } else {
            BlockState floor = level.getBlockState(feet.below());
            // Either the block below is not a barrier and is at least half high (a bottom slab,
            // top 0.5, is enough), or the feet block has a low shape of its own to stand on.
            return !isBarrier(floor) && top(level, feet.below()) >= 0.5 || top(level, feet) > 0.0;
         }
      } else {
         return false;
      }
   }

   /** The floor cell to mark: where the route from the start to the escape first leaves the fenced rectangle. */
   private static BlockPos gapOf(BlockPos escape, Map<BlockPos, BlockPos> parents, Set<BlockPos> boundary) {
      // With no barrier touched there is no rectangle, so the escape itself is the gap.
      if (boundary.isEmpty()) {
         return escape;
      } else {
         // The rectangle spans the x and z extents of every barrier the flood touched.
         int minX = Integer.MAX_VALUE;
         int maxX = Integer.MIN_VALUE;
         int minZ = Integer.MAX_VALUE;
         int maxZ = Integer.MIN_VALUE;

         for (BlockPos pos : boundary) {
            minX = Math.min(minX, pos.getX());
            maxX = Math.max(maxX, pos.getX());
            minZ = Math.min(minZ, pos.getZ());
            maxZ = Math.max(maxZ, pos.getZ());
         }

         List<BlockPos> route = new ArrayList<>();
         // An escape past the height limit is never added to parents. The search then looks for a
         // flooded neighbour from 1 below to 3 above it, or else returns the escape.
         BlockPos at = parents.containsKey(escape) ? escape : null;
         if (at == null) {
            for (Direction side : SIDES) {
               for (int dy = -1; dy <= 3; dy++) {
                  BlockPos near = escape.relative(side).above(dy);
                  if (parents.containsKey(near)) {
                     at = near;
                     break;
                  }
               }

               if (at != null) {
                  break;
               }
            }

            if (at == null) {
               return escape;
            }
         }

         // Walks the parents back to the start's self-link, then reverses the list so the route
         // runs from the start to the escape.
         while (true) {
            route.add(at);
            BlockPos parent = parents.get(at);
            if (parent == null || parent.equals(at)) {
               Collections.reverse(route);
               BlockPos last = route.getFirst();

               for (BlockPos pos : route) {
                  // The test is strict, so a cell on the fence line counts as outside. With
                  // barriers at x 0..10, a cell at x 10 is returned. If every cell is inside, the
                  // route's last cell is returned.
                  boolean inside = pos.getX() > minX && pos.getX() < maxX && pos.getZ() > minZ && pos.getZ() < maxZ;
                  if (!inside) {
                     return pos;
                  }

                  last = pos;
               }

               return last;
            }

            at = parent;
         }
      }
   }
}
