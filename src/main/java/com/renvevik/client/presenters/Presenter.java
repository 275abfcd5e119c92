/*
 * Process-wide singleton that holds back fragment transactions and dialogs while the host activity
 * is paused. onPause marks the activity as not running and dismisses a shown dialog. While not
 * running, doCommit and doShowDialog store their work, and onResume commits the stored transaction
 * and shows the stored dialog. onResume and onActivityResult drop stored work when a different
 * activity instance arrives.
 */
package com.renvevik.client.presenters;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.util.Log;

public class Presenter {

    /**
     * Created lazily in the synchronized getInstance, so its state carries over from one activity
     * instance to the next.
     */
    private static Presenter m_instance = null;

    /**
     * Holds at most one pending transaction; a later deferred doCommit overwrites an earlier one.
     */
    private FragmentTransaction m_transaction = null;
    /**
     * The dialog last shown or waiting to be shown; reset, onPause after a dismiss, and
     * onDesmissDialog clear it.
     */
    private DialogFragment m_dialog = null;
    private boolean m_isActivityRun = true;
    private Activity m_activity = null;

    private Presenter() {
    }

    public static synchronized Presenter getInstance() {
        if(m_instance == null) {
            m_instance = new Presenter();
        }

        return m_instance;
    }

    /**
     * Clears a pending transaction and the paused flag, but keeps m_dialog and m_activity.
     */
    public void onCreate() {
        m_transaction = null;
        m_isActivityRun = true;
    }

    public void onResume(Activity activity) {
        // An identity comparison: pending work belongs to the earlier activity instance and is
        // dropped.
        if(m_activity != null && m_activity != activity) {
            reset();
        }
        m_activity = activity;

        m_isActivityRun = true;
        if(m_transaction != null) {
            Log.d(Presenter.class.getSimpleName(), "onResume doCommit");
            m_transaction.commit();
            m_transaction = null;
        }
        // doShowDialog gets the activity just stored in m_activity, so a stored dialog that is not
        // yet added is shown at once.
        if(m_dialog != null) {
            if(!m_dialog.isAdded()) {
                doShowDialog(m_dialog, activity);
            }
        }
    }

    public void onPause() {
        Log.d(Presenter.class.getSimpleName(), "onPause");
        m_isActivityRun = false;
        // A dialog stored while paused is not added, so it survives here and is shown on the next
        // resume. A dialog on screen is dismissed and forgotten.
        if(m_dialog != null && m_dialog.isAdded()) {
            Log.d(Presenter.class.getSimpleName(), "onPause and dismiss");
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    public void onActivityResult(Activity activity) {
        if(m_activity != null && m_activity != activity) {
            reset();
        }

        m_activity = activity;
    }

    private void reset() {
        m_dialog = null;
        m_transaction = null;
    }

    public void doCommit(FragmentTransaction transaction) {
        if(m_isActivityRun) {
            Log.d(Presenter.class.getSimpleName(), "doCommit");
            transaction.commit();
        }
        else {
            m_transaction = transaction;
            Log.d(Presenter.class.getSimpleName(), "don't Commit");
        }
    }

    /**
     * @return true if the dialog was shown now, false if it is kept to be shown later
     */
    public boolean doShowDialog(DialogFragment dialog, Activity activity) {
        boolean showed = false;
        // A dialog is shown only if the activity is running and is the same instance last seen by
        // onResume or onActivityResult. Otherwise it replaces any stored dialog.
        if(m_isActivityRun && m_activity == activity) {
            Log.d(Presenter.class.getSimpleName(), "doShowDialog yes");
            if(m_dialog != null && m_dialog.isAdded()) {
                m_dialog.dismiss();
            }
            m_dialog = dialog;
            m_dialog.show(activity.getFragmentManager(), "dialog");
            showed = true;

        }
        else {
            Log.d(Presenter.class.getSimpleName(), "doShowDialog no");
            m_dialog = dialog;
        }
        return showed;
    }

    public void desmissDialog(DialogFragment dialog) {
        // While paused, dismissAllowingStateLoss is used, because a plain dismiss after the state
        // is saved makes the fragment transaction throw.
        if(m_isActivityRun) {
            Log.d(Presenter.class.getSimpleName(), "desmissDialog dismiss");
            dialog.dismiss();
        } else {
            Log.d(Presenter.class.getSimpleName(), "desmissDialog dismissAllowingStateLoss");
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Clears the stored dialog so that onResume will not show it again.
     */
    public void onDesmissDialog() {
        Log.d(Presenter.class.getSimpleName(), "onDesmissDialog");
        m_dialog = null;
    }
}
