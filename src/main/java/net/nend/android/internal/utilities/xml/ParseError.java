package net.nend.android.internal.utilities.xml;

/**
 * Parse error.
 */
public enum ParseError {
    /** Successful parsing. */
    NONE,
    /** Occurred {@link javax.xml.parsers.ParserConfigurationException}. */
    PARSE_CONFIGURATION_EXCEPTION,
    /** Occurred {@link org.xml.sax.SAXException}. */
    SAX_EXCEPTION,
    /** Occurred {@link java.io.IOException}. */
    IO_EXCEPTION
}
