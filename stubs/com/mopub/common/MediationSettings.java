// Stand-in for the MoPub SDK MediationSettings; only members the project calls.
package com.mopub.common;

public interface MediationSettings {
}
