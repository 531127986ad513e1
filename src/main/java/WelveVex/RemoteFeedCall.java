/*
 * Fetches a remote feed over HTTP and hands the response text to an RssFeedHandler bound to the
 * script connection. execute joins feedName and pathSuffix into the URL and picks per-URL listener
 * settings, falling back to the entry stored under the empty key. It then configures a fresh
 * BaseHandler with headers, timeouts, certificates and either proxy or firewall settings, and
 * issues a GET or a form-encoded POST. The client is given this object as its listener, and
 * onNamedIndex records the status code that the error path checks for a tolerated 304.
 */
package WelveVex;

public class RemoteFeedCall implements OperationDefinition, ValueSink2, BaseListener {

	private String feedName = ""; //$NON-NLS-1$
	private String pathSuffix = ""; //$NON-NLS-1$
	private BaseHandler client;
	private RssFeedHandler response = null;
	
	/**
	 * Filled in by onNamedIndex during the request and read only in the catch block of execute.
	 */
	private int statusCode;

	public RemoteFeedCall(String feedName) {
		this.feedName = feedName;
	}

	/**
	 * Sets the form body built from the current context as the payload, so it must run after
	 * execute has created client.
	 */
	private void setRequestBody(Metadata currentContext) throws SqlException2, DatabaseException {
		String _content = CoreUtils.buildFormBody(currentContext);
		byte[] _data = ByteStrings.getBytes(_content);
		client.setPayload(_data);		
	}

	private void applyConnectionSettings(ConnectionOptions options, BaseHandler client2) throws SqlException2 {
		// Any profileSql value other than null or the exact lowercase "false" turns on
		// auto-detection and skips every explicit setting below, so "FALSE" counts as enabled.
		boolean profileSql = !(options.profileSql == null || options.profileSql.equals("false")); //$NON-NLS-1$
		int _tmpInt;
		if (profileSql) {
			client2.setProxyAutoDetect(true);
		} else {		
			if (options.trustStore != null)
				client2.setProxyHost(options.trustStore);

			if (options.keyAlias != null)
				client2.setProxyUser(options.keyAlias);

			if (options.keyPassword != null)
				client2.setProxyPassword(options.keyPassword);
			
			if (options.clientCert != null){
				// A clientCert that parses to 0 leaves the port untouched.
				_tmpInt = CoreUtils.parseIntSafe(options.clientCert);
				if(_tmpInt != 0)
					client2.setProxyPort(_tmpInt);
			}
				
			if (options.logLevel != null) {				
					// Names are matched case-insensitively and numeric codes exactly, so "Digest"
					// and "1" both give 1; an unlisted value sets no scheme.
					if (options.logLevel.toLowerCase().equals("basic") || options.logLevel.equals("0")) {
						client2.setProxyAuthScheme(0);
					} else if (options.logLevel.toLowerCase().equals("digest") || options.logLevel.equals("1")) {
						client2.setProxyAuthScheme(1);
					} else if (options.logLevel.toLowerCase().equals("ntlm") || options.logLevel.equals("4")) {
						client2.setProxyAuthScheme(4);
					} 					
			}
			
			if (options.loginTimeout != null) {	
				// "auto" is a prefix match, so "automatic" maps to 0, while the other names must
				// match whole.
				if (options.loginTimeout.toLowerCase().startsWith("auto") || options.loginTimeout.equals("0")) {
					client2.setProxySsl(0);
				} else if (options.loginTimeout.toLowerCase().equals("always") || options.loginTimeout.equals("1")) {
					client2.setProxySsl(1);
				} else if (options.loginTimeout.toLowerCase().equals("never") || options.loginTimeout.equals("2")) {
					client2.setProxySsl(2);
				} else if (options.loginTimeout.toLowerCase().equals("tunnel") || options.loginTimeout.equals("3")) {
					client2.setProxySsl(3);
				} 
			}
		}
	}
	
