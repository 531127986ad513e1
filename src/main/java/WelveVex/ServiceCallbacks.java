package WelveVex;

import java.io.IOException;

/**
 * The language service of a connection ("language.service"): what a running program calls back
 * for to write output, read and store feeds, format values and deliver notices.
 */
public interface ServiceCallbacks
{
    /** Writes text output during program execution. */
    void writeOutput(String text) throws IOException;

    /** The row source with the given name; null when there is none. */
    Column3 getFeed(String name);

    /** Evaluates the named function or format with the given arguments and their types. */
    String format(String name, String[] arguments, String[] types) throws DatabaseException;

    /** Evaluates the named method over one entry. */
    String formatEntry(String name, Column3 argument, String[] parameterTypes) throws DatabaseException;

    /** Formats a whole feed with the named format. */
    String formatFeed(String name, String feedname, String[] parameterTypes) throws DatabaseException;

    /** Adds the entry to the named feed. */
    void storeFeed(String feed, Column3 arg) throws DatabaseException;

    /** Publishes a notice under the given name. */
    void deliver(String name, String title, String description) throws DatabaseException;
}
