/*
 * Reads a VAST 3.0 XML response into flat fields: a media file, click-through and tracking URLs,
 * offsets in seconds and ad text. The constructor parses once, then fills each field through a
 * getter that walks the tree again from the root via getInLineAd, getCreatives, getLinear or
 * getCompanion. Problems found along the way go to one shared VastErrorReporter, which keeps only
 * the first code, so the order of getter calls in the constructor decides which error is reported.
 * Static helpers turn an HH:mm:ss offset into seconds and substitute or strip bracketed macros in
 * tracking URLs.
 */
package net.nend.android.internal.utilities.vast;

import android.os.Build;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.nend.android.internal.utilities.xml.XmlDocument;
import net.nend.android.internal.utilities.xml.XmlNode;

import org.json.JSONException;

public class VastParser {

    public final String mediaUrl;
    public final String iconClickThrough;
    public final String videoClickThrough;
    public final String iFrameResource;
    public final String companionClickThrough;
    /**
     * -1 when there is no linear creative or the offset is missing or not in HH:mm:ss form.
     */
    public final int progressOffsetSeconds;
    public final int skipOffsetSeconds;
    public final String adTitle;
    public final String advertiser;
    public final String description;
    public final String errorUrl;
    public final String impressionUrl;
    /**
     * These four are null, not "", when the linear creative has no Tracking element for that
     * event.
     */
    public final String pauseTracking;
    public final String skipTracking;
    public final String completeTracking;
    public final String progressTracking;
    public final String videoClickTracking;
    public final String companionClickTracking;
    public final String firstTrackingUrl;
    /**
     * Shared by every getter below; holds the first error raised during construction.
     */
    public VastErrorReporter errorReporter = new VastErrorReporter();
    /**
     * Holds both AdType values, so any name that valueOf accepts passes parseAdType.
     */
    public static final ArrayList<AdType> ALLOWED_AD_TYPES = new ArrayList<AdType>() {{
        add(AdType.VAST);
        add(AdType.MRAID);
    }};

    /**
     * Order matters: parse and version errors are recorded first, then whatever the getMediaFile
     * path raises, and once a code is recorded, codes from later getters are dropped by the
     * reporter.
     */
    public VastParser(String vastXml) {
        XmlDocument vast = parseResponse(vastXml);
        mediaUrl = getMediaFile(vast);
        iconClickThrough = getIconClickThrough(vast);
        videoClickThrough = getVideoClickThrough(vast);
        companionClickThrough = getCompanionClickThrough(vast);
        iFrameResource = getIFrameResource(vast);
        progressOffsetSeconds = getProgressOffset(vast);
        skipOffsetSeconds = getSkipOffset(vast);
        adTitle = getAdTitle(vast);
        advertiser = getAdvertiser(vast);
        description = getDescription(vast);
        errorUrl = getErrorUrl(vast);
        impressionUrl = getImpressionUrl(vast);
        pauseTracking = getTrackingEventUrl(vast, TrackingEvent.PAUSE);
        skipTracking = getTrackingEventUrl(vast, TrackingEvent.SKIP);
        completeTracking = getTrackingEventUrl(vast, TrackingEvent.COMPLETE);
        progressTracking = getTrackingEventUrl(vast, TrackingEvent.PROGRESS);
        videoClickTracking = getVideoClickTracking(vast);
        companionClickTracking = getCompanionClickTracking(vast);
        firstTrackingUrl = getFirstTrackingUrl(vast);
        initialize();
    }

