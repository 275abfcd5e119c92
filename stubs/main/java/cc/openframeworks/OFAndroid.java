package cc.openframeworks;

/**
 * Stand-in for the openFrameworks engine's OFAndroid (the native core is not in this repository).
 */
public class OFAndroid {

    /**
     * The core handles no menu item here, so the activity handles each one itself.
     */
    public static boolean menuItemSelected(int itemId) {
        return false;
    }
}
