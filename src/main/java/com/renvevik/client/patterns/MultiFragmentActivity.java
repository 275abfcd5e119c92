/*
 * Base activity that swaps RenvevikFragment and RenvevikPreferenceFragment instances in a
 * container, each placed under its own getTagInStack tag, with helpers that build
 * FragmentTransactions for the caller to commit. Pushed transactions get back stack names
 * FIRST_TAG plus the entry count at push time, which goToFirstFragment and goToFragmentInStack use
 * to pop back to a given depth. Back pops one entry while the back stack holds any, hides the
 * home-as-up arrow when that pop empties it, and otherwise falls through to the default behavior;
 * m_fragmentInterface is terminated after either path.
 */
package com.renvevik.client.patterns;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;

import com.renvevik.client.R;

/**
 * Base for activities that page through RenvevikFragment and RenvevikPreferenceFragment instances.
 * Back stack entries are named FIRST_TAG plus the depth at push time.
 */
public abstract class MultiFragmentActivity<V> extends BaseActivity {

    private static final String TAG = MultiFragmentActivity.class.getSimpleName();
    private static final String FIRST_TAG = "FIRST_TAG";
    /**
     * Item set through setCurrentFragmentItem for subclasses to read.
     */
    protected V m_currentFragmentItem;

    public void setCurrentFragmentItem(V p_fragmentItem) {
        m_currentFragmentItem = p_fragmentItem;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow icon is set only once the core is initialized; otherwise only the base
        // onCreate runs.
        if (isCoreInitialized()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_back_home);
            }
            Log.d(TAG, "onCreate");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

    }

    @Override
    public void onBackPressed() {
        // A getStackSize of 2 or more means the back stack has at least one entry to pop.
        if (!(getStackSize() < 2)) {
            getFragmentManager().popBackStack();
            Log.d(TAG, "onBackPressed " + getFragmentManager().getBackStackEntryCount());
            // popBackStack is asynchronous, so the count here still includes the entry being
            // popped; a count of 1 means the stack is about to become empty, leaving only the root
            // fragment.
            if (getFragmentManager().getBackStackEntryCount() == 1) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        } else {
            super.onBackPressed();
        }

        // Runs whether a fragment was popped or the default back behavior ran.
        if (m_fragmentInterface != null) {
            m_fragmentInterface.terminate();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up button behaves exactly like back, and false is returned.
        onBackPressed();
        return false;
    }

    protected int getStackSize() {
        // The shown fragment counts as one more than the back stack entries, so an empty back
        // stack gives 1.
        int size = getFragmentManager().getBackStackEntryCount() + 1;
        Log.d(TAG, "getStackSize: " + size);
        return size;
    }

    @SuppressLint("CommitTransaction")
    protected FragmentTransaction addFragmentToStack(RenvevikFragment<V> fragment, int conteinerId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        addFragmentToStack(transaction, fragment, conteinerId);
        return transaction;
    }

    protected void addFragmentToStack(FragmentTransaction transaction, RenvevikFragment<V> fragment, int conteinerId) {
        replaseCommonFragment(transaction, fragment, conteinerId);
        // The depth before this push names the entry: the first push gets FIRST_TAG0 and the next
        // FIRST_TAG1, the names goToFragmentInStack looks up.
        String stack_tag = FIRST_TAG + getFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "addFragmentToStack stack_tag: " + stack_tag);
        transaction.addToBackStack(stack_tag);
    }

    @SuppressLint("CommitTransaction")
    protected FragmentTransaction replaseFragment(RenvevikFragment<V> p_presenterFragment, int conteinerId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        replaseCommonFragment(transaction, p_presenterFragment, conteinerId);
        return transaction;
    }

    @SuppressLint("CommitTransaction")
    protected void replaseFragment(FragmentTransaction transaction, RenvevikFragment<V> p_presenterFragment, int conteinerId) {
        replaseCommonFragment(transaction, p_presenterFragment, conteinerId);
    }

    @SuppressLint("CommitTransaction")
    private void replaseCommonFragment(FragmentTransaction transaction, RenvevikFragment<V> p_presenterFragment, int conteinerId) {
        // The fragment's own tag is its fragment tag, separate from the back stack entry name
        // added by addFragmentToStack.
        transaction.replace(conteinerId, p_presenterFragment, p_presenterFragment.getTagInStack());
    }

    @SuppressLint("CommitTransaction")
    protected void addFragment(FragmentTransaction transaction, RenvevikFragment<V> p_presenterFragment, int conteinerId) {
        // Adds next to whatever the container holds instead of replacing it, and records no back
        // stack entry.
        transaction.add(conteinerId, p_presenterFragment, p_presenterFragment.getTagInStack());
    }

    @SuppressLint("CommitTransaction")
    protected FragmentTransaction addFragment(RenvevikFragment<V> p_presenterFragment, int conteinerId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        addFragment(transaction, p_presenterFragment, conteinerId);
        return transaction;
    }

    protected FragmentTransaction addFragmentToStack(RenvevikPreferenceFragment<V> p_presenterFragment, int conteinerId) {
        // Unlike the RenvevikFragment overload, this begins its own transaction; the result is
        // returned uncommitted.
        FragmentTransaction transaction = replaseCommonFragment(p_presenterFragment, conteinerId);
        String stack_tag = FIRST_TAG + getFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "addFragmentToStack stack_tag: " + stack_tag);
        transaction.addToBackStack(stack_tag);
        return transaction;
    }

    @SuppressLint("CommitTransaction")
    protected FragmentTransaction replaseFragment(RenvevikPreferenceFragment<V> p_presenterFragment, int conteinerId) {
        return replaseCommonFragment(p_presenterFragment, conteinerId);
    }

    @SuppressLint("CommitTransaction")
    private FragmentTransaction replaseCommonFragment(RenvevikPreferenceFragment<V> p_presenterFragment, int conteinerId) {
        // Begins a new transaction on each call, so each preference helper returns a separate
        // transaction.
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(conteinerId, p_presenterFragment,
                p_presenterFragment.getTagInStack());
        return transaction;
    }

    @SuppressLint("CommitTransaction")
    protected FragmentTransaction addFragment(RenvevikPreferenceFragment<V> p_presenterFragment, int conteinerId) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction().add(conteinerId, p_presenterFragment,
                p_presenterFragment.getTagInStack());
        return transaction;
    }


    protected void goToFirstFragment() {
        // An inclusive pop of FIRST_TAG0 removes every pushed entry, leaving only the fragment
        // shown before the first push; the pop runs later, not within this call.
        getFragmentManager().popBackStack(FIRST_TAG + "0", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void goToFirstFragmentImmediately() {
        // Same pop as goToFirstFragment but carried out before returning, so the fragment manager
        // state is already updated when the caller continues.
        getFragmentManager().popBackStackImmediate(FIRST_TAG + "0", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops the back stack back to the fragment at the given position.
     *
     * @param index - index in fragment stack, 0 means first fragment in the stack
     * @throws IndexOutOfBoundsException - if index is negative or greater than the stack size
     */
    protected void goToFragmentInStack(int index) {
        // Example: with three back stack entries size is 4; index 1 pops FIRST_TAG1 and FIRST_TAG2
        // inclusively, leaving FIRST_TAG0 so the first pushed fragment shows, while index 0 pops
        // every entry back to the root.
        int size = getStackSize();
        if (size < index || index < 0) {
            throw new IndexOutOfBoundsException("index: " + index + " out of backstack size!!!");
        } else {
            getFragmentManager().popBackStack(FIRST_TAG + index, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
