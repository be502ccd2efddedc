package com.nordanix.plugins.asocial.facebook;

import org.json.JSONArray;

/**
 * Implemented by the host: FacebookImpl reports sessions, fetched data, app requests and posts here.
 */
public interface FacebookCallbacks
{
    /**
     * state is the name of the session state, such as "OPENED" or "CLOSED_LOGIN_FAILED".
     */
    void onFacebookLoginComplete(String state);

    /**
     * requestType is "friends" or "invitable_friends".
     */
    void onFriendsListRetrieved(JSONArray friends, String requestType);

    void onUserInfoRetrievalSuccess();

    void onUserInfoRetrievalFailed(String message);

    void onInvitedFriendList(String[] ids);

    void onFacebookRequestComplete();

    void onFacebookRequestCancelled();

    void onFacebookRequestFailed(Exception e);

    void onFacebookPostFeedComplete(String postId);

    void onFacebookPostFeedCancelled();

    void onFacebookPostFeedFailed(Exception e);
}
