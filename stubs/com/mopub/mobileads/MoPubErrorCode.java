// Stand-in for the MoPub SDK MoPubErrorCode; only members the project calls.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    INTERNAL_ERROR,
    ADAPTER_CONFIGURATION_ERROR,
    UNSPECIFIED,
    NETWORK_INVALID_STATE,
    VIDEO_PLAYBACK_ERROR,
    NETWORK_NO_FILL,
    VIDEO_NOT_AVAILABLE
}
