// Stand-in for the social network SDK FacebookException; only members the project calls.
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
