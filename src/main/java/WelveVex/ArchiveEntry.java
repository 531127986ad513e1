/*
 * Holds the metadata of one archive entry and converts it to and from a binary layout that varies
 * by format version. The reading constructor and write() walk the same fields in the same order,
 * and each field is present only when its bit is set in the flags word. The version also decides
 * how some fields are encoded: numeric or string owner names, 4-byte or 8-byte sizes, and whether
 * the entry type is stored or derived from the mode. formatPermissions() builds a listing-style
 * permission string from the type and mode.
 */
package WelveVex;

public class ArchiveEntry implements Cloneable {
	/**
	 * Shared by every entry. read() multiplies the size and time fields by this factor and write()
	 * divides by it. With 1000, a stored 5 becomes 5000 in memory and is written back as 5, while
	 * 5999 is also written as 5 because integer division truncates.
	 */
	public static long timeScale = 1000;

	/**
	 * Kept exactly as read, including bits that write() later masks off for the target version.
	 */
	int flags = 0;
	/**
	 * Stays 1 unless a version 4+ stream supplies it. The reader treats 2 as a directory and 3 as
	 * a symlink.
	 */
	int type = 1;
	boolean directory = false;
	boolean symlink = false;
	long modifiedTime = 0;
	long createdTime = 0;
	String userName = "";
	String groupName = "";
	int mode = 0;
	long size = 0;
	int sizeExtra = 0;
	long accessTime = 0;
	int accessTimeExtra = 0;
	long changeTime = 0;
	int changeTimeExtra = 0;
	String linkTarget = "";
	int uid = 0;
	int gid = 0;
	int device = 0;
	String comment = "";
	int extraInt = 0;
	String extra = "";

	/**
	 * Leaves every field at its default: type 1, zero numbers and empty strings.
	 */
	ArchiveEntry() {

	}

	/**
	 * Fields carry no tags, so they must be read in exactly the order write() emits them. A flag
	 * bit set for a field the version does not support is ignored and not consumed.
	 */
	ArchiveEntry(PacketBuffer reader, int version) {
		flags = reader.readInt4();

		if (version >= 4) {
			type = reader.readByte();
			directory = type == 2;
			symlink = type == 3;
		}

		if ((flags & 0x1) == 0x1) {
			modifiedTime = reader.readInt8();
		}

		if (version >= 6 && (flags & 0x400) == 0x400) {
			createdTime = reader.readInt8();
		}

		// Before version 4, bit 0x2 holds numeric owner and group ids, which are kept as decimal
		// strings. From version 4 on, bit 0x80 holds length-prefixed names instead.
		if (version < 4) {
			if ((flags & 0x2) == 0x2) {
				userName = "" + reader.readInt4();
				groupName = "" + reader.readInt4();
			}
		} else {
			if ((flags & 0x80) == 0x80) {
				userName = reader.readLengthPrefixedString();
				groupName = reader.readLengthPrefixedString();
			}
		}

		if ((flags & 0x4) == 0x4) {
			mode = reader.readInt4();
			// Before version 4 no type byte exists, so directory and symlink come from the mode's
			// top bits. For example, mode 0x41ED has 0x4000 under mask 0xF000, so the entry is a
			// directory.
			if (version < 4) {
				directory = (mode & 0xF000) == 0x4000;
				symlink = (mode & 0xF000) == 0xA000;
			}
		}

		if (version < 4) {
			if ((flags & 0x8) == 0x8) {
				// In these older versions one bit covers both the size and the change time, each
				// as a 4-byte value.
				size = reader.readInt4() * timeScale;
				changeTime = reader.readInt4() * timeScale;
			}
		} else {
			if ((flags & 0x8) == 0x8) {
				size = reader.readInt8() * timeScale;
				// Bit 0x100 adds a 4-byte companion value after each 8-byte value in this group,
				// including the discarded one below.
				if ((flags & 0x100) == 0x100) {
					sizeExtra = reader.readInt4();
				}
			}
			if ((flags & 0x10) == 0x10) {
				accessTime = reader.readInt8() * timeScale;
				if ((flags & 0x100) == 0x100) {
					accessTimeExtra = reader.readInt4();
				}
			}
			if ((flags & 0x20) == 0x20) {
				changeTime = reader.readInt8() * timeScale;
				if ((flags & 0x100) == 0x100) {
					changeTimeExtra = reader.readInt4();
				}
			}

			// value is read and discarded
			if ((flags & 0x8000) == 0x8000) {
				reader.readInt8();
				if ((flags & 0x100) == 0x100) {
					reader.readInt4();
				}
			}
		}

		if (version >= 4 && (flags & 0x40) == 0x40) {
			linkTarget = reader.readLengthPrefixedString();
		}

		if (version >= 5 && (flags & 0x200) == 0x200) {
			uid = reader.readInt4();
			if (version >= 6) {
				gid = reader.readInt4();
			}
		}

		if (version >= 6) {
			if ((flags & 0x800) == 0x800) {
				device = reader.readByte();
			}

			if ((flags & 0x1000) == 0x1000) {
				comment = reader.readLengthPrefixedString();
			}

			if ((flags & 0x2000) == 0x2000) {
				extraInt = reader.readInt4();
			}

			if ((flags & 0x4000) == 0x4000) {
				extra = reader.readLengthPrefixedString();
			}
		}

		// extended key/value pairs are skipped
		if ((flags & 0x80000000) == 0x80000000) {
			// Each pair is two strings. A count of zero or less reads nothing.
			int count = reader.readInt4();
			for (int i = 0; i < count; ++i) {
				reader.readLengthPrefixedString();
				reader.readLengthPrefixedString();
			}
		}
	}

