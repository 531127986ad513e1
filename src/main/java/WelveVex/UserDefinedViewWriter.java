/*
 * Collects table-to-query view entries as brace-delimited object text and appends it to a settings
 * file named by name. It holds the cached entry's write lock between open and close. Calls must go
 * open, then writeView any number of times, then close. Close releases the lock both after success
 * and after a failed write.
 */
package WelveVex;

class UserDefinedViewWriter extends KeyedBase {
	StringBuilder buffer;

	public UserDefinedViewWriter(String key, ErrorSink source) {
		super(key, source);
	}

	public void open() throws DatabaseException {
		// The lock is taken before the buffer is reset; reopening the writer clears earlier
		// content.
		cachedEntry().lockWrite();

		if (buffer == null) {
			buffer = new StringBuilder();
		} else {
			buffer.setLength(0);
		}
	}

	public void close() throws DatabaseException {
		// Nothing is written when no view was added, but the name is still checked and the lock
		// released.
		if (buffer != null && buffer.length() > 0) {
			buffer.append(StringUtil2.NEWLINE).append("}");

			if (StringUtil2.isInvalid(name)) {
				StringUtil2.repair(name);
			}

			try {
				ProtectedFiles.writeUtf8FileAppendForSettings(FileUtilEncryptor.DEFAULT, buffer.toString(), name,
						2, false);
			} catch (DatabaseException ve) {
				if (source != null) {
					source.report(1, "UserDefinedViewWriter",
							"Closing the user defined view failed. Error: {0}",
							new String[] { StringUtil2.messageOf(ve) });
				}
				// Unlocks before rethrowing so a failed write doesn't leave the entry locked.
				unlockEntry();
				throw ve;
			}

			buffer.setLength(0);
		} else {
			if (StringUtil2.isInvalid(name)) {
				StringUtil2.repair(name);
			}
		}

		unlockEntry();
	}

	private void unlockEntry() {
		try {
			cachedEntry().unlockWrite();
		} catch (DatabaseException e) {
			// Unlock failures are only reported through source and never thrown from close.
			if (source != null) {
				source.report(3, "UserDefinedViewWriter",
						"Closing the user defined view failed. Error: {0}",
						new String[] { StringUtil2.messageOf(e) });
			}
		}
	}

	public void writeView(String tableStr, String viewStr) {
		// The first view opens the object and later ones are preceded by a comma, e.g. two calls
		// give {, entry one, a comma, entry two; close appends the final brace.
		if (buffer.length() == 0) {
			buffer.append("{").append(StringUtil2.NEWLINE);
		} else {
			buffer.append(",").append(StringUtil2.NEWLINE);
		}

		buffer.append("\t").append(StringUtil2.quoteString(tableStr)).append(":{").append(StringUtil2.NEWLINE);
		buffer.append("\t\t\"query\":").append(StringUtil2.quoteString(viewStr)).append(StringUtil2.NEWLINE);
		buffer.append("\t}");
	}
}
