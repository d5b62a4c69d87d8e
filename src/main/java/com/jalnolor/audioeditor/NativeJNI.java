/*
 * Declares the static native entry points through which RenderSurface hands surface setup, frame
 * drawing, touch points, change polling and teardown to native code.
 */
package com.jalnolor.audioeditor;

public class NativeJNI {
    public static native void initilizeOpenGLFirst(int ScreenSizeWidth, int ScreenSizeHeight, int density);
    public static native void initRender();
    public static native void renderScreen();
    /**
     * The three arrays are parallel, and only their first pointerCount entries hold data for this
     * event.
     */
    public static native int screenTouchPoints(int actionMasked, int pointerId, int pointerCount, int[] Idlist, int[] Xlist, int[] Ylist);
    public static native int screenTouchPointsInfo(int mode);
    public static native int getGraphicChangedState();
    public static native void destoryRender();
}
