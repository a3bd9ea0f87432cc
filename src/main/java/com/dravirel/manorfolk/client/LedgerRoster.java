/*
 * Turns a flat list of worker records into the rows of a collapsible roster: a header row for each
 * profession group with its size, followed by the group's workers when that group is in the
 * expanded set. Groups are ordered with farmers first, then other professions alphabetically, then
 * the idle group, then the empty-string profession.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.block.entity.EstateLedgerBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Unemployed and Nitwit colonists belong to the idle group. */
public final class LedgerRoster {
    private LedgerRoster() {
    }

    public static String group(EstateLedgerBlockEntity.WorkerRecord worker) {
        return switch (worker.profession()) {
            // Both map to one key, so idle workers share a single header.
            case "minecraft:none", "minecraft:nitwit" -> "minecraft:none";
            default -> worker.profession();
        };
    }

    public static List<Row> rows(
        List<EstateLedgerBlockEntity.WorkerRecord> workers,
        Set<String> expanded
    ) {
        Map<String, List<EstateLedgerBlockEntity.WorkerRecord>> groups = new TreeMap<>(
            Comparator.comparingInt((String group) -> group.equals("minecraft:farmer")
                    ? 0 : group.equals("minecraft:none") ? 2 : group.isEmpty() ? 3 : 1)
                .thenComparing(Comparator.naturalOrder())
        );
        for (EstateLedgerBlockEntity.WorkerRecord worker : workers) {
            groups.computeIfAbsent(group(worker), ignored -> new ArrayList<>()).add(worker);
        }
        var rows = new ArrayList<Row>();
        groups.forEach((profession, members) -> {
            rows.add(new Row(profession, null, members.size()));
            if (expanded.contains(profession)) {
                for (EstateLedgerBlockEntity.WorkerRecord worker : members) {
                    // Worker rows carry the group size too; expanded holds group keys, so
                    // expanding the idle group shows nitwits as well.
                    rows.add(new Row(profession, worker, members.size()));
                }
            }
        });
        // Returns an unmodifiable copy of the rows.
        return List.copyOf(rows);
    }

    /**
     * A null worker marks a group header row.
     */
    public record Row(String profession, EstateLedgerBlockEntity.WorkerRecord worker, int count) {
        public boolean isGroup() {
            return worker == null;
        }
    }
}