	/**
	 * Reached only when the connection's tempDir names something other than http; the same option
	 * fields then feed the firewall settings instead of the proxy ones.
	 */
	private void applyProxyConfig(ConnectionOptions options, BaseHandler client2) throws SqlException2 {
		boolean profileSql = !(options.profileSql == null || options.profileSql.equals("false")); //$NON-NLS-1$
		if (profileSql) {
			client.setFirewallAutoDetect(true);
		} else {
			if (options.trustStore != null)
				client.setFirewallHost(options.trustStore);

			if (options.keyAlias != null)
				client.setFirewallUser(options.keyAlias);

			if (options.keyPassword != null)
				client.setFirewallPassword(options.keyPassword);
			
			int _tmpInt;
			if (options.clientCert != null) {
				_tmpInt = CoreUtils.parseIntSafe(options.clientCert);
				if(_tmpInt != 0)
					client.setFirewallPort(_tmpInt);
			}
			
			if (options.tempDir != null) {
				// tempDir also picks the firewall type case-insensitively, for example "SOCKS4" or
				// "2" gives 2; an unlisted value leaves the type unset.
				if (options.tempDir.toLowerCase().equals("tunnel") || options.tempDir.equals("1")) 
					client2.setFirewallType(1);
				else {
					if (options.tempDir.toLowerCase().equals("socks4") || options.tempDir.equals("2")) 
						client2.setFirewallType(2);
					else {
						if (options.tempDir.toLowerCase().equals("socks5") || options.tempDir.equals("3")) 
							client2.setFirewallType(3);
					}
				}
			}
		}
	}
	@Override
	public void setPath(String suffix) {
		this.pathSuffix = suffix;
	}

	@Override
	public void execute(ScriptExecutionContext connection, boolean streamResult) throws DatabaseException {
		String _actualUrl = feedName + pathSuffix;

		ScriptListener _listener = null;
		try {
			// The listener map is keyed by the URL after CoreUtils.stripQuery has been applied to
			// it.
			_listener = (ScriptListener) connection.listeners.get(CoreUtils.stripQuery(_actualUrl));
			if (_listener == null)
				_listener = (ScriptListener) connection.listeners.get(""); //$NON-NLS-1$
			
			// A new client is built on every execute, with this object passed in as its listener
			// for the callbacks implemented below.
			client = new BaseHandler(this);
			// -1 is the starting value; a listener timeout other than -1 replaces it.
			client.setTimeout(-1);
			client.option("SSLEnabledProtocols=4032");			 //$NON-NLS-1$
			
			if (_listener != null) {

				// Credential lines are joined with CRLF, so a user and a token give "USER_LABEL:
				// u", CRLF, "TOKEN_LABEL: t"; extraSuffix is appended with no separator before the
				// whole text is set.
				String _extraSet = ""; //$NON-NLS-1$
				if (_listener.user != null)
					_extraSet = SecurityConstants.USER_LABEL +": " + _listener.user; //$NON-NLS-1$

				if (_listener.password != null)
					_extraSet += (_extraSet.length() > 0 ? "\r\n" : "") + SecurityConstants.PASSWORD_LABEL +": " + _listener.password; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				if (_listener.token != null)
					_extraSet += (_extraSet.length() > 0 ? "\r\n" : "") + SecurityConstants.TOKEN_LABEL +": " + _listener.token; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				if (_listener.certPath != null)
					client.setCertFile(_listener.certPath);

				if (_listener.headerValue != null) {
					client.setHeaderRaw(_listener.headerValue);
				}
				
				if (_listener.timeout != -1) {
					client.setTimeout(_listener.timeout);
				}
				if (_listener.method != null) {
					client.setMethod(_listener.method);
				}
				
				if (_listener.extraSuffix != null) {
					_extraSet = _extraSet + _listener.extraSuffix;
				}
				
				client.setHeaderValueText(_extraSet);
				
				// A retryCount of -1 or lower leaves the client's own setting.
				if(_listener.retryCount > -1){
					client.setRetryCount(_listener.retryCount);
				}
				
				// With a trust store, authType -1 selects scheme 3; otherwise the listener's
				// scheme, key alias and key password are used. extraHeader then goes through
				// setHeaderRaw after any headerValue set above.
				if (_listener.trustStore != null) {
					client.setStorePath(_listener.trustStore);
					client.setStorePassword(_listener.sessionValue);					

					if (_listener.authType == -1) {
						client.setAuthScheme(3);
					} else {
						client.setAuthScheme(_listener.authType);
						client.setKeyAlias(_listener.keyAlias);
						client.setKeyPassword(_listener.keyPassword);
					}
					client.setHeaderRaw(_listener.extraHeader);

				}
				// Replaces the SSLEnabledProtocols option set when the client was created.
				if ( _listener.sslProtocols != -1)
				{
					client.option("SSLEnabledProtocols=" + _listener.sslProtocols);
				}	
			}

			client.option("useragent=FeedAgent - http://agent.example"); //$NON-NLS-1$
			client.setRedirectPolicy(1);
			
			String proxyType = connection.options.tempDir; 
			// Null or "http" in any case routes to the proxy settings, anything else to the
			// firewall settings.
			if (proxyType == null || proxyType.equalsIgnoreCase("http")) {				
				applyConnectionSettings(connection.options, client);								
			} else {
				applyProxyConfig(connection.options, client);				
			}
			response = new RssFeedHandler(connection);
			
			Metadata currentContext = connection.currentContext();
			// GET is used when there is no listener, no method, or the method "get" in any case;
			// any other method sends the current context as a form-encoded POST.
			if (_listener == null || _listener.method == null || "get".equals(_listener.method.toLowerCase())) {
				client.open(_actualUrl);				
			} else {	
				setRequestBody(currentContext);
				client.setMethod(_listener.method);
				client.setContentType("application/x-www-form-urlencoded");
				client.post(_actualUrl);
			}
	
			client.option("encoding=UTF-8/");
			// The encoding option is set and then read back. A non-empty value makes the body be
			// decoded from the raw bytes up to a null terminator, and an empty one uses the
			// client's response body text.
			String encoding = client.option("encoding"); //$NON-NLS-1$
			if (!encoding.equals("")) {
				response.parseText(ByteStrings.stringFromNullTerminated(client.getBody()));
			} else {
				response.parseText(client.getResponseBody());
			}
			
			// An error code reported by the feed parser is raised even though the HTTP call itself
			// completed.
			if (response.getErrorCode() != null) {
				throw new DatabaseException(response.getErrorCode(), response.getErrorMessage());
			}

		} catch (WrappedDriverException e) {
			// A 304 is ignored only when the listener sets notModifiedOk, the client has status
			// text and onNamedIndex recorded 304. Every other WrappedDriverException becomes a
			// remote_feed_call error naming the URL.
			if (_listener != null  && _listener.notModifiedOk && !CoreUtils.isNullOrEmpty(client.getStatusText()) && 304 == this.statusCode) {
				return;
			}							
			throw new DatabaseException("rsb:remote_feed_call" //$NON-NLS-1$
					, "Failed to get the feed '" //$NON-NLS-1$
						+ _actualUrl + "' because of the following error. " //$NON-NLS-1$
						+ e.getMessage());
		} 
	}
	
