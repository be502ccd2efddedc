package com.nordanix.plugins.aads.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * "a, b,,c" gives [a, b, c]; null gives an empty list.
     */
    public static List<String> parseList(final String s)
    {
        final List<String> ret = new ArrayList<>();
        if(s != null)
        {
            for(final String item : s.split(","))
            {
                if(!item.trim().isEmpty())
                {
                    ret.add(item.trim());
                }
            }
        }
        return ret;
    }

    /**
     * parseMap("*;c0|gems;c1", "\\|", ";") gives {*=c0, gems=c1}. Keys and values are trimmed,
     * blank entries skipped and a later key wins; null gives an empty map.
     */
    public static Map<String, String> parseMap(final String s, final String entryRegex, final String kvRegex)
    {
        final Map<String, String> ret = Common.mutmap();
        if(s != null)
        {
            for(final String entry : s.split(entryRegex))
            {
                if(entry.trim().isEmpty())
                {
                    continue;
                }
                final String[] kv = entry.split(kvRegex, 2);
                Common.require(kv.length == 2, "Bad map entry: " + entry);
                ret.put(kv[0].trim(), kv[1].trim());
            }
        }
        return ret;
    }
}
