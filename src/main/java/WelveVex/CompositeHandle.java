/*
 * Adds no members of its own and names the RemoteFileOps contract under another type.
 */
package WelveVex;

public interface CompositeHandle extends RemoteFileOps
{
}
