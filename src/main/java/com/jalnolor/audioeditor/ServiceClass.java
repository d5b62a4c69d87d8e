/*
 * A Service that does no work beyond a receiver it registers in onCreate for
 * "JalnoLorFxPlayerIntentAction" broadcasts. The receiver reads the ButtonId extra. Ids 1 and 2
 * clear the matching static flag, and id 6 cancels notification 0 and ends the process. onDestroy
 * unregisters the receiver, cancels the same notification and exits.
 */
package com.jalnolor.audioeditor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class ServiceClass extends Service {

    Context JalnoLorContext;

    public NotificationChannel channel;

    public ButtonBroadcastReceiverS bReceiverS;

    /**
     * These flags are public statics; this class only ever sets them to 0.
     */
    public static int PlayPressHandledInMain;
    public static int PausePressHandledInMain;
    public static int HidePressSeenInMain;

    public class ButtonBroadcastReceiverS extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("JalnoLorFxPlayerIntentAction")) {
                // A missing extra yields 0, which matches no case and is ignored.
                int id = intent.getIntExtra("ButtonId",0);

                // Reset the flags by their buttons
                switch(id) {
                    case 1: PlayPressHandledInMain  = 0; break;
                    case 2: PausePressHandledInMain = 0; break;
                    // After this case, System.exit ends the process, so the break is never
                    // reached.
                    case 6: HidePressSeenInMain = 0;

                        // Close the application
                        NotificationHide();
                        System.exit(0);

                        break;
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JalnoLorContext = getApplicationContext();
        initBttonReceiverS();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process dies after this call, the system restarts the service and redelivers the
        // last Intent.
        return Service.START_REDELIVER_INTENT;
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bReceiverS);
        NotificationHide();
        System.exit(0);
    }

    public void NotificationHide() {
        NotificationManager manager = (NotificationManager) JalnoLorContext.getSystemService (Context.NOTIFICATION_SERVICE);
        // Only the notification with id 0 is cancelled.
        if (manager!=null)
            manager.cancel(0);
    }

    public void initBttonReceiverS() {
        //센드 받을 필터 생성
        bReceiverS = new ButtonBroadcastReceiverS();
        IntentFilter filterS = new IntentFilter();
        filterS.addAction("JalnoLorFxPlayerIntentAction");
        // The receiver is registered for the life of the service and removed in onDestroy.
        registerReceiver(bReceiverS, filterS);
    }

}
