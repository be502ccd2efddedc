// Stand-in for the social network SDK SessionLoginBehavior; only members the project calls.
package com.facebook;

public enum SessionLoginBehavior
{
    SSO_WITH_FALLBACK
}
