// Stand-in for the social network SDK FacebookDialog; only members the project calls. The native
// share dialog is an activity that answers the action "com.facebook.platform.PLATFORM_ACTIVITY";
// present() starts it for a result, which UiLifecycleHelper.onActivityResult hands back.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class FacebookDialog
{
    public enum ShareDialogFeature
    {
        SHARE_DIALOG,
        PHOTOS
    }

    public interface Callback
    {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall
    {
        private final int mRequestCode;
        private final String mCallId;

        public PendingCall(int requestCode, String callId)
        {
            mRequestCode = requestCode;
            mCallId = callId;
        }

        public int getRequestCode()
        {
            return mRequestCode;
        }

        public String getCallId()
        {
            return mCallId;
        }
    }

    public static class ShareDialogBuilder
    {
        private final Activity mActivity;
        private final Bundle mParameters = new Bundle();

        public ShareDialogBuilder(Activity activity)
        {
            mActivity = activity;
        }

        public ShareDialogBuilder setName(String name)
        {
            return put("name", name);
        }

        public ShareDialogBuilder setDescription(String description)
        {
            return put("description", description);
        }

        public ShareDialogBuilder setLink(String link)
        {
            return put("link", link);
        }

        public ShareDialogBuilder setCaption(String caption)
        {
            return put("caption", caption);
        }

        public ShareDialogBuilder setPicture(String picture)
        {
            return put("picture", picture);
        }

        public FacebookDialog build()
        {
            return new FacebookDialog(mActivity, "share", mParameters);
        }

        private ShareDialogBuilder put(String key, String value)
        {
            mParameters.putString(key, value);
            return this;
        }
    }

    public static class PhotoShareDialogBuilder
    {
        private final Activity mActivity;
        private final List<File> mPhotos = new ArrayList<File>();

        public PhotoShareDialogBuilder(Activity activity)
        {
            mActivity = activity;
        }

        public PhotoShareDialogBuilder addPhotoFiles(Collection<File> photos)
        {
            mPhotos.addAll(photos);
            return this;
        }

        public FacebookDialog build()
        {
            ArrayList<String> paths = new ArrayList<String>();
            for (File photo : mPhotos)
            {
                if (!photo.isFile())
                {
                    throw new FacebookException("No such photo: " + photo);
                }
                paths.add(photo.getAbsolutePath());
            }
            Bundle parameters = new Bundle();
            parameters.putStringArrayList("photos", paths);
            return new FacebookDialog(mActivity, "photos", parameters);
        }
    }

    private static final String ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
    private static final int REQUEST_CODE = 64207;

    private final Activity mActivity;
    private final String mAction;
    private final Bundle mParameters;

    private FacebookDialog(Activity activity, String action, Bundle parameters)
    {
        mActivity = activity;
        mAction = action;
        mParameters = parameters;
    }

    /**
     * True when an installed app answers the native dialog's action.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features)
    {
        // The features argument is ignored here, so any installed app that answers the action
        // counts, whereas the SDK also checks that the installed app supports each requested
        // feature.
        return context.getPackageManager().resolveActivity(new Intent(ACTION), 0) != null;
    }

    public static boolean getNativeDialogDidComplete(Bundle result)
    {
        return result.getBoolean("didComplete", false);
    }

    public static String getNativeDialogCompletionGesture(Bundle result)
    {
        return result.getString("completionGesture");
    }

    public static String getNativeDialogPostId(Bundle result)
    {
        return result.getString("postId");
    }

    public PendingCall present()
    {
        PendingCall call = new PendingCall(REQUEST_CODE, UUID.randomUUID().toString());
        mActivity.startActivityForResult(new Intent(ACTION).putExtra("callId", call.getCallId())
                .putExtra("action", mAction).putExtra("params", mParameters), REQUEST_CODE);
        return call;
    }
}
