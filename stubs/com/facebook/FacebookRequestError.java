// Stand-in for the social network SDK FacebookRequestError; only members the project calls.
package com.facebook;

public class FacebookRequestError
{
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
