package de.synevia.gpx.simple;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for WayPoint to store extensions data.
 * This class stores
 * <code>&lt;extensions value="" nodeName=""&gt;&lt;/extensions&gt;</code>
 * data.
 * <code>&lt;extensions&gt;&lt;extChild1 value="" nodeName=""&gt;&lt;/extensions&gt;&lt;/extensions&gt;</code>
 * <code>&lt;extensions&gt;&lt;extChild1 value="" nodeName=""&gt;
 * &lt;extChild2 value="" nodeName=""&gt;
 * &lt;/extensions&gt;&lt;/extChild1&gt;
 * &lt;/extensions&gt;</code>
 *
 */
public class NodeValueChild extends NodeValue {
    /**
     * Stays null until the first addChildNode, so getChildNodes returns null rather than an empty
     * list when nothing was added.
     */
    private List<NodeValueChild> childNodes = null;

    public NodeValueChild(String nodeName, String value) {
        super(nodeName, value);
        childNodes = null;
    }

    public List<NodeValueChild> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<NodeValueChild> childNodes) {
        this.childNodes = childNodes;
    }

    public void addChildNode(NodeValueChild childNode) {
        if(childNodes == null) {
            childNodes = new ArrayList<>();
        }
        childNodes.add(childNode);
    }

    public int getNumberOfChildren() {
        if(childNodes == null) {
            return 0;
        }
        return childNodes.size();
    }

    /**
     * True as soon as a list exists, even an empty one passed to setChildNodes;
     * getNumberOfChildren is the count to use.
     */
    public boolean hasChild() {
        return (childNodes != null);
    }
}
