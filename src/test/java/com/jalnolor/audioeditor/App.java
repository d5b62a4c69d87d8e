package com.jalnolor.audioeditor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/** audioeditor as StartApp starts it, in a fresh process, and the engine stand-in's records. */
final class App {
    private static final List<String> lines = new ArrayList<>();
    private static ActivityController<audioeditor> running;

    static {
        PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                synchronized (lines) { lines.add(line); }
                super.println(line);
            }
        });
    }

    /** Clears the once-per-process flags and the engine's records, then starts the app. */
    static ActivityController<audioeditor> start(boolean allow) {
        fresh();
        return running = StartApp.launch(allow);
    }

    /** Destroys the running app and starts it again in the same process, as Android does after a destroy. */
    static ActivityController<audioeditor> restart() {
        running.pause().stop().destroy();
        return running = StartApp.launch(true);
    }

    static void fresh() {
        // The last test's activity would go on polling the engine from its timers.
        if (running != null) running.pause();
        running = null;
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("fmaudioeditor."));
        idle();
        audioeditor.mRenderViewReady = false;
        audioeditor.BannerAdInitDone = false;
        audioeditor.SendDataFilesDone = false;
        audioeditor.InitilizeAppDone = false;
        audioeditor.initilizeNativeDone = false;
        synchronized (lines) { lines.clear(); }
    }

    /** Hands the engine's requests to the app's action loop and idles until it has taken them all. */
    static void act(Object... actions) {
        StringBuilder text = new StringBuilder();
        for (Object action : actions) text.append(text.length() > 0 ? "," : "").append(action);
        System.setProperty("fmaudioeditor.actions", text.toString());
        long end = System.currentTimeMillis() + 10000;
        while (!System.getProperty("fmaudioeditor.actions").isEmpty() && System.currentTimeMillis() < end) {
            idle();
        }
        idle();
    }

    static void idle() {
        try {
            StartApp.idle(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the engine stand-in recorded for the last call of the native. */
    static String engine(String name) {
        return System.getProperty("fmaudioeditor." + name);
    }

    /** What the engine stand-in recorded for each call of the native, in order. */
    static List<String> calls(String name) {
        List<String> calls = new ArrayList<>();
        String prefix = "fmaudioeditor: " + name + " ";
        synchronized (lines) {
            for (String line : lines) if (line.startsWith(prefix)) calls.add(line.substring(prefix.length()));
        }
        return calls;
    }
}
