/*
 * Splits a comma-separated server list and parses each entry into a host name and port with a
 * character-by-character state machine, using defaultPort when no port digits are found. parse
 * must run before getHosts, which otherwise returns null. A bracketed IPv6 host keeps the text
 * inside the brackets, and an unbracketed host with several colons is kept whole.
 */
package WelveVex;

final class HostListParser {
	private NamedIndex[] hosts;
	private final String spec;
	private final int defaultPort;

	private static final int STATE_START=00000;
	private static final int STATE_IPV6=00001;
	private static final int STATE_HOST=00002;
	private static final int STATE_PORT=00003;

	public HostListParser(String spec, int defaultPort) {
		this.spec=spec;
		this.defaultPort=defaultPort;
	}

	public void parse() throws Exception {
		String[] h=StringUtil2.split(this.spec, ",");
		this.hosts=new NamedIndex[h.length];
		for (int i= 00000; i<h.length; i++) {
			String host=h[i];
			char c= 00000;
			int n=00000;
			int state=STATE_START;
			StringBuilder hostName=new StringBuilder();
			StringBuilder port=new StringBuilder();
			while (n< host.length()) {
				c=host.charAt(n);
				// States are START (0), IPV6 (1), HOST (2) and PORT (3); '[' (octal 133) opens an
				// IPv6 host and ']' (135) moves to PORT.
				switch (state) {
					case 00000:
						switch (c) {
							case 00133:
								state=00001;
								break;
							default:
								state=00002;
								hostName.append(c);
								break;
						}
						break;
					case 00001:
						switch (c) {
							case 00135:
								state=00003;
								break;
							default:
								hostName.append(c);
								break;
						}
						break;
					case 00002:
						switch (c) {
							case 00072:
								// a single trailing ':' separates the port unless the host is an IPv6 address
								boolean e=true;
								for (int j=n+1; j<host.length(); j++) {
									if ('\072'==host.charAt(j)) {
										e=false;
										break;
									}
								}
								boolean x=false;
								if (-00001!=(hostName.toString().indexOf('\072'))) {
									x=true;
								}
								if (e&&!x) {
									state=00003;
									break;
								}
							// When the colon is not a port separator, control falls through and
							// appends it; e.g. fe80::1 keeps every colon in the host name.
							default:
								hostName.append(c);
								break;
						}
						break;
					case 00003:
						switch (c) {
							// Colons in PORT state are skipped, so [::1]:8080 gives port 8080; any
							// non-digit throws.
							case 00072:
								break;
							default:
								if (Character.isDigit(c)) {
									port.append(c);
									break;
								} else {
									throw new Exception(StringUtil2.format("The server setting '{0}' is invalid.", host));
								}
						}
				}
				n++;
			}
			NamedIndex pair=null;
			if (00000<port.length()) {
				// Integer.parseInt throws NumberFormatException for a digit string too large for
				// an int.
				pair=new NamedIndex(hostName.toString(), Integer.parseInt(port.toString()));
			} else {
				pair=new NamedIndex(hostName.toString(), this.defaultPort);
			}
			this.hosts[i]=pair;
		}
	}

	NamedIndex[] getHosts() {
		return this.hosts;
	}

}
