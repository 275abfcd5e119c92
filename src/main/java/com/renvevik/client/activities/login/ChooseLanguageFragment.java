/*
 * Shows the languages the core reports in a single-choice list and applies the one the user taps.
 * createLanguageList builds the items from the core's language descriptors and records which one
 * is current. onCreateView hands the items to a LanguageAdapter with that item preselected. A tap
 * comes back through onClickItem, which switches the app locale and stores the choice in the core.
 * If the host is a BaseSplashRedirectActivity, onClickItem also tells it about the new language
 * and closes this screen with a back press.
 */
package com.renvevik.client.activities.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.login.LanguageAdapter.LanguageItem;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.patterns.BaseSplashRedirectActivity;
import com.renvevik.client.patterns.FragmentWithoutTitle;
import com.renvevik.client.utils.CommonCoreFunctions;
import com.renvevik.client.utils.Utils;
import com.renvevik.client.views.ListDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseLanguageFragment extends FragmentWithoutTitle<LoginFragmentType> implements LanguageAdapter.IClickOnItem
{
    private static final String TAG = ChooseLanguageFragment.class.getSimpleName();
    private LanguageAdapter m_adapter;

    /**
     * Position of the current language in the list built by createLanguageList. It stays 0 when no
     * descriptor matches, and then the first item is passed to the adapter as checked even though
     * its own checked flag is false.
     */
    private int m_index_checked = 0;

    private TextView m_title;

    public ChooseLanguageFragment()
    {
	setItemFragment(LoginFragmentType.ChooseLanguageFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	View view = inflater.inflate(R.layout.choose_language_layout, container, false);

	RecyclerView listView = view.findViewById(R.id.choose_language_recycler_view);
	m_adapter = new LanguageAdapter(this);
	listView.setLayoutManager(new LinearLayoutManager(getActivity()));
	listView.setHasFixedSize(true);
	listView.setItemAnimator(new DefaultItemAnimator());
	listView.addItemDecoration(
		new ListDecoration(getActivity(), R.drawable.devider_of_trail_list, getResources().getDimensionPixelSize(R.dimen.trail_list_devider_space)));

	listView.setAdapter(m_adapter);

	ArrayList<LanguageItem> items = createLanguageList();
	if (items == null)
	{
	    items = new ArrayList<>();
	}
	// The empty check avoids calling get on an empty list. m_index_checked is valid here only
	// because createLanguageList has just set it.
	m_adapter.setData(items, items.isEmpty() ? null : items.get(m_index_checked));
	m_adapter.notifyDataSetChanged();

	m_title = view.findViewById(R.id.choose_language_title);

	return view;
    }

    @Override
    public void onClickItem(LanguageItem item)
    {
	Log.d(TAG, "onClickItem: " + item);
	Utils.changeLang(getActivity(), item.getKey());

	CommonCoreFunctions.setCurrentLanguage(item.getKey());
	// Sets the title again from its string resource after the language change, rather than keeping
	// the text loaded when the layout was inflated.
	m_title.setText(R.string.login_choose_langauge_title);

	Activity activity = getActivity();
	// Only a BaseSplashRedirectActivity host is told about the new language and sent back; any
	// other host keeps this screen open.
	if (activity != null && BaseSplashRedirectActivity.class.isInstance(activity))
	{
	    ((BaseSplashRedirectActivity) activity).onUpdateLanguage();
	    activity.onBackPressed();
	}

    }

    /**
     * Returns an empty list when the core is not initialised and null when the core has no
     * language array. Also stores the list index of the current language in m_index_checked.
     */
    @Nullable
    private ArrayList<LanguageItem> createLanguageList()
    {
	ArrayList<LanguageItem> items = null;
	if (!isCoreInit())
	{
	    items = new ArrayList<>();
	}
	else
	{
	    JSONArray array = CommonCoreFunctions.getAvailableLanguages();
	    String current = CommonCoreFunctions.getCurrentLanguageDescription().optString("id", "");
	    if (array != null)
	    {
		items = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); ++i)
		{
		    JSONObject languageDescriptor = array.optJSONObject(i);
		    boolean isCurrent = false;
		    if (languageDescriptor != null)
		    {
			if (current.equals(languageDescriptor.optString("id", "1")))
			{
			    isCurrent = true;
			    // items.size() before the add below is the index the current item is about to
			    // take.
			    m_index_checked = items.size();
			}


			items.add(new LanguageItem(languageDescriptor.optString("id"), languageDescriptor.optString("displayName"), isCurrent));
		    }
		}
	    }
	}

	return items;
    }
}
