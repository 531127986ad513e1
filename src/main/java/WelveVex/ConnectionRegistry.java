/*
 * Keeps a process-wide table of session entries keyed by a unique id, each entry built around
 * either a statement or a change-data reader plus a last-used value. The register methods first
 * search for an entry holding the same handle and only add one when none exists, so registering
 * one handle twice yields one id. Callers then use that id to read or set the entry's closed flag,
 * add to its lastUsed value or remove it. Every method except findByStatement and findByReader
 * synchronizes on the shared Hashtable.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ConnectionRegistry
{

	// Each connection has a global unique id.
	private static Hashtable<String, SessionContext3> connections =  new Hashtable<String, SessionContext3>();

	/**
	 * The search and the insert run under one lock, so two threads registering the same statement
	 * at once still leave a single entry. The statement is matched by reference, not by equals.
	 */
	public static String register(BaseStatement2 statement ,
								  DateTimeValue lastUsed)
	{
		synchronized (connections)
		{
			SessionContext3 rc = findByStatement(statement);
			if (rc == null)
			{
				// Add the connection.
				rc = new SessionContext3(statement , lastUsed);
				connections.put(rc.uniqueId , rc);
			}

			return rc.uniqueId;
		}
	}

	/**
	 * Same find-or-add pattern as the statement overload, matching the reader by reference.
	 */
	public static String register(CdcReader reader ,
								  DateTimeValue lastUsed)
	{
		synchronized (connections)
		{
			SessionContext3 rc = findByReader(reader);
			if (rc == null)
			{
				// Add the connector.
				rc = new SessionContext3(reader , lastUsed);
				connections.put(rc.uniqueId , rc);
			}

			return rc.uniqueId;
		}
	}

	/**
	 * With a non-empty id this is a single lookup that also has to match ownerName when one is
	 * given. With no id every entry is scanned and filtered by owner, so findAll(null, null)
	 * returns one element per registered entry.
	 */
	public static SessionContext3[] findAll(String ownerName ,
									   String uniqueId)
	{
		synchronized (connections)
		{
			SessionContext3 rc;
			List list = new ArrayList();
			if (!StringUtils2.isNullOrEmpty(uniqueId))
			{
				rc = lookup(uniqueId);
				if ((rc != null) && ((ownerName == null) || StringUtils2.equalsNullSafe(rc.ownerName , ownerName)))
				{
					list.add(rc.copy());
				}
			}
			else
			{
				Enumeration enumeration = connections.keys();
				while (enumeration.hasMoreElements())
				{
					rc = connections.get((String)enumeration.nextElement());
					if ((ownerName != null) && !StringUtils2.equalsNullSafe(ownerName , rc.ownerName))
					{
						continue;
					}

					if ((uniqueId != null) && !StringUtils2.equalsNullSafe(uniqueId , rc.uniqueId))
					{
						continue;
					}

					list.add(rc.copy());
				}
			}

			// Nothing matching yields an empty array, never null.
			return (SessionContext3 [])list.toArray(new SessionContext3[list.size()]);
		}
	}

	/**
	 * A null or unknown id gives false; otherwise the stored closed field is returned, the same
	 * field that setEnabled writes.
	 */
	public static boolean isEnabled (String uniqueId)
	{
		if (uniqueId != null)
		{
			synchronized (connections)
			{
				SessionContext3 rc = lookup(uniqueId);
				if (rc == null)
				{
					return false;
				}

				return rc.closed;
			}
		}
		return false;
	}

	/**
	 * A null or unregistered id is ignored without error.
	 */
	public static void setEnabled(String uniqueId , boolean enabled)
	{
		if (uniqueId != null)
		{
			synchronized (connections)
			{
				SessionContext3 rc = lookup(uniqueId);
				if (rc != null)
				{
					rc.closed = enabled;
				}
			}
		}
	}

	/**
	 * bytesSize is added onto the entry's lastUsed value; null or unknown ids are ignored.
	 */
	public static void addBytes (String uniqueId , long bytesSize)
	{
		if (uniqueId != null)
		{
			synchronized (connections)
			{
				SessionContext3 rc = lookup(uniqueId);
				if (rc != null)
				{
					rc.lastUsed = rc.lastUsed + bytesSize;
				}
			}
		}
	}

	/**
	 * Removing an absent id does nothing, but a null id makes Hashtable.containsKey throw
	 * NullPointerException.
	 */
	public static void remove(String uniqueId)
	{
		synchronized (connections)
		{
			if (connections.containsKey(uniqueId))
			{
				connections.remove(uniqueId);
			}
		}
	}

	/**
	 * Removes the entries of the statements that run on the connection, when it is closed.
	 */
	public static void unregister(CDataConnection connection)
	{
		synchronized (connections)
		{
			// Entries are dropped through the iterator's own remove, which avoids a
			// ConcurrentModificationException during the scan. Only statement handles are checked,
			// so reader-backed entries are never removed here.
			Iterator<SessionContext3> iterator = connections.values().iterator();
			while (iterator.hasNext())
			{
				Object handle = iterator.next().getConnectionHandle();
				if ((handle instanceof BaseStatement2) && (((BaseStatement2)handle).getConnection() == connection))
				{
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Linear scan by reference. It takes no lock of its own; register calls it while already
	 * holding the table's lock.
	 */
	public static SessionContext3 findByStatement(BaseStatement2 statement)
	{		
		Enumeration enumeration = connections.keys();
		while (enumeration.hasMoreElements())
		{
			SessionContext3 rc = connections.get((String)enumeration.nextElement());
			if (statement == rc.getConnectionHandle())
			{
				return rc;
			}
		}
		return null;
	}

	public static SessionContext3 findByReader(CdcReader reader)
	{		
		Enumeration enumeration = connections.keys();
		while (enumeration.hasMoreElements())
		{
			SessionContext3 rc = connections.get((String)enumeration.nextElement());
			if (reader == rc.getConnectionHandle())
			{
				return rc;
			}
		}
		return null;
	}

	private static SessionContext3 lookup (String uniqueId)
	{
		// Java monitors are reentrant, so calling this from a block that already holds the table's
		// lock does not deadlock.
		synchronized(connections)
		{
			if (connections.containsKey(uniqueId))
			{
				return connections.get(uniqueId);
			}
			return null;
		}
	}

}
