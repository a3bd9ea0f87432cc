// Stand-in for the host class net.minecraft.world.level.pathfinder.Path.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.Nullable;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = nodes; this.target = target; this.reached = reached; }
    public void advance() { nextNodeIndex++; }
    public boolean notStarted() { return nextNodeIndex <= 0; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    @Nullable public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node getNode(int index) { return nodes.get(index); }
    public void truncateNodes(int length) { if (nodes.size() > length) nodes.subList(length, nodes.size()).clear(); }
    public void replaceNode(int index, Node node) { nodes.set(index, node); }
    public int getNodeCount() { return nodes.size(); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public void setNextNodeIndex(int index) { nextNodeIndex = index; }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public Node getPreviousNode() { return nodes.get(nextNodeIndex - 1); }
    public BlockPos getNodePos(int index) { return nodes.get(index).asBlockPos(); }
    public BlockPos getNextNodePos() { return getNextNode().asBlockPos(); }
    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }
    public float getDistToTarget() { Node end = getEndNode(); return end == null ? Float.MAX_VALUE : (float) Math.sqrt(end.asBlockPos().distSqr(target)); }
    @Override public String toString() { return "Path(length=" + nodes.size() + ")"; }
}
