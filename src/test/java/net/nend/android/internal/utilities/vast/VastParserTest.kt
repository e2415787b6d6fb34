/*
 * Checks VastParser against VAST XML built inside the test. It reads a full InLine ad with one
 * linear and one companion creative, and expects one error code for each kind of broken response.
 * A DOCTYPE must be refused, and the static offset, ad-type and macro helpers are checked. The
 * last test has VastErrorReporter request an error URL, with its code filled in, from a local HTTP
 * server.
 */
package net.nend.android.internal.utilities.vast

import android.os.Build
import com.sun.net.httpserver.HttpServer
import net.nend.android.internal.utilities.vast.VastParser.MacroType
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VastParserTest {

    /**
     * Wraps the given Ad content in an XML prolog, an optional DOCTYPE and a VAST root holding one
     * Ad; the version defaults to 3.0, which the parser accepts, while 2.0 is refused below.
     */
    private fun vast(inLine: String, version: String = "3.0", doctype: String = "") =
        "<?xml version=\"1.0\"?>$doctype<VAST version=\"$version\"><Ad id=\"1\">$inLine</Ad></VAST>"

    /**
     * One linear creative: skipping is allowed after 5 seconds, and there are pause, skip,
     * complete and a progress event at 1:05, a video click-through and click tracking, a CDATA
     * media URL and an icon click-through.
     */
    private val linear = """<Linear skipOffset="00:00:05"><TrackingEvents>
        <Tracking event="pause">http://t/pause</Tracking><Tracking event="skip">http://t/skip</Tracking>
        <Tracking event="complete">http://t/complete</Tracking>
        <Tracking event="progress" offset="00:01:05">http://t/progress</Tracking></TrackingEvents>
        <VideoClicks><ClickThrough>http://t/video</ClickThrough><ClickTracking>http://t/video-click</ClickTracking></VideoClicks>
        <MediaFiles><MediaFile><![CDATA[http://t/media.mp4]]></MediaFile></MediaFiles>
        <Icons><Icon><IconClicks><IconClickThrough>http://t/icon</IconClickThrough></IconClicks></Icon></Icons></Linear>"""

    /**
     * A full InLine ad whose error URL keeps the [ERRORCODE] macro; creative 2 holds a companion
     * with its own creativeView tracking and clicks.
     */
    private val inLine = """<InLine><AdTitle>Title</AdTitle><Advertiser>Advertiser</Advertiser>
        <Description>Description</Description><Error>http://t/error?code=[ERRORCODE]</Error>
        <Impression>http://t/impression</Impression><Creatives><Creative sequence="1">$linear</Creative>
        <Creative sequence="2"><CompanionAds><Companion><IFrameResource>http://t/iframe</IFrameResource>
        <TrackingEvents><Tracking event="creativeView">http://t/creative-view</Tracking></TrackingEvents>
        <CompanionClickThrough>http://t/companion</CompanionClickThrough>
        <CompanionClickTracking>http://t/companion-click</CompanionClickTracking></Companion></CompanionAds></Creative>
        </Creatives></InLine>"""

    /**
     * Parses the XML and keeps only the error code its reporter ends up holding.
     */
    private fun errorOf(xml: String) = VastParser(xml).errorReporter.errorCode

    @Test
    fun inLineAdIsReadWhole() {
        val parser = VastParser(vast(inLine))
        assertEquals(VastErrorCode.NONE, parser.errorReporter.errorCode)
        assertEquals("http://t/media.mp4", parser.mediaUrl)
        assertEquals("http://t/video", parser.videoClickThrough)
        assertEquals("http://t/icon", parser.iconClickThrough)
        assertEquals("http://t/companion", parser.companionClickThrough)
        assertEquals("http://t/iframe", parser.iFrameResource)
        assertEquals("http://t/video-click", parser.videoClickTracking)
        assertEquals("http://t/companion-click", parser.companionClickTracking)
        // The companion's creativeView URL is expected here, even though the linear's pause
        // tracking comes earlier in the document.
        assertEquals("http://t/creative-view", parser.firstTrackingUrl)
        // The progress offset 00:01:05 is 0*3600 + 1*60 + 5 = 65 seconds, and the skipOffset
        // 00:00:05 gives 5.
        assertEquals(65, parser.progressOffsetSeconds)
        assertEquals(5, parser.skipOffsetSeconds)
        assertEquals("Title", parser.adTitle)
        assertEquals("Advertiser", parser.advertiser)
        assertEquals("Description", parser.description)
        // The macro is left in place at parse time; the reporter test below fills it in when the
        // report is sent.
        assertEquals("http://t/error?code=[ERRORCODE]", parser.errorUrl)
        assertEquals("http://t/impression", parser.impressionUrl)
        assertEquals("http://t/pause", parser.pauseTracking)
        assertEquals("http://t/skip", parser.skipTracking)
        assertEquals("http://t/complete", parser.completeTracking)
        assertEquals("http://t/progress", parser.progressTracking)
    }

    @Test
    fun firstErrorOfAResponseIsKept() {
        // Each case breaks one thing. Unclosed XML without a prolog fails schema validation, and
        // version 2.0 is refused. An Ad with no InLine counts as no ads, and two InLine elements
        // hit the wrapper limit.
        assertEquals(VastErrorCode.VAST_SCHEMA_VALIDATION_ERROR, errorOf("<VAST version=\"3.0\"><Ad>"))
        assertEquals(VastErrorCode.VAST_VERSION_OF_RESPONSE_NOT_SUPPORTED, errorOf(vast(inLine, version = "2.0")))
        assertEquals(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS, errorOf(vast("")))
        assertEquals(VastErrorCode.WRAPPER_LIMIT_REACHED, errorOf(vast("<InLine/><InLine/>")))
        // A creative with no Linear gives the general linear error, and a Linear without media
        // files gives file not found.
        assertEquals(VastErrorCode.GENERAL_LINEAR_ERROR,
                errorOf(vast("<InLine><Creatives><Creative sequence=\"1\"/></Creatives></InLine>")))
        assertEquals(VastErrorCode.FILE_NOT_FOUND,
                errorOf(vast("<InLine><Creatives><Creative sequence=\"1\"><Linear/></Creative></Creatives></InLine>")))
    }

    @Test
    fun doctypeIsRefusedBeforeItsEntityIsRead() {
        // The DOCTYPE declares an external entity that points at a temp file, and the ad title is
        // replaced by a reference to that entity.
        val secret = File.createTempFile("entity", ".txt").apply { writeText("secret") }
        val doctype = "<!DOCTYPE VAST [<!ENTITY e SYSTEM \"${secret.toURI()}\">]>"
        val parser = VastParser(vast(inLine.replace("<AdTitle>Title", "<AdTitle>&e;"), doctype = doctype))
        // The whole response is refused as a schema error, and the title stays empty, so the
        // file's text never reaches the parsed fields.
        assertEquals(VastErrorCode.VAST_SCHEMA_VALIDATION_ERROR, parser.errorReporter.errorCode)
        assertEquals("", parser.adTitle)
    }

    @Test
    fun offsetsAdTypesAndMacros() {
        // Offsets are read as hours:minutes:seconds, so 00:01:05 gives 65, and an empty offset
        // gives -1.
        assertEquals(65, VastParser.parseOffset("00:01:05"))
        assertEquals(-1, VastParser.parseOffset(""))
        // A percentage skipOffset such as 25% is not read as a time, so skipOffsetSeconds stays
        // -1.
        assertEquals(-1, VastParser(vast(inLine.replace("00:00:05", "25%"))).skipOffsetSeconds)
        assertEquals(VastParser.AdType.MRAID, VastParser.parseAdType("MRAID"))
        assertEquals(VastParser.AdType.VAST, VastParser.parseAdType("VAST"))
        // Any ad type other than MRAID or VAST throws JSONException.
        assertThrows(JSONException::class.java) { VastParser.parseAdType("BANNER") }
        assertEquals(listOf("[TIMESPENTVIEWING]", "[ERRORCODE]"), VastParser.listMacros())
        // Bracketed macros outside the known list, here [X], are removed; [ERRORCODE] is known and
        // stays.
        assertEquals("ab[ERRORCODE]", VastParser.replaceUnknownMacros("a[X]b[ERRORCODE]"))
        // A non-empty value replaces [ERRORCODE] and also clears the unknown [X], whereas with an
        // empty value the URL comes back unchanged, [X] included.
        assertEquals("http://t/e?c=405&u=", VastParser.replaceMacro(MacroType.ERRORCODE, "http://t/e?c=[ERRORCODE]&u=[X]", "405"))
        assertEquals("http://t/e?u=[X]", VastParser.replaceMacro(MacroType.ERRORCODE, "http://t/e?u=[X]", ""))

        // SDK_INT is forced to N so that offset parsing is exercised at that API level too:
        // 13:00:05 gives 13*3600 + 5 = 46805 seconds, and text that is not a time still gives -1.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N)
        assertEquals(13 * 3600 + 5, VastParser.parseOffset("13:00:05"))
        assertEquals(-1, VastParser.parseOffset("later"))
    }

    @Test
    fun errorReportRequestsTheUrlWithItsCode() {
        // A one-slot queue carries the request path from the server's thread to the test, and poll
        // waits up to 10 seconds for it.
        val paths = ArrayBlockingQueue<String>(1)
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            paths.add(exchange.requestURI.toString())
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/error?code=[ERRORCODE]"
            // The request path must arrive with [ERRORCODE] replaced by 403, the code this test
            // expects for CANNOT_FIND_MEDIAFILE.
            VastErrorReporter.sendErrorReport(RuntimeEnvironment.getApplication(), url, VastErrorCode.CANNOT_FIND_MEDIAFILE)
            assertEquals("/error?code=403", paths.poll(10, TimeUnit.SECONDS))
        } finally {
            // The server is stopped even if the assertion fails, so its port and thread don't
            // outlive the test.
            server.stop(0)
        }
    }
}
