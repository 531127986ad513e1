/*
 * Its single method returns whatever object is stored at coordinates x and y.
 */
package WelveVex;

public interface Grid {
  Object getCell(int x, int y);
}
