/* Stand-in for the Geneious host: runs a task a little later, once however often it is asked for meanwhile. */
package com.nordedex.geneious.publicapi.utilities;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class CallSoon {
    private static final Map<Runnable, Object> pending = new IdentityHashMap<Runnable, Object>();
    private static final Timer timer = new Timer("CallSoon", true);

    private CallSoon() {
    }

    /**
     * Runs the runnable after delayMillis, on the Swing thread if onSwingThread. If it is already waiting to run, it runs only once.
     */
    public static void add(final Runnable runnable, int delayMillis, final boolean onSwingThread) {
        synchronized (pending) {
            if (pending.containsKey(runnable)) {
                return;
            }
            final Object token = new Object();
            pending.put(runnable, token);
            final Runnable call = new Runnable() {
                public void run() {
                    synchronized (pending) {
                        if (pending.get(runnable) != token) {
                            return;
                        }
                        pending.remove(runnable);
                    }
                    runnable.run();
                }
            };
            timer.schedule(new TimerTask() {
                public void run() {
                    if (onSwingThread) {
                        SwingUtilities.invokeLater(call);
                    } else {
                        call.run();
                    }
                }
            }, Math.max(0, delayMillis));
        }
    }

    /**
     * The runnable, if waiting to run, does not run.
     */
    public static void cancel(Runnable runnable) {
        synchronized (pending) {
            pending.remove(runnable);
        }
    }
}
