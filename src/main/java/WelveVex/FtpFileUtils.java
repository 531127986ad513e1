package WelveVex;

import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * Utility methods for files on the FTP server.
 * 
 */
class FtpFileUtils {

	/**
	 * Permission symbols indexed by one octal digit of a file mode. Indexes 8 and 9 repeat the symbols of 0 and 1.
	 */
	private static final String[] PERMISSION_SYMBOLS = new String[] { "---", "--x", "-w-", "-wx", "r--", "r-x", "rw-",
			"rwx", "---", "--x" };

	/**
	 * Create a directory listing string from cached directory entries. Each entry takes six elements of the list:
	 * name(0), size(1), modified time(2), "true" for a file(3), permission mode(4) and extra facts(5).
	 * 
	 * @param command Must be either "LIST", "NLST", "MLST" or "MLSD".
	 * @param path The requested path; its last part may be a wildcard pattern.
	 * @param eol The EOL string.
	 * @param filesPath Supplies the default owner and group names.
	 * @param fileList The cached directory entries.
	 * @param t30NewDirCutOffDay Entries modified within this many days show the time instead of the year; a
	 *            negative value means 30 days.
	 * @param storeEntry Receives the warnings about invalid entries.
	 */
	public static String formatDirectoryEntries(String command, String path, String eol, FileSystemView filesPath,
			Vector fileList, int t30NewDirCutOffDay, StoreEntry storeEntry) {
		// i and c serve first as loop indexes and later hold the link and group column widths for
		// the LIST format string.
		int i, c;

		// separate the wild card character from the path
		int k = path.lastIndexOf("/");
		// An empty pattern means no filtering; only LIST and MLSD take a pattern from the last
		// path part.
		String s = "";
		if ((k >= 0) && (command.equals("LIST") || command.equals("MLSD"))) {
			String t = path.substring(k + 1);
			// A bracket counts as a pattern only when a "]" follows the first "["; "a[b" is taken
			// as a plain name.
			if (t.contains("*") || t.contains("?") || (t.indexOf("[") >= 0 && t.indexOf("]") > t.indexOf("["))) {
				s = t;
			}
		}

		StringBuffer sb = new StringBuffer();
		if (command.equals("MLST")) {
			// MLST looks up the last path part by exact name among the cached entries, with no
			// wildcard matching.
			String index = path;
			if (k >= 0) {
				index = index.substring(k + 1);
			}

			// find specified path information then print it
			for (i = 0; i < fileList.size(); i += 6) {
				String entryName = (String) fileList.get(i);
				String entrySize = (String) fileList.get(i + 1);
				String entryTime = (String) fileList.get(i + 2);
				// Only the text "true", in any case, marks a file; any other value makes the entry
				// a directory.
				boolean isEntryFile = ("true".equals(((String) fileList.get(i + 3)).toLowerCase()));
				if (entryName.equals(index)) {
					sb.append("250-Listing " + path + eol);
					if (isEntryFile == false)
						sb.append(" type=dir;modify=" + entryTime + "; " + path + eol);
					else
						sb.append(" type=file;size=" + entrySize + ";modify=" + entryTime + "; " + path + eol);
					sb.append("250 End");

					return sb.toString();
				}
			} // for i
			// Reached only when no cached entry has the requested name.
			return "550 File or directory not found.";
		} else if (command.equals("NLST")) {
			// NLST lists every name and applies no pattern filter, even when the path ends in a
			// wildcard.
			for (i = 0; i < fileList.size(); i += 6) {
				String entryName = (String) fileList.get(i);
				sb.append(entryName);
				sb.append(eol);
			}
			return sb.toString();
		} else if (command.equals("MLSD")) {
			for (i = 0; i < fileList.size(); i += 6) {
				String entryName = (String) fileList.get(i);
				String entrySize = (String) fileList.get(i + 1);
				String entryTime = (String) fileList.get(i + 2);
				boolean isEntryFile = ("true".equals(((String) fileList.get(i + 3)).toLowerCase()));

				// filter by pattern if supplied
				if (s.length() > 0 && !WildcardMatcher.matches(entryName, s))
					continue;

				sb.append("type=");
				if (isEntryFile == true) {
					sb.append("file;");
					sb.append("size=" + entrySize + ";");
				} else {
					sb.append("dir;");
				}

				// the modified time is taken as it is, without checking it

				sb.append("modify=");
				sb.append(entryTime);
				sb.append("; " + entryName + eol);
			}

			return sb.toString();
		} else if (command.equals("LIST")) {
			// print out directory (LIST) information
			long sixThreeDays;
			if (t30NewDirCutOffDay >= 0) {
				// The cast to long before multiplying keeps large day counts from overflowing int;
				// 30 days gives 30 * 86400 * 1000 = 2592000000.
				sixThreeDays = t30NewDirCutOffDay * (long) 86400 * 1000;
			} else {
				// 30 * 86400 * 1000 milliseconds, the same value that a count of 30 days gives.
				sixThreeDays = 2592000000l; // 30 days
			}

			int j;
			// These lists are filled in step, one element for each entry kept, so index i refers
			// to the same entry in every list.
			Vector permissions = new Vector();
			Vector links = new Vector();
			Vector owners = new Vector();
			Vector groups = new Vector();
			Vector sizes = new Vector();
			Vector months = new Vector();
			Vector names = new Vector();
			TextBuffer mits1 = new TextBuffer();

			for (i = 0; i < fileList.size(); i += 6) {
				String name = (String) fileList.get(i);
				String size = (String) fileList.get(i + 1);
				String dateTime = (String) fileList.get(i + 2);
				boolean isFile = ("true".equals(((String) fileList.get(i + 3)).toLowerCase()));
				// The mode is read as decimal digits that spell octal digits, so "644" becomes 644
				// and is split digit by digit in toPermissionString.
				int mode = (int) StringUtil.parseDecimalLong((String) fileList.get(i + 4));
				String XTypes = (String) fileList.get(i + 5);

				String permString = toPermissionString(mode); // e.g. rw-r--r--
				if (permString == null) {
					storeEntry
							.reply(
									202,
									"The DirEntry \""
											+ name
											+ "\" has an invalid permission value \""
											+ mode
											+ "\", ignore it."
									);
					// An entry with a bad mode is reported to the client and left out; the listing
					// still goes on.
					continue;
				}

				DateTimeUtil modifiedTime = parseListTime(dateTime);
				if (modifiedTime == null) {
					storeEntry
							.reply(
									202,
									"The DirEntry \""
											+ name
											+ "\" has an invalid modified time string \""
											+ dateTime
											+ "\", ignore it."
									);
					continue;
				}

				// filter by pattern if supplied
				if (s.length() > 0 && !WildcardMatcher.matches(name, s))
					continue;

				// One element arrays let parseEntryFacts overwrite these defaults from the entry's
				// facts.
				char[] fileType = new char[] { (isFile ? '-' : 'd') };
				int[] linkNumber = new int[] { 1 };
				String[] ownerName = new String[] { filesPath.getName() };
				String[] groupName = new String[] { filesPath.getFileName() };
				String[] linkFile = new String[] { "" };
				parseEntryFacts(XTypes, fileType, linkNumber, ownerName, groupName, linkFile);

				links.add(linkNumber[0] + "");
				owners.add(ownerName[0]);
				groups.add(groupName[0]);
				// Directories always show size 0, whatever the cached size says.
				sizes.add(isFile ? size : "0");
				permissions.add(fileType[0] + permString);

				if (linkFile[0].length() > 0) {
					name += " -> " + linkFile[0];
				}

				String pattern = "MMM dd  yyyy";
				// A time in the future also gives a negative difference and so shows the time of
				// day instead of the year.
				if ((System.currentTimeMillis() - modifiedTime.getLocalMillis()) < sixThreeDays) {
					pattern = "MMM dd HH:mm";
				}

				months.add(modifiedTime.format(pattern));
				names.add(name);
			}

			// form a list format starts with permissions, links, owner, group,
			// size, date and the file name.
			i = maxLength(links); // max links
			j = maxLength(owners); // max file owner name
			c = maxLength(groups); // max file group name

			// Links, owner and group are padded to the widest value; the size is right aligned in
			// 20 columns.
			String mits = "%s %" + i + "s %" + j + "s %" + c + "s %20s %s %s" + eol;

			for (i = 0; i < permissions.size(); i++) {
				mits1.appendFormatted(
						mits,
						(String) permissions.get(i),
						(String) links.get(i),
						(String) owners.get(i),
						(String) groups.get(i),
						(String) sizes.get(i),
						(String) months.get(i),
						(String) names.get(i)
						);
			}

			// string with "ls -l" format
			return (mits1.getText());
		}

		// Reached for any command other than the four handled above.
		return "";
	}

