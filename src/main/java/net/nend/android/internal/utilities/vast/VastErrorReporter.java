/*
 * Holds the first VAST error code raised while a response is parsed, and sends error pings with
 * that code put into the URL's [ERRORCODE] macro.
 */
package net.nend.android.internal.utilities.vast;

import android.content.Context;

import net.nend.android.core.event.tracking.TrackingSender;
import net.nend.android.internal.utilities.Logger;

public class VastErrorReporter {

    public VastErrorCode errorCode = VastErrorCode.NONE;

    public VastErrorReporter() {
    }

    /**
     * The first non-NONE code wins: later calls only log a warning, so the order in which callers
     * report decides which code is kept.
     */
    public void setErrorCode(VastErrorCode errorCode) {
        if (this.errorCode == VastErrorCode.NONE) {
            this.errorCode = errorCode;
            Logger.error("VAST Error Code: " + errorCode.getErrorCode());
        } else {
            Logger.warn("Already set VAST Error Code.");
        }
    }

    public VastErrorCode getErrorCode() {
        return errorCode;
    }

    public static void sendErrorReport(Context context, String errorUrl, VastErrorCode errorCode) {
        TrackingSender sender = new TrackingSender();
        // An empty errorUrl comes back from replaceMacro unchanged and is sent as is.
        String replacedUrl = VastParser.replaceMacro(VastParser.MacroType.ERRORCODE, errorUrl, Integer.toString(errorCode.getErrorCode()));
        sender.send(context, replacedUrl, TrackingSender.EventType.ERROR);
    }
}
