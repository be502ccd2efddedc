// Stand-in for the Play Games services SDK Result; only members the project calls.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
