/*
 * Collects an email, user name and password for a new account, checks them locally and hands them
 * to the hosting activity as JSON through SignUpInterface.singUp. The sign-up button and the
 * keyboard Done action on the password field both run verifyAllFields. It stops at the first bad
 * field and reports it through signUpStatus, which shows a toast and focuses that field.
 * signUpStatus is public and accepts other status codes too, turning any code it does not list
 * into a connection-error toast. The password toggle, cancel button, keyboard listener
 * registration and keyboard hiding work as on the sign-in form.
 */
package com.renvevik.client.activities.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevik.client.R;
import com.renvevik.client.activities.LoginActivity;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment	extends LoginCommonFragment
{	
	private View					m_rootView;
    
	/**
	 * Bound in onAttach with an unconditional cast, so the host activity must implement
	 * SignUpInterface or attaching throws ClassCastException.
	 */
	private SignUpInterface m_signUpInterface = null;
	
	
    public interface SignUpInterface extends ICommonLoginInterface{
    	public void goToSignIn();
    	public void singUp(final JSONObject singUpJson, final SignUpFragment signUpFragment);
    }
	
	public SignUpFragment() 
	{
		this.setItemFragment(LoginFragmentType.SignUpFragment);;
	}
		

	@Override
	public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		m_rootView = inflater.inflate(R.layout.sign_up_layout, container, false);
		
		((TextView) m_rootView.findViewById(R.id.trail_login_third_party_title)).setText(R.string.login_quick_signup_with);
		
		final Button btn = (Button) m_rootView.findViewById(R.id.sign_up_btn_sign_up);
		
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (verifyAllFields())
				{
					final EditText passwordET = (EditText) m_rootView.findViewById(R.id.sign_up_password);

					// Every field drops only trailing whitespace, so " pw1234 \n" becomes "
					// pw1234" and leading spaces are kept.
					final String passwordStr = passwordET.getText().toString().replaceAll("\\s+$", "");

					if (TextUtils.isEmpty(passwordStr))
					{
						Toast.makeText(SignUpFragment.this.getActivity().getApplicationContext(),  R.string.login_passwords_doesnt_match, Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The keys "email", "userName" and "password" form the payload, which is
						// passed to singUp together with this fragment.
						final JSONObject singUpJson = new JSONObject();
						
						try 
						{
							String email = ((EditText) m_rootView.findViewById(R.id.sign_up_email)).getText().toString().replaceAll("\\s+$", "");
							
							singUpJson.put("email", email);
							singUpJson.put("userName", ((EditText) m_rootView.findViewById(R.id.sign_up_username)).getText().toString().replaceAll("\\s+$", ""));
							singUpJson.put("password", passwordStr.replaceAll("\\s+$", ""));
	
							m_signUpInterface.singUp(singUpJson, SignUpFragment.this);
						} 
						catch (JSONException ex) 
						{
							// If building the JSON fails, the error is only logged and nothing is
							// sent.
							Log.e(SignUpFragment.class.getSimpleName(), "cann't create json in singUp Exception Message: "+ ex.getMessage(), ex);
						}
					}
				}
			}
		});
		
		final Button showPasswordBtn = (Button) m_rootView.findViewById(R.id.sign_up_show_password_btn);
		final EditText password = (EditText) m_rootView.findViewById(R.id.sign_up_password);
		
		showPasswordBtn.setOnClickListener(new View.OnClickListener() 
		{
			boolean			m_isPasswordHidden = true;
			
			@Override
			public void onClick(View v) 
			{
				// The caret is saved and restored around the transformation swap so it does not
				// jump while toggling.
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
		
		password.setOnEditorActionListener
		(
			new TextView.OnEditorActionListener() 
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) 
				{
					// Done runs the same click handler, so validation and sending behave exactly
					// as for a button tap. Returning true consumes every editor action.
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						btn.callOnClick();

						Utils.hideSoftKeyboard(getActivity(), password);
					}

					return true;
				}
			}
		);
		
		
		password.addTextChangedListener(new TextWatcher() 
		{
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		    	// The show/hide button appears only while the password field holds at least one
		    	// character.
		    	showPasswordBtn.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		    }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
		    @Override
		    public void afterTextChanged(Editable s) { }
		});
		
		m_rootView.findViewById(R.id.sign_up_cancel_btn).setOnClickListener
	    (
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if (m_signUpInterface != null)
					{
						m_signUpInterface.goToWelcome();
					}
				}
			}
	    );
		
	          
		return m_rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);

		m_signUpInterface = (SignUpInterface) activity;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Activity activity = getActivity();
		
    	// The keyboard listener is registered only when the host is a LoginActivity.
    	if (activity != null && LoginActivity.class.isInstance(activity))
    	{
    		((LoginActivity)activity).setKeyboardListener(this);
    	}
	}
	
	@Override
	public void onStop() {
	
		super.onStop();

		// The keyboard is hidden on stop, anchored on the password field. This needs m_rootView
		// from onCreateView.
		Utils.hideSoftKeyboard(getActivity(), (EditText)m_rootView.findViewById(R.id.sign_up_password));

	}
	
	/**
	 * Needs the fragment attached and its view created, since it uses getActivity and m_rootView.
	 * Each listed code shows a toast and focuses the field at fault; most toasts join a title and
	 * a message resource with ". ". EMAIL_ADDRESS_NOT_VALID uses a single string. Any unlisted
	 * code shows the connection-error text and moves no focus.
	 */
	public void signUpStatus(final String status)
	{
		String message = "";
		
		switch(status)
		{
			case "PASSWORD_NOT_VALID":
				message = getString(R.string.login_password_too_short_title) + ". "  + getString(R.string.login_password_too_short_message);
				
				Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
				m_rootView.findViewById(R.id.sign_up_password).requestFocus();
				break;
			case "EMAIL_ADDRESS_ALREADY_EXISTS":
				message = getString(R.string.login_email_already_exists_title) + ". "  + getString(R.string.login_email_already_exists_message);
				Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();

				m_rootView.findViewById(R.id.sign_up_email).requestFocus();
				break;
			case "EMAIL_ADDRESS_NOT_VALID":
				Toast.makeText(getActivity().getApplicationContext(), R.string.login_email_invalid, Toast.LENGTH_LONG).show();
				m_rootView.findViewById(R.id.sign_up_email).requestFocus();
				break;
			case "USER_NAME_ALREADY_EXISTS":
				message = getString(R.string.login_username_already_exists_title) + ". "  + getString(R.string.login_username_already_exists_message);
				Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
				m_rootView.findViewById(R.id.sign_up_username).requestFocus();
				break;
			case "USER_NAME_NOT_VALID":
				message = getString(R.string.login_username_invalid_title) + ". "  + getString(R.string.login_username_invalid_message);
				Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
				m_rootView.findViewById(R.id.sign_up_username).requestFocus();
				break;
			default:
				Toast.makeText(getActivity().getApplicationContext(), R.string.common_dialog_connection_error_text, Toast.LENGTH_LONG).show();
				break;
		}
	}

	
	private boolean verifyAllFields() 
	{
		final String emailET = ((EditText) m_rootView.findViewById(R.id.sign_up_email)).getText().toString().replaceAll("\\s+$", "");
    	
	    // Patterns.EMAIL_ADDRESS must match the whole trimmed text; an empty field fails before
	    // the pattern is tried.
	    if (TextUtils.isEmpty(emailET) || !Patterns.EMAIL_ADDRESS.matcher(emailET).matches())
	    {
	    	signUpStatus("EMAIL_ADDRESS_NOT_VALID");
	    	
	    	return false;
	    }
	    else
	    {
	    	final String userNameET = ((EditText) m_rootView.findViewById(R.id.sign_up_username)).getText().toString().replaceAll("\\s+$", "");

	    	// The user name needs 3 to 15 characters drawn from ASCII letters, digits, comma,
	    	// underscore and hyphen. matches() already tests the whole string, so the anchors
	    	// change nothing.
	    	if( TextUtils.isEmpty(userNameET) || !userNameET.matches("^[a-z,A-Z,0-9_-]{3,15}$"))
	    	{	
	    		signUpStatus("USER_NAME_NOT_VALID");
		    	
		    	return false;
	    	}
	    	else
	    	{
	    		final String passwordET = ((EditText) m_rootView.findViewById(R.id.sign_up_password)).getText().toString().replaceAll("\\s+$", "");
		    	
	    		// The password needs 6 to 15 characters drawn from ASCII letters, digits and
	    		// comma. "abc12" (5 characters) fails, and so does "pass word", whose inner space
	    		// survives the trailing trim.
	    		if( TextUtils.isEmpty(passwordET) || !passwordET.matches("[a-z,A-Z,0-9]{6,15}"))
		    	{
		    		signUpStatus("PASSWORD_NOT_VALID");
		    		return false;
		    	}
	    		
	    	}
	    }
	    return true;
	}
	
	
	@Override
	protected void setEnableBtn(boolean isEnable)
	{
		super.setEnableBtn(isEnable);
		
		// After the base behaviour, only the sign-up button follows isEnable.
		m_rootView.findViewById(R.id.sign_up_btn_sign_up).setEnabled(isEnable);
	}
}
