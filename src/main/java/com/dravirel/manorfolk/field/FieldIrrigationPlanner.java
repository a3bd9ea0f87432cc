/*
 * Chooses where to place water blocks in a farm field so that every ground position ends up within
 * hydration range, and reports which planned water blocks are still missing in the world. plan
 * tries each of the 81 alignments of a grid whose 9-block spacing matches the width of one
 * hydrated square. For each alignment, planForPattern runs a greedy cover, and plan keeps the
 * alignment that patternComparator ranks first. The greedy step keeps asking bestCandidate for the
 * position that hydrates the most still-dry ground, first among grid-aligned positions and then
 * among any field position. missingWater works separately, from a finished plan and a block test
 * supplied by the caller.
 */
package com.dravirel.manorfolk.field;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

public final class FieldIrrigationPlanner {
    /**
     * Horizontal reach of one water block in each of x and z. hydrates, coveredPositions and the
     * grid spacing of 2 * 4 + 1 = 9 all derive from it, so changing it changes all three together.
     */
    public static final int HYDRATION_RADIUS = 4;

    private FieldIrrigationPlanner() {
    }

    /**
     * Returns a water layout that always starts with primaryWaterPos, followed by the chosen field
     * positions in the order the greedy cover picked them. Ground positions are deduplicated and
     * sorted first, so input order and duplicates don't change the result.
     */
    public static List<BlockPos> plan(BlockPos primaryWaterPos, List<BlockPos> fieldGroundPositions) {
        List<BlockPos> fieldPositions = normalizedPositions(fieldGroundPositions);
        Set<BlockPos> fieldSet = new HashSet<>(fieldPositions);
        List<BlockPos> candidates = fieldPositions.stream()
                .filter(position -> !position.equals(primaryWaterPos))
                .toList();
        // With no field ground, the primary water alone is the plan, and center would otherwise
        // have nothing to average.
        if (fieldPositions.isEmpty()) {
            return List.of(primaryWaterPos.immutable());
        }

        FieldCenter center = center(fieldPositions, primaryWaterPos);
        PatternPlan best = null;
        // The offsets -4..4 give the nine residues modulo 9 on each axis, so every grid alignment
        // is tried exactly once. For example, primary x = 10 with xOffset = -4 anchors the grid at
        // x = 6, which admits x = -3, 6 and 15 (floorMod keeps negatives on the grid).
        for (int xOffset = -HYDRATION_RADIUS; xOffset <= HYDRATION_RADIUS; xOffset++) {
            for (int zOffset = -HYDRATION_RADIUS; zOffset <= HYDRATION_RADIUS; zOffset++) {
                PatternPlan plan = planForPattern(primaryWaterPos, fieldPositions, fieldSet, candidates,
                        primaryWaterPos.getX() + xOffset, primaryWaterPos.getZ() + zOffset, center);
                // Strictly-less keeps the earlier pattern on a tie, and patternComparator only
                // ties when the two water lists are identical.
                if (best == null || patternComparator().compare(plan, best) < 0) {
                    best = plan;
                }
            }
        }
        return best == null ? List.of(primaryWaterPos.immutable()) : List.copyOf(best.waterPositions());
    }

    /**
     * Returns the planned positions that are not yet water and would hydrate at least one ground
     * position that nothing currently hydrates. Every such position is returned, not a minimal
     * subset, and an empty list means the field is fully watered even if the world's water differs
     * from the plan.
     */
    public static List<BlockPos> missingWater(
            List<BlockPos> plan,
            List<BlockPos> fieldGroundPositions,
            Predicate<BlockPos> isWater) {
        // Sources include existing water the plan never placed, so ground already watered that way
        // asks for no planned blocks.
        Set<BlockPos> sources = waterSources(plan, fieldGroundPositions, isWater);
        // A ground position that is itself water counts as not dry.
        List<BlockPos> dry = fieldGroundPositions.stream()
                .filter(ground -> !sources.contains(ground)
                        && sources.stream().noneMatch(water -> hydrates(water, ground)))
                .toList();
        if (dry.isEmpty()) {
            return List.of();
        }
        return plan.stream()
                .filter(position -> !sources.contains(position)
                        && dry.stream().anyMatch(ground -> hydrates(position, ground)))
                .toList();
    }

