/*
 * Builds a JoinBuilder from a ClauseTracker and adds nothing to it.
 */
package WelveVex;

class ChunkReader extends JoinBuilder {
    public ChunkReader(ClauseTracker tracker) {
        super(tracker);
    }
}
