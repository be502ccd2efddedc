// Stand-in for the social network SDK FacebookOperationCanceledException; only members the project
// calls.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
    public FacebookOperationCanceledException(String message)
    {
        super(message);
    }
}
