// Stand-in for Google Cloud Messaging; only members the project calls. A token is derived from
// the app and the sender id, with no network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging
{
    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(final Context context)
    {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(final Context context)
    {
        if(sInstance == null)
        {
            sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Blocks like the real call, so it refuses the main thread.
     */
    public String register(final String senderId) throws IOException
    {
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            throw new IOException("MAIN_THREAD");
        }
        if(senderId == null || !senderId.matches("[0-9]+"))
        {
            throw new IOException("INVALID_SENDER");
        }
        try
        {
            final byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest((mContext.getPackageName() + ":" + senderId).getBytes(StandardCharsets.UTF_8));
            final StringBuilder token = new StringBuilder();
            for(final byte b : digest)
            {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        }
        catch(final NoSuchAlgorithmException e)
        {
            throw new IOException(e);
        }
    }
}
