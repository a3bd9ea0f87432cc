/*
 * Lists the field flag colors together with the values each color carries, and byId maps a stored
 * id back to its color.
 */
package com.dravirel.manorfolk.field;

import net.minecraft.util.StringRepresentable;

/**
 * Flag colors, serialized by id. Each has a distinct model value from 0 to 1 and an opaque packed
 * hat color.
 */
public enum FieldFlagColor implements StringRepresentable {
    GREEN("green", 0.0F, 0xFF2F7D3A),
    RED("red", 0.25F, 0xFF9D3636),
    BLUE("blue", 0.5F, 0xFF315A9D),
    YELLOW("yellow", 0.75F, 0xFFC7B938),
    WHITE("white", 1.0F, 0xFFD6D4CE);

    private final String id;
    private final float modelValue;
    private final int hatColor;

    FieldFlagColor(String id, float modelValue, int hatColor) {
        this.id = id;
        this.modelValue = modelValue;
        this.hatColor = hatColor;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public float modelValue() {
        return modelValue;
    }

    public int hatColor() {
        return hatColor;
    }

    /**
     * Any unknown id falls back to GREEN, so an unrecognised saved value still yields a usable
     * color.
     */
    public static FieldFlagColor byId(String id) {
        for (FieldFlagColor color : values()) {
            if (color.id.equals(id)) {
                return color;
            }
        }
        return GREEN;
    }
}
