/*
 * A typed subpacket whose value is a string read and written through getString and setString.
 */
package WelveVex;

class UserIdPacket
  extends TypedSubpacket
{
  public UserIdPacket()
  {
    // Every new packet starts with the typed value 13 set to 1.
    setTypedInt(13, 1);
  }
  
  public String getValue() {
    return getString();
  }
  
  public void setValue(String value) {
    setString(value);
  }
}
