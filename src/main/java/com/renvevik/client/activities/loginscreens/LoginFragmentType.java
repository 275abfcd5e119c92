/*
 * Names the screens of the login flow; the constants carry no data or behavior.
 */
package com.renvevik.client.activities.loginscreens;

public enum LoginFragmentType {
	SplashFragment,
	SignInFragment,
	SignUpFragment,
	ForgotPasswordFragment,
	EULAFragment,
	ChooseLanguageFragment,
	PostSignUpFragment,
	WelcomeFragment
}
