/*
 * Receives parameters through five setParameter overloads keyed by column index or parameter name;
 * later overloads add column, type and update-column arguments.
 */
package WelveVex;

public interface ValueSink3
{
  public void setParameter(int column, String name);
  public void setParameter(String param, String updateColumn);
  public void setParameter(String param, String col, String type, String updateColumn);
  public void setParameter(String param, String col, String type, byte[] updateColumn);
  public void setParameter(String param, String[] col, String type, boolean[] updateColumn);
}
