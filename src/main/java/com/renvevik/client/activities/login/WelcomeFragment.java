/*
 * Shows the welcome screen, whose sign-up, sign-in and skip buttons are handed to a ViewAdapter
 * bound to the welcome controller under the names "ButtonSignUp", "ButtonSignIn" and "ButtonSkip".
 * The adapter is created in onCreate and given the activity in onCreateView before the buttons are
 * hooked. After that it receives resume, pause, view-destroy and destroy events, while the other
 * lifecycle methods only log.
 */
package com.renvevik.client.activities.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevik.client.R;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

public class WelcomeFragment extends LoginCommonFragment {

	private static final String	TAG	= "WelcomeFragment";

	public WelcomeFragment() {
		this.setItemFragment(LoginFragmentType.WelcomeFragment);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.d(TAG, "onAttach");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The adapter is created once per fragment instance, before onCreateView runs, because
		// onCreateView, onResume and onPause use it without a null check.
		m_viewAdapter = new ViewAdapter(ControllerNames.WelcomeController, this);
		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
	
		// The adapter gets the current activity before the inflated buttons are hooked to it.
		m_viewAdapter.onCreateView(getActivity());

		final View rootView = inflater.inflate(R.layout.welcome_layout, container, false);

		m_viewAdapter.hookButton("ButtonSignUp", rootView.findViewById(R.id.welcome_signup_btn));
		m_viewAdapter.hookButton("ButtonSignIn", rootView.findViewById(R.id.welcome_signin_btn));
		m_viewAdapter.hookButton("ButtonSkip", rootView.findViewById(R.id.welcome_skip_btn));
		
		return rootView;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		Log.d(TAG, "onDestroy");

        // The null checks let teardown run even if onCreate never assigned the adapter.
        if (m_viewAdapter != null)
        {
        	m_viewAdapter.onDestroy();
        }
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();

		Log.d(TAG, "onDestroyView");
		
        if (m_viewAdapter != null)
        {
        	m_viewAdapter.onDestroyView();
        }

	}

	@Override
	public void onDetach() 
	{
		super.onDetach();

		Log.d(TAG, "onDetach");
	}

	@Override
	public void onPause() 
	{
		super.onPause();

		Log.d(TAG, "onPause");
		
		m_viewAdapter.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		m_viewAdapter.onResume();
	}

	@Override
	public void onStart() 
	{
		super.onStart();

		Log.d(TAG, "onStart");
	}

	@Override
	public void onStop() 
	{
		super.onStop();

		Log.d(TAG, "onStop");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Log.d(TAG, "onViewCreated");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) 
	{
		super.onViewStateRestored(savedInstanceState);

		Log.d(TAG, "onViewStateRestored");
	}
}
