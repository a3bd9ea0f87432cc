// Stand-in for the host class net.neoforged.neoforge.client.RenderTypeHelper.
package net.neoforged.neoforge.client;

public class RenderTypeHelper {
}
