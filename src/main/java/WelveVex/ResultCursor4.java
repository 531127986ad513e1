package WelveVex;

import java.util.List;

/**
 * A batch executor that runs statements one at a time and keeps the rows each of them reports
 * (the generated keys and last-result rows), so the statement that ran the batch can read them.
 */
public interface ResultCursor4 {

    /**
     * Runs one statement of the batch.
     */
    void execute(ParsedStatement statement) throws Exception;

    /**
     * Ends the batch after its last statement.
     */
    void finish2() throws Exception;

    /**
     * Whether the result sets of the statements are kept as they run.
     */
    void setStreaming(boolean streaming);

    /**
     * The rows the statements of the batch reported, or null.
     */
    List<MetadataTable> fetchRows();
}
