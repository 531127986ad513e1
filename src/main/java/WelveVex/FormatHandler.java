package WelveVex;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Base for the data formats. forContext creates a new instance by the context's format
 * name.
 */
abstract class FormatHandler {
    
    /**
     * The XML data format definition.
     */
    public static FormatHandler xmlFormat = new XmlResultWriter();

    /**
     * The JSON data format definition.
     */
    public static FormatHandler jsonFormat = new JsonDataHandler();

    /**
     * The ATOM data format definition.
     */
    public static FormatHandler atomFormat = new AtomEntryWriter();

    /**
     * The RSS data format definition.
     */
    public static FormatHandler rssFormat = new RssItemWriter();

    /**
     * The vCard data format definition.
     */
    public static FormatHandler vcardFormat = new VCardFormat();

    /**
     * A context.
     */
    private RecordStore context = null;

    /**
     * Get the data format, which is defined in the context.
     * 
     * @param context
     *            the context.
     * @return the data format.
     */
    public static FormatHandler forContext(RecordStore context) throws DatabaseException {
        FormatHandler ret = null;

        if (context == null) {
            throw new DatabaseException("rsb:context",
                    "The context cannot be null."); // $NON-NLS-1$
        }

        // check the format
        String format = context.readString("format"); // $NON-NLS-1$

        // Matching is case-insensitive, e.g. json or Json select JsonDataHandler. A null format from
        // readString would throw a NullPointerException here.
        format = format.toUpperCase();

        if (format.equals("XML")) { // $NON-NLS-1$
            ret = new XmlResultWriter();
        } else if (format.equals("JSON")) { // $NON-NLS-1$
            ret = new JsonDataHandler();
        } else if (format.equals("RSS")) { // $NON-NLS-1$
            ret = new RssItemWriter();
        } else if (format.equals("ATOM")) { // $NON-NLS-1$
            ret = new AtomEntryWriter();
        } else if (format.equals("VCARD")) { // $NON-NLS-1$
            ret = new VCardFormat();
        }

        // the unknown type
        if (ret == null) {
            // Any name other than XML, JSON, RSS, ATOM or VCARD is rejected.
            throw new DatabaseException(
                    "rsb:format",
                    "Unable to read the item from the file. The format of the file is not supported."); // $NON-NLS-1$
        }

        // initialize
        ret.initialize();

        // set the context
        ret.setContext(context);

        return ret;
    }

    /**
     * Initialize.
     */
    public abstract void initialize();

    /**
     * Set the context.
     * 
     * @param context
     */
    void setContext(RecordStore context) {
        this.context = context;
    }

    /**
     * Get the context.
     * 
     * @return the context.
     */
    RecordStore getContext() {
        return this.context;
    }

    /**
     * Load the data.
     * 
     * @param reader
     *            the reader.
     * @throws DatabaseException
     *             if the operation is failed.
     */
    public abstract void read(InputStreamReader reader)
            throws DatabaseException;

    /**
     * Write the data.
     * 
     * @param writer
     *            the writer.
     * @throws DatabaseException
     *             if the operation is failed.
     */
    public abstract void write(OutputStreamWriter writer)
            throws DatabaseException;

    /**
     * Check the context.
     * 
     * @throws DatabaseException
     *             if the context is not set.
     */
    protected void checkContext() throws DatabaseException {
        // Subclasses call this before read or write to fail clearly when forContext was not used.
        if (this.getContext() == null) {
            throw new DatabaseException(
                    "rsb:context",
                    "Cannot retrieve the execution context."); // $NON-NLS-1$
        }
    }
}
