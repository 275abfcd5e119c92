/*
 * Turns taps on URL links in a TextView into a confirmation dialog that names the link's host
 * before anything opens. getInstance hands out one shared instance, while the activity and trail
 * id it needs live in static fields set by setActivityAndTrailId, so that call must come before
 * touches do anything. Pressing a link highlights it, and releasing builds the URL and shows the
 * dialog. The OK button either opens the link directly or, in production mode, sends it through a
 * redirect built from a string resource.
 */
package com.renvevik.client.traildetails;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.presenters.Presenter;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.MessageDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

public class LinkWithDialogMovementMethod extends LinkMovementMethod {

    private static LinkWithDialogMovementMethod sInstance;
    private static String TAG = LinkWithDialogMovementMethod.class.getSimpleName();
    /**
     * Shared by every use of the instance; while it is null, onTouchEvent swallows every touch.
     */
    private static Activity m_activity = null;
    private static String m_uuid_trail = "";

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {

        Log.d(TAG, "onTouchEvent buffer: " + buffer + " event: " + event);

        // Returning true consumes the event, so links, selection and the default scrolling all do
        // nothing until an activity is set.
        if (m_activity == null) {
            return true;
        }

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch from view coordinates to text layout coordinates by removing padding
            // and adding scroll; a tap at x=120 with 20 left padding and no scroll lands at x=100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            final ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            final URLSpan[] linkURL = buffer.getSpans(off, off, URLSpan.class);

            // Both span types must sit at the offset, so touches on any other clickable span go to
            // the else branch.
            if (link.length != 0 && linkURL.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "link onClick: " + link[0].toString());
                    try {
                        URI uri = URI.create(linkURL[0].getURL());
                        URL url;

                        if (uri.getScheme() == null) {
                            url = new URL("http://" + uri);
                        } else {
                            url = uri.toURL();
                        }

                        // Encodes the link as written, without the added scheme, for the redirect
                        // template.
                        final String urlEncoded = URLEncoder.encode(linkURL[0].getURL(), "UTF-8");

                        MessageDialogFragment message = MessageDialogFragment.createMessageDialogFragment(m_activity.getString(R.string.trail_details_open_link_title),
                                m_activity.getString(R.string.trail_details_open_link_message).replace("{1}", url.getHost()),
                                m_activity.getString(R.string.common_dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Outside production the span handles the click itself; in
                                        // production the {1} and {2} placeholders of the redirect
                                        // template take the trail id and the encoded link.
                                        if(!Utils.isProductionMode()) {
                                            link[0].onClick(widget);
                                        } else {

                                            if (m_activity != null) {
                                                String link = m_activity
                                                        .getString(R.string.trail_details_link_redirect)
                                                        .replace("{1}", m_uuid_trail)
                                                        .replace("{2}", urlEncoded);

                                                Utils.redirectLink(link, m_activity);
                                            }
                                        }
                                    }
                                },
                                m_activity.getString(R.string.common_dialog_cancel),
                                null
                        );

                        // The dialog can only close through its buttons; Cancel has no listener
                        // and just dismisses it.
                        message.setCancelable(false);

                        Presenter.getInstance().doShowDialog(message, m_activity);

                    } catch (MalformedURLException | UnsupportedEncodingException | IllegalArgumentException e) {
                        // Bad syntax from URI.create or an unusable URL ends here, so nothing is
                        // shown, yet the touch is still consumed below.
                        Log.e(TAG, "cann't create url from: " + linkURL[0].getURL(), e);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // A press only highlights the span; the dialog waits for the release.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    Log.d(TAG, "link ACTION_DOWN: " + link[0].toString());
                }
                return true;
            } else {
                // Touches off any URL link clear the highlight and fall through to the default
                // handling.
                Selection.removeSelection(buffer);
            }
        }

        // Reached for every action other than down and up, and for those two when they land off a
        // link.
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkWithDialogMovementMethod();
        }
        return sInstance;
    }

    public static void setActivityAndTrailId(Activity currentActivity, String uuid) {
        m_activity = currentActivity;
        m_uuid_trail = uuid;
    }

}
