/*
 * Holds an element name and its value as given to the constructor; either may be null, and there
 * are no setters.
 */
package de.synevia.gpx.simple;

public class NodeValue {
    private String mNodeName = null, mValue = null;

    public NodeValue(String nodeName, String value) {
        mNodeName = nodeName;
        mValue = value;
    }

    public String getNodeName() {
        return mNodeName;
    }

    public String getValue() {
        return mValue;
    }

}
