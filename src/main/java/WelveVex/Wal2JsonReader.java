/*
 * Reads a wal2json change set. getCount parses the data named by name, keeps its records and
 * returns a code for the change kind, and setProperties and getTimestamp then read those kept
 * records, so getCount must run first. setProperties falls back on the code from getCount for
 * records that carry no kind.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;

class Wal2JsonReader extends ChangeLineParser
{
	private ArrayList<MetadataTable> changes;
	private int changeKind;
	
	@Override
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public int getCount() throws Exception
	{	
		JsonResultParser reader = new JsonResultParser(new CloudMetadata().getEngine());
		reader.parse(name, "/json");
		changes = reader.getRecords();
		
		// The first record with a non-empty change_kind decides the result: insert gives 0, update
		// 1 and delete 2, an unknown kind throws, and 3 means no record had a kind.
		for(int i = 0; i < changes.size(); i++)
		{
			String change_kind = changes.get(i).getRaw("change_kind");
			if(!Utils.isNullOrEmpty(change_kind))
			{
				if(Utils.equalsNullSafe(change_kind, "insert"))
					changeKind = 0;
				else if(Utils.equalsNullSafe(change_kind, "update"))
					changeKind = 1;
				else if(Utils.equalsNullSafe(change_kind, "delete"))
					changeKind = 2;
				else
					throw new Exception("Unknown operation type, data: " + name);
				return changeKind;
			}
		}
		return 3;
	}
	
	@Override
	public void setProperties(Hashtable<String, String> values) throws Exception
	{
		if(changes == null || changes.size() == 0)
			return;
		
		for(int i = 0; i < changes.size(); i++)
		{
			MetadataTable result = changes.get(i);
			String kind = result.getRaw("change_kind");
			// Non-delete records add their new column values, skipping nulls, while delete records
			// add their old key values instead.
			if(Utils.isNullOrEmpty(kind) ? changeKind != 2 : !Utils.equalsNullSafe(kind, "delete"))
			{
				int numColumns = result.getIndex("change_columnnames");
				if(numColumns != result.getIndex("change_columnvalues"))
					throw new Exception("Failed to parse wal2json result, data" + name);
				for(int m = 0; m < numColumns; m++)
				{
					String columnName = result.getValueAt("change_columnnames", m);
					String columnValue = result.getValueAt("change_columnvalues", m);
					if(columnValue != null)
						values.put(columnName, columnValue);
				}
			}
			else
			{
				int numKeys = result.getIndex("change_oldkeys_keynames");
				if(numKeys != result.getIndex("change_oldkeys_keyvalues"))
					throw new Exception("Failed to parse wal2json result, data" + name);
				for(int m = 0; m < numKeys; m++)
				{
					String keyName = result.getValueAt("change_oldkeys_keynames", m);
					String keyValue = result.getValueAt("change_oldkeys_keyvalues", m);
					values.put(keyName, keyValue);
				}	
			}
		}
	}

	public String getTimestamp() throws Exception
	{
		String timestamp = "";
		// Each record overwrites the previous value, so the last record's timestamp is returned,
		// and an empty record list gives an empty string.
		for(int i = 0; i < changes.size(); i++)
		{
			MetadataTable result = changes.get(i);
			timestamp = result.getRaw("timestamp");
		}
		return timestamp;
	}
	

}
