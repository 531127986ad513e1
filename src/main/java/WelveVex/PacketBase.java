/*
 * Empty abstract base type whose only member is a protected no-argument constructor.
 */
package WelveVex;

public abstract class PacketBase {
   protected PacketBase() {
   }
}
