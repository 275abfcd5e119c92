/*
 * Shows the licence agreement from an app asset in a WebView and lets a ViewAdapter backed by
 * EulaController handle the agree button. The adapter is created in onCreate, so it exists before
 * onCreateView, and each lifecycle step is forwarded to it. When the controller sends
 * ActionFinish, the host activity is finished.
 */
package com.renvevik.client.activities.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.renvevik.client.R;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.FragmentWithoutTitle;

public class NewEulaFragment extends FragmentWithoutTitle<LoginFragmentType>
{
    private View mRootView = null;
    private ViewAdapter m_viewAdapter = null;

    public NewEulaFragment()
    {
	setItemFragment(LoginFragmentType.EULAFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	m_viewAdapter = new ViewAdapter(ControllerNames.EulaController, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	// The adapter is told about view creation before the agree button is hooked and the callbacks
	// are registered.
	m_viewAdapter.onCreateView(getActivity());

	mRootView = inflater.inflate(R.layout.eula_fragment_new, container, false);


	Button btn = mRootView.findViewById(R.id.btnAgree);
	m_viewAdapter.hookButton("ButtonAgree", btn);


	WebView webView = mRootView.findViewById(R.id.eulaWebView);
	// The asset file name comes from a string resource, so it can differ with the resource
	// configuration, such as the locale.
	String url = "file:///android_asset/" + getString(R.string.eula_name);
	webView.loadUrl(url);

	m_viewAdapter.registerUIThreadActionCallback("ActionFinish", new ViewAdapter.IActionListenerNoArgs()
	{

	    @Override
	    public void viewControllerActionCallback(String actionName)
	    {
		// getActivity returns null once the fragment is detached, and then the finish is skipped.
		if (getActivity() != null)
		{
		    getActivity().finish();
		}
	    }
	});

	return mRootView;
    }

    @Override
    public void onResume()
    {
	super.onResume();
	m_viewAdapter.onResume();
    }

    @Override
    public void onPause()
    {
	super.onPause();
	m_viewAdapter.onPause();
    }

    @Override
    public void onDestroyView()
    {
	super.onDestroyView();
	if (m_viewAdapter != null)
	{
	    m_viewAdapter.onDestroyView();
	}
    }

    @Override
    public void onDestroy()
    {
	super.onDestroy();
	if (m_viewAdapter != null)
	{
	    m_viewAdapter.onDestroy();
	}
    }
}
