// Stand-in for the host class net.minecraft.world.level.pathfinder.Path.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int nextNodeIndex;

    /**
     * This stub drops target, while Minecraft's Path stores it.
     */
    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = nodes; this.reached = reached; }
    public void advance() { nextNodeIndex++; }
    public boolean notStarted() { return nextNodeIndex <= 0; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public Node getNode(int index) { return nodes.get(index); }
    public int getNodeCount() { return nodes.size(); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public Node getPreviousNode() { return nodes.get(nextNodeIndex - 1); }
    public boolean canReach() { return reached; }
    @Override public String toString() { return "Path(length=" + nodes.size() + ")"; }
}
