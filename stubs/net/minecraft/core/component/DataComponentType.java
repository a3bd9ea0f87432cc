// Stand-in for the host class net.minecraft.core.component.DataComponentType.
package net.minecraft.core.component;

public class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() { return new Builder<>(); }

    @Override public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id != null ? id.toString() : "DataComponentType@" + Integer.toHexString(hashCode());
    }

    public static class Builder<T> {
        /**
         * Builds a type with no codec, unlike the game's builder, whose types can carry codecs.
         */
        public DataComponentType<T> build() { return new DataComponentType<>(); }
    }
}
