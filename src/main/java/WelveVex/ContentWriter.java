package WelveVex;

/**
 * Writes content to a target or an item and exposes what was produced.
 */
public interface ContentWriter
   {

    void write5(Connection4 writer) throws FunctionException;

    void writeItem(CodeWriter item) throws FunctionException;

    String getContent();

  }
