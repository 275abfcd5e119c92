package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play services client. connect() reports onConnected on the main looper:
 * the APIs here connect (location hands on to Android's LocationManager; Google+ gets its account
 * from AccountManager), and what they cannot reach fails in their own calls.
 */
public class GoogleApiClient {
    private final Context m_context;
    private final List<ConnectionCallbacks> m_callbacks;
    private boolean m_connecting = false;
    private boolean m_connected = false;

    private GoogleApiClient(Builder builder) {
        m_context = builder.m_context;
        m_callbacks = builder.m_callbacks;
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
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<>();

        public Builder(Context context) {
            m_context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        /**
         * The client never fails to connect, so the listener is not kept.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
