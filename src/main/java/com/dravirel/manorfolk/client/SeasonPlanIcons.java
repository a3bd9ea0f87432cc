/*
 * Draws 16x16 pixel-art icons by filling one 1x1 rectangle per pixel. calendar and season choose a
 * grid of strings, and draw walks it row by row, turning each character into an ARGB colour. The
 * characters '#', 'L' and 's' change colour with the season passed in. '.' and any character
 * without a palette entry map to 0 and are skipped. The only state is the constant grids.
 */
package com.dravirel.manorfolk.client;

import com.dravirel.manorfolk.field.PlantingSeason;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Pixel-art icons for the steward tool's season plan: a calendar, and one emblem per planting
 * season, each drawn from a 16x16 grid of palette characters ('.' is transparent).
 */
final class SeasonPlanIcons {

    private SeasonPlanIcons() {}

    /**
     * Each string is one row, top to bottom, and each character is one column, so the grid's size
     * is the icon's size in pixels.
     */
    private static final String[] CALENDAR = {
            "...##....##.....",
            "..#hh#..#hh#....",
            ".#############..",
            ".#rrrrrrrrrrr#..",
            ".#rRRRRRRRRRr#..",
            ".#############..",
            ".#wwwwwwwwwww#..",
            ".#wggwggwggww#..",
            ".#wggwggwggww#..",
            ".#wwwwwwwwwww#..",
            ".#wggwggwggww#..",
            ".#wggwggwggww#..",
            ".#wwwwwwwwwww#..",
            ".#wggwggwggww#..",
            ".#wwwwwwwwwww#..",
            ".#############.."};

    private static final String[] SPRING = {
            "................",
            "..........####..",
            "..####...#lll#..",
            ".#llll#.#llls#..",
            ".#lLLll#llls#...",
            ".#lllls#llss#...",
            "..#llss#sss#....",
            "...##ss#s##.....",
            ".....#sss#......",
            "......#s#.......",
            "......#s#.......",
            "......#s#.......",
            "......#s#.......",
            ".....#bbb#......",
            ".....#####......",
            "................"};

    private static final String[] SUMMER = {
            ".......##.......",
            "......#yy#......",
            "..##...##...##..",
            ".#yy#.####.#yy#.",
            "..###yYYYYy###..",
            "...#yYLLLLYy#...",
            ".##yYLLLLLLYy##.",
            "#yyYLLLLLLLYYyy#",
            "#yyYLLLLLLLYYyy#",
            ".##yYLLLLLYYy##.",
            "...#yYYYYYYy#...",
            "..###yyyyyy###..",
            ".#yy#.####.#yy#.",
            "..##...##...##..",
            "......#yy#......",
            ".......##......."};

    private static final String[] AUTUMN = {
            ".......##.......",
            "......#oo#......",
            "......#oO#......",
            "..##.#oOOo#.##..",
            ".#oo##oOOo##oo#.",
            ".#oOOoOOOoOOoo#.",
            "..#oOOOOOOOOo#..",
            ".#ooOOOssOOOoo#.",
            ".#oOOOOsOOOOoo#.",
            "..#ooOOsOOOoo#..",
            "...#ooOsOooo#...",
            "....###s####....",
            "......#s#.......",
            "......#s#.......",
            "......###.......",
            "................"};

    private static final String[] WINTER = {
            ".......##.......",
            "....#.#ii#.#....",
            "...#i##ii##i#...",
            "..#iii#ii#iii#..",
            "...#iiiiiiii#...",
            ".##.#iiLLii#.##.",
            "#ii##iiLLii##ii#",
            ".#iiiLLLLLLiii#.",
            ".#iiiLLLLLLiii#.",
            "#ii##iiLLii##ii#",
            ".##.#iiLLii#.##.",
            "...#iiiiiiii#...",
            "..#iii#ii#iii#..",
            "...#i##ii##i#...",
            "....#.#ii#.#....",
            ".......##......."};

    static void calendar(GuiGraphics g, int x, int y) {
        draw(g, CALENDAR, x, y, null);
    }

    /**
     * The switch has one case per season and no default. A null season throws a
     * NullPointerException here, and draw receives a non-null season.
     */
    static void season(GuiGraphics g, PlantingSeason season, int x, int y) {
        String[] emblem = switch (season) {
            case SPRING -> SPRING;
            case SUMMER -> SUMMER;
            case AUTUMN -> AUTUMN;
            case WINTER -> WINTER;
        };
        // The season is passed on so draw can recolour the outline, the light centre and the stem;
        // calendar passes null, which takes the non-winter, non-summer, non-autumn branch of each
        // of those choices.
        draw(g, emblem, x, y, season);
    }

    private static void draw(GuiGraphics g, String[] rows, int x, int y, PlantingSeason season) {
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                char k = rows[r].charAt(c);
                // Outline colour; winter uses a bluer one.
                int outline = season == PlantingSeason.WINTER ? 0xFF304B60 : 0xFF302C21;
                int argb = switch (k) {
                    case '#' -> outline;    // the outline
                    case 'w' -> 0xFFEEEBDD; // calendar page
                    case 'g' -> 0xFF96998F; // calendar day squares
                    case 'h' -> 0xFFBCB5A3; // calendar rings
                    case 'r' -> 0xFF984734; // calendar header band
                    case 'R' -> 0xFFCE7251; // header band highlight
                    case 'l' -> 0xFF69B938; // spring leaves
                    case 'o' -> 0xFFC96D27; // autumn leaf
                    case 'y' -> 0xFFB98B20; // sun rays
                    case 'i' -> 0xFF9BCBE7; // snowflake ice
                    // Worked case: 'L' in SUMMER gives 0xFFFFE078. In SPRING it falls through both
                    // tests to 0xFF95DB53. In WINTER it gives 0xFFE0F4FC.
                    case 'L' -> season == PlantingSeason.WINTER ? 0xFFE0F4FC
                            : season == PlantingSeason.SUMMER ? 0xFFFFE078 : 0xFF95DB53; // light centre: winter ice, summer sun, spring leaf
                    case 'Y' -> 0xFFF0C23D; // sun rim
                    case 'O' -> 0xFFE89537; // autumn leaf highlight
                    // 's' is the darker brown only for AUTUMN. SPRING's stem and leaf shading use
                    // the green, and the other grids contain no 's'.
                    case 's' -> season == PlantingSeason.AUTUMN ? 0xFF965125 : 0xFF408329; // stem: brown in autumn, green otherwise
                    case 'b' -> 0xFF957036; // the pot
                    // Mapping '.' and unknown characters to 0 doubles as transparency, because the
                    // fill below is skipped for 0.
                    default -> 0;
                };
                // The pixel at column c, row r fills [x+c, x+c+1) by [y+r, y+r+1), so an icon
                // drawn at (10, 20) covers x 10 to 25 and y 20 to 35.
                if (argb != 0) g.fill(x + c, y + r, x + c + 1, y + r + 1, argb);
            }
        }
    }
}
