package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extends the row writer to gather values for keys that repeat within a row, or for array keys,
 * and writes each one as a single concatenated field.
 */
public class BatchCollector extends BatchRowWriter
{
	private boolean			batchMode		= false;
	private boolean			strictMode		= true;
	private boolean			hasArrayUpdates	= false;
	private java.util.Hashtable	arrayKeys		= null;
	protected boolean			hasArrays		= false;
	protected boolean			hasIndexedZero	= false;
	protected boolean			hasTrailingIndex = false;
	
	private ElementStack				pendingKeys		= new ElementStack();
	private Hashtable<String, Vector<String>>	pendingValues2	= new Hashtable<String, Vector<String>>();
	
	private Hashtable				remainingKeys	= null;
	private boolean					tracking		= false;
	
	private Hashtable<String, String>	flushedKeys		= new Hashtable<String, String>();
	private ElementTree					currentBatch	= null;
	
	private Vector<String>						keyNames		= new Vector<String>();
	private Vector<String>						valueNames		= new Vector<String>();
	
	public BatchCollector( RecordStore context ) throws DatabaseException
	{
		super(context);
	}
	
	@Override
	public void configure(ArrayList<String> schema) throws DatabaseException
	{
		super.configure(schema);
		// Leaving batch mode drops key tracking, since tracking only takes effect in batch mode.
		if (!this.batchMode)
		{
			tracking = false;
			if (remainingKeys != null) remainingKeys.clear();
			remainingKeys = null;
		}
	}
	
	@Override
	public void flushItem() throws DatabaseException
	{
		// Array values still pending must be written before the row itself is written.
		if (hasArrayUpdates)
			flushValues();
		super.flushItem();
	}
	
	public void setStrictMode( boolean strict )
	{
		strictMode = strict;
		pendingKeys.setEnabled( strict );
	}
	
	@Override
	public void setBatching( boolean batchMode )
	{
		this.batchMode = batchMode;
	}
	
	@Override
	public void collectKeys( Hashtable attributes ) throws DatabaseException
	{
		super.collectKeys( attributes );
		
		// Tracking starts with every column key; keys are removed as they are met, and tracking
		// stops once none are left.
		if (this.trackAll)
		{
			remainingKeys = new Hashtable( columnNames.size() );
			
			Enumeration list = columnNames.keys();
			while (list.hasMoreElements())
			{
				remainingKeys.put( (String)list.nextElement(), "" );
			}
			
			tracking = true;
		}
		else
		{
			tracking = false;
		}
	}
	
