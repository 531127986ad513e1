package WelveVex;

/**
 * A statement kept as its raw SQL text, which is sent as it is instead of being written from a
 * parsed tree (for example the quoted query of a CACHE statement).
 */
public class RawCommand extends StatementNode
{
    private String text;

    public RawCommand(SqlDialect dialect)
    {
        super(dialect);
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * The raw SQL text; same as getText.
     */
    public String getQueryText()
    {
        return text;
    }

    @Override
    public void visit(Visitor visitor) throws Exception
    {
        if (parent != null)
            visitor.visit(parent);
    }

    @Override
    public Object clone()
    {
        RawCommand copy = new RawCommand(null);
        copy.copyFrom(this);
        copy.text = text;
        return copy;
    }
}
