/*
 * Collects text for configured keys as a document is walked element by element, and writes that
 * text as row columns through the sink. setAggregateMap and setAttributeMap load the keys.
 * onStartElement pushes each matching path onto pendingKeys, and onEndElement pops finished frames
 * into pendingValuesByName. flushValues joins that text and writes it when the current path
 * reaches the sink's row path, and also before emitItems or flushItem hand off to the superclass.
 * In batch mode, recordKey and trackCurrentValue also follow repeated keys through currentBatch
 * and flushedKeys. configure drops attribute tracking unless batch mode is on, so
 * setAggregateEnabled must come before configure and setAttributeMap after it.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BatchCollector extends BatchRowWriter
{
	private boolean			batchMode		= false;
	private boolean			strictMode		= true;
	/**
	 * True only when the normalized aggregate map has at least one key; it gates all
	 * aggregate-path matching in onStartElement and the flush in flushItem.
	 */
	private boolean			hasArrayUpdates	= false;
	private java.util.Hashtable	arrayKeys		= null;
	protected boolean			hasArrays		= false;
	protected boolean			hasIndexedZero	= false;
	protected boolean			hasTrailingIndex = false;
	
	/**
	 * Stack of key frames still collecting text; a path is not pushed again while it is already a
	 * frame, and frames are popped into pendingValuesByName in onEndElement.
	 */
	private WelveVex.ElementStack				pendingKeys		= new WelveVex.ElementStack();
	/**
	 * Text collected per key, in arrival order; flushValues and trackCurrentValue join each list
	 * into one column value and then remove it.
	 */
	private Hashtable<String, Vector<String>>	pendingValuesByName	= new Hashtable<String, Vector<String>>();
	
	/**
	 * Attribute-map keys not yet reached; resetTracking strikes keys as they are seen, and once
	 * none are left it sets this to null and turns tracking off.
	 */
	private Hashtable				remainingKeys	= null;
	private boolean					tracking		= false;
	
	/**
	 * Keys seen at an index above zero, mapped to the sink path current when they were reported
	 * through sink.markKey; emitLocalValue sends these keys through emitValue instead.
	 */
	private Hashtable<String, String>	flushedKeys		= new Hashtable<String, String>();
	private ElementTree					currentBatch	= null;
	
	/**
	 * Attribute names and values of the latest matching element, held as parallel lists so that
	 * frames pushed later in recordKey can apply them by position.
	 */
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
		// When batch mode is off, tracking state from an earlier configuration is discarded, so an
		// attribute map set before this call is lost.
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
		// Pending aggregate text is written before the superclass finishes the item, so it lands
		// in that item.
		if (hasArrayUpdates)
			flushValues();
		super.flushItem();
	}
	
	public void setStrictMode( boolean strict )
	{
		strictMode = strict;
		// Strict mode goes to the key stack now and to each ElementTree that recordKey creates
		// later.
		pendingKeys.setEnabled( strict );
	}
	
	@Override
	public void setAggregateEnabled( boolean batchMode )
	{
		this.batchMode = batchMode;
	}
	
	@Override
	public void setAttributeMap( Hashtable attributes ) throws DatabaseException
	{
		super.setAttributeMap( attributes );
		
		if (this.hasAttributes)
		{
			// Every attribute-map key starts out unseen; the empty string is only a placeholder
			// value for the Hashtable.
			remainingKeys = new Hashtable( attributeMap.size() );
			
			Enumeration list = attributeMap.keys();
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
	public void setAggregateMap( Hashtable arrays ) throws DatabaseException
	{
		arrayKeys = normalizeAttributeMap( arrays, lowerCaseValues, false );
		hasArrayUpdates = (arrayKeys != null && arrayKeys.size() > 0);
		
		if (hasArrayUpdates)
		{
			Enumeration e = arrayKeys.keys();
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				String rawKey = "";
				// Text from the first '@' (when it is past position 0) is kept apart as a suffix;
				// for "a/b[0]/c@id", key becomes "a/b[0]/c" and rawKey becomes "@id".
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
					// For "a[0]/b", indexOf gives 1, which is below 3, so temp is "a/b" and
					// indexRemap maps "a/b" to "a[0]/b".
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
	public void onStartElement( String name, String type, String extType, boolean free )
	{
		// Once an exception has been stored, every later event returns at once, so the first
		// stored exception is kept.
		if (error != null)
			return;
		
		// The key is captured before super.onStartElement moves the writer, because recordKey needs the
		// parent position.
		String savedKey = writer.toString();
		
		try
		{
			if (batchMode)
			{
				// Runs before the superclass moves to the new element, because it compares the
				// open batch key with the key this element will get.
				trackCurrentValue( name, type, extType, free );
			}
		}
		catch (Exception e)
		{
			error = e;
			return;
		}
		
		super.onStartElement( name, type, extType, free );
		
		if (!sink.isActive())
			return;
		
		try
		{
			if (hasArrayUpdates)
			{
				// Three forms of the path are checked: the full path, the indexed writer path
				// (mapped through indexRemap when zero indices were configured), and that path
				// with the parent's index appended.
				String current = this.path.toString();
				
				// check full key path
				if (arrayKeys.containsKey( current ))
				{
					if (pendingKeys.isEmpty() || !pendingKeys.containsFrame( current ))
						pendingKeys.push( current );
				}
				
				if (hasArrays)
				{
					current = writer.toString();
					if (hasIndexedZero && indexRemap.containsKey( current ))
						current = indexRemap.get( current );
					
					// check indexed path
					if (arrayKeys.containsKey( current ))
					{
						if (pendingKeys.isEmpty() || !pendingKeys.containsFrame( current ))
							pendingKeys.push( current );
					}
						
					if (hasTrailingIndex)
					{
						// The parent's index is appended only for a moment and read back through
						// buffer; restorePosition then undoes the append so the writer stays at
						// this element.
						writer.appendIndex( pathStack.indexAt(pathStack.size() - 2) );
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
					// Each open frame gets this element's second argument appended, then each
					// parser attribute name is replaced by its value in all frames.
					pendingKeys.appendAll( type );
					
					if (includeAttributes)
					{
						int size = parser.getAttrCount();
						for (int i = 0; i < size; i++)
						{
							pendingKeys.replaceAll( parser.getAttrName( i ), parser.getAttrValue( i ) );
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
	public void onEndElement( String field, String value, String extType, boolean free )
	{
		if (error != null)
			return;
		
		try
		{
			if (!pendingKeys.isEmpty())
			{
				String valPath = textBuffer.toString();
				// The element's text is removed from all frames and the frames are finished; each
				// finished top frame's text is added to the list for its key, and the list is
				// created on first use.
				pendingKeys.removeFromAll( valPath );
				pendingKeys.finishAll();
				
				while (pendingKeys.isTopOpen())
				{
					if (pendingValuesByName.containsKey( pendingKeys.peek() ))
					{
						((Vector)pendingValuesByName.get( pendingKeys.peek() )).add( pendingKeys.peekText() );
					}
					else
					{
						Vector list = new Vector();
						list.add( pendingKeys.peekText() );
						pendingValuesByName.put( pendingKeys.peek(), list );
					}
					
					pendingKeys.pop();
				}
			}
			
			// A batch started in recordKey takes the element text. Its rendered form is queued
			// under its name only if text is already pending for that name or the key has been
			// marked as repeating.
			if (currentBatch != null)
			{
				currentBatch.setValue( textBuffer.toString() );
				currentBatch.pop();
				
				if (pendingValuesByName.containsKey( currentBatch.getName() ))
				{
					((Vector)pendingValuesByName.get( currentBatch.getName() )).add( currentBatch.toString() );
				}
				else if (flushedKeys.containsKey( currentBatch.getName() ))
				{
					Vector list = new Vector();
					list.add( currentBatch.toString() );
					pendingValuesByName.put( currentBatch.getName(), list );
				}
			}
			
			// Write pending values once the key path is under the row prefix
			if (sink.isActive() && pendingValuesByName.size() > 0)
			{
				if (this.path.matchesPath( sink.getCurrentPath() ))
					flushValues();
			}
			
			// The superclass runs last, so pending columns are written before it handles the
			// element end.
			super.onEndElement( field, value, extType, free );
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
		if (sink.isActive() && pendingValuesByName.size() > 0)
		{
			flushValues();
		}
		
		super.emitItems();
	}
	
	@Override
	protected void emitLocalValue( String path ) throws DatabaseException
	{
		// resetTracking runs first and strikes the current key from remainingKeys; if that empties
		// it, tracking turns off and the flushedKeys check below is skipped.
		resetTracking();
		
		
		if (tracking)
		{
			String _key = writer.toString();
			
			if (indexRemap.containsKey( _key ))
			{
				_key = indexRemap.get( _key );
			}
			
			// A key marked as repeating is emitted through emitValue with true instead of as a
			// local value.
			if (flushedKeys.containsKey( _key ))
			{
				super.emitValue( path, true );
				return;
			}
		}
		
		super.emitLocalValue( path );
	}
	
	private void flushValues() throws DatabaseException
	{
		// Each key's strings are joined in order, so ["x", "y"] becomes "xy". The result is
		// written with the attribute map's entry for that key as the second argument, and all
		// pending lists are cleared afterwards.
		Enumeration keys = pendingValuesByName.keys();
		while (keys.hasMoreElements())
		{
			String _key = (String)keys.nextElement();
			Vector list = pendingValuesByName.get( _key );
			StringBuilder val = new StringBuilder();
			for (String item : (Vector<String>)list)
			{
				val.append(item);
			}
			sink.putColumn( _key, (String)attributeMap.get( _key ), val.toString() );
		}
		pendingValuesByName.clear();			
	}
	
	private void resetTracking() throws DatabaseException
	{
		if (tracking && remainingKeys != null)
		{
			// Three forms are struck from remainingKeys: the full path, the writer key with the
			// current index ("a/b" at index 2 gives "a/b[2]"), and the writer key itself after
			// zero-index remapping.
			String _key = this.path.toString();
			
			if (remainingKeys.containsKey( _key ))
			{
				remainingKeys.remove( _key );
			}
			
			_key = writer.toString();
			
			if (hasZeroIndexKeys && indexRemap.containsKey( _key ))
				_key = indexRemap.get( _key );
			
			if (hasIndexedKeys)
			{
				String indexedKey = _key + "[" + pathStack.currentIndex() + "]";
				if (remainingKeys.containsKey( indexedKey ))
				{
					remainingKeys.remove( indexedKey );
				}
			}
			
			if (hasBracketKeys && remainingKeys.containsKey( _key ))
			{
				remainingKeys.remove( _key );
			}
			
			// Once every key has been seen, tracking stays off for the rest of this configuration.
			if (remainingKeys.size() == 0)
			{
				remainingKeys = null;
				tracking = false;
			}
		}
	}
	
	private void trackCurrentValue( String field, String value, String extType, boolean free ) throws DatabaseException
	{
		// Acts only when a batch is open and already has pending text.
		if (tracking && flushedKeys.size() > 0 && currentBatch != null)
		{
			if (pendingValuesByName.containsKey( currentBatch.getName() ))
			{
				String _key = null;
				
				// Builds the key this element will have without moving the writer: the index is
				// appended when above zero, then the element's second argument, and each append is
				// undone by its own restorePosition. When the writer is empty, the full path is
				// used instead.
				if (writer.length() > 0)
				{
					if (pathStack.currentIndex() > 0)
						writer.appendIndex( pathStack.currentIndex() );
					
					writer.appendKey( value );
					_key = writer.toString();
					writer.restorePosition();
					
					if (pathStack.currentIndex() > 0)
						writer.restorePosition();
				}
				else
				{
					this.path.appendKey( value );
					_key = this.path.toString();
					this.path.restorePosition();
				}
				
				// Reaching a different key ends the open batch: its pending text is joined and
				// written as a column, and the batch is discarded.
				if (!PathBuilder.samePath( currentBatch.getName(), _key ))
				{
					if (pendingValuesByName.containsKey( currentBatch.getName() ))
					{
						Vector list = (Vector)pendingValuesByName.get( currentBatch.getName() );
						StringBuilder val = new StringBuilder();
						for (String item : (Vector<String>)list)
						{
							val.append(item);
						}
						sink.putColumn( currentBatch.getName(), (String)attributeMap.get( currentBatch.getName() ), val.toString() );
						
						pendingValuesByName.remove( currentBatch.getName() );
						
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
			if (pathPrefix.length() > sink.getCurrentPath().length())
			{
				// pathPrefix counts only once it has been emitted. A match pushes a frame, appends
				// the prefix's last '/' segment, applies the saved attributes by position and sets
				// remainingKeys to null.
				if (emittedPaths.containsKey( pathPrefix ))
				{
					if (attributeMap.containsKey( pathPrefix ))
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
						// The writer key saved before the element was entered is tried as it is
						// (after zero-index remapping) and with the parent's index appended, so
						// "a/b" with parent index 1 gives "a/b[1]".
						String _key = savedKey;
						
						if (hasZeroIndexKeys && indexRemap.containsKey( _key ))
							_key = indexRemap.get( _key );
						
						if (attributeMap.containsKey( _key ))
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
							String indexedKey = _key + "[" + pathStack.indexAt( pathStack.size() - 2 ) + "]";
							if (attributeMap.containsKey( indexedKey ))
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
				// The current attributes are saved for frames that later elements push.
				if (includeAttributes)
				{
					keyNames.clear();
					valueNames.clear();
					int size = parser.getAttrCount();
					for (int i = 0; i < size; i++)
					{
						keyNames.add(parser.getAttrName( i ));
						valueNames.add(parser.getAttrValue( i ));
					}
				}
				// A newly pushed frame replaces any open batch.
				if (active && currentBatch != null)
				{
					currentBatch.reset();
					currentBatch = null;
				}
			}
			
			if (!active)
			{
				// When no frame was pushed, the element itself may be a batch key: it must be in
				// the attribute map, and its full path must not have been emitted yet.
				String _key = writer.toString();
				
				if (indexRemap.containsKey( _key ))
					_key = indexRemap.get( _key );
				
				if (attributeMap.containsKey( _key ) && !emittedPaths.containsKey( this.path.toString() ))
				{
					// A key seen at an index above zero is marked as repeating only once. It is
					// recorded with the sink path and reported through markKey, and the open
					// batch's text is queued, replacing any list already pending under that name.
					if (pathStack.currentIndex() > 0 && !flushedKeys.containsKey( _key ))
					{
						flushedKeys.put( _key, sink.getCurrentPath() );
						sink.markKey( _key );
						
						// queue the current key/value for a later write
						if (currentBatch != null)
						{
							Vector list = new Vector();
							list.add( currentBatch.toString() );
							pendingValuesByName.put( currentBatch.getName(), list );
							
							currentBatch.reset();
						}
						
						remainingKeys = null;
					}
					// Each occurrence of the key starts a fresh ElementTree, seeded with the
					// element's second argument and its attributes.
					currentBatch = new ElementTree( _key, strictMode );
					currentBatch.push( value );
					
					if (includeAttributes)
					{
						keyNames.clear();
						valueNames.clear();
						int size = parser.getAttrCount();
						for (int i = 0; i < size; i++)
						{
							currentBatch.setAttribute( parser.getAttrName( i ), parser.getAttrValue( i ) );
							keyNames.add(parser.getAttrName( i ));
							valueNames.add(parser.getAttrValue( i ));
						}
					}
				}
				else if (attributeMap.containsKey( this.path.toString() ) && includeAttributes)
				{
					keyNames.clear();
					valueNames.clear();
					int size = parser.getAttrCount();
					for (int i = 0; i < size; i++)
					{
						keyNames.add(parser.getAttrName( i ));
						valueNames.add(parser.getAttrValue( i ));
					}
				}
			}
			
			if (!pendingKeys.isEmpty())
			{
				// Each open frame, including any pushed above, gets this element's second argument
				// appended.
				pendingKeys.appendAll( value );
				// apply the current attributes to the pending keys
				if (includeAttributes)
				{
					int size = parser.getAttrCount();
					for (int i = 0; i < size; i++)
					{
						pendingKeys.replaceAll( parser.getAttrName( i ), parser.getAttrValue( i ) );
					}
				}
			}
		}
	}
	
}
