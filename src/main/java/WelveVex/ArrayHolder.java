/*
 * Both methods return null, and the class keeps no state.
 */
package WelveVex;

import java.sql.Array;

public class ArrayHolder {
  public Array getArray(){
    return null;
  }

  public ArrayHolder withName(String name){
    return null;
  }
}
