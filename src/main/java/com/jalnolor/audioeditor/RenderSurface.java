/*
 * A GLSurfaceView that acts as its own renderer and draws only when asked, with native code doing
 * all the GL work on the GL thread. Control flows as follows: onSurfaceCreated calls initRender,
 * each requested frame calls renderScreen, and surfaceDestroyed calls destoryRender. On the UI
 * thread, a Timer and Handler loop polls the native change flag and calls requestRender when it
 * reports 1. The loop waits 10 ms between polls while changes keep coming and slows down while
 * idle. Touch points are gathered into fixed 10-slot arrays and forwarded.
 */
package com.jalnolor.audioeditor;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RenderSurface
        extends GLSurfaceView
        implements GLSurfaceView.Renderer
{
    Timer RedrawTimer;
    boolean RedrawTimerRunning = false;
    boolean AppIsStopped       = false;
    /**
     * The delay in milliseconds before the next poll. It is 10 while the picture changes and grows
     * by 1 for each idle poll, up to 1000.
     */
    int RedrawTimerDelay = 10;
    int[] Xlist         = new int[10];
    int[] Ylist         = new int[10];
    int[] Idlist        = new int[10];

    public RenderSurface(Context context, int width, int height, int density) {
        super(context);

        // Requests 8 bits each for red, green and blue, no alpha, a 16-bit depth buffer and no
        // stencil.
        setEGLConfigChooser(8, 8, 8, 0, 16, 0);
        setEGLContextClientVersion(audioeditor.openGLVersion);
        // GLSurfaceView requires the config chooser and client version to be set before
        // setRenderer, and setRenderMode to be called only after it.
        setRenderer(this);

        // Render the view only when there is a change in the drawing data
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        // The size comes from the statics in audioeditor, not from the width and height
        // parameters.
        NativeJNI.initilizeOpenGLFirst(audioeditor.ScreenSizeWidth, audioeditor.ScreenSizeHeight, density);
    }

//////////////////////////////////////////////////////////////////////////////////
    public void AppStopped() {
        RedrawTimer.cancel();
        RedrawTimerRunning = false;
        AppIsStopped = true;
    }

    public void AppStarted() {
        if(RedrawTimerRunning==false) {
            RedrawTimerRunning = true;
            RedrawTimer        = new Timer();
        }
        AppIsStopped = false;
        // Resets the delay so that a resumed app polls at full speed at once.
        RedrawTimerDelay = 10;
        RedrawTimer.schedule(new RedrawTimerTaskClass(), RedrawTimerDelay);
        requestRender();
    }
/////////////////////////////////////////////////////////////////////////////////
    final Handler RedrawHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if(NativeJNI.getGraphicChangedState()==1) {
                // Only marks the view dirty; onDrawFrame then runs on the GL thread.
                requestRender();
                RedrawTimerDelay = 10;  // Regular speed
            }
            else {
                // Back off polling while nothing changes, up to 1000 ms
                RedrawTimerDelay++;
                // After activity stops, the idle waits run 11, 12, 13 ms and so on. Reaching the
                // 1000 ms cap takes 990 idle polls, about 500 seconds in total.
                if(RedrawTimerDelay>1000) RedrawTimerDelay = 1000;
            }
            if(AppIsStopped==false) {
                RedrawTimer.schedule(new RedrawTimerTaskClass(), RedrawTimerDelay);
            }
            return false;
        }
    });
    class RedrawTimerTaskClass extends TimerTask {
        public void run() {
            RedrawHandler.sendEmptyMessage(0);
        }
    }
/////////////////////////////////////////////////////////////////////////////////

    public void onDrawFrame(GL10 gl) {
        NativeJNI.renderScreen();
    }

    /**
     * Left empty, so a size change triggers no native call.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height){

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        NativeJNI.initRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Runs on the UI thread after GLSurfaceView's own handling, not on the GL thread.
        super.surfaceDestroyed(holder);
        NativeJNI.destoryRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int i;
        int pointerCount = event.getPointerCount();
        if(pointerCount>10){
            // Mode 1 is reported to the native side before the oversized event is declined.
            NativeJNI.screenTouchPointsInfo(1);
            return false;
        }

        int pointerId    = event.getPointerId(event.getActionIndex());
        int actionMasked = event.getActionMasked();

        for(i=0; i<pointerCount; i++){
            Idlist[i] = event.getPointerId(i);
            Xlist[i]  = (int) event.getX(i);
            Ylist[i]  = (int) event.getY(i);
        }

        NativeJNI.screenTouchPoints(actionMasked, pointerId, pointerCount, Idlist, Xlist, Ylist);
        return true;
    }
}
