// Stand-in for the MoPub SDK LifecycleListener; only members the project calls.
package com.mopub.common;

public interface LifecycleListener {
}
