/* Stand-in for the Geneious host: a name and value attached to an annotation. */
package com.nordedex.geneious.publicapi.documents.sequence;

public class SequenceAnnotationQualifier {
    private final String name;
    private final String value;

    public SequenceAnnotationQualifier(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayedValue(boolean html) {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SequenceAnnotationQualifier)) {
            return false;
        }
        SequenceAnnotationQualifier other = (SequenceAnnotationQualifier) o;
        return name.equals(other.name) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
