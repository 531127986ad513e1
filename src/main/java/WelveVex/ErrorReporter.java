package WelveVex;

/**
 * Receives the validation errors found while a document is parsed: the error's category and text,
 * the segment's occurrence and tag, the code triple (segment note, level, reason), the position of
 * the element in the segment, and the line and column where it stands.
 */
interface ErrorReporter {
    void onError(int category, String message, int occurrence, String segmentName, String segmentCode,
        String levelCode, String reasonCode, int position, int line, int column);
}
