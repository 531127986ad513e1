package WelveVex;

public interface TableSource
{
    public ColumnInfo2 getTable();
    public Value getMetadata();
}
