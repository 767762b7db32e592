package br.com.quanedor.managers;

/**
 * A single process-wide flag, false until setIsVisible is first called.
 */
public class VisibilityManager {
    /**
     * Static instance of visible control variable
     */
    private static boolean mIsVisible = false;

    /**
     * Method to set visible control
     */
    public static void setIsVisible(boolean isVisible) {
        mIsVisible = isVisible;
        System.out.println("VisibilityManager " + mIsVisible);
    }

    /**
     * Method to get visible control
     */
    public static boolean isVisible() {
        return mIsVisible;
    }
}
