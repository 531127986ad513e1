/*
 * Turns a JSON token stream into table rows on top of JsonStream, tracking where each value sits
 * relative to the current output row. writeComment appends path segments to pathBuilder, and to
 * idPathBuilder when useIdColumn is set. writeAttribute restores them. emitValue uses these paths
 * to look up value mappings and place values in columns. With indexing on, onPathMatched adds
 * generated id columns, either per row path (flattened mode) or as parent and child counters
 * (relational mode). flushItems hands finished rows to the context or to the stream handler. An
 * exception inside writeComment or writeAttribute is stored in parseError, after which both return
 * at once.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class JsonRowParser extends JsonStream
{	
	/**
	 * Set once any mapping key contains '[' after its first character, as in "/a[1]"; later
	 * mapping calls never clear it.
	 */
	protected boolean hasBracketIndex = false;
	/**
	 * Set once any mapping key ends with ']'. It makes emitValue look up a mapping for an empty
	 * value at the key of the parser's top entry.
	 */
	protected boolean hasArrayEnd = false;
	
	protected PathBuilder pathBuilder;
	protected StringBuilder pathBuffer2;
	
	protected PathBuilder idPathBuilder;
	protected StringBuilder idPathBuffer;

	protected boolean indexEnabled = false;
	
	/**
	 * Base name of the generated id columns; matchPath replaces it only with non-empty text.
	 */
	protected String idColumnName = "_id";
	
	protected boolean useIdColumn = false;
	
	private String rootPath = "";
	/**
	 * Stays -1 until setRootPath2 runs. Every path length is then at least -1 and none equals it,
	 * so the relational parent counter rowCounts[0] never advances.
	 */
	private int rootPathLength = -1;
	/**
	 * Prefix of the parent id column in relational mode, joined with idColumnName, e.g. "orders" +
	 * "_id" gives "orders_id".
	 */
	private String parentIdName = null;
	
	// 0 = default, 1 = flattened documents, 2 = relational
	protected int tableMode = 0;
	private String separator = ":";
	
	/**
	 * Relational mode uses slot 0 for parent rows and slot 1 for child rows. Flattened mode uses
	 * the slot arrayIndexMap gives each row path, and the arrays grow past 12 as needed.
	 */
	private int rowCounts[] = new int[12];
	private String columnNames[] = new String[12];
	/**
	 * Maps each row path seen in flattened mode to its slot in rowCounts and columnNames, numbered
	 * in order of first appearance.
	 */
	private Hashtable<String, Integer> arrayIndexMap = new Hashtable<String, Integer>();
	/**
	 * Index of the generated id column in the output column map, captured the first time that
	 * column is added. flushItems uses it to decide whether a relational row is sent.
	 */
	private int parentIdIndex = -1;
	
	public JsonRowParser(RecordStore context) throws DatabaseException
	{
		super(context);
		
		pathBuilder = new PathBuilder(pathLimits);
		pathBuffer2 = pathBuilder.getPath();
		
		idPathBuilder = new PathBuilder(pathLimits);
		idPathBuffer = idPathBuilder.getPath();
	}

	/**
	 * Scans the mapping keys so that emitValue does the bracket and array-end lookups only when
	 * some key needs them.
	 */
	@Override
	public void setValueMappings(Hashtable values) throws DatabaseException
	{		
		super.setValueMappings(values);
		
		if (this.hasValueMappings)
		{
			Enumeration keys = this.valueMappings.keys();
					
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				
				if(!hasArrayEnd && key.endsWith("]"))
				{
					hasArrayEnd = true;
				}
				
				if(!hasBracketIndex && key.indexOf('[') > 0)
				{
					hasBracketIndex = true;
				}
			}
		}
	}
	
	public void setIndexEnabled(boolean value)
	{
		this.indexEnabled = value;
	}
	
	public void matchPath(String value)
	{
		if (StringUtils2.isEmpty(value))
			return;
		
		idColumnName = value; 
	}
	
	public void findPathMatch(String value)
	{
		if (StringUtils2.isEmpty(value))
			return;
		
		parentIdName = value; 
	}
	
	/**
	 * Empty input is ignored. The last segment of the normalised path becomes parentIdName only if
	 * none is set, e.g. "/json/orders" gives "orders"; a later findPathMatch still overrides it.
	 */
	public void setRootPath2(String value)
	{
		if (StringUtils2.isEmpty(value))
			return;
		
		rootPath = toJsonPathOptions(value, ignoreCase);
		rootPathLength = rootPath.length();
		
		if(StringUtils2.isEmpty(parentIdName))
			parentIdName = rootPath.substring(rootPath.lastIndexOf('/') + 1);
	}
	
	/**
	 * Matching ignores case, and anything other than the two names selects mode 0. A null value
	 * throws a NullPointerException at toUpperCase.
	 */
	public void setTableMode(String value)
	{
		value = value.toUpperCase();
		
		if(value.toUpperCase().equals("RELATIONAL"))
			tableMode = 2;
		else if(value.toUpperCase().equals("FLATTENEDDOCUMENTS"))
			tableMode = 1;
		else
			tableMode = 0;
	}
	
	public void setSeparator(String value)
	{
		separator = value;
	}
	
	public void setUseIdColumn(boolean value)
	{
		useIdColumn = value;
	}
	
	@Override
	public void setIgnoreCase(boolean ignoreCase)
	{
		super.setIgnoreCase(ignoreCase);
		
		pathBuilder.setEscaping(ignoreCase);
		idPathBuilder.setEscaping(ignoreCase);
	}

	// Returns the current indexing information so that it can be restored later
	public IndexInfo configureParser()
	{
		IndexInfo ii = null;
		
		if(!indexEnabled)
			return null;
		
		// Mode 0 leaves ii null. Relational mode saves only the counters; flattened mode also
		// saves the column names and the slot map.
		if(tableMode == 2)
			ii = new IndexInfo(rowCounts, null, null);
		else if(tableMode == 1)
			ii = new IndexInfo(rowCounts, columnNames, arrayIndexMap);
		
		return ii;
	}
	
	//Set the previous generated indexing information
	public void setIndexInfo(IndexInfo indexInfo)
	{
		if(!indexEnabled)
			return;
		
		if(tableMode == 2)
		{
			rowCounts = indexInfo.counts;
		}
		else if(tableMode == 1)
		{
			rowCounts = indexInfo.counts;
			columnNames = indexInfo.names;
			arrayIndexMap = indexInfo.indexes;
		}
	}
	
	@Override
	public void writeComment(String name)
	{
		if (parseError != null)
			return;
		
		super.writeComment(name);
		
		name = currentName(name);
		
		// The id path is advanced before the active-row check, so it follows the whole document,
		// while pathBuilder moves only inside an active row.
		if(useIdColumn)
		{
			try 
			{ 
				advanceIdPath(name, arrayOpen, objectOpen); 
			}
			catch (Exception e)
			{ 
				parseError = e;
				return;
			}
		}
		
		if (!outputBuilder.isActive())
			return;
			
		try 
		{
			advancePath(name, arrayOpen, objectOpen); 
			
			// Each object start inside a row gets its generated id column when indexing is on.
			if(indexEnabled)
			{
				if(objectOpen)
					onPathMatched();
			}
		}
		catch (Exception e)
			{ parseError = e; }
	}
	
	@Override
	public void writeAttribute(String name)
	{
		if (parseError != null)
			return;
		
		String current = currentName(name);

		try
		{
			// For an unnamed entry at or above the row path, advancePath takes its last branch and
			// resets pathBuilder to pathTracker's full path.
			if (StringUtils2.isEmpty(current) && pathBuilder.length() <= outputBuilder.getCurrentPath().length())
				advancePath(current, false, false);

			super.writeAttribute(name);

			// A named entry had a key appended by writeComment, and restorePosition returns each
			// tracked builder to its earlier position.
			if (! StringUtils2.isEmpty(current))
			{
				pathBuilder.restorePosition();

				if (useIdColumn)
					idPathBuilder.restorePosition();
			}
		}
		catch (Exception e)
			{ parseError = e; }
	}

	@Override
	protected void emitValue(String value) throws DatabaseException
	{
		// The key is appended and then removed again, so pathBuilder is unchanged afterwards, and
		// processing continues with the checks below.
		if(this.hasArrayEnd && StringUtils2.isEmpty(value))
		{
			int top = parser.depth() - 1;
			
			pathBuilder.appendKey(parser.getTextAt(top));

			String path = pathBuilder.toString();
			pathBuilder.restorePosition();
			
			if(this.valueMappings.containsKey(path))
			{
				outputBuilder.addColumn(path, (String) this.valueMappings.get(path), currentValue);
			}
			
			if(useIdColumn)
			{
				idPathBuilder.appendKey(parser.getTextAt(top));
	
				String idPath = idPathBuilder.toString();
				idPathBuilder.restorePosition();
				
				
				if(this.valueMappings.containsKey(idPath))
					outputBuilder.addColumn(idPath, (String) this.valueMappings.get(idPath), currentValue);
			}
		}
		
		// A mapped bracketed path takes the value as a column and returns, skipping the generic
		// recording below. emitNamedValue still runs when the path has an index and its length
		// differs from pathTracker's.
		if(this.hasBracketIndex)
		{
			String path = pathBuilder.toString();
			
			if(this.valueMappings.containsKey(path))
			{
				outputBuilder.addColumn(path, (String) this.valueMappings.get(path), currentValue);
				
				if (pathBuilder.hasIndex() && path.length() != this.pathTracker.length())
				{
					super.emitNamedValue(value, true);
				}
				
				return;
			}
			else if(this.useIdColumn)
			{
				String idPath = idPathBuilder.toString();
				
				if(this.valueMappings.containsKey(idPath))
				{
					outputBuilder.addColumn(idPath, (String) this.valueMappings.get(idPath), currentValue);
					
					if (idPathBuilder.hasIndex() && idPath.length() != this.pathTracker.length())
					{
						super.emitNamedValue(value, true);
					}
					
					return;
				}
			}
			
		}
		
		if (this.recordValues && outputBuilder.isActive())
		{
			// Values under a nested row path go to the base emitValue instead.
			if(this.hasNestedPaths && this.nestedPaths.contains(outputBuilder.getCurrentPath()))
			{
				super.emitValue(value);
				return;
			}

			String key = pathBuilder.toString();

			// A key that has a mapping is not added here as a plain value.
			if(!this.hasValueMappings || !this.valueMappings.containsKey(key))
				outputBuilder.addValue(key, currentValue);
		}
		
		super.emitNamedValue(value, true);
	}
	
	@Override
	protected void flushItems() throws DatabaseException
	{
		boolean dataFound = false;
		
		Vector currentNestedVector = null;
		
		// Each row from nextRow is loaded into the context's current Column3, as values plus a
		// column index map, before it is sent.
		while (outputBuilder.nextRow())
		{
			emitPage();
			
			Column3 columnFactory = context.getCurrent();
			columnFactory.setFlag(true);
			
			columnFactory.setVector(outputBuilder.getValues());
			
			columnFactory.setMap(outputBuilder.getColumnIndexes());
			
			// Outside relational mode, or without a parent id name, every row is sent. A held-back
			// row's vector is kept for the outer-value row below, and only the last one is kept.
			if(this.tableMode != 2 || StringUtils2.isEmpty(this.parentIdName))
				dataFound = true;
			else
			{	
				// A nested relational row is only sent once its parent id column has a value
				if( (this.parentIdIndex >= 0) && !StringUtils2.isEmpty(columnFactory.getNameAt(this.parentIdIndex)) )
					dataFound = true;
				else
				{
					currentNestedVector = columnFactory.getVector();
					continue;
				}
			}
			
			if (this.streamHandler == null)
				context.flush();
			else
				this.streamHandler.visit(context);
		}
		
		// If no row was sent once the root is reached, one row marked "@isoutervalue" = "true" is
		// sent instead. It reuses the last held-back vector when there is one.
		if(!dataFound && this.rootReached && this.emitOuterValue)
		{
			Column3 columnFactory = context.getCurrent();
			int outerValueIndex = -1;
			columnFactory.setFlag(true);
			
			if(currentNestedVector != null)
			{
				HashMap mapNestedNames = outputBuilder.getColumnIndexes();
				
				if(mapNestedNames.containsKey("@isoutervalue"))
				{
					outerValueIndex = ((Integer) mapNestedNames.get("@isoutervalue")).intValue();
				}
				else
				{
					// A new marker column takes the next index, e.g. index 3 when three columns
					// exist, and the vector is padded with nulls up to that index.
					outerValueIndex = mapNestedNames.size();
					mapNestedNames.put("@isoutervalue", mapNestedNames.size());
				}
				
				while(currentNestedVector.size() <= outerValueIndex)
					currentNestedVector.add(null);
				
				currentNestedVector.set(outerValueIndex, "true");
				
				columnFactory.setVector(currentNestedVector);
			}
			else
			{
				// Without a held-back vector, the marker is added as a column of a freshly
				// committed row.
				outputBuilder.addColumn("/json/@isoutervalue", "@isoutervalue", "true");
				
				outputBuilder.commitRow();
				
				columnFactory.setVector(outputBuilder.getValues());
			}
			
			columnFactory.setMap(outputBuilder.getColumnIndexes());
			
			if (this.streamHandler == null)
				context.flush();
			else
				this.streamHandler.visit(context);
			
		}
	}
	
	/**
	 * Inside the row (pathBuilder longer than the row path), a start token looks two entries below
	 * the parser top. Under "[" it appends that entry's text; otherwise it only marks the
	 * position. A plain name is appended. At or above the row path, only an array start does the
	 * same, and anything else resets pathBuilder to pathTracker's full path.
	 */
	private void advancePath(String name, boolean tokenStart, boolean objectStart)
	{
		if (pathBuilder.length() > outputBuilder.getCurrentPath().length())
		{
			if (tokenStart || objectStart)
			{
				int top = parser.depth() - 2;
				
				if(parser.getNameAt(top).equals("["))
					pathBuilder.appendKey(parser.getTextAt(top));
				else
					pathBuilder.markPosition();
			}
			else
				pathBuilder.appendKey(name);
		}
		else if (tokenStart && isArrayStart(parser, parser.depth() - 1))
		{
			int top = (parser.depth() - 2);
			
			if(parser.getNameAt(top).equals("["))
				pathBuilder.appendKey(parser.getTextAt(top));
			else
				pathBuilder.markPosition();
		}
		else
		{
			pathBuilder.clear();
			pathBuilder.appendRaw(pathTracker.toString());
		}
	}
	
	/**
	 * Moves idPathBuilder the same way on any token or object start, without the row-path length
	 * checks, and appends the name otherwise.
	 */
	private void advanceIdPath(String name, boolean tokenStart, boolean objectStart)
	{
		if (tokenStart && isArrayStart(parser, parser.depth() - 1))
		{
			int depth = (parser.depth() - 2);
			
			if(parser.getNameAt(depth).equals("["))
				idPathBuilder.appendKey(parser.getTextAt(depth));
			else
				idPathBuilder.markPosition();
		}
		else if (tokenStart || objectStart)
		{
			int depth = (parser.depth() - 2);
			
			if(parser.getNameAt(depth).equals("["))
				idPathBuilder.appendKey(parser.getTextAt(depth));
			else
				idPathBuilder.markPosition();
		}
		else
			idPathBuilder.appendKey(name);
	}

	@Override
	protected void onPathMatched() throws Exception
	{
		writeRowIndex(false);
	}
	
	/**
	 * Runs only with indexing on and a table mode set, and only when pathBuilder is exactly at the
	 * row path or the row path is a nested path. Mapped column names replace the generated ones.
	 */
	protected void writeRowIndex(boolean pathEnd) throws Exception
	{
		String path = null;
		PathBuilder pathMarker = null;
		int row = -1;
		int ind = -1;
		String columnName = null;
		String key = "";
		
		if (indexEnabled && tableMode != 0)
		{
			if (pathBuilder.length() == outputBuilder.getCurrentPath().length() || 
				(this.hasNestedPaths && this.nestedPaths.contains(outputBuilder.getCurrentPath())))
			{
				if (tableMode == 2)
				{
					// With nested paths and an empty pathBuilder, pathTracker supplies the path
					// instead.
					pathMarker = ((this.pathBuilder.length() != 0 || !this.hasNestedPaths) ? this.pathBuilder : this.pathTracker);
					
					path = pathMarker.toString();
					
					row = path.length();
										
					if (row >= rootPathLength)
					{
						// A path exactly as long as rootPath is a top-level record, so only the
						// parent counter advances. With pathEnd the path may be two characters
						// shorter than the row path, e.g. 10 against 12.
						if (row == rootPathLength)
						{
							rowCounts[0]++;
						}
						else if(path.length() + (pathEnd ? 2 : 0) == outputBuilder.getCurrentPath().length())
						{
							// A child row gets the parent counter as its parent id and the next
							// child number. For example, parent 3 and child counter 5 give
							// orders_id=3 and _id=6. The child counter is not reset per parent.
							if (!StringUtils2.isEmpty(parentIdName))
							{
								pathMarker.appendKey(parentIdName + idColumnName);
	
								key = pathMarker.toString();
								pathMarker.restorePosition();
	
								if (valueMappings.containsKey(key))
									outputBuilder.addColumn(key, (String) valueMappings.get(key), StringUtils2.intToString(rowCounts[0]));
								else
									outputBuilder.addColumn(key, parentIdName + idColumnName, StringUtils2.intToString(rowCounts[0]));
							}
	
							rowCounts[1]++;
							
							pathMarker.appendKey(idColumnName);
	
							key = pathMarker.toString();
							pathMarker.restorePosition();
	
							if(valueMappings.containsKey(key))
							{
								String idName = (String) valueMappings.get(key);
								
								outputBuilder.addColumn(key, idName, StringUtils2.intToString(rowCounts[1]));
								
								if(parentIdIndex < 0 && outputBuilder.getColumnIndexes().containsKey(idName))
									parentIdIndex = ((Integer) outputBuilder.getColumnIndexes().get(idName)).intValue();
							}
							else
							{
								outputBuilder.addColumn(key,  idColumnName, StringUtils2.intToString(rowCounts[1]));
								
								if(parentIdIndex < 0 && outputBuilder.getColumnIndexes().containsKey(idColumnName))
									parentIdIndex = ((Integer) outputBuilder.getColumnIndexes().get(idColumnName)).intValue();
							}
						}
						else
						{
							// Otherwise the row path must be the direct parent of this path, and
							// the keys are built from the row path and the parent path with
							// escaped names.
							String parentPath = PathBuilder.parentPath(path, ignoreCase);
	
							if (PathBuilder.samePath(outputBuilder.getCurrentPath(), parentPath))
							{
								if (!StringUtils2.isEmpty(parentIdName))
								{
									key = outputBuilder.getCurrentPath() + "/" + PathBuilder.escape(parentIdName + idColumnName, ignoreCase);
	
									if (valueMappings.containsKey(key))
										outputBuilder.addColumn(key, (String) valueMappings.get(key), StringUtils2.intToString(rowCounts[0]));
									else
										outputBuilder.addColumn(key, parentIdName + idColumnName, StringUtils2.intToString(rowCounts[0]));
								}
	
								rowCounts[1]++;
								
								key = parentPath + "/" + PathBuilder.escape(idColumnName, ignoreCase);
	
								if(valueMappings.containsKey(key))
								{
									String idName = (String) valueMappings.get(key);
									
									outputBuilder.addColumn(key, idName, StringUtils2.intToString(rowCounts[1]));
									
									if(parentIdIndex < 0 && outputBuilder.getColumnIndexes().containsKey(idName))
										parentIdIndex = ((Integer) outputBuilder.getColumnIndexes().get(idName)).intValue();
								}
								else
								{
									outputBuilder.addColumn(key,  idColumnName, StringUtils2.intToString(rowCounts[1]));
									
									if(parentIdIndex < 0 && outputBuilder.getColumnIndexes().containsKey(idColumnName))
										parentIdIndex = ((Integer) outputBuilder.getColumnIndexes().get(idColumnName)).intValue();
								}
							}
						}
					}
				}
				else if(tableMode == 1)
				{				
					// A row path seen for the first time gets the next free slot, a counter of 0
					// and an id column name built from the path, e.g. "items:_id" for an extracted
					// name "items" and the default separator.
					if(!arrayIndexMap.containsKey(outputBuilder.getCurrentPath()))
					{
						ind = arrayIndexMap.size();
						
						if(ind >= rowCounts.length)
							growIndexArrays();
						
						arrayIndexMap.put(outputBuilder.getCurrentPath(), ind);
						rowCounts[ind] = 0;
						columnNames[ind] = PathUtils3.extractName(outputBuilder.getCurrentPath(), separator, this.hasNestedPaths) + separator + idColumnName;
						
						// With nested paths, a name equal to an earlier slot's name is rebuilt
						// using extractName with its extra true argument.
						if(this.hasNestedPaths)
						{
							for(int i = ind - 1; i >= 0; i--)
							{
								if(columnNames[ind].equals(columnNames[i]))
								{
									columnNames[ind] = PathUtils3.extractName(outputBuilder.getCurrentPath(), separator, this.hasNestedPaths, true) + separator + idColumnName;
									break;
								}
							}
						}
					}
					else
					{
						ind = arrayIndexMap.get(outputBuilder.getCurrentPath()).intValue();
					}
		
					// The first object under each path gets id 1, since its slot starts at 0 and
					// is incremented first.
					rowCounts[ind]++;
		
					if(this.hasNestedPaths && this.nestedPaths.contains(outputBuilder.getCurrentPath()))
					{
						key = outputBuilder.getCurrentPath() + "/" + idColumnName;
					}
					else
					{
						pathBuilder.appendKey(idColumnName);
		
						key = pathBuilder.toString();
		
						pathBuilder.restorePosition();
					}
		
					if(valueMappings.containsKey(key))
					{
						String name = (String) valueMappings.get(key);
		
						outputBuilder.addColumn(key, name, StringUtils2.intToString(rowCounts[ind]));
					}
					else
					{
						columnName = columnNames[ind];
		
						outputBuilder.addColumn(key, columnName, StringUtils2.intToString(rowCounts[ind]));
					}
				}
			}
		}
	}

	/**
	 * Doubles both arrays, e.g. from 12 to 24 slots. It runs before the new path is added, so the
	 * map size equals the old length and every used slot is copied.
	 */
	private void growIndexArrays()
	{
		int newSize = rowCounts.length * 2;
		
		int[] newRowCounts = new int[newSize];
		String[] newColumnNames = new String[newSize];
		
		for(int i = 0; i < arrayIndexMap.size(); i++)
		{
			newRowCounts[i] = rowCounts[i];
			newColumnNames[i] = columnNames[i];
		}
		
		rowCounts = newRowCounts;
		columnNames = newColumnNames;
	}
}
