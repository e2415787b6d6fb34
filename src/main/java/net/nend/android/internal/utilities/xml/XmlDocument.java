/*
 * Parses an XML string into a DOM once, at construction, and records which kind of exception
 * stopped parsing instead of throwing it. Callers then query the tree with XPath through
 * selectNodes.
 */
package net.nend.android.internal.utilities.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDocument {

    public Document document;
    /**
     * Field initializers run before the constructor body, so a value set by parse is not reset to
     * NONE afterwards.
     */
    public ParseError error = ParseError.NONE;

    public XmlDocument(String xml) {
        document = parse(xml);
    }

    private Document parse(String xml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // merge CDATA sections into adjacent text nodes
        factory.setCoalescing(true);
        try {
            // reject DOCTYPE declarations so external entities are never resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            // The string is read as characters, so the parser takes no encoding from bytes or from
            // an XML declaration.
            inputSource.setCharacterStream(new StringReader(xml));
            return builder.parse(inputSource);
        } catch (ParserConfigurationException e) {
            error = ParseError.PARSE_CONFIGURATION_EXCEPTION;
        } catch (SAXException e) {
            error = ParseError.SAX_EXCEPTION;
        } catch (IOException e) {
            error = ParseError.IO_EXCEPTION;
        }
        // Reached only after an exception, leaving document null while error names the cause.
        return null;
    }

    public List<XmlNode> selectNodes(String xPathExpression) {
        return XPathQuery.selectNodes(xPathExpression, document);
    }

    public ParseError getError() {
        return error;
    }
}
