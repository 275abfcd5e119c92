/*
 * Names the native methods callable through CoreBridge and the JSON keys used in their payloads.
 * CoreBridge passes each enum constant's name as the method identifier.
 */
package com.renvevik.client;

public class CoreBridgeContract {

    public static final String KEY_VECTOR = "vector";
    public static final String KEY_DATA = "data";
    public static final String KEY_RETURN = "return";
    public static final String KEY_PARAM = "param";

    /**
     * Renaming a constant changes the string passed to nativeInvoke, because invoke sends
     * methodUri.toString(), which is the constant's name.
     */
    public enum Methods {

        AuthenticationAuthenticate,
        AuthenticationValidate,
        AuthenticationHasCredentials,
        AuthenticationSignUp,
        AuthenticationResetPassword,
        AuthenticationGetUserName,
        AuthenticationLogOut,
        AuthenticationSignInThirdParty,
        AuthenticationGetSignInType,

        AppContextIsEulaApproved,
        AppContextTerminate,
        AppContextSetSharedTrailToDisplay,
        AppContextSetSharedActivityToDisplay,
        AppContextSetSharedGPXToDisplay,

        TrailSelectionHasSelectedCategoryGroup,
        TrailSelectionGetCurrentTrailInfo,
        TrailSelectionGetCurrentTrailId,

        LocationIsHasCurrentLocation,

        EnvironmentHelperIsProductionMode,

        LocalizationGetCurrentLanguage,
        LocalizationGetAvailableLanguages,
        LocalizationSetCurrentLanguage,

        AdsSetShow,
        AdsGetBanner
    }
}