    /**
     * Replaces every occurrence of the macro, then strips bracketed macros not in MacroType.
     * Example: (ERRORCODE, "e?c=[ERRORCODE]&x=[FOO]", "405") gives "e?c=405&x=". An empty URL or
     * value returns sourceUrl as is, without stripping.
     */
    public static String replaceMacro(MacroType macroType, String sourceUrl, String replaceValue) {
        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(replaceValue)) {
            return sourceUrl;
        } else {
            return replaceUnknownMacros(sourceUrl.replace(toMacro(macroType), replaceValue));
        }
    }

    /**
     * Text of the first Advertiser under InLine, or "" when it is absent or empty; never null.
     */
    private String getAdvertiser(XmlDocument vast) {
        String advertiser = "";
        XmlNode inLineAd = getInLineAd(vast);
        if (inLineAd != null) {
            List<XmlNode> nodes = inLineAd.selectNodes("Advertiser");
            if (!nodes.isEmpty()) {
                advertiser = nodes.get(0).getText();
            }
        }
        if (TextUtils.isEmpty(advertiser)) {
            return "";
        } else {
            return advertiser;
        }
    }

    /**
     * Returns param unchanged; a null or empty value only records
     * NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS.
     */
    private String reportIfEmpty(String param) {
        if (TextUtils.isEmpty(param)) {
            errorReporter.setErrorCode(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
        }
        return param;
    }

    /**
     * Accepts only an exact, case-sensitive enum name and turns anything else into a
     * JSONException, e.g. "vast" fails while "VAST" passes. A null name raises
     * NullPointerException from valueOf, which is not caught here.
     */
    public static AdType parseAdType(String adType) throws JSONException {
        try {
            AdType result = AdType.valueOf(adType);
            if (!ALLOWED_AD_TYPES.contains(result)) {
                throw new JSONException("Unknown adType " + adType + ".");
            }
            return result;
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown adType " + adType + ".");
        }
    }

    /**
     * Maps the parse outcome to a VAST code, and a successful parse is still checked for version
     * 3.0. The document is returned even when parsing failed.
     */
    private XmlDocument parseResponse(String vastXml) {
        XmlDocument parseResult = new XmlDocument(vastXml);
        switch (parseResult.getError()) {
            case NONE:
                if (!isVastVersionSupported(parseResult)) {
                    errorReporter.setErrorCode(VastErrorCode.VAST_VERSION_OF_RESPONSE_NOT_SUPPORTED);
                }
                break;
            case PARSE_CONFIGURATION_EXCEPTION:
                errorReporter.setErrorCode(VastErrorCode.XML_PARSING_ERROR);
                break;
            case SAX_EXCEPTION:
                errorReporter.setErrorCode(VastErrorCode.VAST_SCHEMA_VALIDATION_ERROR);
                break;
            case IO_EXCEPTION:
            default:
                errorReporter.setErrorCode(VastErrorCode.UNDEFINED_ERROR);
        }
        return parseResult;
    }

    /**
     * Creative nodes of the single InLine ad; when there is no usable InLine or no creatives, an
     * error is recorded and the list is empty.
     */
    private List<XmlNode> getCreatives(XmlDocument vast) {
        XmlNode inLineAd = getInLineAd(vast);
        if (inLineAd == null) {
            errorReporter.setErrorCode(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
            return new ArrayList<>();
        }
        List<XmlNode> creativeNodes = inLineAd.selectNodes("Creatives/Creative");
        if (creativeNodes.isEmpty()) {
            errorReporter.setErrorCode(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
        }
        return creativeNodes;
    }

    /**
     * Null when the Companion has no CompanionClickThrough, since selectText returns null when
     * nothing matches.
     */
    private String getCompanionClickThrough(XmlDocument vast) {
        String companionClickThrough = "";
        XmlNode companion = getCompanion(vast);
        if (companion != null) {
            companionClickThrough = companion.selectText("CompanionClickThrough");
        }
        return companionClickThrough;
    }

    /**
     * Uses the first creative that has CompanionAds and takes its first Companion. If that
     * CompanionAds is empty, it records GENERAL_COMPANIONADS_ERROR and stops rather than trying
     * later creatives.
     */
    private XmlNode getCompanion(XmlDocument vast) {
        XmlNode result = null;
        List<XmlNode> creativeNodes = getCreatives(vast);
        for (XmlNode creativeNode : creativeNodes) {
            List<XmlNode> companionAdsNodes = creativeNode.selectNodes("CompanionAds");
            if (companionAdsNodes.isEmpty()) {
                continue;
            }
            XmlNode companionAdsNode = companionAdsNodes.get(0);
            List<XmlNode> companionNodes = companionAdsNode.selectNodes("Companion");
            if (!companionNodes.isEmpty()) {
                result = companionNodes.get(0);
            } else {
                errorReporter.setErrorCode(VastErrorCode.GENERAL_COMPANIONADS_ERROR);
            }
            break;
        }
        return result;
    }

    private String getIFrameResource(XmlDocument vast) {
        String iFrameResource = "";
        XmlNode companion = getCompanion(vast);
        if (companion != null) {
            iFrameResource = companion.selectText("IFrameResource");
        }
        return iFrameResource;
    }

    /**
     * Text of the first Error element under InLine, or "".
     */
    private String getErrorUrl(XmlDocument vast) {
        String errorUrl = "";
        XmlNode inLineAd = getInLineAd(vast);
        if (inLineAd != null) {
            List<XmlNode> errorNodes = inLineAd.selectNodes("Error");
            if (!errorNodes.isEmpty()) {
                errorUrl = errorNodes.get(0).getText();
            }
        }
        return errorUrl;
    }

    private String getImpressionUrl(XmlDocument vast) {
        String impressionUrl = "";
        XmlNode inLineAd = getInLineAd(vast);
        if (inLineAd != null) {
            List<XmlNode> impressionNodes = inLineAd.selectNodes("Impression");
            if (!impressionNodes.isEmpty()) {
                impressionUrl = impressionNodes.get(0).getText();
            }
        }
        return impressionUrl;
    }

    /**
     * Click-through of the first Icon of the linear creative; a missing value is returned as is
     * and recorded through reportIfEmpty.
     */
    private String getIconClickThrough(XmlDocument vast) {
        String iconClickThrough = "";
        XmlNode linear = getLinear(vast);
        if (linear != null) {
            List<XmlNode> icons = linear.selectNodes("Icons/Icon");
            if (!icons.isEmpty()) {
                iconClickThrough = icons.get(0).selectText("IconClicks/IconClickThrough");
            }
        }
        return reportIfEmpty(iconClickThrough);
    }

    /**
     * Only the exact string "3.0" passes, so "3" or "3.0.1" fails. With no VAST root it records
     * UNDEFINED_ERROR, which then outranks the version error that parseResponse tries to set.
     */
    private boolean isVastVersionSupported(XmlDocument vast) {
        String supportedVersion = "3.0";
        List<XmlNode> vastNodes = vast.selectNodes("VAST");
        if (!vastNodes.isEmpty()) {
            XmlNode vastNode = vastNodes.get(0);
            String responseVastVersion = vastNode.getAttribute("version");
            return supportedVersion.equals(responseVastVersion);
        }
        errorReporter.setErrorCode(VastErrorCode.UNDEFINED_ERROR);
        return false;
    }

    private int getSkipOffset(XmlDocument vast) {
        int skipOffset = -1;
        XmlNode linear = getLinear(vast);
        if (linear != null) {
            skipOffset = parseOffset(linear.getAttribute("skipOffset"));
        }
        return skipOffset;
    }

    private String getAdTitle(XmlDocument vast) {
        String adTitle = "";
        XmlNode inLineAd = getInLineAd(vast);
        if (inLineAd != null) {
            List<XmlNode> adTitleNodes = inLineAd.selectNodes("AdTitle");
            if (!adTitleNodes.isEmpty()) {
                adTitle = adTitleNodes.get(0).getText();
            }
        }
        if (TextUtils.isEmpty(adTitle)) {
            return "";
        } else {
            return adTitle;
        }
    }

    /**
     * Text directly under the first VideoClicks/ClickTracking, or null when that element is
     * missing.
     */
    private String getVideoClickTracking(XmlDocument vast) {
        String videoClickTracking = "";
        XmlNode linear = getLinear(vast);
        if (linear != null) {
            videoClickTracking = linear.selectText("VideoClicks/ClickTracking");
        }
        return videoClickTracking;
    }

    private String getCompanionClickTracking(XmlDocument vast) {
        String companionClickTracking = "";
        XmlNode companion = getCompanion(vast);
        if (companion != null) {
            companionClickTracking = companion.selectText("CompanionClickTracking");
        }
        return companionClickTracking;
    }

    /**
     * Picks the first creative whose sequence attribute is exactly "1" and returns its first
     * Linear. If that creative has no Linear, GENERAL_LINEAR_ERROR is recorded. Every path that
     * returns null also tries GENERAL_WRAPPER_ERROR, which is kept only if nothing was recorded
     * before.
     */
    private XmlNode getLinear(XmlDocument vast) {
        XmlNode result = null;
        List<XmlNode> creativeNodes = getCreatives(vast);
        for (XmlNode creativeNode : creativeNodes) {
            String sequence = creativeNode.getAttribute("sequence");
            if (!"1".equals(sequence)) {
                continue;
            }
            List<XmlNode> linearNodes = creativeNode.selectNodes("Linear");
            if (linearNodes.isEmpty()) {
                errorReporter.setErrorCode(VastErrorCode.GENERAL_LINEAR_ERROR);
            } else {
                result = linearNodes.get(0);
                return result;
            }
            break;
        }
        errorReporter.setErrorCode(VastErrorCode.GENERAL_WRAPPER_ERROR);
        return result;
    }

    /**
     * With a linear creative but no MediaFile, FILE_NOT_FOUND is tried first, so the later
     * CANNOT_FIND_MEDIAFILE is dropped. An empty URL from a present MediaFile tries
     * CANNOT_FIND_MEDIAFILE.
     */
    private String getMediaFile(XmlDocument vast) {
        String mediaUrl = "";
        XmlNode linear = getLinear(vast);
        if (linear != null) {
            List<XmlNode> mediaFileNodes = linear.selectNodes("MediaFiles/MediaFile");
            if (!mediaFileNodes.isEmpty()) {
                mediaUrl = mediaFileNodes.get(0).getText();
            } else {
                errorReporter.setErrorCode(VastErrorCode.FILE_NOT_FOUND);
            }
        }
        if (TextUtils.isEmpty(mediaUrl)) {
            errorReporter.setErrorCode(VastErrorCode.CANNOT_FIND_MEDIAFILE);
        }
        return mediaUrl;
    }

    /**
     * Offset of the first Tracking whose event is "progress", e.g. offset="00:00:10" gives 10; -1
     * when there is none.
     */
    private int getProgressOffset(XmlDocument vast) {
        int progressOffset = -1;
        XmlNode linear = getLinear(vast);
        if (linear != null) {
            List<XmlNode> trackingNodes = linear.selectNodes("TrackingEvents/Tracking");
            for (XmlNode xmlNode : trackingNodes) {
                if ("progress".equals(xmlNode.getAttribute("event"))) {
                    progressOffset = parseOffset(xmlNode.getAttribute("offset"));
                    break;
                }
            }
        }
        return progressOffset;
    }

    /**
     * E.g. ERRORCODE gives "[ERRORCODE]".
     */
    public static String toMacro(MacroType macroType) {
        return "[" + macroType.toString() + "]";
    }

    private String getVideoClickThrough(XmlDocument vast) {
        String videoClickThrough = "";
        XmlNode linear = getLinear(vast);
        if (linear != null) {
            videoClickThrough = linear.selectText("VideoClicks/ClickThrough");
        }
        return reportIfEmpty(videoClickThrough);
    }

    /**
     * Builds a fresh list on each call, e.g. ["[TIMESPENTVIEWING]", "[ERRORCODE]"].
     */
    public static List<String> listMacros() {
        List<String> macros = new ArrayList<>();
        MacroType[] macroTypes = MacroType.values();
        for (MacroType macroType : macroTypes) {
            macros.add(toMacro(macroType));
        }
        return macros;
    }

    /**
     * Text of the first Tracking under the companion, whatever its event attribute.
     */
    private String getFirstTrackingUrl(XmlDocument vast) {
        String firstTrackingUrl = "";
        XmlNode companion = getCompanion(vast);
        if (companion != null) {
            List<XmlNode> trackingNodes = companion.selectNodes("TrackingEvents/Tracking");
            if (!trackingNodes.isEmpty()) {
                firstTrackingUrl = trackingNodes.get(0).getText();
            }
        }
        return firstTrackingUrl;
    }

    private void initialize() {
    }

    /**
     * Converts an HH:mm:ss offset to seconds, or -1 for empty or malformed input. Example:
     * "00:01:05" gives 65.
     */
    public static int parseOffset(String offsetString) {
        if (TextUtils.isEmpty(offsetString)) {
            return -1;
        }

        // On API 26 and above, as below it, a string not in HH:mm:ss form such as "25%" gives -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // ISO_LOCAL_TIME makes seconds optional and accepts fractions, so "00:01" gives 60
                // and "00:01:05.5" gives 65.
                LocalTime localTime = LocalTime.parse(offsetString, DateTimeFormatter.ISO_LOCAL_TIME);
                return localTime.toSecondOfDay();
            } catch (DateTimeParseException ignored) {
                return -1;
            }
        }

        // SimpleDateFormat is lenient by default, so on this path out-of-range fields roll over:
        // "00:90:00" becomes 01:30:00 and gives 5400.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        try {
            Date date = simpleDateFormat.parse(offsetString);
            if (date != null) {
                // The formatter and the Calendar both use the default time zone, so the fields
                // read back equal those parsed.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // HOUR_OF_DAY, the 24-hour field that HH fills.
                return (cal.get(Calendar.HOUR_OF_DAY) * 3600) + (cal.get(Calendar.MINUTE) * 60) + cal.get(Calendar.SECOND);
            }
        } catch (ParseException e) {
            // A parse failure falls through to -1.
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Removes each bracketed token that toMacro does not produce. The lazy pattern stops at the
     * first ], so "[A][ERRORCODE]" yields the tokens "[A]" and "[ERRORCODE]", and only "[A]" is
     * removed. The matcher scans the original string while removals go to the copy, and
     * String.replace removes every occurrence.
     */
    public static String replaceUnknownMacros(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String replaced = str;
        String pattern = "\\[.+?]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(replaced);
        while (m.find()) {
            String macro = m.group();
            if (!listMacros().contains(macro)) {
                replaced = replaced.replace(macro, "");
            }
        }
        return replaced;
    }

    /**
     * Requires exactly one Ad under the VAST root and exactly one InLine within it. Several InLine
     * elements record WRAPPER_LIMIT_REACHED. Every null return also tries
     * NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS, so a response with two Ad elements yields
     * null.
     */
    private XmlNode getInLineAd(XmlDocument vast) {
        List<XmlNode> adNodes = vast.selectNodes("VAST/Ad");
        if (adNodes.size() == 1) {
            XmlNode adNode = adNodes.get(0);
            List<XmlNode> inlineNodes = adNode.selectNodes("InLine");
            if (!inlineNodes.isEmpty()) {
                if (inlineNodes.size() == 1) {
                    return inlineNodes.get(0);
                } else {
                    errorReporter.setErrorCode(VastErrorCode.WRAPPER_LIMIT_REACHED);
                }
            }
        }
        errorReporter.setErrorCode(VastErrorCode.NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS);
        return null;
    }

    private String getDescription(XmlDocument vast) {
        String description = "";
        XmlNode inLineAd = getInLineAd(vast);
        if (inLineAd != null) {
            List<XmlNode> descriptionNodes = inLineAd.selectNodes("Description");
            if (!descriptionNodes.isEmpty()) {
                description = descriptionNodes.get(0).getText();
            }
        }
        if (TextUtils.isEmpty(description)) {
            return "";
        } else {
            return description;
        }
    }

    /**
     * Compares the lower-cased enum name with the event attribute case-sensitively, e.g. PAUSE
     * matches event="pause" but not "Pause"; returns the first match's text, or null.
     */
    private String getTrackingEventUrl(XmlDocument vast, TrackingEvent event) {
        String trackingUrl = null;
        XmlNode linear = getLinear(vast);
        if (linear != null) {
            List<XmlNode> trackingNodes = linear.selectNodes("TrackingEvents/Tracking");
            for (XmlNode xmlNode : trackingNodes) {
                String eventName = xmlNode.getAttribute("event");
                if (event.toString().toLowerCase(Locale.ROOT).equals(eventName)) {
                    trackingUrl = xmlNode.getText();
                    break;
                }
            }
        }
        return trackingUrl;
    }

    /**
     * Each name, lower-cased, must equal the event attribute value that getTrackingEventUrl looks
     * for.
     */
    public enum TrackingEvent {
        PAUSE,
        SKIP,
        COMPLETE,
        PROGRESS
    }

    public enum AdType {
        VAST, MRAID;
    }

    /**
     * Each constant becomes a bracketed macro through toMacro; adding one also keeps that macro
     * from being stripped by replaceUnknownMacros.
     */
    public enum MacroType {
        TIMESPENTVIEWING,
        ERRORCODE
    }
}