	/**
	 * Writes only the fields whose bits survive the version mask, so the flags written always
	 * match what follows them. Some fields the reader accepts, such as createdTime, are never
	 * written.
	 */
	public void write(PacketBuffer writer, int version) {
		int writeFlags;
		if (version >= 6) {
			// Example: flags 0x80000401 at version 6 become 0x1. Bit 0x400 and the high bit are
			// cleared, and only the modified time is written.
			writeFlags = flags & 0b111_1011_1111_1101;
		} else if (version >= 5) {
			writeFlags = flags & 0b011_1111_1101;
		} else if (version >= 4) {
			writeFlags = flags & 0b1_1111_1101;
		} else {
			writeFlags = flags & 0b1111;
		}
		writer.writeInt(writeFlags);

		if (version >= 4) {
			// The type byte is written for version 4+ whatever the flags are, mirroring the
			// unconditional read.
			writer.writeByteInt(type);
		}

		if ((writeFlags & 0x1) == 0x1) {
			writer.writeInt64(modifiedTime);
		}

		if (version < 4) {
			if ((writeFlags & 0x2) == 0x2) {
				// Empty names are replaced with "0" on this entry itself, so a write changes its
				// state. A name that is not numeric, such as "staff", is written as 0.
				if (userName.length() == 0) {
					userName = "0";
				}
				if (groupName.length() == 0) {
					groupName = "0";
				}
				
				try {
					writer.writeInt(Integer.parseInt(userName));
				} catch (Exception ex) {
					writer.writeInt(0);
				}
				
				try {
					writer.writeInt(Integer.parseInt(groupName));
				} catch (Exception ex) {
					writer.writeInt(0);
				}
			}
		} else {
			if ((writeFlags & 0x80) == 0x80) {
				writer.writeLengthPrefixedString(userName);
				writer.writeLengthPrefixedString(groupName);
			}
		}

		if ((writeFlags & 0x4) == 0x4) {
			writer.writeInt(mode);
		}

		if (version < 4) {
			if ((writeFlags & 0x8) == 0x8) {
				// Narrowed to 4 bytes for these versions, so larger scaled values wrap.
				writer.writeInt((int) (size / timeScale));
				writer.writeInt((int) (changeTime / timeScale));
			}
		} else {
			if ((writeFlags & 0x8) == 0x8) {
				writer.writeInt64(size / timeScale);
				if ((writeFlags & 0x100) == 0x100) {
					writer.writeInt(sizeExtra);
				}
			}
			if ((writeFlags & 0x10) == 0x10) {
				writer.writeInt64(accessTime / timeScale);
				if ((writeFlags & 0x100) == 0x100) {
					writer.writeInt(accessTimeExtra);
				}
			}
			if ((writeFlags & 0x20) == 0x20) {
				writer.writeInt64(changeTime / timeScale);
				if ((writeFlags & 0x100) == 0x100) {
					writer.writeInt(changeTimeExtra);
				}
			}
		}

		if (version >= 4 && (writeFlags & 0x40) == 0x40) {
			writer.writeLengthPrefixedString(linkTarget);
		}

		if (version >= 5 && (writeFlags & 0x200) == 0x200) {
			writer.writeInt(uid);
			if (version >= 6) {
				writer.writeInt(gid);
			}
		}

		if (version >= 6) {
			if ((writeFlags & 0x800) == 0x800) {
				writer.writeByteInt(device);
			}

			if ((writeFlags & 0x1000) == 0x1000) {
				writer.writeLengthPrefixedString(comment);
			}

			if ((writeFlags & 0x2000) == 0x2000) {
				writer.writeInt(extraInt);
			}

			if ((writeFlags & 0x4000) == 0x4000) {
				writer.writeLengthPrefixedString(extra);
			}
		}
	}

