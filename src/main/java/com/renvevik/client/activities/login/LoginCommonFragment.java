/*
 * Base for login screens that share a language button, social login buttons, a support button and
 * a keyboard-aware layout. onAttach keeps the host as ICommonLoginInterface only when the core is
 * initialised, and each shared button forwards to that host or does nothing when it is null.
 * onViewCreated also registers controller action callbacks on m_viewAdapter, so a subclass must
 * assign it before that call. When the keyboard moves, keyboardAnimation slides the central views
 * and fades the rest. It also enables the social buttons only while the keyboard is hidden.
 */
package com.renvevik.client.activities.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevik.client.R;
import com.renvevik.client.activities.loginscreens.LoginFragmentType;
import com.renvevik.client.controller.ViewAdapter;
import com.renvevik.client.patterns.FragmentWithoutTitle;
import com.renvevik.client.patterns.KeyboardAnimation;
import com.renvevik.client.utils.CommonCoreFunctions;
import com.renvevik.client.views.ViewHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class LoginCommonFragment extends FragmentWithoutTitle<LoginFragmentType> implements KeyboardAnimation.IKeyboardAnimation
{
    private static String TAG = LoginCommonFragment.class.getSimpleName();
    protected ICommonLoginInterface m_commonInterface = null;
    /**
     * Package-private, so classes in this package can read it. It is null when the layout has
     * none, and then showScroll does nothing.
     */
    NestedScrollView m_scrollView;
    private View m_languageBtn;
    private View m_hideViewTop;
    private View m_hideViewBottom;
    private View m_showView;
    private View m_commonBottomBtns;
    private View m_suppurtBtn;
    private TextView m_languageText;
    private View m_facebookBtn, m_googleBtn;
    /**
     * Subclasses set this before onViewCreated. When it is null, no controller actions are
     * registered and the language button is not hooked.
     */
    protected ViewAdapter m_viewAdapter = null;

    @Override
    public void onAttach(Activity activity)
    {
	super.onAttach(activity);
	if (isCoreInit() && ICommonLoginInterface.class.isInstance(activity))
	{
	    m_commonInterface = (ICommonLoginInterface) activity;
	}
	else
	{
	    m_commonInterface = null;
	}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
	super.onViewCreated(view, savedInstanceState);

	// These action and button names must match the names the controller sends and expects.
	String ACTION_FINISH = "ActionFinish";
	String ACTION_GO_TO = "ActionGoTo";
	String ACTION_SHOW_WAIT = "ActionShowWait";
	String ACTION_SHOW_ERROR = "ActionShowError";

	String BUTTON_LANGUAGE = "ButtonLanguage";

	m_scrollView = view.findViewById(R.id.loginFragmentScrollView);

	m_languageBtn = view.findViewById(R.id.login_language_btn);
	if (m_languageBtn != null)
	    m_languageBtn.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    if (m_commonInterface != null)
		    {
			m_commonInterface.goToChooseLanguageFragment();
		    }
		}
	    });

	if (m_viewAdapter != null)
	{
	    m_viewAdapter.registerUIThreadActionCallback(ACTION_FINISH, new ViewAdapter.IActionListenerNoArgs()
	    {
		@Override
		public void viewControllerActionCallback(String actionName)
		{
		    Log.d(TAG, "actionName: " + actionName);
		    Activity activity = getActivity();
		    if (activity != null)
		    {
			activity.finish();
		    }
		}
	    });
	    m_viewAdapter.registerUIThreadActionCallback(ACTION_GO_TO, new ViewAdapter.IActionListenerWithArgs()
	    {
		@Override
		public void viewControllerActionCallback(String actionName, JSONObject param)
		{
		    Log.d(TAG, "actionName: " + actionName + " params: " + param);
		    if (m_commonInterface != null)
		    {
			// The target view name comes from the "value" field, or is an empty string when that
			// field is absent.
			m_commonInterface.goToView(param.optString("value", ""));
		    }
		}
	    });

	    m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_WAIT, new ViewAdapter.IActionListenerWithArgs()
	    {
		@Override
		public void viewControllerActionCallback(String actionName, JSONObject param)
		{
		    Log.d(TAG, "actionName: " + actionName + " params: " + param);
		    if (m_commonInterface != null)
		    {
			// A missing "value" hides the progress indicator.
			m_commonInterface.setProgreeBarViusible(param.optBoolean("value", false));
		    }
		}
	    });

	    m_viewAdapter.registerUIThreadActionCallback(ACTION_SHOW_ERROR, new ViewAdapter.IActionListenerWithArgs()
	    {
		@Override
		public void viewControllerActionCallback(String actionName, JSONObject param)
		{
		    Log.d(TAG, "actionName: " + actionName + " params: " + param);
		    if (m_commonInterface != null)
		    {
			m_commonInterface.showError(param.optString("value", ""));
		    }
		}
	    });

	    if (m_languageBtn != null)
	    {
		m_viewAdapter.hookButton(BUTTON_LANGUAGE, m_languageBtn);
	    }
	}

	m_showView = view.findViewById(R.id.login_show_keyboard_views);
	m_hideViewTop = view.findViewById(R.id.login_hide_keyboard_views_top);
	m_hideViewBottom = view.findViewById(R.id.login_hide_keyboard_views_bottom);

	m_commonBottomBtns = view.findViewById(R.id.login_common_bottom_btn);

	m_facebookBtn = view.findViewById(R.id.signInFacebook);
	if (m_facebookBtn != null)
	    m_facebookBtn.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    if (m_commonInterface != null)
		    {
			m_commonInterface.loginWithFacebook();
		    }
		}
	    });

	m_googleBtn = view.findViewById(R.id.signInGoogle);
	if (m_googleBtn != null)
	    m_googleBtn.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    if (m_commonInterface != null)
		    {
			m_commonInterface.loginWithGoogle();
		    }
		}
	    });

	m_suppurtBtn = view.findViewById(R.id.login_support_btn);
	if (m_suppurtBtn != null)
	    m_suppurtBtn.setOnClickListener(new View.OnClickListener()
	    {
		@Override
		public void onClick(View v)
		{
		    if (m_commonInterface != null)
		    {
			m_commonInterface.goToSupport();
		    }
		}
	    });

	m_languageText = view.findViewById(R.id.login_language_text);
	// Appends the current language's display name to the text from the layout. For example,
	// "Language" and "English" give "Language: English". This runs on each view creation, so the
	// layout text is always the starting point.
	if (isCoreInit() && (m_languageText != null))
	{
	    String textLanguage = m_languageText.getText().toString()
		    + ": " + CommonCoreFunctions.getCurrentLanguageDescription().optString("displayName");
	    updateLanguageText(textLanguage);
	}
	// Each cast requires the view, when present, to be an AppCompatButton, or a ClassCastException
	// is thrown.
	ViewHelper.setBackgroungTint((AppCompatButton) m_facebookBtn, R.color.btn_facebook_color);
	ViewHelper.setBackgroungTint((AppCompatButton) m_googleBtn, R.color.btn_google_color);
	ViewHelper.setBackgroungTint((AppCompatButton) m_languageBtn, R.color.btn_color_list_blue);
	ViewHelper.setBackgroungTint((AppCompatButton) m_suppurtBtn, R.color.btn_color_list_gray);
    }

    protected void updateLanguageText(String text)
    {
	if (m_languageText != null)
	{
	    m_languageText.setText(text);
	}
    }

    /**
     * Collects every descendant of group depth-first, each parent before its own children, and
     * leaves out group itself. For A containing B, followed by C, the result is A, B, C.
     */
    private ArrayList<View> getChildren(ViewGroup group)
    {
	ArrayList<View> out = new ArrayList<>();
	for (int i = 0; i < group.getChildCount(); i++)
	{
	    out.add(group.getChildAt(i));
	    if (ViewGroup.class.isInstance(group.getChildAt(i)))
	    {
		out.addAll(getChildren((ViewGroup) group.getChildAt(i)));
	    }
	}

	return out;
    }

    @Override
    public void onResume()
    {
	super.onResume();
	// Resets the scroll position each time the screen returns to the foreground.
	showScroll();
    }

    protected void setEnableBtn(boolean enable)
    {
	if (m_facebookBtn != null)
	{
	    m_facebookBtn.setEnabled(enable);
	}

	if (m_googleBtn != null)
	{
	    m_googleBtn.setEnabled(enable);
	}
    }

    @Override
    public void keyboardAnimation(float keyboardTop, KeyboardAnimation keyboardAnimation)
    {
	float position = 0;

	Log.d("Keyboard", "top c = " + (m_showView.getTop()) + " height c = " + m_showView.getHeight());


	// Centres m_showView in the space above the keyboard. With keyboardTop 1000, height 400 and
	// top 700, (1000 - 400) / 2 = 300, and 300 - 700 = -400, which moves the view up by 400. A
	// keyboardTop of 0 or less leaves the translation at 0, which restores the views.
	if (keyboardTop > 0)
	{
	    position = (keyboardTop - m_showView.getHeight()) / 2;
	    position = position - m_showView.getTop();
	}

	ArrayList<View> animations = new ArrayList<>(2);
	animations.add(m_showView);
	// m_hideViewTop moves by the same amount as m_showView, so the two stay together.
	animations.add(m_hideViewTop);

	keyboardAnimation.addAnimation(View.TRANSLATION_Y.getName(), position, animations);

	ArrayList<View> alphaS = new ArrayList<>();
	// Only descendants are faded; the containers themselves keep their alpha. m_hideViewTop and
	// m_hideViewBottom must exist and must be ViewGroups.
	alphaS.addAll(getChildren((ViewGroup) m_hideViewTop));
	alphaS.addAll(getChildren((ViewGroup) m_hideViewBottom));
	if (m_commonBottomBtns != null)
	    alphaS.addAll(getChildren((ViewGroup) m_commonBottomBtns));

	float alpha = 0F;
	// Content shows fully only when keyboardTop is exactly 0. A negative value fades it while
	// leaving the translation at 0.
	if (keyboardTop == 0)
	{
	    alpha = 1F;
	}
	keyboardAnimation.addAnimation(View.ALPHA.getName(), alpha, alphaS);

	setEnableBtn(keyboardTop == 0);
    }

    /**
     * Jumps to the bottom without animation and then animates back to the top, so each call ends
     * at the top with a visible scroll.
     */
    public void showScroll()
    {
	if (m_scrollView != null)
	{
	    // Disable smooth scrolling to immediately jump to bottom.
	    m_scrollView.setSmoothScrollingEnabled(false);
	    m_scrollView.fullScroll(View.FOCUS_DOWN);
	    m_scrollView.setSmoothScrollingEnabled(true);
	    m_scrollView.smoothScrollTo(0, 0);
	}
    }
}