    /**
     * Collects water that can hydrate the field: every planned position the predicate reports as
     * water, plus any other water block inside the field's bounding box widened by the hydration
     * radius.
     */
    private static Set<BlockPos> waterSources(
            List<BlockPos> plan,
            List<BlockPos> fieldGroundPositions,
            Predicate<BlockPos> isWater) {
        Set<BlockPos> result = new LinkedHashSet<>();
        for (BlockPos position : plan) {
            if (isWater.test(position)) {
                result.add(position.immutable());
            }
        }
        if (fieldGroundPositions.isEmpty()) {
            return result;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos position : fieldGroundPositions) {
            minX = Math.min(minX, position.getX());
            minY = Math.min(minY, position.getY());
            minZ = Math.min(minZ, position.getZ());
            maxX = Math.max(maxX, position.getX());
            maxY = Math.max(maxY, position.getY());
            maxZ = Math.max(maxZ, position.getZ());
        }
        // The scan spans the field's x and z range plus 4 on each side, and y from the lowest
        // ground to one above the highest, which is exactly where hydrates can accept water.
        for (BlockPos mutable : BlockPos.betweenClosed(
                minX - HYDRATION_RADIUS, minY, minZ - HYDRATION_RADIUS,
                maxX + HYDRATION_RADIUS, maxY + 1, maxZ + HYDRATION_RADIUS)) {
            if (!result.contains(mutable) && isWater.test(mutable)) {
                // betweenClosed reuses one mutable position across iterations, so it is copied
                // before being kept in the set or captured by the lambda.
                BlockPos water = mutable.immutable();
                if (fieldGroundPositions.stream().anyMatch(ground -> hydrates(water, ground))) {
                    result.add(water);
                }
            }
        }
        return result;
    }

    /**
     * Water hydrates ground within 4 blocks on x and z (a 9 by 9 square) at the ground's own level
     * or one above it. For example, water at (5, 64, 5) hydrates ground at (1, 63, 9) but not
     * ground at (1, 65, 9).
     */
    public static boolean hydrates(BlockPos waterPos, BlockPos farmlandPos) {
        return Math.abs(waterPos.getX() - farmlandPos.getX()) <= HYDRATION_RADIUS
                && Math.abs(waterPos.getZ() - farmlandPos.getZ()) <= HYDRATION_RADIUS
                && waterPos.getY() >= farmlandPos.getY()
                && waterPos.getY() <= farmlandPos.getY() + 1;
    }

    /**
     * Converts to immutable positions and drops duplicates, keeping the first occurrence. It then
     * sorts by y, z and x so that later scans and tie-breaks are deterministic.
     */
    private static List<BlockPos> normalizedPositions(List<BlockPos> positions) {
        return positions.stream()
                .map(BlockPos::immutable)
                .collect(Collectors.toCollection(LinkedHashSet::new))
                .stream()
                .sorted(positionComparator())
                .toList();
    }

    /**
     * Builds the plan for a single grid alignment. Ground the primary water already hydrates
     * starts covered. The rest is covered greedily, first with grid-aligned positions and then
     * with any field position. The result records how many fallback positions were needed and how
     * much ground stayed dry.
     */
    private static PatternPlan planForPattern(
            BlockPos primaryWaterPos,
            List<BlockPos> fieldPositions,
            Set<BlockPos> fieldSet,
            List<BlockPos> candidates,
            int anchorX,
            int anchorZ,
            FieldCenter center) {
        Set<BlockPos> uncovered = new LinkedHashSet<>(fieldPositions);
        uncovered.removeIf(position -> hydrates(primaryWaterPos, position));

        List<BlockPos> waterPositions = new ArrayList<>();
        waterPositions.add(primaryWaterPos.immutable());
        Set<BlockPos> selected = new HashSet<>();
        selected.add(primaryWaterPos.immutable());

        // Candidates on a grid whose spacing matches the hydrated square, anchored at the given offset.
        List<BlockPos> alignedCandidates = candidates.stream()
                .filter(position -> Math.floorMod(position.getX() - anchorX, HYDRATION_RADIUS * 2 + 1) == 0)
                .filter(position -> Math.floorMod(position.getZ() - anchorZ, HYDRATION_RADIUS * 2 + 1) == 0)
                .toList();
        // Counts only positions placed by the second loop, which lets patternComparator prefer
        // alignments whose grid alone does the job.
        int fallbackCount = 0;

        while (!uncovered.isEmpty()) {
            CandidateScore candidate = bestCandidate(alignedCandidates, fieldSet, selected, uncovered, center);
            // bestCandidate returns null once no aligned position hydrates any uncovered ground,
            // which hands the rest to the fallback loop.
            if (candidate == null) {
                break;
            }
            addWater(candidate.pos(), waterPositions, selected, uncovered);
        }

        // Fill remaining gaps with any field position, counting how many leave the grid.
        while (!uncovered.isEmpty()) {
            // The full list still holds the unchosen aligned positions, but they hydrated nothing
            // new when the first loop stopped and uncovered only shrinks, so anything picked here
            // is off the grid.
            CandidateScore candidate = bestCandidate(candidates, fieldSet, selected, uncovered, center);
            if (candidate == null) {
                break;
            }
            addWater(candidate.pos(), waterPositions, selected, uncovered);
            fallbackCount++;
        }

        // minimumPairDistance and averageCenterDistance are taken over the full list, including
        // the primary water.
        return new PatternPlan(
                List.copyOf(waterPositions),
                fallbackCount,
                uncovered.size(),
                minimumPairDistance(waterPositions),
                averageCenterDistance(waterPositions, center));
    }