	@Override
	public void scanArrayKeys( Hashtable arrays ) throws DatabaseException
	{
		// Keys of the form "path@attr" are split so the index checks use only the path part.
		arrayKeys = normalizeAttributeMap( arrays, lowerCaseValues, false );
		hasArrayUpdates = (arrayKeys != null && arrayKeys.size() > 0);
		
		if (hasArrayUpdates)
		{
			Enumeration e = arrayKeys.keys();
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				String rawKey = "";
				int idx = key.indexOf( '@' );
				if (idx > 0)
				{
					rawKey = key.substring( idx );
					key = key.substring( 0, idx );
				}
				if (!hasTrailingIndex && key.endsWith( "]" ))
					hasTrailingIndex = true;
				if (key.indexOf( '[' ) > 0)
				{
					hasArrays = true;
					// Holds when "[0]" occurs before the end of the key or does not occur at all.
					// The remap maps the key with "[0]" removed back to the key with a trailing
					// "[0]" stripped.
					if (key.indexOf("[0]") < key.length() - 3)
					{
						hasIndexedZero = true;
						String temp = StringUtil2.replace( key, "[0]", "" );
						if (key.endsWith("[0]"))
							key = key.substring(0, key.length() - 3);
						indexRemap.put( temp + rawKey, key + rawKey );
					}
				}
			}
		}
	}
	
	@Override
	public void onIndex( String name, String type, String extType, boolean free )
	{
		if (error != null)
			return;
		
		// The key is captured before super.onIndex moves the writer, because recordKey needs the
		// parent position.
		String savedKey = writer.toString();
		
		try
		{
			// A failure is stored in error, and all later callbacks return at once.
			if (batchMode)
			{
				trackCurrentValue( name, type, extType, free );
			}
		}
		catch (Exception e)
		{
			error = e;
			return;
		}
		
		super.onIndex( name, type, extType, free );
		
		if (!sink.isEnabled())
			return;
		
		try
		{
			if (hasArrayUpdates)
			{
				String current = keyPath.toString();
				
				// check full key path
				if (arrayKeys.containsKey( current ))
				{
					// The same key is never pushed twice while its frame is still open.
					if (pendingKeys.isEmpty() || !pendingKeys.containsFrame( current ))
						pendingKeys.push( current );
				}
				
				if (hasArrays)
				{
					current = writer.toString();
					if (hasIndexedZero && indexRemap.containsKey( current ))
						current = (String)indexRemap.get( current );
					
					// check indexed path
					if (arrayKeys.containsKey( current ))
					{
						if (pendingKeys.isEmpty() || !pendingKeys.containsFrame( current ))
							pendingKeys.push( current );
					}
						
					if (hasTrailingIndex)
					{
						// Appends the parent element's index to build the array path, then
						// restores the writer position.
						writer.appendIndex( encoder.indexAt(encoder.indexCount() - 2) );
						current = buffer.toString();
						writer.restorePosition();
	
						// check array path
						if (arrayKeys.containsKey( current ))
						{
							if (pendingKeys.isEmpty() || !pendingKeys.containsFrame( current ))
								pendingKeys.push( current );
						}
					}
				}
				
				if (!pendingKeys.isEmpty())
				{
					pendingKeys.appendAll( type );
					
					if (collectParams)
					{
						int size = params.count();
						for (int i = 0; i < size; i++)
						{
							pendingKeys.replaceAll( params.nameAt( i ), params.valueAt( i ) );
						}
					}
				}
			}
			
			if (batchMode)
			{
				recordKey( savedKey, name, type, extType, free );
			}
		}
		catch (Exception e)
		{
			error = e;
		}
	}
	
	@Override
	public void onColumn( String field, String value, String extType, boolean free )
	{
		if (error != null)
			return;
		
		try
		{
			if (!pendingKeys.isEmpty())
			{
				String valPath = this.valuePath.toString();
				pendingKeys.removeFromAll( valPath );
				pendingKeys.finishAll();
				
				// Every open frame finished by this value is moved into the pending values,
				// grouped by key, in order.
				while (pendingKeys.isTopOpen())
				{
					if (pendingValues2.containsKey( pendingKeys.peek() ))
					{
						((Vector)pendingValues2.get( pendingKeys.peek() )).add( pendingKeys.peekText() );
					}
					else
					{
						Vector list = new Vector();
						list.add( pendingKeys.peekText() );
						pendingValues2.put( pendingKeys.peek(), list );
					}
					
					pendingKeys.pop();
				}
			}
			
			if (currentBatch != null)
			{
				currentBatch.setValue( valuePath.toString() );
				currentBatch.pop();
				
				// Repeated values are appended only for keys that are already pending or were
				// flagged as repeating earlier.
				if (pendingValues2.containsKey( currentBatch.getName() ))
				{
					((Vector)pendingValues2.get( currentBatch.getName() )).add( currentBatch.toString() );
				}
				else if (flushedKeys.containsKey( currentBatch.getName() ))
				{
					Vector list = new Vector();
					list.add( currentBatch.toString() );
					pendingValues2.put( currentBatch.getName(), list );
				}
			}
			
			// Write pending values once the key path is under the row prefix
			if (sink.isEnabled() && pendingValues2.size() > 0)
			{
				// Values are written only once the key path reaches the row prefix, so they land
				// in the current row.
				if (keyPath.isUnder( sink.getPrefix() ))
					flushValues();
			}
			
			super.onColumn( field, value, extType, free );
		}
		catch (Exception e)
		{
			error = e;
		}
	}
	
	@Override
	protected void emitItems() throws DatabaseException
	{
		// Write any values still pending
		if (sink.isEnabled() && pendingValues2.size() > 0)
		{
			flushValues();
		}
		
		super.emitItems();
	}
	
	@Override
	protected void processPath( String path ) throws DatabaseException
	{
		resetTracking();
		
		
		if (tracking)
		{
			String _key = writer.toString();
			
			if (indexRemap.containsKey( _key ))
			{
				_key = (String)indexRemap.get( _key );
			}
			
			// Keys flagged as repeating are written through writeValue rather than normal path
			// processing.
			if (flushedKeys.containsKey( _key ))
			{
				super.writeValue( path, true );
				return;
			}
		}
		
		super.processPath( path );
	}
	
	/**
	 * Joins each key's pieces with no separator, writes one field per key, then clears all pending
	 * values.
	 */
	private void flushValues() throws DatabaseException
	{
		Enumeration keys = pendingValues2.keys();
		while (keys.hasMoreElements())
		{
			String _key = (String)keys.nextElement();
			Vector list = pendingValues2.get( _key );
			StringBuilder val = new StringBuilder();
			for (String item : (Vector<String>)list)
			{
				val.append(item);
			}
			sink.writeField( _key, (String)columnNames.get( _key ), val.toString() );
		}
		pendingValues2.clear();			
	}
	
	private void resetTracking() throws DatabaseException
	{
		// Each seen key is removed under every form it may take: plain, remapped, indexed and
		// bracketed.
		if (tracking && remainingKeys != null)
		{
			String _key = keyPath.toString();
			
			if (remainingKeys.containsKey( _key ))
			{
				remainingKeys.remove( _key );
			}
			
			_key = writer.toString();
			
			if (hasZeroIndexKeys && indexRemap.containsKey( _key ))
				_key = (String)indexRemap.get( _key );
			
			if (hasIndexedKeys)
			{
				String indexedKey = _key + "[" + encoder.getCurrentIndex() + "]";
				if (remainingKeys.containsKey( indexedKey ))
				{
					remainingKeys.remove( indexedKey );
				}
			}
			
			if (hasBracketKeys && remainingKeys.containsKey( _key ))
			{
				remainingKeys.remove( _key );
			}
			
			if (remainingKeys.size() == 0)
			{
				remainingKeys = null;
				tracking = false;
			}
		}
	}
	
	private void trackCurrentValue( String field, String value, String extType, boolean free ) throws DatabaseException
	{
		// When the current element no longer matches the batch key, the gathered value for that
		// key is written out and the batch is dropped.
		if (tracking && flushedKeys.size() > 0 && currentBatch != null)
		{
			if (pendingValues2.containsKey( currentBatch.getName() ))
			{
				String _key = null;
				
				if (writer.length() > 0)
				{
					// The index is appended only when it is above 0, so the second restorePosition
					// must keep the same condition.
					if (encoder.getCurrentIndex() > 0)
						writer.appendIndex( encoder.getCurrentIndex() );
					
					writer.appendKey( field );
					_key = writer.toString();
					writer.restorePosition();
					
					if (encoder.getCurrentIndex() > 0)
						writer.restorePosition();
				}
				else
				{
					keyPath.appendKey( field );
					_key = keyPath.toString();
					keyPath.restorePosition();
				}
				
				if (!PathBuilder.samePath( currentBatch.getName(), _key ))
				{
					if (pendingValues2.containsKey( currentBatch.getName() ))
					{
						Vector list = (Vector)pendingValues2.get( currentBatch.getName() );
						StringBuilder val = new StringBuilder();
						for (String item : (Vector<String>)list)
						{
							val.append(item);
						}
						sink.writeField( currentBatch.getName(), (String)columnNames.get( currentBatch.getName() ), val.toString() );
						
						pendingValues2.remove( currentBatch.getName() );
						
						currentBatch.clear();
						currentBatch = null;
					}
				}
			}
		}
	}
	
	private void recordKey( String savedKey, String field, String value, String extType, boolean free ) throws DatabaseException
	{
		if (tracking)
		{
			boolean active = false;
			
			// path deeper than the row prefix: look for child table keys
			if (pathPrefix.length() > sink.getPrefix().length())
			{
				if (tableKeys.containsKey( pathPrefix ))
				{
					if (columnNames.containsKey( pathPrefix ))
					{
						if (pendingKeys.isEmpty() || !pendingKeys.containsFrame( pathPrefix ))
						{
							pendingKeys.push( pathPrefix );
							pendingKeys.appendAt(pathPrefix.substring(pathPrefix.lastIndexOf('/') + 1), pendingKeys.size() - 1);
							if (keyNames.size() > 0)
							{
								for (int i = 0; i < keyNames.size(); i++)
									pendingKeys.replaceAt(keyNames.get(i), valueNames.get(i), pendingKeys.size() - 1);
							}
							remainingKeys = null;
							active = true;
						}
					}
					
					if (hasBracketKeys)
					{
						String _key = savedKey;
						
						if (hasZeroIndexKeys && indexRemap.containsKey( _key ))
							_key = (String)indexRemap.get( _key );
						
						if (columnNames.containsKey( _key ))
						{
							if (pendingKeys.isEmpty() || !pendingKeys.containsFrame( _key))
							{
								pendingKeys.push( _key );
								pendingKeys.appendAt(_key.substring(_key.lastIndexOf('/') + 1), pendingKeys.size() - 1);
								if (keyNames.size() > 0)
								{
									for (int i = 0; i < keyNames.size(); i++)
										pendingKeys.replaceAt(keyNames.get(i), valueNames.get(i), pendingKeys.size() - 1);
								}
								remainingKeys = null;
								active = true;
							}
						}
						
						if (hasIndexedKeys)
						{
							String indexedKey = _key + "[" + encoder.indexAt( encoder.indexCount() - 2 ) + "]";
							if (columnNames.containsKey( indexedKey ))
							{
								if (pendingKeys.isEmpty() || !pendingKeys.containsFrame( indexedKey))
								{
									pendingKeys.push( indexedKey );
									pendingKeys.appendAt(indexedKey.substring(indexedKey.lastIndexOf('/') + 1), pendingKeys.size() - 1);
									if (keyNames.size() > 0)
									{
										for (int i = 0; i < keyNames.size(); i++)
											pendingKeys.replaceAt(keyNames.get(i), valueNames.get(i), pendingKeys.size() - 1);
									}
									remainingKeys = null;
									active = true;
								}
							}
						}
					}
				}
				// Attributes are saved here so the next child frame can have its placeholders
				// filled.
				if (collectParams)
				{
					keyNames.clear();
					valueNames.clear();
					int size = params.count();
					for (int i = 0; i < size; i++)
					{
						keyNames.add(params.nameAt( i ));
						valueNames.add(params.valueAt( i ));
					}
				}
				if (active && currentBatch != null)
				{
					currentBatch.reset();
					currentBatch = null;
				}
			}
			
			if (!active)
			{
				String _key = writer.toString();
				
				if (indexRemap.containsKey( _key ))
					_key = (String)indexRemap.get( _key );
				
				if (columnNames.containsKey( _key ) && !tableKeys.containsKey( keyPath.toString() ))
				{
					// A repeated key, one seen at index above 0, is flagged once; the earlier
					// batch value is queued so it is written together with the later ones.
					if (encoder.getCurrentIndex() > 0 && !flushedKeys.containsKey( _key ))
					{
						flushedKeys.put( _key, sink.getPrefix() );
						sink.markKey( _key );
						
						// queue the current key/value for a later write
						if (currentBatch != null)
						{
							Vector list = new Vector();
							list.add( currentBatch.toString() );
							pendingValues2.put( currentBatch.getName(), list );
							
							currentBatch.reset();
						}
						
						remainingKeys = null;
					}
					// A new batch starts for every matching key, whether or not it repeats.
					currentBatch = new ElementTree( _key, strictMode );
					currentBatch.push( value );
					
					if (collectParams)
					{
						keyNames.clear();
						valueNames.clear();
						int size = params.count();
						for (int i = 0; i < size; i++)
						{
							currentBatch.setAttribute( params.nameAt( i ), params.valueAt( i ) );
							keyNames.add(params.nameAt( i ));
							valueNames.add(params.valueAt( i ));
						}
					}
				}
				else if (columnNames.containsKey( keyPath.toString() ) && collectParams)
				{
					keyNames.clear();
					valueNames.clear();
					int size = params.count();
					for (int i = 0; i < size; i++)
					{
						keyNames.add(params.nameAt( i ));
						valueNames.add(params.valueAt( i ));
					}
				}
			}
			
			if (!pendingKeys.isEmpty())
			{
				pendingKeys.appendAll( value );
				// apply the current attributes to the pending keys
				if (collectParams)
				{
					int size = params.count();
					for (int i = 0; i < size; i++)
					{
						pendingKeys.replaceAll( params.nameAt( i ), params.valueAt( i ) );
					}
				}
			}
		}
	}
	
}
