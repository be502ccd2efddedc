// Stand-in for the social network SDK Response; only members the project calls.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
    private final GraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(GraphObject graphObject, FacebookRequestError error)
    {
        mGraphObject = graphObject;
        mError = error;
    }

    public FacebookRequestError getError()
    {
        return mError;
    }

    /**
     * null when the request failed.
     */
    public GraphObject getGraphObject()
    {
        return mGraphObject;
    }
}
