/* Stand-in for the Geneious host: an annotation with a name, a type, intervals and qualifiers. */
package com.nordedex.geneious.publicapi.documents.sequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotations are equal when their name, type, intervals and qualifiers are.
 */
public class SequenceAnnotation {
    private final String name;
    private final String type;
    private final List<SequenceAnnotationInterval> intervals = new ArrayList<SequenceAnnotationInterval>();
    private final List<SequenceAnnotationQualifier> qualifiers = new ArrayList<SequenceAnnotationQualifier>();

    public SequenceAnnotation(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * @return a "trimmed" annotation over the 1-based residues from..to
     */
    public static SequenceAnnotation createTrimAnnotation(int from, int to) {
        SequenceAnnotation annotation = new SequenceAnnotation("Trimmed", "trimmed");
        annotation.addInterval(new SequenceAnnotationInterval(from, to));
        return annotation;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<SequenceAnnotationInterval> getIntervals() {
        return intervals;
    }

    public void addInterval(SequenceAnnotationInterval interval) {
        intervals.add(interval);
    }

    public List<SequenceAnnotationQualifier> getQualifiers() {
        return qualifiers;
    }

    public void addQualifier(String name, String value) {
        qualifiers.add(new SequenceAnnotationQualifier(name, value));
    }

    /**
     * @return the value of the first qualifier of this name, or null
     */
    public String getQualifierValue(String name) {
        for (SequenceAnnotationQualifier qualifier : qualifiers) {
            if (qualifier.getName().equals(name)) {
                return qualifier.getValue();
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SequenceAnnotation)) {
            return false;
        }
        SequenceAnnotation other = (SequenceAnnotation) o;
        return name.equals(other.name) && type.equals(other.type)
                && intervals.equals(other.intervals) && qualifiers.equals(other.qualifiers);
    }

    @Override
    public int hashCode() {
        return (name.hashCode() * 31 + type.hashCode()) * 31 + intervals.hashCode();
    }

    @Override
    public String toString() {
        return type + " " + name + " " + intervals;
    }
}
