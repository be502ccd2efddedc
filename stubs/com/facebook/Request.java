// Stand-in for the social network SDK Request; only members the project calls. It answers from an
// in-memory graph that seedGraph fills: GET reads the object or list at a path, POST "me/feed"
// adds a post. Answers are delivered on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    private static final String[] FEED_CONTENT_KEYS = {"message", "link", "name", "caption", "description", "picture"};

    private static JSONObject sGraph = new JSONObject();

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod)
    {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    /**
     * Seeds the graph that the network holds, which the project never writes: each key is a path
     * ("me", "me/friends", ...) and its value the object or list found there. Clears the feed.
     */
    public static void seedGraph(JSONObject graph) throws JSONException
    {
        sGraph = new JSONObject(graph.toString());
    }

    /**
     * Adds a post with the content keys of params to "me/feed" and returns its id, or null when
     * params hold no content.
     */
    public static String addFeedPost(Bundle params)
    {
        JSONObject me = sGraph.optJSONObject("me");
        if (me == null)
        {
            throw new FacebookException("No user in the graph");
        }
        try
        {
            JSONObject post = new JSONObject();
            for (String key : FEED_CONTENT_KEYS)
            {
                if (params != null && params.getString(key) != null)
                {
                    post.put(key, params.getString(key));
                }
            }
            if (post.length() == 0)
            {
                return null;
            }
            JSONArray feed = sGraph.optJSONArray("me/feed");
            if (feed == null)
            {
                feed = new JSONArray();
                sGraph.put("me/feed", feed);
            }
            String id = me.optString("id") + "_" + (feed.length() + 1);
            feed.put(post.put("id", id));
            return id;
        }
        catch (JSONException e)
        {
            throw new FacebookException(e.getMessage());
        }
    }

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                Response response = execute();
                if (mCallback != null)
                {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private Response execute()
    {
        try
        {
            if (mSession == null || !mSession.isOpened())
            {
                return error("The session is not open");
            }
            if (mHttpMethod == HttpMethod.POST)
            {
                return post();
            }
            Object value = sGraph.opt(mGraphPath);
            String fields = mParameters == null ? null : mParameters.getString("fields");
            if (value instanceof JSONArray)
            {
                JSONArray list = (JSONArray) value;
                JSONArray data = new JSONArray();
                for (int i = 0; i < list.length(); i++)
                {
                    data.put(select(list.getJSONObject(i), fields));
                }
                return new Response(new GraphObject(new JSONObject().put("data", data)), null);
            }
            if (value instanceof JSONObject)
            {
                return new Response(new GraphObject(select((JSONObject) value, fields)), null);
            }
            return error("Unknown path: " + mGraphPath);
        }
        catch (JSONException | FacebookException e)
        {
            return error(e.getMessage());
        }
    }

    private Response post() throws JSONException
    {
        if (!"me/feed".equals(mGraphPath))
        {
            return error("Cannot post to " + mGraphPath);
        }
        if (!mSession.getPermissions().contains("publish_actions"))
        {
            return error("Posting needs the publish_actions permission");
        }
        String id = addFeedPost(mParameters);
        if (id == null)
        {
            return error("The post has no content");
        }
        return new Response(new GraphObject(new JSONObject().put("id", id)), null);
    }

    /**
     * The fields of o named in the comma-separated list, or all of them when it is null.
     */
    private static JSONObject select(JSONObject o, String fields) throws JSONException
    {
        if (fields == null)
        {
            return o;
        }
        JSONObject selected = new JSONObject();
        for (String field : fields.split(","))
        {
            if (o.has(field))
            {
                selected.put(field, o.get(field));
            }
        }
        return selected;
    }

    private static Response error(String message)
    {
        return new Response(null, new FacebookRequestError(message));
    }
}
