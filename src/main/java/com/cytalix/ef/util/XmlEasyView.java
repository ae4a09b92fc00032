/*
 * Turns a DOM tree into indented markup made only of elements and attributes, dropping text,
 * comments and other node kinds. getElement recurses from the document node and writes each
 * attribute on its own line, one tab deeper than its element. An element with no element children
 * closes with " />"; otherwise it gets a separate end tag at its own indent.
 */
package com.cytalix.ef.util;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlEasyView {

    private String getIndents(int indents) {
        String buffer = "";
        for (int index = 0; index < indents; index++) {
            buffer += "\t";
        }
        return buffer;
    }

    private String getAttribute(Node node, int indents) {
        // Example: attribute k with value 1 at level 2 gives a newline, two tabs, then k="1".
        return String.format("\n%s%s=\"%s\"", getIndents(indents), node.getNodeName(), node.getNodeValue());
    }

    private String getElement(Node baseNode, int indents) {
        String buffer = "";
        boolean opened = false;

        if(!baseNode.getNodeName().equals("#document")) {

            opened = true;
            buffer = String.format("%s<%s", getIndents(indents), baseNode.getNodeName());
            Node attr;
            NamedNodeMap map = baseNode.getAttributes();

            for (int index = 0; index < map.getLength(); index++) {
                attr = map.item(index);
                buffer += getAttribute(attr, indents + 1);
            }

        }else{
            // The document node prints nothing, so lowering the level here makes its root element
            // start with no indent.
            indents--;
        }

        Node child;
        boolean closed = false;
        NodeList childNodes = baseNode.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index ++) {
            child = childNodes.item(index);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // The opening tag is finished with ">" once, just before the first element child.
                if (closed == false) {
                    if (opened) buffer += ">\n";
                    closed = true;
                }
                buffer += getElement(child, indents+1);
            }
        }

        if (closed == false) {
            if (opened) buffer +=  " />\n";
            closed = true;
        } else {
            if (opened) buffer += String.format("%s</%s>\n", getIndents(indents), baseNode.getNodeName());
        }

        return buffer;
    }

    public String get(Document baseDoc) {
        return getElement(baseDoc, 0);
    }

}