	/**
	 * Create a directory listing string from the files of a local directory.
	 * 
	 * @param path The local path.
	 * @param initialRequest The requested path; its last part may be a wildcard pattern.
	 * @param command Must be either "LIST", "NLST", "MLST" or "MLSD".
	 * @param eol The EOL string.
	 * @param fillInLists A one element array that receives the listing.
	 * @param filesPath Supplies the permissions, owner and group names.
	 * @param t30NewDirCutOffDay Entries modified within this many days show the time instead of the year; a
	 *            negative value means 30 days.
	 * @param errorCode A one element array that receives the error code.
	 * @param errorMessage A one element array that receives the error message.
	 */
	public static void listLocalDirectory(String path, String initialRequest, String command, String eol,
			String[] fillInLists, FileSystemView filesPath, int t30NewDirCutOffDay, int[] errorCode,
			String[] errorMessage) {
		int i;

		// separate the wild card character from the path if provided
		String s = "";
		int k = initialRequest.lastIndexOf("/");
		if ((k >= 0) && (command.equals("LIST") || command.equals("MLSD"))) {
			String t = initialRequest.substring(0, k);
			// u is path with as many trailing characters removed as initialRequest loses after its
			// last "/"; this assumes path ends with the same text as initialRequest.
			String u = path.substring(0, path.length() - (initialRequest.length() - t.length()));
			String w1 = initialRequest.substring(k + 1);
			// The last part is taken as a pattern only when it has wildcard characters, the full
			// path does not exist and its parent does, so a real file named "a*b" is still listed
			// directly.
			if ((w1.contains("*") || w1.contains("?") || (w1.indexOf("[") >= 0 && w1.indexOf("]") > w1.indexOf("[")))
					&& !(new File(path)).exists() && (new File(u)).exists()) {
				// the full path does not exist but its parent does, so the last part is a wild card pattern
				path = u;
				initialRequest = t;
				s = w1;

				// Stripping the last part of "/x*" leaves an empty string, which is changed back
				// to the root.
				if (path.length() == 0) {
					path = "/";
				}
				if (initialRequest.length() == 0) {
					initialRequest = "/";
				}
			}
		}

		File dir = new File(path);
		if (!dir.exists() ) {
			errorCode[0] = 303;
			errorMessage[0] = "The directory \"" + path + "\" does not exist.";

			return;
		}
		// MLST may describe a single file; every other command needs a directory.
		if(dir.isFile() && !command.equals("MLST")) {
			errorCode[0] = 303;
			errorMessage[0] = "The \"" + path + "\" is a file, not a directory.";

			return;
		}

		StringBuffer sb = new StringBuffer();

		if (command.equals("MLST")) {
			DateTimeUtil lastMod = new DateTimeUtil(dir.lastModified());
			// MLST and MLSD times are written in GMT; LIST below formats its dates with formatGmt
			// too.
			String lastModString = lastMod.formatGmt("yyyyMMddHHmmss");

			sb.append("250-Listing " + initialRequest + eol);
			if (dir.isDirectory()) {
				sb.append(" type=dir;modify=" + lastModString + "; " + initialRequest + eol);
			} else {
				sb.append(
						" type=file;size=" + dir.length() + ";modify=" + lastModString + "; " + initialRequest + eol
						);
			}
			sb.append("250 End");

			fillInLists[0] = sb.toString();
			return;
		}

		// listFiles returns null when the directory cannot be read, which is reported like a missing
		// directory.
		File toCheck[] = dir.listFiles();
		if (toCheck == null) {
			errorCode[0] = 303;
			errorMessage[0] = "The directory \"" + path + "\" cannot be read.";

			return;
		}

		if (command.equals("NLST")) {
			// As in the cached listing, NLST ignores the wildcard pattern.
			for (int iCtr = 0; iCtr < toCheck.length; iCtr++) {
				sb.append(toCheck[iCtr].getName());
				sb.append(eol);
			} // iCtr

			fillInLists[0] = sb.toString();
			return;
		} else if (command.equals("MLSD")) {
			for (int iCtr = 0; iCtr < toCheck.length; iCtr++) {
				// filter by pattern if supplied
				if (s.length() > 0 && !WildcardMatcher.matches(toCheck[iCtr].getName(), s))
					continue;

				sb.append("type=");
				if ((toCheck[iCtr]).isFile() == true) {
					sb.append("file;");
					sb.append("size=" + toCheck[iCtr].length() + ";");
				} else {
					sb.append("dir;");
				}

				DateTimeUtil lastMod = new DateTimeUtil(toCheck[iCtr].lastModified());
				String lastModString = lastMod.formatGmt("yyyyMMddHHmmss");

				sb.append("modify=");
				sb.append(lastModString);
				sb.append("; " + toCheck[iCtr].getName() );
				sb.append(eol);
			}

			fillInLists[0] = sb.toString();
			return;
		} else if (command.equals("LIST")) {
			// print out directory (LIST) information
			long cutOffMillis;
			if (t30NewDirCutOffDay >= 0) {
				cutOffMillis = t30NewDirCutOffDay * (long) 86400 * 1000;
			} else {
				cutOffMillis = 2592000000l; // 30 days
			}

			int j;

			Vector fileMode = new Vector();
			Vector owners = new Vector();
			Vector groups = new Vector();
			Vector sizes = new Vector();
			Vector months = new Vector();
			Vector names = new Vector();
			TextBuffer mits1 = new TextBuffer();

			for (int iCtr = 0; iCtr < toCheck.length; iCtr++) {
				// filter files by pattern if supplied
				if (s.length() > 0 && !WildcardMatcher.matches(toCheck[iCtr].getName(), s))
					continue;

				addFileAttributes(toCheck[iCtr], filesPath, fileMode, owners, groups);
				sizes.add("" + (toCheck[iCtr].isFile() ? toCheck[iCtr].length() : 0L));
				String dateTime;
				long lastModified = toCheck[iCtr].lastModified();

				if ((System.currentTimeMillis() - lastModified) < cutOffMillis) {
					DateTimeUtil toDisplay = new DateTimeUtil(lastModified);
					dateTime = toDisplay.formatGmt("MMM dd HH:mm");
					months.add(dateTime);
				} else {
					DateTimeUtil toDisplay = new DateTimeUtil(lastModified);
					dateTime = toDisplay.formatGmt("MMM dd  yyyy");
					months.add(dateTime);
				}

				names.add(toCheck[iCtr].getName());
			}

			// form a list format starts with permissions, links, owner, group,
			// size, date and the file name.
			i = maxLength(owners); // max file owner name
			j = maxLength(groups); // max file group name

			// The link count is always written as 1 for local files.
			String mits = "%s 1 %" + i + "s %" + j + "s %20s %s %s" + eol;

			for (i = 0; i < fileMode.size(); i++) {
				mits1.appendFormatted(
						mits,
						(String) fileMode.get(i),
						(String) owners.get(i),
						(String) groups.get(i),
						(String) sizes.get(i),
						(String) months.get(i),
						(String) names.get(i)
						);
			}

			fillInLists[0] = mits1.getText();
			return;
		} 
	}

