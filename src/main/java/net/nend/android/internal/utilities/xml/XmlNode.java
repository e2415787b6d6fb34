/*
 * Wraps a single DOM node with helpers for relative XPath queries, text reads and attribute lookup
 * that return null instead of throwing.
 */
package net.nend.android.internal.utilities.xml;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNode {

    public Node node;

    public XmlNode(Node node) {
        this.node = node;
    }

    /**
     * Concatenates the text of all descendants, not just direct text children.
     */
    public String getText() {
        return node.getTextContent();
    }

    /**
     * Evaluates the expression relative to this node, takes the first match and returns the string
     * value of its first direct text child. Returns null when nothing matches or the expression is
     * invalid, and "" when the match has no text.
     */
    public String selectText(String xPathExpression) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            NodeList nodes = (NodeList) xPath.evaluate(xPathExpression, node, XPathConstants.NODESET);
            if (nodes.getLength() > 0) {
                return xPath.evaluate("./text()", nodes.item(0));
            }
        } catch (XPathExpressionException ignored) {
        }
        return null;
    }

    public boolean hasAttributes() {
        return node.hasAttributes();
    }

    /**
     * Null when the node has no attributes or lacks this one.
     */
    public String getAttribute(String name) {
        if (hasAttributes()) {
            Node namedItem = node.getAttributes().getNamedItem(name);
            if (namedItem != null) {
                return namedItem.getNodeValue();
            }
        }
        return null;
    }

    public List<XmlNode> selectNodes(String xPathExpression) {
        return XPathQuery.selectNodes(xPathExpression, node);
    }
}
