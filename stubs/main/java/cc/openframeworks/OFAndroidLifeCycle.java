package cc.openframeworks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the openFrameworks engine's life cycle (the native core is not in this repository).
 * init starts the core: once it is up, on the main thread, the runnables queued by addPostInit run
 * in order. There is no renderer here, so the gl* calls draw nothing.
 */
public class OFAndroidLifeCycle {

    private static boolean m_isInit = false;
    private static boolean m_isStarting = false;
    private static List<Runnable> m_postInit = new ArrayList<Runnable>();
    private static Activity m_activity = null;

    /**
     * Starts the core once. It comes up on the main thread after the current message, like the
     * native start finishing; then the queued runnables run.
     */
    public static void init(boolean ignored) {
        if (m_isStarting) {
            return;
        }
        m_isStarting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                m_isInit = true;
                List<Runnable> queued = new ArrayList<Runnable>(m_postInit);
                m_postInit.clear();
                for (Runnable runnable : queued) {
                    runnable.run();
                }
            }
        });
    }

    public static boolean isInit() {
        return m_isInit;
    }

    /**
     * Runs the runnable at once when the core is initialised, else queues it for init.
     */
    public static void addPostInit(Runnable runnable) {
        if (m_isInit) {
            runnable.run();
        } else {
            m_postInit.add(runnable);
        }
    }

    /**
     * Points the core at the current activity.
     */
    public static void setActivity(Activity activity) {
        m_activity = activity;
    }

    public static void glCreate() {
    }

    public static void glResume(ViewGroup container) {
    }

    public static void glPause() {
    }

    public static void glDestroy() {
    }

    /**
     * For tests: the static state outlives a test in one JVM, so each test starts from a core that
     * was never started.
     */
    public static void reset() {
        m_isInit = false;
        m_isStarting = false;
        m_postInit.clear();
        m_activity = null;
    }
}
