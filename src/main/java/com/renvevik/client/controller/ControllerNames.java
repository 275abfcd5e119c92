/*
 * Names each screen and dialog controller. name() returns the constant's text and ordinal()
 * follows declaration order, so renaming or reordering constants changes any value derived from
 * them.
 */
package com.renvevik.client.controller;

public enum ControllerNames {
    MapController,
    TrailFiltersController,
    TrailCategoriesController,
    SearchableTrailListController,
    RecordingSavingDialogController,
    RecordingPausedDialogController,
    RecordingDeleteDialogController,
    EulaController,
    PostSignUpController,
    LoginController,
    SplashController,
    OffLineMapsController,
    HistoryTrailListController,
    LikesTrailListController,
    SelectLocationController,
    LocalizationSettingsController,
    TrailPlanningController,
    FinishScreenController,
    ProfileSettingsController,
    AlertsReportController,
    MapAlertNotificationController,
    AlertsSettingsController,
    TrailDetailsRootController,
    MainController,
    WelcomeController,
    DownloadedTrailListController,
    MyTrailListController
}
