/*
 * Shows alert dialogs in four forms: two buttons, one button, three buttons, or a single-choice
 * list. The static factory methods put texts and a mode flag into the argument Bundle and store
 * the click listeners in static fields. onCreateDialog reads the flags to pick the form and
 * attaches whichever listeners those static fields hold at that moment. Because the listeners are
 * static, each factory call replaces those of earlier calls for every instance, and since the
 * Bundle does not hold them, the arguments alone do not restore them. The show overrides and
 * onDismiss keep m_isShow current and report each dismissal to the Presenter singleton.
 */
package com.renvevik.client.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.renvevik.client.R;
import com.renvevik.client.presenters.Presenter;

public class MessageDialogFragment extends DialogFragment{
    /**
     * Shared by all instances, so the most recent factory call decides which listeners every
     * dialog built afterwards uses.
     */
    private static DialogInterface.OnClickListener m_positiveListener = null;
    private static DialogInterface.OnClickListener m_negativeListener = null;
    private static DialogInterface.OnClickListener m_neutralListener = null;

    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private static final String EXTRA_POSITIVE_TEXT = "EXTRA_POSITIVE_TEXT";
    private static final String EXTRA_NEGATIVE_TEXT = "EXTRA_NEGATIVE_TEXT";
    private static final String EXTRA_NEUTRAL_TEXT = "EXTRA_NEUTRAL_TEXT";
    private static final String EXTRA_ONE_BUTTON_MESSAGE = "EXTRA_ONE_BUTTON_MESSAGE";
    private static final String EXTRA_TREE_BUTTONS_MESSAGE = "EXTRA_TREE_BUTTONS_MESSAGE";
    private static final String EXTRA_SINGLE_CHOICE = "EXTRA_SINGLE_CHOICE";
    private static final String EXTRA_LIST_CHOICE = "EXTRA_LIST_CHOICE";
    private static final String EXTRA_CHECKED_ITEM = "EXTRA_CHECKED_ITEM";

    /**
     * A per-instance flag that is true between a show call and the next dismiss.
     */
    private boolean m_isShow = false;

    public static MessageDialogFragment createSingleChoiceDialogFragment(CharSequence title,
                                                                         CharSequence[] list,
                                                                         int checkedItem,
                                                                         CharSequence cancelText,
                                                                         DialogInterface.OnClickListener choiceListener) {
        MessageDialogFragment messageDialog = new MessageDialogFragment();
        Bundle bundel = new Bundle();
        bundel.putCharSequence(EXTRA_TITLE, title);
        // The cancel text travels under the positive-text key, and onCreateDialog places it on the
        // neutral button.
        bundel.putCharSequence(EXTRA_POSITIVE_TEXT, cancelText);
        bundel.putCharSequenceArray(EXTRA_LIST_CHOICE, list);
        bundel.putInt(EXTRA_CHECKED_ITEM, checkedItem);

        // With a null negative listener, the neutral cancel button has no handler of its own,
        // while list taps go to the choice listener stored as positive.
        m_negativeListener = null;
        m_positiveListener = choiceListener;

        bundel.putBoolean(EXTRA_SINGLE_CHOICE, true);

        messageDialog.setArguments(bundel);
        return messageDialog;
    }

    public static MessageDialogFragment createMessageDialogFragment(CharSequence title,
                                                                    CharSequence message,
                                                                    CharSequence positiveText,
                                                                    DialogInterface.OnClickListener positiveListener,
                                                                    CharSequence negativeText,
                                                                    DialogInterface.OnClickListener negativeListener) {
        MessageDialogFragment messageDialog = new MessageDialogFragment();
        Bundle bundel = new Bundle();
        bundel.putCharSequence(EXTRA_TITLE, title);
        bundel.putCharSequence(EXTRA_MESSAGE, message);
        bundel.putCharSequence(EXTRA_POSITIVE_TEXT, positiveText);
        bundel.putCharSequence(EXTRA_NEGATIVE_TEXT, negativeText);
        // The neutral listener is not touched here, so it keeps any value set by an earlier
        // three-button call; the two-button and one-button forms never read it.
        m_negativeListener = negativeListener;
        m_positiveListener = positiveListener;
        messageDialog.setArguments(bundel);
        return messageDialog;
    }


