// Stand-in for the host class net.minecraft.world.level.material.MapColor.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0), GRASS = new MapColor(1, 0x7FB238), SAND = new MapColor(2, 0xF7E9A3), WOOL = new MapColor(3, 0xC7C7C7),
            FIRE = new MapColor(4, 0xFF0000), METAL = new MapColor(6, 0xA7A7A7), PLANT = new MapColor(7, 0x007C00), SNOW = new MapColor(8, 0xFFFFFF),
            DIRT = new MapColor(10, 0x976D4D), STONE = new MapColor(11, 0x707070), WATER = new MapColor(12, 0x4040FF), WOOD = new MapColor(13, 0x8F7748),
            COLOR_BROWN = new MapColor(26, 0x664C33), COLOR_RED = new MapColor(28, 0x993333), PODZOL = new MapColor(34, 0x815631);
    public final int id, col;

    private MapColor(int id, int col) { this.id = id; this.col = col; }
}
