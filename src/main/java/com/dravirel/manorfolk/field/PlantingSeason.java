package com.dravirel.manorfolk.field;

import java.util.Locale;

/**
 * The four planting seasons. The constant names must match Serene Seasons' season names, because
 * SeasonCompatibility maps them with valueOf; the ordinal doubles as the saved active-plan index.
 */
public enum PlantingSeason {
    SPRING(0xFF69B938),
    SUMMER(0xFFF0C23D),
    AUTUMN(0xFFC96D27),
    WINTER(0xFF9BCBE7);

    /** Opaque ARGB accent, drawn under the season's tab in the field screen. */
    public final int color;

    PlantingSeason(int color) {
        this.color = color;
    }

    /** Lower-case id used in saves and in the field plan command, e.g. "autumn". */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "season.manorfolk." + id();
    }
}
