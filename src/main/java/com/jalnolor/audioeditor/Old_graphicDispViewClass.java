/*
 * A plain View whose pixels come from native code: onDraw has the native side fill a bitmap the
 * size of the window, then copies that bitmap to the canvas. A Timer and Handler loop polls the
 * native change flag about every 30 ms and calls invalidate only when it reports 1. Touch events
 * are copied into three fixed 10-slot arrays and passed to NativeJNI. AppStarted must run before
 * AppStopped or Shutdown, because only AppStarted creates the RedrawTimer they use.
 */
package com.jalnolor.audioeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

class Old_graphicDispViewClass
        extends View {
    Paint paint = null;
    public int windowHeight;
    public int windowWidth;
    public int touchX, touchY;
    /**
     * Allocated once, at windowWidth by windowHeight in ARGB_8888, and reused for every frame.
     */
    Bitmap mBitmap           = null;
    Timer RedrawTimer;
    boolean RedrawTimerRunning = false;
    boolean AppIsStopped       = false;
    /**
     * The capacity of 10 matches the pointerCount guard in onTouchEvent.
     */
    int[] Xlist         = new int[10];
    int[] Ylist         = new int[10];
    int[] Idlist        = new int[10];

    private static int StartupCount = 0;
    private static int IsFirstTime = 1;

    private Byte byteOne = 1;
    private Byte byteZero = 0;

    public Old_graphicDispViewClass(Context context, int windowHeight, int windowWidth){
        super(context);
        this.windowHeight = windowHeight;
        this.windowWidth = windowWidth;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);

        if(mBitmap!=null) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);

        SetCallBackToGraphics();
        StartupCount++;
    }
    public void updateScreen(){
        invalidate();
    }

    boolean ShowThis() {
        return willNotDraw();
    }
//////////////////////////////////////////////////////////////////////////////////
    public void AppStopped() {
        RedrawTimer.cancel();
        RedrawTimerRunning = false;
        AppIsStopped = true;
    }
    /**
     * A new Timer is created after AppStopped because a cancelled java.util.Timer throws
     * IllegalStateException on schedule.
     */
    public void AppStarted() {
        if(RedrawTimerRunning==false) {
            RedrawTimerRunning = true;
            RedrawTimer        = new Timer();
        }
        AppIsStopped = false;
        // Schedules a single one-shot run; RedrawHandler keeps the cycle going by scheduling the
        // next run itself.
        RedrawTimer.schedule(new RedrawTimerTaskClass(), 30);
        Log.d("FM**********", "RedrawTimerTaskClass timer started at AppStarted()");

        if(IsFirstTime==1){
            IsFirstTime = 0;
        }
        invalidate();
    }
    /**
     * purge only removes cancelled tasks from the queue; it does not cancel the timer itself.
     */
    public void Shutdown(){
        StartupCount = -10;
        RedrawTimer.purge();
        shutdownNativeProgram();
    }
/////////////////////////////////////////////////////////////////////////////////
    final Handler RedrawHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if(getGraphicChangedState()==1) {
                invalidate();
            }
            if(AppIsStopped==false) {
                RedrawTimer.schedule(new RedrawTimerTaskClass(), 30);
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

    @Override
    protected void onDraw(Canvas canvas) {
        // The native code must fill mBitmap before it is drawn at the canvas origin.
        renderGraphicScreen(mBitmap);
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)  {
        int i;
        int pointerCount = event.getPointerCount();
        // More than 10 pointers would overflow the arrays, so the event is declined.
        if(pointerCount>10){
            return false;
        }

        // This is the id of the pointer that caused the action. For example, a second finger
        // landing gives ACTION_POINTER_DOWN at action index 1.
        int pointerId    = event.getPointerId(event.getActionIndex());
        int actionMasked = event.getActionMasked();

        for(i=0; i<pointerCount; i++){
            Idlist[i] = event.getPointerId(i);
            // Float coordinates are truncated toward zero, so 12.9 becomes 12.
            Xlist[i]  = (int) event.getX(i);
            Ylist[i]  = (int) event.getY(i);
        }

        NativeJNI.screenTouchPoints(actionMasked, pointerId, pointerCount, Idlist, Xlist, Ylist);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public static native void renderGraphicScreen(Bitmap mbitmap);
    public native void SetCallBackToGraphics();
    public static  native int getGraphicChangedState();
    public static native void shutdownNativeProgram();
}
