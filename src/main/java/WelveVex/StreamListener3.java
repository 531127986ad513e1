/*
 * Declares a listener contract for blob headers and flags, labels, field definitions and plain
 * text. Every method is abstract, so what is emitted and in what order is left to implementers.
 */
package WelveVex;

public interface StreamListener3 
{
  /**
   * writeBlobHeader and writeBlobFlags share their first four parameters and differ only in the
   * trailing arguments.
   */
  public abstract void writeBlobHeader(byte[] buffer,
		  								     String expr,
                               String name,
                               String id,
                               int idStrategy,
                               int refCount);

  public abstract void writeBlobFlags(byte[] buffer,
		  								      String expr,
                                String name,
                                String id,
                                boolean flag);

  public abstract void writeLabel(int state, String label);

  public abstract void writeFieldDef(String leftName, int leftType, String rightName, int rightType);

  public abstract void writeNamedLabel(int state, String content, String label);

  public abstract void writeText(String text);
}
