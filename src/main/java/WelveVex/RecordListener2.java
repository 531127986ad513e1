package WelveVex;

import java.util.ArrayList;

public interface RecordListener2
{

    /**
     * Handle one single record.
     */
    public void handleRecord(RecordStore record) throws DatabaseException;
    // handle one single record

    public void handleRecords(ArrayList<MetadataTable> records) throws DatabaseException;
    // handle a collection of records
}
