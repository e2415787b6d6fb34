package net.nend.android.internal.utilities.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates an XPath expression against a DOM node.
 */
public final class XPathQuery {
    private XPathQuery() {
    }

    /**
     * Returns the matching nodes in document order; an empty list when nothing matches, when the
     * expression is invalid, or when there is no node, as after a failed parse.
     */
    public static List<XmlNode> selectNodes(String xPathExpression, Node node) {
        List<XmlNode> result = new ArrayList<>();
        if (node == null) {
            return result;
        }
        try {
            // A new factory and XPath are made on every call, since XPath objects are not
            // thread-safe.
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate(xPathExpression, node, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                // The list is filled here, so its size does not follow later changes to the DOM.
                result.add(new XmlNode(nodes.item(i)));
            }
        } catch (XPathExpressionException ignored) {
        }
        // An invalid expression lands here as an empty list, not an exception.
        return result;
    }
}
