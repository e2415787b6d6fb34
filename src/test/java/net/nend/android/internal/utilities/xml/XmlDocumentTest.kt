/*
 * Checks XmlDocument and the nodes it returns: XPath selection from the document and from a node,
 * text, and attributes. A document that fails to parse must record SAX_EXCEPTION and select
 * nothing.
 */
package net.nend.android.internal.utilities.xml

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XmlDocumentTest {

    @Test
    fun nodesTextAndAttributesAreSelected() {
        val document = XmlDocument("<a><b id=\"1\">one<c>two</c></b><b>three</b></a>")
        assertEquals(ParseError.NONE, document.error)
        val nodes = document.selectNodes("a/b")
        assertEquals(2, nodes.size)
        // text joins all of the node's descendant text, so "one" and the child c's "two" give
        // "onetwo".
        assertEquals("onetwo", nodes[0].text)
        // selectText on the first b gives only "one", not the "onetwo" that text gives for the
        // same node.
        assertEquals("one", document.selectNodes("a")[0].selectText("b"))
        assertEquals("two", nodes[0].selectNodes("c")[0].text)
        assertEquals("1", nodes[0].getAttribute("id"))
        assertNull(nodes[0].getAttribute("name"))
        // An attribute that only the other b carries is null on this node.
        assertNull(nodes[1].getAttribute("id"))
        assertNull(nodes[1].selectText("d"))
        assertTrue(document.selectNodes("a/[").isEmpty())
    }

    @Test
    fun failedParseRecordsItsErrorAndSelectsNothing() {
        val document = XmlDocument("<a><b></a>")
        assertEquals(ParseError.SAX_EXCEPTION, document.error)
        // After a failed parse no DOM is kept, so every selection starts from a null node.
        assertNull(document.document)
        assertTrue(document.selectNodes("a").isEmpty())
    }
}
