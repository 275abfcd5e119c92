/*
 * Runs as a foreground service with an ongoing notification and a background thread. The thread
 * sleeps in two-second steps until onDestroy sets the stop flag. AppLauncher stops this service
 * during startup.
 */
package com.renvevik.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renvevik.client.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class KeepAliveService extends Service {
    private static String TAG = KeepAliveService.class.getSimpleName();
    Thread m_thread;
    private AtomicBoolean m_isStopped = new AtomicBoolean(false);

    @Override
    public IBinder onBind(Intent intent) {
        // We don't use binding, so return null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Notification id 1 ties the notification to this service, and stopForeground(true) in
        // onDestroy removes it.
        startForeground(1, Utils.buildOngoingNotification(this));
        m_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop does no work and checks the flag only between sleeps, so the thread
                // ends up to about two seconds after onDestroy. An interrupt is printed and the
                // loop continues.
                while (!m_isStopped.get()){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        m_thread.start();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The atomic flag makes the stop visible to the worker thread without extra locking.
        m_isStopped.set(true);
        stopForeground(true);
        super.onDestroy();
    }
}