	/**
	 * Resolve the part of the request path that follows the prefix rule, without a leading separator, against the
	 * real root directory.
	 * 
	 * @param prefixRule The FTP prefix rule.
	 * 
	 * @return The resolved path, or an empty string if the prefix rule is empty or the request path does not start
	 *         with it.
	 */
	public static String resolveRequestPath(String realRootString, String prefixRule, String initialRequestPath) {
		// An empty prefix rule always gives an empty result, even when the request path is not
		// empty.
		if ((prefixRule.length() > 0 && initialRequestPath.startsWith(prefixRule) == true)) {
			String refinedRequestPath = initialRequestPath.substring(prefixRule.length()).trim();

			// remove leading slash
			if (refinedRequestPath.startsWith("/") == true || refinedRequestPath.startsWith("\\") == true) {
				// A request of just "/" or "\" resolves to the root directory itself.
				if (refinedRequestPath.length() == 1)
					refinedRequestPath = "";
				else
					refinedRequestPath = refinedRequestPath.substring(1);
			}

			File dir = new File(realRootString);

			return PathUtils2.resolvePath(dir.getAbsolutePath(), refinedRequestPath);
		} else {
			return "";
		}
	}

	/**
	 * Check that 'userDir' is a directory under the 'realRootString'.
	 * 
	 * @param realRootString The user home path on the file system.
	 * @param prefixRule The allowed prefix before the absolute user home path.
	 * @param userDir The user request path.
	 * 
	 * @return true if 'userDir' starts with the prefix rule and, when a home path is given, resolves to a directory
	 *         under it; false otherwise.
	 */
	public static boolean isDirectoryUnder(String realRootString, String prefixRule, String userDir) {
		// With an empty prefix rule and an empty home path this returns true for any userDir.
		if (!userDir.startsWith(prefixRule)) { // userDir path doesn't start with prefixRule
			return false;
		} else if (StringUtil.isNullOrEmpty(realRootString) == true) { // home path is not specified
			return true;
		} else {
			// only the path that follows the prefixRule is resolved against the home path
			String filePath = resolveRequestPath(realRootString, prefixRule, userDir);

			File dir = new File(filePath);
			return dir.isDirectory();
		}
	}

