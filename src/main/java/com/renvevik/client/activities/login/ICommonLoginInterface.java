/*
 * Actions a login host activity offers its fragments: a progress indicator, social login, support,
 * errors and moving between login screens.
 */
package com.renvevik.client.activities.login;

public interface ICommonLoginInterface
{

    void setProgreeBarViusible(boolean visible);

    void loginWithFacebook();

    void loginWithGoogle();

    void goToSupport();

    void showError(String message);

    void goToView(String value);

    void goToChooseLanguageFragment();

    void goToWelcome();
}
