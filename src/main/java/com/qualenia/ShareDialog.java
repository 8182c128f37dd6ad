/*
 * Shows a dialog that shares one message, given at construction, by Twitter, email or a Facebook
 * stream post, with a button that closes it. The constructor inflates the layout and wires each
 * button to its handler. Each share handler reads the same msg and launches its work from the host
 * activity, so any result comes back to that activity and not to the dialog.
 */
package com.qualenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.qualenia.twitter.TwitterActivity;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.welridex.R;

public class ShareDialog extends Dialog {

    /**
     * Kept as an Activity, not a plain Context, because the Twitter path needs
     * startActivityForResult.
     */
    private Activity context;
    private String msg;

    private Facebook facebook;

    public ShareDialog(Activity context, String msg) {
        super(context);

        this.context = context;
        this.msg = msg;

        setContentView(R.layout.share_dialog);
        var twitter = (Button) findViewById(R.id.twitter);
        var email = (Button) findViewById(R.id.email);
        var quit = (Button) findViewById(R.id.quit);
        setTitle(R.string.share);

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterShare(v);
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailShare(v);
            }
        });
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void twitterShare(View v) {
        var i = new Intent(context, TwitterActivity.class);
        i.putExtra("action", "update");
        i.putExtra("content", msg);
        // Request code 1 comes back to the host activity's onActivityResult, because the activity,
        // not this dialog, starts TwitterActivity.
        context.startActivityForResult(i, 1);
    }

    private void facebookShare(View v) {
        facebook = new Facebook();
        // Asks for the publish_stream permission. The listener is called once authorization ends,
        // whether it succeeds or not.
        facebook.authorize(context, "YOUR_FACEBOOK_APP_ID", new String[]{"publish_stream"}, new FacebookListener());
    }

    private void emailShare(View v) {
        // ACTION_SEND with text/plain lets any app that accepts shared text take it, with the app
        // name as the subject.
        var i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, Global.appName);
        i.putExtra(Intent.EXTRA_TEXT, msg);
        context.startActivity(i);
    }

    private class FacebookListener implements Facebook.DialogListener {

        @Override
        public void onCancel() {
            Log.v(getClass().getName(), "Facebook onCancel");
        }

        @Override
        public void onComplete(Bundle values) {
            Log.v(getClass().getName(), "Facebook onComplete");

            if (values.isEmpty()) {
                Log.w(getClass().getName(), "Empty values");
            } else {
                // A bundle without post_id is taken as the result of authorization, so the publish
                // dialog opens with msg. Passing this listener again brings the publish result
                // back here. Once that result carries post_id nothing more opens, which ends the
                // cycle.
                if (!values.containsKey("post_id")) {
                    var b = new Bundle();
                    b.putString("message", msg);
                    facebook.dialog(context, "stream.publish", b, this);
                }
            }
        }

        @Override
        public void onError(DialogError e) {
            Log.v(getClass().getName(), "Facebook onError");
        }

        @Override
        public void onFacebookError(FacebookError e) {
            Log.v(getClass().getName(), "Facebook onFacebookError");
        }
    }
}
