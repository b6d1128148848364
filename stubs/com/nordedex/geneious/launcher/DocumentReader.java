/* Stand-in for the Geneious host: reads the launcher's plain text documents format. */
package com.nordedex.geneious.launcher;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.sequence.SequenceTrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads documents from text, one item a line; '#' starts a comment line, blank lines are ignored,
 * fields are separated by " | ":
 * <pre>
 * document sequence|list|alignment|alignment+sequence | name
 * sequence name | nucleotide|protein [| circular] [| trim leading,trailing]
 * residues ACGT--ACGT                       (may repeat; joined)
 * annotation type | name | from-to[,from-to...] [| qualifier=value;qualifier=value] [| track name]
 * consensus type | name | from-to[,from-to...] [| qualifier=value;...]
 * </pre>
 * Positions are 1-based inclusive on the gapped residues; from > to is a reverse interval.
 */
public class DocumentReader {
    private static final String SEPARATOR = " | ";

    private DocumentReader() {
    }

    public static List<AnnotatedPluginDocument> read(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return read(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * @throws IOException if reading fails or a line is not in the format (the message names the line)
     */
    public static List<AnnotatedPluginDocument> read(Reader reader) throws IOException {
        List<DocumentSpec> documents = new ArrayList<DocumentSpec>();
        BufferedReader lines = new BufferedReader(reader);
        String line;
        int lineNumber = 0;
        while ((line = lines.readLine()) != null) {
            lineNumber++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            try {
                readLine(line, documents);
            } catch (RuntimeException e) {
                throw new IOException("line " + lineNumber + ": " + e.getMessage() + ": " + line, e);
            }
        }
        List<AnnotatedPluginDocument> result = new ArrayList<AnnotatedPluginDocument>();
        for (DocumentSpec document : documents) {
            result.add(document.create());
        }
        return result;
    }

    private static void readLine(String line, List<DocumentSpec> documents) {
        int space = line.indexOf(' ');
        String keyword = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        DocumentSpec document = documents.isEmpty() ? null : documents.get(documents.size() - 1);
        SequenceSpec sequence = document == null || document.sequences.isEmpty() ? null : document.sequences.get(document.sequences.size() - 1);
        if (keyword.equals("residues")) {
            if (sequence == null) {
                throw new IllegalArgumentException("residues before any sequence");
            }
            sequence.residues.append(rest.replaceAll("\\s", ""));
            return;
        }
        String[] fields = rest.split(Pattern.quote(SEPARATOR));
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        if (keyword.equals("document")) {
            String kind = fields[0];
            if (!kind.equals("sequence") && !kind.equals("list") && !kind.equals("alignment") && !kind.equals("alignment+sequence")) {
                throw new IllegalArgumentException("unknown document kind '" + kind + "'");
            }
            documents.add(new DocumentSpec(kind, field(fields, 1)));
        } else if (keyword.equals("sequence")) {
            if (document == null) {
                throw new IllegalArgumentException("sequence before any document");
            }
            if (document.kind.equals("sequence") && !document.sequences.isEmpty()) {
                throw new IllegalArgumentException("a sequence document has one sequence");
            }
            SequenceSpec spec = new SequenceSpec(fields[0]);
            String alphabet = field(fields, 1);
            if (!alphabet.equals("nucleotide") && !alphabet.equals("protein")) {
                throw new IllegalArgumentException("expected nucleotide or protein, not '" + alphabet + "'");
            }
            spec.nucleotide = alphabet.equals("nucleotide");
            for (int i = 2; i < fields.length; i++) {
                if (fields[i].equals("circular")) {
                    spec.circular = true;
                } else if (fields[i].startsWith("trim ")) {
                    String[] trims = fields[i].substring("trim ".length()).split(",");
                    spec.leadingTrim = Integer.parseInt(trims[0].trim());
                    spec.trailingTrim = Integer.parseInt(trims[1].trim());
                } else {
                    throw new IllegalArgumentException("unknown sequence field '" + fields[i] + "'");
                }
            }
            document.sequences.add(spec);
        } else if (keyword.equals("annotation")) {
            if (sequence == null) {
                throw new IllegalArgumentException("annotation before any sequence");
            }
            String track = null;
            SequenceAnnotation annotation = new SequenceAnnotation(field(fields, 1), fields[0]);
            readIntervals(field(fields, 2), annotation);
            for (int i = 3; i < fields.length; i++) {
                if (fields[i].startsWith("track ") && fields[i].indexOf('=') < 0) {
                    track = fields[i].substring("track ".length()).trim();
                } else {
                    readQualifiers(fields[i], annotation);
                }
            }
            if (track == null) {
                sequence.annotations.add(annotation);
            } else {
                List<SequenceAnnotation> trackAnnotations = sequence.tracks.get(track);
                if (trackAnnotations == null) {
                    trackAnnotations = new ArrayList<SequenceAnnotation>();
                    sequence.tracks.put(track, trackAnnotations);
                }
                trackAnnotations.add(annotation);
            }
        } else if (keyword.equals("consensus")) {
            if (document == null || !document.kind.startsWith("alignment")) {
                throw new IllegalArgumentException("consensus outside an alignment");
            }
            SequenceAnnotation annotation = new SequenceAnnotation(field(fields, 1), fields[0]);
            readIntervals(field(fields, 2), annotation);
            for (int i = 3; i < fields.length; i++) {
                readQualifiers(fields[i], annotation);
            }
            document.consensusAnnotations.add(annotation);
        } else {
            throw new IllegalArgumentException("unknown line '" + keyword + "'");
        }
    }

    private static String field(String[] fields, int index) {
        if (index >= fields.length) {
            throw new IllegalArgumentException("missing field " + (index + 1));
        }
        return fields[index];
    }

    private static void readIntervals(String intervals, SequenceAnnotation annotation) {
        for (String interval : intervals.split(",")) {
            annotation.addInterval(new SequenceAnnotationInterval(interval));
        }
    }

    private static void readQualifiers(String qualifiers, SequenceAnnotation annotation) {
        for (String qualifier : qualifiers.split(";")) {
            int equals = qualifier.indexOf('=');
            if (equals < 0) {
                throw new IllegalArgumentException("expected qualifier=value, not '" + qualifier + "'");
            }
            annotation.addQualifier(qualifier.substring(0, equals).trim(), qualifier.substring(equals + 1).trim());
        }
    }

    private static class SequenceSpec {
        final String name;
        boolean nucleotide;
        boolean circular;
        int leadingTrim;
        int trailingTrim;
        final StringBuilder residues = new StringBuilder();
        final List<SequenceAnnotation> annotations = new ArrayList<SequenceAnnotation>();
        final Map<String, List<SequenceAnnotation>> tracks = new LinkedHashMap<String, List<SequenceAnnotation>>();

        SequenceSpec(String name) {
            this.name = name;
        }

        SequenceDocument create() {
            List<SequenceTrack> sequenceTracks = new ArrayList<SequenceTrack>();
            for (Map.Entry<String, List<SequenceAnnotation>> track : tracks.entrySet()) {
                sequenceTracks.add(new SequenceTrack(track.getKey(), track.getValue()));
            }
            if (nucleotide) {
                return new DefaultNucleotideSequence(name, residues.toString(), circular, leadingTrim, trailingTrim, annotations, sequenceTracks);
            } else {
                return new DefaultAminoAcidSequence(name, residues.toString(), circular, leadingTrim, trailingTrim, annotations, sequenceTracks);
            }
        }
    }

    private static class DocumentSpec {
        final String kind;
        final String name;
        final List<SequenceSpec> sequences = new ArrayList<SequenceSpec>();
        final List<SequenceAnnotation> consensusAnnotations = new ArrayList<SequenceAnnotation>();

        DocumentSpec(String kind, String name) {
            this.kind = kind;
            this.name = name;
        }

        AnnotatedPluginDocument create() throws IOException {
            if (sequences.isEmpty()) {
                throw new IOException("document '" + name + "' has no sequence");
            }
            List<SequenceDocument> sequenceDocuments = new ArrayList<SequenceDocument>();
            for (SequenceSpec sequence : sequences) {
                sequenceDocuments.add(sequence.create());
            }
            if (kind.equals("sequence")) {
                return new AnnotatedPluginDocument(sequenceDocuments.get(0), name);
            } else if (kind.equals("list")) {
                return new AnnotatedPluginDocument(new DefaultSequenceListDocument(name, sequenceDocuments), name);
            } else if (kind.equals("alignment")) {
                return new AnnotatedPluginDocument(new DefaultAlignmentDocument(name, sequenceDocuments, consensusAnnotations), name);
            } else {
                return new AnnotatedPluginDocument(DefaultCombinedAlignmentAndSequenceDocument.create(name, sequenceDocuments, consensusAnnotations), name);
            }
        }
    }
}
