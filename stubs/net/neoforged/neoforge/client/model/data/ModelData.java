// Stand-in for the host class net.neoforged.neoforge.client.model.data.ModelData.
package net.neoforged.neoforge.client.model.data;

/** Extra data a block entity passes to its model (none here). */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
