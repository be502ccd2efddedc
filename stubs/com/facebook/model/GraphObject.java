// Stand-in for the social network SDK GraphObject; only members the project calls.
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GraphObject
{
    private final JSONObject mJSONObject;

    public GraphObject(JSONObject jsonObject)
    {
        mJSONObject = jsonObject;
    }

    public JSONObject getInnerJSONObject()
    {
        return mJSONObject;
    }

    /**
     * The object's top-level keys and values.
     */
    public Map<String, Object> asMap()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = mJSONObject.keys(); keys.hasNext();)
        {
            String key = keys.next();
            map.put(key, mJSONObject.opt(key));
        }
        return map;
    }
}