	/**
	 * Remote calls expose no operation info, so both getInfo overloads always throw.
	 */
	@Override
	public OperationInfo getInfo(ScriptExecutionContext ctx) throws DatabaseException {
		throw new DatabaseException("info_not_available", "Info is not available for remote calls."); //$NON-NLS-1$ //$NON-NLS-2$
	}


	@Override
	public void onColumnName(int column, String name) {
		
	}

	@Override
	public void onTableColumn(String table, int column, String name) {
		
	}

	@Override
	public void onColumnLabel(int column, String label) {
		
	}

	@Override
	public void onRowIndex(int row) {
		
	}

	@Override
	public void onParameterName(int param, String name) {
		
	}

	@Override
	public void onKeyValue(String key, String value) {
		
	}

	@Override
	public void onIndexedText(int a, String b, String c) {
		
	}

	@Override
	public void onFlagArray(String flag, boolean[] data) {
		
	}

	@Override
	public void onColumnDescriptor(String a, String b, String c, String d, String e, boolean f) {
		
	}

	@Override
	public void onBinaryColumn(byte[] b, String a, String c, String d, boolean[] data) {
		// Sets the first element of the flag array to true on every call, whatever the other
		// arguments are.
		data[0] = true;
		
	}

	@Override
	public void onMessage(String text) {
		
	}

	@Override
	public void onCount(int count) {
		
	}

	@Override
	public void onNamedIndex(String name, int index, String data) {
		// The index is stored in statusCode, which execute compares with 304.
		this.statusCode = index;
		
	}

	@Override
	public void onLongBlock(int a, long b, int c, byte[] data) {
		
	}

	public OperationInfo getInfo(ScriptRunContext con) throws DatabaseException {
		throw new DatabaseException("info_not_available", "Info is not available for remote calls."); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
