/*
 * Resolves a resource path to a file. A path that, after losing its DIR prefix, already names a
 * file is returned as is. Otherwise it is split on '*' into candidate files, and the first whose
 * record list holds an entry named realPath is returned, or null. Each candidate is read whole and
 * walked field by field, the skip helpers passing over fields that are not compared.
 */
package WelveVex;

import java.io.FileInputStream;

class FileResolver {
	public static String resolvePath(String resPath, String realPath) throws Exception {
		// "DIR::" is tested before "DIR:" because the shorter prefix also matches the longer one
		// and would leave a stray colon.
		if (StringUtil2.startsWith(resPath, "DIR::", true))
			resPath = resPath.substring(5);
		else if (StringUtil2.startsWith(resPath, "DIR:", true))
			resPath = resPath.substring(4);

		if ((!StringUtil2.isBlank(resPath)) && (StringUtil2.isFile(resPath)))
			return resPath;

		// Returns the first candidate file that lists the entry.
		String[] filter = StringUtil2.split(resPath, "*");
		String name = null;

		// Candidates are tried in order; later ones are not opened once one matches.
		for (int i = 0; i < filter.length; ++i) {
			if (fileContainsEntry(realPath, filter[i])) {
				name = filter[i];
				break;
			}
		}

		return name;
	}

	private static boolean fileContainsEntry(String entryName, String path) throws Exception {
		ByteArrayRowReader2 reader = new ByteArrayRowReader2(StringUtil2.readAll(new FileInputStream(path)));

		// A file not starting with this marker value, or with a negative header length, counts as
		// not holding the entry.
		if (reader.readInt() == 0x0504) {
			int headerLen = reader.readInt();

			if (headerLen >= 0) {
				// Skip the header blocks.
				while (headerLen > 0) {
					reader.readInt();
					int blockLen = reader.readInt();

					reader.readBytes(blockLen);
					// headerLen counts down by 4 plus each block's length; with headerLen 10 and
					// one block of length 6 it reaches 0 and the loop ends.
					headerLen -= 4 + blockLen;
				}

				ResourceEntry.read(reader);

				// A boolean before each record stays true while more records follow.
				while (reader.readBoolean()) {
					ResourceEntry.read(reader);
					if (StringUtil2.sameText(ResourceEntry.read(reader).name, entryName))
						return true;

					skipRecord(reader);
					skipGuid(reader);
					skipByte(reader);
					skipInt(reader);
					skipList(reader);
					skipSecondaryList(reader);
					skipBytes(reader);
					skipBytes(reader);
				}
			}
		}

		return false;
	}

	private static void skipRecord(ByteArrayRowReader2 reader) throws Exception {
		reader.markLimit(2);
		reader.markLimit(2);
		reader.markLimit(reader.readInt());
	}

	private static void skipGuid(ByteArrayRowReader2 reader) throws Exception {
		reader.markLimit(16);
	}

	private static void skipByte(ByteArrayRowReader2 reader) throws Exception {
		reader.markLimit(1);
	}

	private static void skipInt(ByteArrayRowReader2 reader) throws Exception {
		reader.markLimit(4);
	}

	private static void skipList(ByteArrayRowReader2 reader) throws Exception {
		int count = reader.readLength();

		for (int i = 0; i < count; ++i)
			skipEntry(reader);
	}

	private static void skipEntry(ByteArrayRowReader2 reader) throws Exception {
		reader.readInt();
		skipBytes(reader);
	}

	private static void skipSecondaryList(ByteArrayRowReader2 reader) throws Exception {
		int count = reader.readLength();

		for (int i = 0; i < count; ++i)
			skipSecondaryEntry(reader);
	}

	private static void skipSecondaryEntry(ByteArrayRowReader2 reader) throws Exception {
		reader.readInt();
		skipBytes(reader);
	}

	public static String readString(ByteArrayRowReader2 reader) throws Exception {
		int length = reader.readLength();
		byte[] data = reader.readBytes(length);
		return StringUtil2.fromBytes(data);
	}

	private static void skipBytes(ByteArrayRowReader2 reader) throws Exception {
		int length = reader.readLength();

		reader.markLimit(length);
	}
}
