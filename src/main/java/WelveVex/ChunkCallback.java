package WelveVex;

/**
 * The chunk source and sink behind PagedInputStream and BufferingOutputStream: onInput fills the
 * given buffer with the next chunk of input (leaving it empty at the end), and onOutput receives
 * each chunk written, an empty one marking the end.
 */
interface ChunkCallback {
    void onInput(TextBuffer inputData);

    void onOutput(TextBuffer records);
}
