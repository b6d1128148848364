/* Stand-in for the Geneious host: the actions a viewer offers. */
package com.nordedex.geneious.publicapi.plugin;

import java.util.Collections;
import java.util.List;

public abstract class ActionProvider {

    public List<GeneiousAction> getOtherActions() {
        return Collections.emptyList();
    }
}
