package WelveVex;

/**
 * Holds one value of a column together with its label, text form, null and active flags.
 */
public class ValueHolder2 {

    private ColumnInfo2 owner;
    
    public String label;

    public String text;
    
    public Object value;
    
    public boolean isNull;
    
    public boolean isActive;
    
    public Value descriptor;
    
    public String comment;
    
    /**
     * label starts empty and isActive true; all other fields keep Java defaults.
     */
    public ValueHolder2(ColumnInfo2 owner)
    {
        this.label = "";
        this.isActive = true;
        this.owner = owner;
    }

    /**
     * Gets the owner of the value holder, the column.
     */
    public ColumnInfo2 getOwner() {
        return owner;
    }

    /**
     * Sets the owner of the value holder, the column.
     */
    public void setOwner(ColumnInfo2 owner) {
        this.owner = owner;
    }
}
