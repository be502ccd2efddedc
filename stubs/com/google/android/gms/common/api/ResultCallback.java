// Stand-in for the Play Games services SDK ResultCallback; only members the project calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