    public static MessageDialogFragment createMessageDialogFragment(CharSequence title,
                                                                    CharSequence message,
                                                                    CharSequence positiveText,
                                                                    DialogInterface.OnClickListener positiveListener) {
        // Delegates with an empty negative text and no listener; the flag added below makes
        // onCreateDialog show a single neutral button.
        MessageDialogFragment messageDialog = createMessageDialogFragment(title, message, positiveText, positiveListener, "", null);
        messageDialog.getArguments().putBoolean(EXTRA_ONE_BUTTON_MESSAGE, true);
        return messageDialog;
    }

    public static MessageDialogFragment createMessageDialogFragment(CharSequence title,
                                                                    CharSequence message,
                                                                    CharSequence positiveText,
                                                                    DialogInterface.OnClickListener positiveListener,
                                                                    CharSequence neutralText,
                                                                    DialogInterface.OnClickListener neutralListener,
                                                                    CharSequence negativeText,
                                                                    DialogInterface.OnClickListener negativeListener) {
        // Set before delegating because the six-argument overload leaves the neutral listener
        // alone.
        m_neutralListener = neutralListener;
        MessageDialogFragment messageDialog = createMessageDialogFragment(title, message, positiveText, positiveListener, negativeText, negativeListener);
        messageDialog.getArguments().putBoolean(EXTRA_TREE_BUTTONS_MESSAGE, true);
        messageDialog.getArguments().putCharSequence(EXTRA_NEUTRAL_TEXT, neutralText);
        return messageDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RenvevikAlertDialogStyle);
        Bundle args = getArguments();
        // Missing arguments fall back to defaults: an empty title and message, "ok" for the
        // positive text and "cancel" for the others.
        builder.setTitle(args.getCharSequence(EXTRA_TITLE, ""));

        // The single-choice flag is checked first, so a list dialog shows no message even if one
        // was stored.
        if (args.getBoolean(EXTRA_SINGLE_CHOICE, false)) {
            CharSequence[] items = args.getCharSequenceArray(EXTRA_LIST_CHOICE);

            builder.setSingleChoiceItems(items, args.getInt(EXTRA_CHECKED_ITEM), m_positiveListener)
                   .setNeutralButton(args.getCharSequence(EXTRA_POSITIVE_TEXT, "cancel"), m_negativeListener);
        }
        else {
            builder.setMessage(args.getCharSequence(EXTRA_MESSAGE, ""));

            if (args.getBoolean(EXTRA_TREE_BUTTONS_MESSAGE, false)) {
                builder.setPositiveButton(args.getCharSequence(EXTRA_POSITIVE_TEXT, "ok"), m_positiveListener)
                        .setNeutralButton(args.getCharSequence(EXTRA_NEUTRAL_TEXT, "cancel"), m_neutralListener)
                        .setNegativeButton(args.getCharSequence(EXTRA_NEGATIVE_TEXT, "cancel"), m_negativeListener);
            } else if (args.getBoolean(EXTRA_ONE_BUTTON_MESSAGE, false)) {
                // A one-button dialog puts the positive text and listener on the neutral button.
                builder.setNeutralButton(args.getCharSequence(EXTRA_POSITIVE_TEXT, "ok"), m_positiveListener);
            } else {
                // In the two-button form, the negative text and listener go on the neutral slot,
                // so no negative button is shown.
                builder.setPositiveButton(args.getCharSequence(EXTRA_POSITIVE_TEXT, "ok"), m_positiveListener)
                        .setNeutralButton(args.getCharSequence(EXTRA_NEGATIVE_TEXT, "cancel"), m_negativeListener);
            }
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        m_isShow = false;
        // The Presenter is notified before the framework's own dismissal handling runs.
        Presenter.getInstance().onDesmissDialog();
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        m_isShow = true;
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        m_isShow = true;
        return super.show(transaction, tag);
    }

    /**
     * True before the first show and after each dismiss.
     */
    public boolean isDialogDismiss() {
        return !m_isShow;
    }
}
