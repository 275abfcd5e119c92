package com.renvevik.standin;

import com.renvevik.client.CoreBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of CoreBridge: the core's answers come from {@link CoreStandIn}.
 */
@Implements(CoreBridge.class)
public class ShadowCoreBridge {

    @Implementation
    protected static String nativeInvoke(String methodUri, String param) {
        return CoreStandIn.invoke(methodUri, param);
    }
}
