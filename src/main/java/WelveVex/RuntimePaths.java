package WelveVex;

import java.io.File;

/**
 * Paths of the running process.
 */
class RuntimePaths
{
	/**
	 * The home directory of scripts run outside a web session: the working directory of the
	 * process, which is where a connection made without a session takes its home (".") from.
	 */
	public static String getHomeDirectory()
	{
		return new File(".").getAbsoluteFile().getParent();
	}
}
