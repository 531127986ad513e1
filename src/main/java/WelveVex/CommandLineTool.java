package WelveVex;

/**
 * The driver's command line: the options it knows, their parsing, and the remoting service that
 * the other options start.
 */
public class CommandLineTool {

	public static final String OPT_HELP = "help";
	public static final String OPT_HOSTNAME = "hostname";
	public static final String OPT_INFO = "info";
	public static final String OPT_VERSION = "version";
	public static final String OPT_ACTIVATE = "activate";

	// options of the remoting service, named as AbstractLogger names its settings
	public static final String OPT_HOST = "host";
	public static final String OPT_PROTOCOL = "protocol";
	public static final String OPT_VERBOSITY = "verbosity";
	public static final String OPT_LOGFILE = "logfile";
	public static final String OPT_LOGFORMAT = "logformat";
	public static final String OPT_RTK = "rtk";
	public static final String OPT_TIMEOUT = "timeout";
	public static final String OPT_MAXROWS = "maxrows";
	public static final String OPT_MAXTHREADS = "maxthreads";
	public static final String OPT_THRESHOLD = "threshold";

	/**
	 * Without a protocol option the service speaks the MySQL protocol.
	 */
	public static final String DEFAULT_PROTOCOL = "MYSQL";

	/**
	 * The options of the command line; a new list for each call, since parsing fills its entries.
	 */
	public static EntryList getOptions() {
		EntryList entries = new EntryList();
		entries.add(new ParamDescriptor(OPT_HELP, 0, "Prints this help."));
		entries.add(new ParamDescriptor(OPT_HOSTNAME, 0, "Prints the host name and node id of this machine."));
		entries.add(new ParamDescriptor(OPT_INFO, 0, "Prints the driver's SKU and help URL."));
		entries.add(new ParamDescriptor(OPT_VERSION, 0, "Prints the driver's version."));
		entries.add(new ParamDescriptor(OPT_ACTIVATE, 0, "Installs a license interactively."));
		entries.add(new ParamDescriptor(OPT_HOST, 1, "The connection string of the data source the service serves."));
		entries.add(new ParamDescriptor(OPT_PROTOCOL, 1, "The protocol the service speaks (default " + DEFAULT_PROTOCOL + ")."));
		entries.add(new ParamDescriptor(OPT_VERBOSITY, 1, "The verbosity of the log."));
		entries.add(new ParamDescriptor(OPT_LOGFILE, 1, "The file the service logs to."));
		entries.add(new ParamDescriptor(OPT_LOGFORMAT, 1, "The format code of the log."));
		entries.add(new ParamDescriptor(OPT_RTK, 1, "The runtime key of the license."));
		entries.add(new ParamDescriptor(OPT_TIMEOUT, 1, "The timeout of a command, in seconds."));
		entries.add(new ParamDescriptor(OPT_MAXROWS, 1, "The most rows a command returns."));
		entries.add(new ParamDescriptor(OPT_MAXTHREADS, 1, "The most threads the service runs."));
		entries.add(new ParamDescriptor(OPT_THRESHOLD, 1, "The idle minutes after which a database is closed."));
		return entries;
	}

	public static NameValueList parseArgs(String[] args) throws DatabaseException {
		return new CommandLineParser().parse(getOptions(), args);
	}

	/**
	 * Hands the parsed options to the service, opens it and connects it; connecting runs the
	 * license check. The service runs on until the JVM ends, which closes it.
	 */
	public static void runService(final AbstractLogger service, NameValueList options, String title) throws Exception {
		if (options.contains(OPT_HELP)) {
			new HelpFormatter().printHelp(service.getCommandName(), getOptions());
			return;
		}
		System.out.println(title);

		String value = options.getFirstValue(OPT_HOST);
		if (value != null) service.setHost(value);
		value = options.getFirstValue(OPT_PROTOCOL);
		service.setProtocol(value != null ? value : DEFAULT_PROTOCOL);
		value = options.getFirstValue(OPT_VERBOSITY);
		if (value != null) service.setOption(AbstractLogger.verbosityKey, Integer.valueOf(toInt(OPT_VERBOSITY, value)));
		value = options.getFirstValue(OPT_LOGFILE);
		if (value != null) service.setOption(AbstractLogger.logFileKey, value);
		value = options.getFirstValue(OPT_LOGFORMAT);
		if (value != null) service.setOption(AbstractLogger.logFormatKey, Integer.valueOf(toInt(OPT_LOGFORMAT, value)));
		value = options.getFirstValue(OPT_RTK);
		if (value != null) service.setOption(AbstractLogger.rtkKey, value);

		service.openLog();
		service.open();

		value = options.getFirstValue(OPT_TIMEOUT);
		if (value != null) service.setTimeout(toInt(OPT_TIMEOUT, value));
		value = options.getFirstValue(OPT_MAXROWS);
		if (value != null) service.setMaxRows(toInt(OPT_MAXROWS, value));
		value = options.getFirstValue(OPT_MAXTHREADS);
		if (value != null) service.setMaxThreads(toInt(OPT_MAXTHREADS, value));
		value = options.getFirstValue(OPT_THRESHOLD);
		if (value != null) service.setThreshold(toInt(OPT_THRESHOLD, value));
		service.reconnect();

		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					service.close();
				} catch (Exception e) {
					service.logLine("Error: " + e.getMessage());
				}
			}
		});
		service.logLine(service.getCommandName() + " is running.");
	}

	private static int toInt(String option, String value) throws DatabaseException {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new DatabaseException("CommandLineTool", "The value of the " + option + " option is not a number: " + value);
		}
	}
}
