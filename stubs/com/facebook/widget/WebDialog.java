// Stand-in for the social network SDK WebDialog; only members the project calls. The dialog shows
// the name of its action; once shown, the user's answer, computed from the dialog's parameters,
// arrives on the main looper unless the dialog is cancelled first.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog extends Dialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    public static abstract class BuilderBase
    {
        private final Context mContext;
        private final String mAction;
        final Session mSession;
        final Bundle mParameters;
        private OnCompleteListener mListener;

        BuilderBase(Context context, Session session, String action, Bundle parameters)
        {
            mContext = context;
            mSession = session;
            mAction = action;
            mParameters = parameters == null ? new Bundle() : parameters;
        }

        public BuilderBase setOnCompleteListener(OnCompleteListener listener)
        {
            mListener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog(this);
        }

        /**
         * The values the dialog completes with.
         */
        abstract Bundle answer();
    }

    /**
     * Sends "message" to the comma-separated ids of "to"; the values name each id as "to[i]".
     */
    public static class RequestsDialogBuilder extends BuilderBase
    {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
        {
            super(context, session, "apprequests", parameters);
        }

        Bundle answer()
        {
            if (mParameters.getString("message") == null)
            {
                throw new FacebookException("An app request needs a message");
            }
            Bundle values = new Bundle();
            String[] ids = mParameters.getString("to", "").split(",");
            for (int i = 0; i < ids.length; i++)
            {
                if (!ids[i].trim().isEmpty())
                {
                    values.putString("to[" + i + "]", ids[i].trim());
                }
            }
            return values;
        }
    }

    /**
     * Posts to the user's feed; the values hold the "post_id", or nothing when there is no content.
     */
    public static class FeedDialogBuilder extends BuilderBase
    {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters)
        {
            super(context, session, "feed", parameters);
        }

        Bundle answer()
        {
            // The session is checked only when the answer is computed, so a null or unopened
            // session reaches the listener as an error, whereas the SDK's builder throws from its
            // constructor when the session is not open.
            if (mSession == null || !mSession.isOpened())
            {
                throw new FacebookException("The session is not open");
            }
            Bundle values = new Bundle();
            String postId = Request.addFeedPost(mParameters);
            if (postId != null)
            {
                values.putString("post_id", postId);
            }
            return values;
        }
    }

    private final BuilderBase mBuilder;
    private boolean mFinished;

    private WebDialog(BuilderBase builder)
    {
        super(builder.mContext);
        mBuilder = builder;
        TextView view = new TextView(builder.mContext);
        view.setText(builder.mAction);
        setContentView(view);
    }

    @Override
    public void show()
    {
        super.show();
        // The answer is computed from the builder's parameters without any user input once the
        // main looper runs this task, whereas in the SDK the user's action in the web page
        // completes the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (mFinished)
                {
                    return;
                }
                try
                {
                    finish(mBuilder.answer(), null);
                }
                catch (FacebookException e)
                {
                    finish(null, e);
                }
            }
        });
    }

    @Override
    public void cancel()
    {
        finish(null, new FacebookOperationCanceledException("The dialog was cancelled"));
    }

    private void finish(Bundle values, FacebookException error)
    {
        if (mFinished)
        {
            return;
        }
        mFinished = true;
        dismiss();
        if (mBuilder.mListener != null)
        {
            mBuilder.mListener.onComplete(values, error);
        }
    }
}
