/*
 * Builds the sign-in form and turns its controls into calls on the hosting activity through
 * SignInInterface. The interface is bound in onAttach only when the core is initialized, so every
 * handler checks it for null and does nothing without it. onCreateView prefills the user name and
 * wires a show/hide password toggle, the login button, the keyboard Done action, forgot-password
 * and cancel. onResume registers the fragment as the LoginActivity keyboard listener, and onStop
 * hides the soft keyboard. setEnableBtn extends the base behaviour to the sign-in and
 * forgot-password controls.
 */
package com.renvevik.client.activities.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.LoginActivity;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.utils.Utils;

public class SignInFragment extends LoginCommonFragment {


	private static final String TAG = "LoginFragmen";

	private View					m_rootView = null;
    private SignInInterface m_loginInterface = null;
	
    /**
     * This is the contract the hosting activity implements. goToWelcome, used by the cancel
     * button, comes from ICommonLoginInterface.
     */
    public interface SignInInterface extends ICommonLoginInterface{
    	public void login(String username, String password);
    	public void goToSignUp();
    	public void goToForgotPassword();
    	public String getUserName();
    }
    
	public SignInFragment() 
	{
		this.setItemFragment(LoginFragmentType.SignInFragment);;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
        super.onAttach(activity);

		Log.d(TAG, "onAttach");

        // The activity is used as the interface only once the core is initialized; otherwise the
        // field stays null and the buttons do nothing. The cast throws ClassCastException
        // if the activity does not implement SignInInterface.
        if (this.isCoreInit())
        {
            m_loginInterface = (SignInInterface) activity;
        }
        else
        {
            m_loginInterface = null;
        }

	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The name comes from the interface when it is bound and is "" otherwise.
		final String username;

		Log.d(TAG, "onCreateView");
		 
		m_rootView = inflater.inflate(R.layout.sign_in_layout, container, false);

		{
			final EditText usernameET = (EditText) m_rootView.findViewById(R.id.sign_in_name);
			
			if (m_loginInterface != null)
			{
				username = m_loginInterface.getUserName();
			}
			else
			{
				username = "";
			}
			
			usernameET.setText(username);
			
			final EditText password = (EditText) m_rootView.findViewById(R.id.sign_in_password);
			
			// A prefilled name moves focus to the password field so the user types it next. With
			// "" the focus stays where the layout puts it.
			if (!username.equals(""))
			{
				password.requestFocus();
			}
			
			final Button showPasswordBtn = (Button) m_rootView.findViewById(R.id.sign_in_show_password_btn);
			showPasswordBtn.setOnClickListener(new View.OnClickListener() 
			{
				// Toggle state belongs to this listener and starts true, so the first click
				// reveals the password. It is not saved, so a recreated view starts hidden again.
				boolean			m_isPasswordHidden = true;
				
				@Override
				public void onClick(View v) 
				{
					// The caret position is read before the transformation method is swapped and
					// restored afterwards, so the caret stays where the user left it.
					final int cur = password.getSelectionStart();
					
					if(m_isPasswordHidden)
					{
						//show password
				        password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				        showPasswordBtn.setText(R.string.login_hide_password);
				        m_isPasswordHidden = false;

					}
					else
					{
						//hide password
				        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				        showPasswordBtn.setText(R.string.login_show_password);
						m_isPasswordHidden = true;
					}
					password.setSelection(cur);
				}
			});

			password.addTextChangedListener(new TextWatcher() 
			{
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count)
			    {
			    	// The toggle is shown only while the field has text. Before the first edit its
			    	// visibility is whatever the layout sets.
			    	showPasswordBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			    }
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			    @Override
			    public void afterTextChanged(Editable s) { }
			});

			final Button btnLogin = (Button) m_rootView.findViewById(R.id.sign_in_btn_sign_in);
			btnLogin.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// The name is read at click time, not captured when the view was built, so
					// edits made after the prefill are the ones sent.
					final EditText userName = (EditText) m_rootView.findViewById(R.id.sign_in_name);
					
					if (m_loginInterface != null)
					{
						m_loginInterface.login(userName.getText().toString(), password.getText().toString());
					}
				}
			});

			//--->Setting soft keyboard enter as login button
			password.setOnEditorActionListener
			(
				new TextView.OnEditorActionListener() 
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) 
					{
						// Done runs the same handler as tapping the login button, then hides the
						// keyboard. Returning true for every action means no editor action reaches
						// default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE)
						{
							btnLogin.callOnClick();

							Utils.hideSoftKeyboard(getActivity(), password);
						}

						return true;
					}
				}
			);
		}
		
		{
			final TextView forgot_password_btn = (TextView) m_rootView.findViewById(R.id.sign_in_forgot_password);
	
			// Because of this null check, a layout without the link skips this wiring and still
			// builds.
			if (forgot_password_btn  != null)
			{
				forgot_password_btn.setOnClickListener(new View.OnClickListener()
		        {
		            @Override
		            public void onClick(View v)
		            {
		            	Log.d(TAG, "forgot_password_btn");
		            	

		            	if (m_loginInterface != null)
		            	{
		            		m_loginInterface.goToForgotPassword();
		            	}
		            }
		        });
			}
		}
		
	    m_rootView.findViewById(R.id.sign_in_cancel_btn).setOnClickListener
	    (
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if (m_loginInterface != null)
					{
						m_loginInterface.goToWelcome();
					}
				}
			}
	    );

		
		return m_rootView;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();

		Log.d(TAG, "onDestroyView");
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
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		Activity activity = getActivity();
		
    	// Only a LoginActivity host gets this fragment as its keyboard listener; any other host is
    	// left alone.
    	if (activity!=null && LoginActivity.class.isInstance(activity))
    	{
    		((LoginActivity)activity).setKeyboardListener(this);
    	}
    	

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
		// Stopping hides the soft keyboard, using the name field as the anchor view. This relies
		// on m_rootView having been set by onCreateView.
		Utils.hideSoftKeyboard(getActivity(), (EditText)m_rootView.findViewById(R.id.sign_in_name));

		Log.d(TAG, "onStop");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);

		Log.d(TAG, "onViewCreated");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) 
	{
		super.onViewStateRestored(savedInstanceState);

		Log.d(TAG, "onViewStateRestored");
	}
	
	@Override
	protected void setEnableBtn(boolean isEnable)
	{
		// The base behaviour runs first. Then the sign-in button and forgot-password link are
		// enabled or disabled to match isEnable.
		super.setEnableBtn(isEnable);
		
		View btn = m_rootView.findViewById(R.id.sign_in_btn_sign_in);
        btn.setEnabled(isEnable);
        btn = m_rootView.findViewById(R.id.sign_in_forgot_password);
        btn.setEnabled(isEnable);
		
	}
}
