/*
 * Lets the user request a password reset by e-mail and shows the outcome. The send button, or the
 * keyboard's Done action, checks the address locally and then hands it to the host through
 * ForgotPasswordInterface. It passes this fragment along, so the host can report back through
 * resetPasswordStatus. resetPasswordStatus maps each status string either to a toast or to a title
 * and message dialog that the host shows. While the keyboard is up, the inherited keyboard
 * animation disables the send button along with the social login buttons.
 */
package com.renvevik.client.activities.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ForgotPasswordFragment extends LoginCommonFragment
{
    private EditText m_email = null;
    private Button m_btnSend = null;
    private ForgotPasswordInterface m_interface = null;

    public ForgotPasswordFragment()
    {
	super();
	setItemFragment(LoginFragmentType.ForgotPasswordFragment);
    }

    @Override
    public void onAttach(Activity activity)
    {
	super.onAttach(activity);
	// The host activity must implement ForgotPasswordInterface; any other host makes this cast
	// throw ClassCastException.
	m_interface = (ForgotPasswordInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	View rootView = inflater.inflate(R.layout.forgot_password_layout, container, false);
	m_btnSend = rootView.findViewById(R.id.forgot_password_reset_btn);
	m_email = rootView.findViewById(R.id.forgot_password_edit_text_email);

	m_btnSend.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		String emailText = m_email.getText().toString();
		if (TextUtils.isEmpty(emailText) || !Patterns.EMAIL_ADDRESS.matcher(emailText).matches())
		{
		    // Invalid local input goes through the same status path as server results, so it shows
		    // the invalid-email toast.
		    resetPasswordStatus("EMAIL_ADDRESS_NOT_VALID");
		    return;
		}

		m_interface.resetPassword(emailText, ForgotPasswordFragment.this);
	    }
	});

	m_email.setOnEditorActionListener(new TextView.OnEditorActionListener()
	{
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	    {
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
		    // Done runs the send button's handler, so validation and the request happen exactly as
		    // they do for a tap.
		    m_btnSend.callOnClick();
		    Utils.hideSoftKeyboard(getActivity(), m_email);
		}

		// Returning true consumes every editor action, not only Done.
		return true;
	    }
	});

	rootView.findViewById(R.id.forgot_password_cancel_btn).setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		if (m_interface != null)
		{
		    m_interface.cancel();
		}
	    }
	});

	return rootView;
    }

    @Override
    public void onResume()
    {
	super.onResume();
	Activity activity = getActivity();
	// Registering with LoginActivity makes it call keyboardAnimation on this fragment when the
	// keyboard moves.
	if (activity != null && LoginActivity.class.isInstance(activity))
	{
	    ((LoginActivity) activity).setKeyboardListener(this);
	}
    }

    @Override
    public void onStop()
    {
	super.onStop();
	Utils.hideSoftKeyboard(getActivity(), m_email);
    }

    @Override
    public void onDetach()
    {
	super.onDetach();
	// Cleared so that callbacks arriving after detach find no host; the cancel and dialog paths
	// check for null.
	m_interface = null;
    }

    public void resetPasswordStatus(String resultStr)
    {
	Log.d("ForgotPasswordFragment", "resetPasswordStatus status: " + resultStr);
	Activity activity = getActivity();
	if (activity == null)
	{
	    return;
	}

	String title;
	String message;
	// A null status throws NullPointerException here, because a switch on a String calls its
	// hashCode. The toast cases return at once, and the dialog cases continue to
	// showDialogMessage. Any unknown status falls to a generic connection-error toast.
	switch (resultStr)
	{
	    case "EMAIL_ADDRESS_NOT_VALID":
		Toast.makeText(activity.getApplicationContext(), R.string.login_email_invalid, Toast.LENGTH_LONG).show();
		return;
	    case "EMAIL_ADDRESS_NOT_EXISTS":
		title = getString(R.string.login_reset_password_mail_not_found_title);
		message = getString(R.string.login_reset_password_mail_not_found_message);
		break;
	    case "ACCOUNT_NOT_CONFIRMED":
		title = getString(R.string.login_reset_password_account_not_confirmed_title);
		message = getString(R.string.login_reset_password_account_not_confirmed_message);
		break;
	    case "CLIENT_VERSION_NOT_SUPPORTED":
		title = getString(R.string.splash_unsupported_client_version_title);
		message = getString(R.string.splash_unsupported_client_version_text);
		break;
	    default:
		Log.e("ForgotPasswordFragment", "resetPasswordStatus default case with status: " + resultStr);
		Toast.makeText(activity.getApplicationContext(), getString(R.string.common_dialog_connection_error_text), Toast.LENGTH_SHORT).show();
		return;
	}

	if (m_interface != null)
	{
	    m_interface.showDialogMessage(title, message);
	}
    }

    @Override
    protected void setEnableBtn(boolean enable)
    {
	super.setEnableBtn(enable);
	// keyboardAnimation passes keyboardTop == 0, so the send button is enabled only while the
	// keyboard is hidden.
	m_btnSend.setEnabled(enable);
    }

    public interface ForgotPasswordInterface extends ICommonLoginInterface
    {
	void resetPassword(String email, ForgotPasswordFragment callback);

	void cancel();

	void showDialogMessage(String title, String message);
    }
}