    /**
     * Marks the position as used and removes every ground position it hydrates from uncovered.
     * selected must hold every placed water, because it feeds both the skip check and
     * nearestSelectedDistance.
     */
    private static void addWater(
            BlockPos waterPos,
            List<BlockPos> waterPositions,
            Set<BlockPos> selected,
            Set<BlockPos> uncovered) {
        selected.add(waterPos);
        waterPositions.add(waterPos.immutable());
        coveredPositions(waterPos, uncovered).forEach(uncovered::remove);
    }

    /**
     * Scores each unselected candidate by how many uncovered positions it would hydrate and
     * returns the one candidateComparator ranks first. It returns null when no candidate would
     * hydrate anything new.
     */
    private static CandidateScore bestCandidate(
            List<BlockPos> candidates,
            Set<BlockPos> field,
            Set<BlockPos> selected,
            Set<BlockPos> uncovered,
            FieldCenter center) {
        CandidateScore best = null;
        for (BlockPos candidate : candidates) {
            if (selected.contains(candidate)) {
                continue;
            }
            int score = countCovered(candidate, uncovered);
            if (score <= 0) {
                continue;
            }
            // Counting against the whole field set measures a candidate's total reach, which only
            // breaks ties between equal new coverage.
            CandidateScore scored = candidateScore(
                    candidate,
                    score,
                    countCovered(candidate, field),
                    nearestSelectedDistance(candidate, selected),
                    center);
            if (best == null || candidateComparator().compare(scored, best) < 0) {
                best = scored;
            }
        }
        return best;
    }

    /**
     * Works with any position set, so it counts still-dry ground when given uncovered and all
     * ground in reach when given the whole field.
     */
    private static int countCovered(BlockPos waterPos, Set<BlockPos> uncovered) {
        return coveredPositions(waterPos, uncovered).size();
    }

    /**
     * Squared distance to the closest water already chosen. The primary is always in selected, so
     * the Double.MAX_VALUE fallback is not reached from planForPattern.
     */
    private static double nearestSelectedDistance(BlockPos candidate, Set<BlockPos> selected) {
        return selected.stream()
                .mapToDouble(position -> position.distSqr(candidate))
                .min()
                .orElse(Double.MAX_VALUE);
    }

    /**
     * Enumerates the 9 by 9 by 2 box of 162 positions that hydrates accepts for this water and
     * keeps those present in the given set. Ground is checked at the water's level and one below,
     * mirroring hydrates.
     */
    private static List<BlockPos> coveredPositions(BlockPos waterPos, Set<BlockPos> uncovered) {
        List<BlockPos> covered = new ArrayList<>();
        for (int y = waterPos.getY() - 1; y <= waterPos.getY(); y++) {
            for (int x = waterPos.getX() - HYDRATION_RADIUS; x <= waterPos.getX() + HYDRATION_RADIUS; x++) {
                for (int z = waterPos.getZ() - HYDRATION_RADIUS; z <= waterPos.getZ() + HYDRATION_RADIUS; z++) {
                    BlockPos position = new BlockPos(x, y, z);
                    if (uncovered.contains(position)) {
                        covered.add(position);
                    }
                }
            }
        }
        return covered;
    }

    private static CandidateScore candidateScore(
            BlockPos pos,
            int score,
            int fieldCoverage,
            double nearestSelectedDistance,
            FieldCenter center) {
        // The half block added to the center cancels the half block that distToCenterSqr adds to
        // the position, so this is the squared distance from the position to the field's average
        // coordinates.
        double centerDistance = pos.distToCenterSqr(center.x() + 0.5, center.y() + 0.5, center.z() + 0.5);
        return new CandidateScore(pos.immutable(), score, fieldCoverage, nearestSelectedDistance, centerDistance);
    }

