/* Stand-in for the Geneious host: a document's unique identifier. */
package com.nordedex.geneious.publicapi.documents;

import java.util.UUID;

public final class URN {
    private final String value;

    /**
     * A new identifier, different from every other one.
     */
    public URN() {
        value = "urn:local:" + UUID.randomUUID();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof URN && ((URN) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
