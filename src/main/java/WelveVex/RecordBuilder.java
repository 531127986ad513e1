package WelveVex;

/**
 * A PropertyBuilder for rows built one after another, such as the rows of the user table: each
 * build() starts the next row empty.
 */
final class RecordBuilder extends PropertyBuilder
{
    public RecordBuilder()
    {
        super();
    }
}
