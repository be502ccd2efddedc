// Stand-in for the social network SDK AccessToken; only members the project calls. The dates and
// the source are not kept.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken
{
    final String mToken;
    final List<String> mPermissions;

    private AccessToken(String token, List<String> permissions)
    {
        mToken = token;
        mPermissions = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
    }

    public static AccessToken createFromExistingAccessToken(String token, Date expirationTime, Date lastRefreshTime,
                                                            Object source, List<String> permissions)
    {
        return new AccessToken(token, permissions);
    }
}
