/*
 * Names error cases as enum constants, each holding a fixed integer code that callers read either
 * from the public field or from the getter.
 */
package net.nend.android.internal.utilities.vast;

public enum VastErrorCode {
    /**
     * NONE holds zero, so it gives an integer for the no-error case.
     */
    NONE(0),
    XML_PARSING_ERROR(100),
    VAST_SCHEMA_VALIDATION_ERROR(101),
    VAST_VERSION_OF_RESPONSE_NOT_SUPPORTED(102),
    GENERAL_WRAPPER_ERROR(300),
    WRAPPER_LIMIT_REACHED(302),
    NO_ADS_VAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS(303),
    GENERAL_LINEAR_ERROR(400),
    FILE_NOT_FOUND(401),
    TIMEOUT_OF_MEDIAFILE_URI(402),
    CANNOT_FIND_MEDIAFILE(403),
    PROBLEM_DISPLAYING_MEDIAFILE(405),
    GENERAL_COMPANIONADS_ERROR(600),
    UNABLE_TO_FETCH_COMPANIONADS_OR_RESOURCE(603),
    CANNOT_FIND_COMPANION_RESOURCE_WITH_SUPPORTED_TYPE(604),
    UNDEFINED_ERROR(900),
    GENERAL_VPAID_ERROR(901);

    /**
     * Assigned once in the constructor, so each constant's code never changes.
     */
    public final int errorCode;

    VastErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
