package com.nordanix.plugins.asocial.facebook;

/**
 * Where FacebookImpl stands in a login or a post.
 */
public enum States
{
    Invalid,
    Login,
    LoginComplete,
    PostFeedRequestPermissions,
    PostFeedRequestPermissionsComplete,
    PostFeedComplete
}
