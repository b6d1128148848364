/* Stand-in for the Geneious host: running code on the Swing thread, and sleeping. */
package com.nordedex.geneious.publicapi.utilities;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class ThreadUtilities {

    private ThreadUtilities() {
    }

    /**
     * Runs the runnable on the Swing thread and waits for it; at once when already there.
     */
    public static void invokeNowOrWait(Runnable runnable) {
        try {
            invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * Runs the runnable at once when on the Swing thread, else later on it.
     */
    public static void invokeNowOrLater(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeAndWait(runnable);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
