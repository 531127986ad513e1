/*
 * Records a class's name, a key derived from that name and the kind code, a display label and one
 * of four kind codes. getKindName turns the code into text, and toString returns the key.
 */
package WelveVex;

class ObjectKind
{
    public static final int
        KIND_OPERATION = 1,
        KIND_ATTRIBUTE = 2,
        KIND_ITEM      = 3,
        KIND_FEED      = 4;

    /**
     * type must not be null, since its name is read at once and the other derived fields come from
     * it.
     */
    public  ObjectKind(
            Class           type,
            String          label,
            int             kind
    )
    {
        this.className   = type.getName();
        this.shortName   = NamedFile.getPackageName(className);
        this.key         = Utils.normalizeFormatterName(className, kind);
        this.kind        = kind;
        this.kindItem  = label;
    }

    public String  getClassName()   { return className; }

    public String  getKey() {return key;}

    public String  getLabel() {return kindItem;}

    public int     getKind() {return kind;}

    public String  getKindName()
    {
        switch (kind)
        {
            case KIND_OPERATION:
                return "Operation";
            case KIND_ATTRIBUTE:
                return "Attribute";
            case KIND_ITEM:
                return "Item";
            case KIND_FEED:
                return "Feed";
            default:
                // Any code outside 1–4, such as 0, reads as Operation, the same as KIND_OPERATION.
                return "Operation";
        }
    }

    public String   getShortName() { return shortName; }

    @Override
    public String toString() { return getKey();}

    private String    className;
    private String    key;
    private String    shortName;
    private String  kindItem;
    private int       kind;

}
