/*
 * Holds a host and port under a name, and hands every acceptInt and acceptOption call to the
 * target component. The value setters do nothing, and copy and clone return this same instance, so
 * every copy shares host and port.
 */
package WelveVex;

final class DelegatingLocation extends NamedComponent {

	private final NamedComponent target;
	private String host;
	private int port;

	public DelegatingLocation(String name, NamedComponent target) {
		super(name, null);
		this.target = target;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void setIntValue(int value) {
	}

	@Override
	public void setOption(MysqlPrivilege flag) {
	}

	@Override
	public boolean acceptInt(int value) throws Exception {
		return target.acceptInt(value);
	}

	@Override
	public boolean acceptOption(MysqlPrivilege flag) throws Exception {
		return target.acceptOption(flag);
	}

	@Override
	public NamedComponent copy() {
		return this;
	}

	@Override
	public String toString() {
		// Prints as name@host:port, e.g. db@localhost:3306; an unset host prints as null and an
		// unset port as 0.
		return getName() + '@' + host + ':' + port;
	}

	public String hostPort() {
		return host + ':' + port;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
