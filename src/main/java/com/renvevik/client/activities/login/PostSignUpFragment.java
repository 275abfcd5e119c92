/*
 * Shows the screen that follows sign-up and leaves its behaviour to a ViewAdapter bound to the
 * post-sign-up controller. The adapter is created in onCreate and must exist before onCreateView.
 * onCreateView registers the two buttons and a text-update action with it under string names.
 * Resume, pause, view destruction and destruction are then forwarded to the adapter.
 */
package com.renvevik.client.activities.login;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.controller.ControllerNames;
import com.renvevik.client.controller.ViewAdapter;

import org.json.JSONObject;

public class PostSignUpFragment extends LoginCommonFragment{
	
	public PostSignUpFragment() {
		this.setItemFragment(LoginFragmentType.PostSignUpFragment);;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here rather than in onCreateView because onCreateView may run again
		// for the same instance. onCreateView, onResume and onPause use the field without a null
		// check.
		m_viewAdapter = new ViewAdapter(ControllerNames.PostSignUpController, this);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String BUTTON_MAIN_ACTION = "ButtonMainAction";
		final String BUTTON_GO_TO 		= "ButtonGoTo";
		final String ACTION_POST_SIGNUP_TEXT_UPDATE = "ActionPostSignUpTextUpdate";
		
		// The adapter is given the current activity before any button or action is registered on
		// it.
		m_viewAdapter.onCreateView(getActivity());
		
		final View rootView = inflater.inflate(R.layout.post_signup_layout,	container, false);
		
		m_viewAdapter.hookButton(BUTTON_MAIN_ACTION, rootView.findViewById(R.id.post_signup_signin_btn));
		m_viewAdapter.hookButton(BUTTON_GO_TO, rootView.findViewById(R.id.post_signup_btn_sign_up));
		
		// When the controller fires this action, the explanation text is replaced with the param's
		// "value" field rendered as HTML. A missing field gives empty text.
		m_viewAdapter.registerUIThreadActionCallback(ACTION_POST_SIGNUP_TEXT_UPDATE, new ViewAdapter.IActionListenerWithArgs()
        {
			@Override
			public void viewControllerActionCallback(String actionName,JSONObject param)
			{
				TextView text = (TextView)rootView.findViewById(R.id.post_signup_explain);
				text.setText(Html.fromHtml(param.optString("value", "")));
			}
        });
		
		return rootView;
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
