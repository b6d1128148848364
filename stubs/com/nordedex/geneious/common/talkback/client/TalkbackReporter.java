/* Stand-in for the Geneious host: talkback reports, here only logged. */
package com.nordedex.geneious.common.talkback.client;

import java.util.logging.Logger;

public class TalkbackReporter {

    private static final Logger logger = Logger.getLogger(TalkbackReporter.class.getName());

    private TalkbackReporter() {
    }

    public static void report(String message) {
        logger.warning("Talkback report: " + message);
    }
}
