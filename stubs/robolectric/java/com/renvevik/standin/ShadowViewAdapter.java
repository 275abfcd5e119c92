package com.renvevik.standin;

import com.renvevik.client.controller.ViewAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native side of ViewAdapter: controllers, hooks, actions and events go to
 * {@link CoreStandIn}.
 */
@Implements(ViewAdapter.class)
public class ShadowViewAdapter {

    @RealObject
    private ViewAdapter m_adapter;

    @Implementation
    protected void nativeHookLabel(String tagController, String tag) {
        CoreStandIn.hook(tagController, tag, "Label");
    }

    @Implementation
    protected void nativeHookButton(String tagController, String tag) {
        CoreStandIn.hook(tagController, tag, "Button");
    }

    @Implementation
    protected void nativeHookTextbox(String tagController, String tag) {
        CoreStandIn.hook(tagController, tag, "Textbox");
    }

    @Implementation
    protected void nativeHookImageView(String tagController, String tag) {
        CoreStandIn.hook(tagController, tag, "ImageView");
    }

    @Implementation
    protected void nativeHookEvent(String tagController, String eventId, int type) {
        CoreStandIn.hook(tagController, eventId, "Event" + type);
    }

    @Implementation
    protected void nativeVerifyAction(String tagController, String actionId, int type) {
        CoreStandIn.verifyAction(tagController, actionId, type);
    }

    @Implementation
    protected String nativeSendEvent(String tagController, String eventId, String jsonParam, int type) {
        return CoreStandIn.sendEvent(m_adapter, tagController, eventId, jsonParam, type);
    }

    @Implementation
    protected void nativeTerminate(String tagController) {
    }

    @Implementation
    protected void nativeOnResume(String tagController) {
        CoreStandIn.resume(m_adapter, tagController);
    }

    @Implementation
    protected void nativeOnPause(String tagController) {
    }

    @Implementation
    protected void nativeOnDestroy(String tagController) {
    }

    @Implementation
    protected void nativeInitController(String tagController, String id) {
        CoreStandIn.initController(tagController, m_adapter);
    }
}