	/**
	 * Join 'dirs' to 'topDir' and remove the "." and ".." parts; an absolute 'dirs' is returned unchanged.
	 */
	public static String normalizePath(String topDir, String dirs) {
		String normalized = "";
		// An absolute dirs is returned as it is, without removing any "." or ".." parts.
		if (dirs.startsWith("/") == true)
			return dirs;
		
		if (topDir.endsWith("/") == true)
			normalized = topDir + dirs;
		else
			normalized = topDir + "/" + dirs;

		String[] parts = StringUtil.splitString(normalized, "/", true, false);

		boolean normalizeIt = false;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals(".")) {
				parts[i] = null;
				normalizeIt = true;
			} else if (parts[i].equals("..")) {
				for (int j = i - 1; j >= 0; j--) {
					// A ".." removes the nearest earlier part that is still present and is not
					// itself "..", so "a/b/../../c" becomes "c"; with no such part the ".." stays.
					if (parts[j] != null && parts[j].equals("..") == false) { // find first part that is not null and not equal to '..'
						parts[j] = null;
						parts[i] = null;
						normalizeIt = true;
						break;
					}
				}
			}
		}

		// When nothing was removed, the joined string is returned without rebuilding, so doubled
		// slashes are kept.
		if (normalizeIt == false)
			return normalized;

		StringBuffer sb = new StringBuffer();
		if (normalized.startsWith("/") == true)
			sb.append("/");

		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				sb.append(parts[i]);
				sb.append("/");
			}
		}

		String result = sb.toString();
		// Every kept part is followed by "/", so the last slash is cut when the input did not end
		// with one, unless the root "/" is all that is left.
		if (normalized.endsWith("/") == false && result.length() > 1)
			result = result.substring(0, result.length() - 1);

		return result;
	}

	/**
	 * Set the last modified time of a file from a "yyyyMMddHHmmss" or "yyyyMMddHHmmss.SSS" time string.
	 */
	public static boolean setModifiedTime(String lmPath, String tString, String[] message) {
		File lmFile = new File(lmPath);
		if (lmFile.isFile() == false) { 
			message[0] = "The file \"" + lmPath + "\" does not exist.";
			return false;
		}

		// 14 characters match "yyyyMMddHHmmss" and 18 match "yyyyMMddHHmmss.SSS"; any other length
		// is refused before parsing.
		if (tString.length() != 14 && tString.length() != 18) {
			message[0] = "Invalid time value \"" + tString + "\"; it should be in the format of \'" + "yyyyMMddHHmmss"
					+ "\' or \'" + "yyyyMMddHHmmss.SSS" + "\'.";
			return false;
		}

		try {
			Date nt =
					DateTimeUtil.parseWithFormats(tString, new String[] { "yyyyMMddHHmmss", "yyyyMMddHHmmss.SSS" },
							false);
			// The parsed time goes through toLocalMillis before it is stored as the file time.
			long newValue = toLocalMillis(nt);
			lmFile.setLastModified(newValue);

			return true;
		} catch (Exception e1) {
			message[0] = SqlException.getMessageText(e1);
			return false;
		}
	}

	/**
	 * Rewrite the supplied file name to add unique counter to make it unique within the supplied path. A counter will
	 * be added immediately before the last ".".
	 * 
	 * @param originPath The path to store the file.
	 * 
	 * @param toRefill A one element array in which the file suffix will be filled in.
	 * @param fill2 A one element array in which the file counter will be filled in.
	 */
	public static File createUniqueFile(String originPath, String[] toRefill, String[] fill2) {
		// Without a "." after the first character of the file name the counter goes at the end of
		// the name; a leading dot, as in ".cfg", is kept in the name.
		String filePart = originPath;
		int counter = 0;
		String fileExt = "";
		int k = originPath.lastIndexOf(".");
		int slash = Math.max(originPath.lastIndexOf("/"), originPath.lastIndexOf(File.separator));
		if (k > slash + 1) {
			filePart = originPath.substring(0, k);
			fileExt = originPath.substring(k);
		}

		// The counter starts at 0, so "a.txt" first tries "a0.txt", then "a1.txt", and so on.
		File filec = new File(filePart + counter + fileExt);
		while (filec.exists()) {
			counter += 1;
			filec = new File(filePart + counter + fileExt);
		}

		toRefill[0] = fileExt;
		fill2[0] = counter + "";

		return new File(filePart + counter + fileExt);
	}

	/**
	 * This method converts a java date to milliseconds since
	 * January 1, 1970, 00:00:00 local time. 
	 */
	
	public static long toLocalMillis(Date d) {
		
		// The deprecated Date constructor builds 1970-01-01 00:00 in the default time zone, so the
		// result is shifted by that zone's offset from UTC.
		Date originDate = new Date(70, 0, 1);
		long dMillis = d.getTime() - originDate.getTime();

		return dMillis;
	}

	/**
	 * Convert a mode flags to permission part of directory listings.
	 * 
	 * @param flags - mode flags for a dir or file.
	 * 
	 * @return The permission part of directory listings, such as "rw-r--r--", or null if the flags are invalid.
	 */
	public static String toPermissionString(int flags) {
		// Flags are read as three decimal digits, owner last: 754 gives "rwxr-xr--".
		if (flags < 0)
			return null;

		int ownerPerfIndex = flags % 10;
		flags = flags / 10;
		int groupPerfIndex = flags % 10;
		flags = flags / 10;
		int otherPerfIndex = flags % 10;

		// More than three digits, or any digit 8 or 9, makes the flags invalid, so the indexes 8
		// and 9 of the table are never used.
		if (flags / 10 != 0 || ownerPerfIndex < 0 || groupPerfIndex < 0 || otherPerfIndex < 0 || ownerPerfIndex > 7
				|| groupPerfIndex > 7 || otherPerfIndex > 7)
			return null;

		String perm = PERMISSION_SYMBOLS[otherPerfIndex] + PERMISSION_SYMBOLS[groupPerfIndex]
				+ PERMISSION_SYMBOLS[ownerPerfIndex];

		return perm;
	}

	/**
	 * Parse a 14 digit time string in the "yyyyMMddHHmmss" format; returns null if it is invalid.
	 */
	public static DateTimeUtil parseListTime(String sTemp1) {
		if (sTemp1.length() != 14)
			return null;

		// Only ASCII digits are accepted before parsing, so signs and spaces are refused.
		for (int i = 0; i < sTemp1.length(); i++) {
			if (sTemp1.charAt(i) < '0' || sTemp1.charAt(i) > '9')
				return null;
		}

		try {
			return new DateTimeUtil(sTemp1, "yyyyMMddHHmmss");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Return the maximum width of the elements in the specified list.
	 */
	private static int maxLength(Vector listElements) {
		int maxLength = 0;

		for (int i = 0; i < listElements.size(); i++) {
			if (listElements.get(i).toString().length() > maxLength)
				maxLength = listElements.get(i).toString().length();
		}

		return maxLength;
	}

	/**
	 * Add the permission string, owner and group of a local file or folder to the given lists.
	 */
	private static void addFileAttributes(File file, FileSystemView filesPath, Vector fileMode, Vector owners,
			Vector groups) {
		String permission = file.isFile() ? filesPath.getFilePermissions() : filesPath.getDirectoryPermissions();
		String owner = filesPath.getName();
		String group = filesPath.getFileName();
		fileMode.add(permission);
		owners.add(owner);
		groups.add(group);
	}

	/**
	 * Extract the file type, link count, owner, group and link target of an entry from its facts.
	 * 
	 * @param otherTypes The facts of the entry, as "name=value" pairs separated by ";".
	 * @param fileType to return the file type; set to 'l' when a link name but no file type is given.
	 * @param linkNumber how many links to the file.
	 * @param owner user name of file.
	 * @param group group name of file.
	 * @param linkFile link path of file.
	 */
	private static void parseEntryFacts(String otherTypes, char[] fileType, int[] linkNumber, String[] owner,
			String[] group, String[] linkFile) {
		int hasLinkName = 0; // set when the linkname fact is given
		int hasFileType = 0; // set when the filetype fact is given
		// Facts are "name=value" pairs split on ";"; fact names are compared in any case.
		String[] elements = StringUtil.splitString(otherTypes, ";", true, false);

		for (int m = 0; m < elements.length; m++) {
			String[] attr = StringUtil.splitString(elements[m], "=", true, false);
			// A pair with an empty value or more than one "=" is skipped and keeps its default.
			if (attr.length == 2 && attr[1].length() > 0) {
				String n = attr[0].toLowerCase();
				if (n.equals("filetype")) {
					// A filetype value longer than one character still counts as given and so
					// stops the link default of 'l'.
					if (attr[1].length() == 1)
						fileType[0] = attr[1].charAt(0);
					hasFileType = 1;
				} else if (n.equals("nlink")) {
					try {
						linkNumber[0] = (int) StringUtil.parseDecimalLong(attr[1]);
					} catch (Exception e1) {
						// A link count that cannot be parsed keeps the default of 1.
						;
					}
				} else if (n.equals("owner")) {
					owner[0] = attr[1];
				} else if (n.equals("ownergroup")) {
					group[0] = attr[1];
				} else if (n.equals("linkname")) {
					linkFile[0] = attr[1];
					hasLinkName = 1;
				}
			} // if attribute defined
		} // m

		// A link name without a file type marks the entry as a link.
		if (hasLinkName == 1 && hasFileType == 0) {
			fileType[0] = 'l';
		}
	}
}
