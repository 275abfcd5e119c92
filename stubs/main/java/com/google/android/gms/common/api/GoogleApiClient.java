package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play services client. connect() reports on the main looper: onConnected
 * when every added API can be reached here (location hands on to Android's LocationManager), else
 * onConnectionFailed with API_UNAVAILABLE and no resolution (sign-in services are not reached).
 */
public class GoogleApiClient {
    private final Context m_context;
    private final List<Api> m_apis;
    private final List<ConnectionCallbacks> m_callbacks;
    private final List<OnConnectionFailedListener> m_failedListeners;
    private boolean m_connecting = false;
    private boolean m_connected = false;

    private GoogleApiClient(Builder builder) {
        m_context = builder.m_context;
        m_apis = builder.m_apis;
        m_callbacks = builder.m_callbacks;
        m_failedListeners = builder.m_failedListeners;
    }

    public Context getContext() {
        return m_context;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public void connect() {
        if (m_connecting || m_connected) {
            return;
        }

        m_connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect before this runs cancels the connect.
                if (!m_connecting) {
                    return;
                }

                m_connecting = false;
                for (Api api : m_apis) {
                    if (!api.isReachable()) {
                        ConnectionResult result = new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
                        for (OnConnectionFailedListener listener : new ArrayList<>(m_failedListeners)) {
                            listener.onConnectionFailed(result);
                        }
                        return;
                    }
                }

                m_connected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(m_callbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        m_connecting = false;
        m_connected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context m_context;
        private final List<Api> m_apis = new ArrayList<>();
        private final List<Scope> m_scopes = new ArrayList<>();
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<>();

        public Builder(Context context) {
            m_context = context;
        }

        public Builder addApi(Api api) {
            m_apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            m_scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            m_failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
