/*
 * The two states a connection can be in: Idle or Busy.
 */
package WelveVex;

public enum ConnectionState
{
	Idle,
	Busy
}
