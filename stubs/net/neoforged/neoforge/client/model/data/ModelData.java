// Stand-in for the host class net.neoforged.neoforge.client.model.data.ModelData.
package net.neoforged.neoforge.client.model.data;

public class ModelData {
}
