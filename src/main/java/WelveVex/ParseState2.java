/*
 * Mutable holder for one parse step's name, type, value, label and note text, plus a position, a
 * count and a dirty flag. Each text field is a reusable TextBuffer that its setter overwrites, and
 * reset clears them all back to an empty state.
 */
package WelveVex;

public class ParseState2 implements java.lang.Cloneable
{
	private boolean		dirty;
	private TextBuffer	name;
	private TextBuffer	type;
	private TextBuffer	value;
	private TextBuffer	label;
	private int			position;
	private TextBuffer	note;
	private int			count;
	
	public ParseState2()
	{
		name = new TextBuffer();
		type = new TextBuffer();
		value = new TextBuffer();
		label = new TextBuffer();
		note = new TextBuffer();
		reset();
	}
	
	public void reset()
	{
		dirty = false;
		position = 0;
		count = 0;
		name.clear();
		type.clear();
		value.clear();
		label.clear();
		note.clear();
	}
	
	public boolean isDirty()
	{
		return dirty;
	}
	
	public void setDirty( boolean dirty )
	{
		this.dirty = dirty;
	}
	
	public String getName()
	{
		return name.getText();
	}
	
	public void setName( String name )
	{
		this.name.setText( name );
	}
	
	public String getType()
	{
		return type.getText();
	}
	
	public void setType( String type )
	{
		this.type.setText( type );
	}
	
	public String getValue()
	{
		return value.getText();
	}
	
	public void setValue( String value )
	{
		this.value.setText( value );
	}
	
	public String getLabel()
	{
		return label.getText();
	}
	
	public void setLabel( String label )
	{
		this.label.setText( label );
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public void setPosition( int position )
	{
		this.position = position;
	}
	
	public String getNote()
	{
		return note.getText();
	}
	
	public void setNote( String note )
	{
		this.note.setText( note );
	}
	
	public int getCount()
	{
		return count;
	}
	
	public void setCount( int count )
	{
		this.count = count;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies fields shallowly, so a clone shares its TextBuffer instances with
		// the original, and a setter on either one changes both.
		return super.clone();
	}
	
}