	/**
	 * Starts from "-rwxrwxrwx" and blanks each permission whose mode bit is clear. For example,
	 * mode 0755 (0x1ED) gives "-rwxr-xr-x".
	 */
	public String formatPermissions() {
		byte[] buf = TextCodec.stringToLatin1Bytes("-rwxrwxrwx");
		if (directory || getType() == 2) {
			buf[0] = (byte) 'd';
		}
		// Checked after the directory case, so 'l' wins when both apply.
		if (symlink || getType() == 3) {
			buf[0] = (byte) 'l';
		}
		
		int flag = 0x100;
		// flag walks 0x100, 0x80, … down to 1 while i walks positions 1 to 9. Halving 1 gives 0,
		// which ends the loop.
		for (int i = 1; flag > 0; ++i, flag /= 2) {
			if ((flag & mode) != flag) {
				buf[i] = (byte) '-';
			}
		}

		return TextCodec.bytesToLatin1String(buf);
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int value) {
		flags = value;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long value) {
		size = value;
	}

	public int getSizeExtra() {
		return sizeExtra;
	}

	public void setSizeExtra(int value) {
		sizeExtra = value;
	}

	public String getLinkTarget() {
		return linkTarget;
	}

	public void setLinkTarget(String value) {
		linkTarget = value;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long value) {
		createdTime = value;
	}
	
	public int getUid() {
		return uid;
	}

	public void setUid(int value) {
		uid = value;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int value) {
		gid = value;
	}
	
	public long getAccessTime() {
		return accessTime;
	}

	public void setAccessTime(long value) {
		accessTime = value;
	}
	
	public int getAccessTimeExtra() {
		return accessTimeExtra;
	}

	public void setAccessTimeExtra(int value) {
		accessTimeExtra = value;
	}
	
	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long value) {
		modifiedTime = value;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int value) {
		type = value;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String value) {
		groupName = value;
	}
	
	public boolean isDirectory() {
		return directory;
	}
	
	public boolean isSymlink() {
		return symlink;
	}
	
	public int getExtraInt() {
		return extraInt;
	}

	public void setExtraInt(int value) {
		extraInt = value;
	}
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String value) {
		extra = value;
	}
	
	public String getComment() {
		return comment;
	}

	public void setComment(String value) {
		comment = value;
	}

	public long getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(long value) {
		changeTime = value;
	}

	public int getChangeTimeExtra() {
		return changeTimeExtra;
	}

	public void setChangeTimeExtra(int value) {
		changeTimeExtra = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		userName = value;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int value) {
		mode = value;
	}

	/**
	 * For example, mode 493 returns "755".
	 */
	public String getModeOctal() {
		return Integer.toOctalString(mode);
	}

	/**
	 * Null or empty resets the mode to 0. Otherwise the text is parsed as base 8, so "755" gives
	 * 493, and a non-octal digit throws NumberFormatException.
	 */
	public void setModeOctal(String value) {
		if (TextCodec.isNullOrEmpty(value)) {
			mode = 0;
		} else {
			mode = Integer.parseInt(value, 8);
		}
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int value) {
		device = value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