    /**
     * Ranks candidates by more newly hydrated ground first. Ties go to the candidate farther from
     * existing water, which spreads the layout, then to more total field in reach, then to
     * nearness to the field center. Position order decides last, so the choice never depends on
     * iteration order.
     */
    private static Comparator<CandidateScore> candidateComparator() {
        return (left, right) -> {
            int comparison = Integer.compare(right.score(), left.score());
            if (comparison != 0) {
                return comparison;
            }
            comparison = Double.compare(right.nearestSelectedDistance(), left.nearestSelectedDistance());
            if (comparison != 0) {
                return comparison;
            }
            comparison = Integer.compare(right.fieldCoverage(), left.fieldCoverage());
            if (comparison != 0) {
                return comparison;
            }
            comparison = Double.compare(left.centerDistance(), right.centerDistance());
            if (comparison != 0) {
                return comparison;
            }
            return positionComparator().compare(left.pos(), right.pos());
        };
    }

    /**
     * Ranks whole plans by fewer dry positions left, then fewer water blocks, then fewer off-grid
     * fallbacks. Next come a larger smallest gap between water blocks and a smaller average
     * distance to the center, with a positional comparison as the final tie-break.
     */
    private static Comparator<PatternPlan> patternComparator() {
        return (left, right) -> {
            int comparison = Integer.compare(left.uncoveredCount(), right.uncoveredCount());
            if (comparison != 0) {
                return comparison;
            }
            comparison = Integer.compare(left.waterPositions().size(), right.waterPositions().size());
            if (comparison != 0) {
                return comparison;
            }
            comparison = Integer.compare(left.fallbackCount(), right.fallbackCount());
            if (comparison != 0) {
                return comparison;
            }
            comparison = Double.compare(right.minimumPairDistance(), left.minimumPairDistance());
            if (comparison != 0) {
                return comparison;
            }
            comparison = Double.compare(left.averageCenterDistance(), right.averageCenterDistance());
            if (comparison != 0) {
                return comparison;
            }
            return comparePositions(left.waterPositions(), right.waterPositions());
        };
    }

    /**
     * Compares lexicographically with positionComparator, and when one list is a prefix of the
     * other, the shorter list sorts first.
     */
    private static int comparePositions(List<BlockPos> left, List<BlockPos> right) {
        int size = Math.min(left.size(), right.size());
        for (int index = 0; index < size; index++) {
            int comparison = positionComparator().compare(left.get(index), right.get(index));
            if (comparison != 0) {
                return comparison;
            }
        }
        return Integer.compare(left.size(), right.size());
    }

    /**
     * Averages each coordinate, and the fallback applies only to an empty list.
     */
    private static FieldCenter center(List<BlockPos> positions, BlockPos fallback) {
        double x = positions.stream().mapToInt(Vec3i::getX).average().orElse(fallback.getX());
        double y = positions.stream().mapToInt(Vec3i::getY).average().orElse(fallback.getY());
        double z = positions.stream().mapToInt(Vec3i::getZ).average().orElse(fallback.getZ());
        return new FieldCenter(x, y, z);
    }

    /**
     * Finds the smallest squared distance over all pairs, which is quadratic in the number of
     * water blocks. A single block gives Double.MAX_VALUE, which patternComparator treats as the
     * most spread out.
     */
    private static double minimumPairDistance(List<BlockPos> positions) {
        if (positions.size() < 2) {
            return Double.MAX_VALUE;
        }
        double minimum = Double.MAX_VALUE;
        for (int left = 0; left < positions.size(); left++) {
            for (int right = left + 1; right < positions.size(); right++) {
                minimum = Math.min(minimum, positions.get(left).distSqr(positions.get(right)));
            }
        }
        return minimum;
    }

    private static double averageCenterDistance(List<BlockPos> positions, FieldCenter center) {
        return positions.stream()
                .mapToDouble(pos -> pos.distToCenterSqr(center.x() + 0.5, center.y() + 0.5, center.z() + 0.5))
                .average()
                .orElse(0.0);
    }

    /**
     * Orders by y, then z, then x.
     */
    private static Comparator<BlockPos> positionComparator() {
        return (left, right) -> {
            int comparison = Integer.compare(left.getY(), right.getY());
            if (comparison != 0) {
                return comparison;
            }
            comparison = Integer.compare(left.getZ(), right.getZ());
            if (comparison != 0) {
                return comparison;
            }
            return Integer.compare(left.getX(), right.getX());
        };
    }

    /**
     * One alignment's result, holding exactly the values that patternComparator ranks on.
     */
    private record PatternPlan(
            List<BlockPos> waterPositions,
            int fallbackCount,
            int uncoveredCount,
            double minimumPairDistance,
            double averageCenterDistance) {
    }

    /**
     * One candidate's ranking inputs, with both distances squared.
     */
    private record CandidateScore(
            BlockPos pos,
            int score,
            int fieldCoverage,
            double nearestSelectedDistance,
            double centerDistance) {
    }

    /**
     * Average of the field's coordinates, not snapped to a block.
     */
    private record FieldCenter(double x, double y, double z) {
    }
}
