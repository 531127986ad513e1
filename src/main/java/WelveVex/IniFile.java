/*
 * Holds INI-style data in memory as an ordered list of sections plus a map from lower-cased
 * section name to list position. An unnamed global section is created first at position 0 under
 * the key "". Lookups and edits lower-case the section name, find its position in the map and pass
 * the key work to that section object. Removal shifts the stored positions so the map and list
 * stay in step. Text is read by splitting UTF-8 input into lines routed to the current section,
 * and written by joining each section's text in list order, with safe save and load coordinating
 * through a "filename.tmp" file.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class IniFile {
    /**
     * Every entry must hold the list position of the matching section. removeSection keeps this
     * true after a deletion, and the global section's key is "".
     */
    private HashMap<String, Integer> sectionIndex = new HashMap<String, Integer>(); // Section/values index.
    /**
     * Kept in file order. Position 0 is the global section, whose name is null, so lines before
     * the first header land there.
     */
    private Vector<IniSection> sections = new Vector<IniSection>(); // Section/values objects.

    /**
     * The global section is indexed under "", so a null or empty section argument reaches it.
     */
    public IniFile() {
        /* add global section */
        sectionIndex.put("", sections.size());
        sections.add(new IniSection(null));
    }

    /**
     * The first name is null because the global section is created with a null name. The others
     * keep the case they were created or read with.
     */
    public Vector<String> getSectionNames() {
        /* collect the section names */
        Vector<String> list = new Vector<String>();

        for (int i = 0; i < sections.size(); i++)
            list.add(sections.get(i).getName());

        return list;
    }

    public Vector<String> getSection(String section) {
        return getValues(section, null);
    }

    /**
     * Returns null when the section is absent. Otherwise the section's findMatching decides which
     * entries match the wildcard, and getSection passes a null wildcard.
     */
    public Vector<String> getValues(String section, String wildcard) {
        // A null section means the global section, here and in every other method of this class
        // that takes a section name.
        if (section == null) {
            section = "";
        }

        /* sections are case-insensitive */
        String sectionNorm = section.toLowerCase();

        if (!sectionIndex.containsKey(sectionNorm)) {
            return null;
        }

        IniSection sectionData = sections.get(sectionIndex.get(sectionNorm));

        return sectionData.findMatching(wildcard);
    }

    public boolean hasSection(String section) {
        if (section == null) {
            section = "";
        }

        /* sections are case-insensitive */
        String sectionNorm = section.toLowerCase();

        return sectionIndex.containsKey(sectionNorm);
    }

    /**
     * False for a missing section; otherwise the section's own key test decides.
     */
    public boolean hasKey(String section, String key) {
        if (section == null) {
            section = "";
        }

        /* sections are case-insensitive */
        String sectionNorm = section.toLowerCase();

        if (!sectionIndex.containsKey(sectionNorm)) {
            return false;
        }

        IniSection sectionData = sections.get(sectionIndex.get(sectionNorm));

        return sectionData.hasKey(key);
    }

    /**
     * Returns null for a missing section; otherwise the result is whatever the section returns for
     * the key.
     */
    public String getValue(String section, String key) {
        if (section == null) {
            section = "";
        }

        /* sections are case-insensitive */
        String sectionNorm = section.toLowerCase();

        if (!sectionIndex.containsKey(sectionNorm)) {
            return null;
        }

        IniSection sectionData = sections.get(sectionIndex.get(sectionNorm));

        return sectionData.getValue(key);
    }

    /**
     * A missing section is created only when value is non-null, so setting null on an absent
     * section does nothing. For an existing section, the value, null included, goes to the
     * section's setValue. A new section keeps the caller's spelling as its name while its index
     * key is lower-cased, so "Main" and "MAIN" address the same section.
     */
    public void setValue(String section, String key, String value) {
        if (section == null) {
            section = "";
        }

        /* sections are case-insensitive */
        String sectionNorm = section.toLowerCase();
        IniSection sectionObj = null;

        if (!sectionIndex.containsKey(sectionNorm)) {
            if (value != null) {
                /* create the new section if requested */
                sectionObj = new IniSection(section);

                // Add the section to the file
                sectionIndex.put(sectionNorm, sections.size());
                sections.add(sectionObj);
            }
        } else
            sectionObj = sections.get(sectionIndex.get(sectionNorm));

        if (sectionObj != null) {
            /* store the value */
            sectionObj.setValue(key, value);
        }
    }

    /**
     * Stores the text as a key with a null value through setValue.
     */
    public void addValue(String section, String value) {
        setValue(section, value, null);
    }

    /**
     * A missing section is ignored. Deleting a list slot moves every later section down one
     * position, so the loop below lowers each stored index above the removed one. Example: with
     * global=0, a=1, b=2 and c=3, removing a leaves b at 1 and c at 2, while global keeps 0.
     */
    public void removeSection(String section) {
        if (section == null) {
            section = "";
        }

        /* sections are case-insensitive */
        String sectionNorm = section.toLowerCase();

        if (!sectionIndex.containsKey(sectionNorm)) {
            return;
        }

        int removed = sectionIndex.get(sectionNorm);

        sectionIndex.remove(sectionNorm);
        sections.removeElementAt(removed);

        /* need to re-map the section cache */
        Enumeration<String> keys = StringUtil2.keys(sectionIndex);

        while (keys.hasMoreElements()) {
            sectionNorm = keys.nextElement();
            int index = sectionIndex.get(sectionNorm);

            // Indices below the removed slot do not move and are left unchanged.
            if (index > removed) {
                index--;
                sectionIndex.put(sectionNorm, index);
            }
        }
    }

    /**
     * A null line is ignored before anything else happens. Unlike setValue, this creates a missing
     * section whenever a line is given, and then hands the raw line to the section's parser.
     */
    public void setLine(String section, String line) {
        if (line == null) {
            return;
        }

        if (section == null) {
            section = "";
        }

        /* sections are case-insensitive */
        String sectionNorm = section.toLowerCase();
        IniSection sectionObj = null;

        if (!sectionIndex.containsKey(sectionNorm)) {
            sectionObj = new IniSection(section);

            sectionIndex.put(sectionNorm, sections.size());
            sections.add(sectionObj);
        } else
            sectionObj = sections.get(sectionIndex.get(sectionNorm));

        if (sectionObj != null) {
            sectionObj.parseLine(line);
        }
    }

    /**
     * Writes everything to filename.tmp first and then moves it over filename, so the target is
     * replaced only by a completely written file. safeLoad waits on the same .tmp name. An error
     * from the initial save is not retried and propagates at once.
     */
    public void safeSave(String filename) throws DatabaseException {
        String tempname = filename + ".tmp";
        StringUtil2.repair(tempname);

        // save the data to a temp file first
        save(tempname);

        // Now move the temp file over the existing file
        int retryCount = 0;
        Throwable lastError = null;

        while (true) {
            try {
                StringUtil2.repair(filename);

                /* now move the file */
                if (!PlatformUtils.moveFile(tempname, filename)) {
                    // unable to rename the file
                    throw new DatabaseException("safeSave",
                            "Can't move file from " + tempname + " to " + filename);
                }

                return;
            } catch (Throwable t) {
                // remember the error and retry
                lastError = t;
            }

            retryCount++;

            // retryCount reaches 5 after the fifth failure, so the move is tried five times with
            // four 10 ms pauses between tries.
            if (retryCount >= 5) {
                // Too many retries -> throw exception
                break;
            }

            try {
                // wait a bit and then retry
                Thread.sleep(10);
            } catch (Throwable t) {
                // not interested in interrupts
            }
        }

        // lastError is set here, because the loop is left only by the break that follows a caught
        // failure.
        throw new DatabaseException("SafeSave", StringUtil2.errorMessage(lastError), lastError);
    }

    public void save(String filename) throws DatabaseException {
        save(null, filename);
    }

    /**
     * A null ctx writes a plain file; otherwise the stream comes from ProtectedFiles with no
     * protection. An empty filename fails before anything is opened, and the stream is closed in
     * every case with close errors ignored.
     */
    public void save(RecordStore ctx, String filename) throws DatabaseException {
        OutputStream os = null;

        if (StringUtil2.isEmpty(filename)) {
            throw new CryptoException("Filename must be set.");
        }

        try {
            if (ctx == null) {
                os = new FileOutputStream(filename);
            } else {
                os = ProtectedFiles.openWriteStream(ctx, filename, ProtectedFiles.PROTECTION_NONE, false);
            }
            // write the data to the file
            write(os);
        } catch (FileNotFoundException fnfe) {
            /* The file or path doesn't exist */
            throw new CryptoException("Cannot open file: " + StringUtil2.errorMessage(fnfe));
        } finally {
            /* done, cleanup */
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Sections are written in list order, global section first, each as its toText form encoded as
     * UTF-8. No separator is inserted between them, and an IOException stops the write at the
     * failing section.
     */
    public void write(OutputStream os) throws DatabaseException {
        if (os == null)
            throw new CryptoException("OutputStream is null.");

        for (int i = 0; i < sections.size(); i++) {
            byte[] data = StringUtil2.getBytes(sections.get(i).toText(), "utf-8");

            // write the data
            if (data != null)
                try {
                    os.write(data);
                } catch (IOException ioe) {
                    throw new CryptoException("Write error: " + StringUtil2.errorMessage(ioe));
                }
        }
    }

    /**
     * Checks every 10 ms whether filename.tmp exists, for up to 100 ms: delay goes 10, 20, up to
     * 100, then the loop breaks. The file is loaded whether or not the temp file is gone. A failed
     * sleep, such as an interrupt, aborts with a DatabaseException instead of loading.
     */
    public static IniFile safeLoad(String filename) throws DatabaseException {
        int delay = 0;

        /* Delay reading the file while a temp file of a save exists */
        File file = new File(filename + ".tmp");

        while (file.exists()) {
            if (delay < 100) {
                try {
                    delay += 10;
                    Thread.sleep(10);
                } catch (Throwable t) {
                    throw new DatabaseException("SafeLoad", StringUtil2.errorMessage(t), t);
                }
            } else {
                break;
            }
        }

        // Read the file.
        return load(filename);
    }

    public static IniFile load(String filename) throws DatabaseException {
        return load(null, filename);
    }

    /**
     * The input stream is always closed, and errors while closing are ignored.
     */
    public static IniFile load(RecordStore ctx, String filename) throws DatabaseException {
        InputStream is = null;

        if (StringUtil2.isEmpty(filename)) {
            throw new CryptoException("Filename must be set.");
        }

        try {
            if (ctx == null) {
                is = new BufferedInputStream(new FileInputStream(filename));
            } else {
                is = ProtectedFiles.openReadStream(ctx, filename, ProtectedFiles.PROTECTION_NONE);
            }
            // read the data from the file
            return read(is);
        } catch (FileNotFoundException fnfe) {
            /* The file or path doesn't exist */
            throw new CryptoException("Cannot open file: " + StringUtil2.errorMessage(fnfe));
        } finally {
            /* done, cleanup */
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Builds a fresh IniFile, decodes the whole stream as UTF-8 and splits it on \n. Each trimmed
     * line that both starts with '[' and ends with ']' opens a new section; all other lines,
     * including those before the first header, go to the current section's parseLine. A repeated
     * header adds a second section and repoints the index to it, so the earlier one is still
     * written out but no longer found by name.
     */
    public static IniFile read(InputStream is) throws DatabaseException {
        if (is == null)
            throw new CryptoException("InputStream is null.");

        // load the file
        IniFile iniFile = new IniFile();
        byte[] data = StringUtil2.readAll(is);
        String text = StringUtil2.toStringWithCharset(data, "utf-8");

        // parse the lines
        String[] lines = StringUtil2.split(text, false, "\n");
        IniSection section = iniFile.sections.get(0);

        for (int i = 0; i < lines.length; i++) {
            // get current line
            String line = StringUtil2.trim(lines[i]);

            if (line.startsWith("[") && line.endsWith("]")) {
                // end current section; create new section
                String name = line.substring(1, line.length() - 1);
                section = new IniSection(name);

                iniFile.sectionIndex.put(name.toLowerCase(), iniFile.sections.size());
                iniFile.sections.add(section);
            } else {
                // append line to current section
                section.parseLine(line);
            }
        }

        return iniFile;
    }

    /**
     * Returns "" for null or empty input. The result is wrapped in double quotes when the key has
     * leading or trailing whitespace or contains any of ; # = : " or '. For example, a=b comes
     * back quoted, while ab comes back unchanged.
     */
    public static String escape(String key) {
        if (StringUtil2.isEmpty(key)) {
            return "";
        }

        StringBuffer ret = new StringBuffer();

        /* trailing and leading white spaces are not supported */
        boolean needsQuotes = StringUtil2.trim(key).length() != key.length();

        if (!needsQuotes) {
            /* delimiters may also cause problems */
            needsQuotes = key.contains(";") || key.contains("#") || key.contains("=") || key.contains(":")
                    || key.contains("\"") || key.contains("'");
        }

        if (needsQuotes) {
            ret.append('"');
        }

        for (int i = 0; i < key.length(); i++) {
            char ch = key.charAt(i);

            // Named control characters and the backslash get two-character escapes that unescape
            // reverses. Any double quote forces quoting above, so a double quote reaching this
            // switch is always backslashed.
            switch (ch) {
                case 0:
                    ret.append("\\0");
                    continue;
                case '\r':
                    ret.append("\\r");
                    continue;
                case '\n':
                    ret.append("\\n");
                    continue;
                case 8:
                    ret.append("\\b");
                    continue;
                case '\f':
                    ret.append("\\f");
                    continue;
                case '\t':
                    ret.append("\\t");
                    continue;
                case '\\':
                    ret.append("\\\\");
                    continue;
                case '"':
                    if (needsQuotes) {
                        ret.append('\\');
                    }
                    ret.append(ch);
                    continue;
            }

            // Other characters below space, in 0x80 to 0x9F, or in 0x2000 to 0x20FF become \x plus
            // four hex digits. The hex code is left-padded with three zeros and the last four are
            // kept, so 0x85 gives "00085" and then \x0085.
            if (ch < ' ' || (ch >= 0x80 && ch < 0xa0) || (ch >= 0x2000 && ch < 0x2100)) {
                // Escape these wacky characters
                String code = "000" + Integer.toHexString(ch);

                ret.append("\\x" + code.substring(code.length() - 4));
                continue;
            } else {
                ret.append(ch);
            }
        }

        if (needsQuotes) {
            ret.append('"');
        }

        return ret.toString();
    }

    /**
     * Reverses escape. Null gives "", one pair of matching outer double or single quotes is
     * removed, and backslash codes are decoded. A backslash followed by any other character, or at
     * the very end, is kept as is, and the next character is then read normally.
     */
    public static String unescape(String key) {
        StringBuffer ret = new StringBuffer();

        if (key == null)
            return ret.toString();

        if ((key.startsWith("\"") && key.endsWith("\"")) || (key.startsWith("'") && key.endsWith("'"))) {
            /* remove quotes */
            key = key.substring(1, key.length() - 1);
        }

        /* unescape all the escape codes */
        for (int i = 0; i < key.length(); i++) {
            char ch = key.charAt(i);

            if (ch == '\\' && (i < key.length() - 1)) {
                char next = key.charAt(i + 1);

                switch (next) {
                    case '0':
                        ret.append((char) 0);
                        i++;
                        continue;
                    case 'r':
                        ret.append('\r');
                        i++;
                        continue;
                    case 'n':
                        ret.append('\n');
                        i++;
                        continue;
                    case 'b':
                        ret.append((char) 8);
                        i++;
                        continue;
                    case 'f':
                        ret.append('\f');
                        i++;
                        continue;
                    case 't':
                        ret.append('\t');
                        i++;
                        continue;
                    case '\\':
                    case '"':
                    case '\'':
                    case '#':
                    case ';':
                    case ':':
                    case '=':
                        ret.append(next);
                        i++;
                        continue;
                    case 'x':
                        // Needs four characters after the x. With the key \x0041 (length 6) and i
                        // at 0, the test 0 < 1 passes and the digits give 0x41. i then advances by
                        // 5, and the loop's increment moves past the code. Otherwise the backslash
                        // is kept literally.
                        if (i < key.length() - 5) {
                            char ch1 = key.charAt(i + 2);
                            char ch2 = key.charAt(i + 3);
                            char ch3 = key.charAt(i + 4);
                            char ch4 = key.charAt(i + 5);

                            if (isHexDigit(ch1) && isHexDigit(ch2) && isHexDigit(ch3) && isHexDigit(ch4)) {
                                ret.append((char) ((hexValue(ch1) << 12) + (hexValue(ch2) << 8) + (hexValue(ch3) << 4)
                                        + hexValue(ch4)));
                                i += 5;
                                continue;
                            }
                        }
                        break;
                }
            }

            ret.append(ch);
        }

        return ret.toString();
    }

    private static boolean isHexDigit(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f');
    }

    /**
     * Assumes a valid hex digit. Example 'c': 99-48 is 51, the lower-case adjustment of 32 gives
     * 19, and since that is above 9, subtracting 'A'-'0'-10 = 7 gives 12.
     */
    private static int hexValue(char ch) {
        int ret = (ch - '0');

        if (ch >= 'a' && ch <= 'f') {
            ret -= ('a' - 'A');
        }

        if (ret > 9) {
            ret -= ('A' - '0' - 10);
        }

        return ret;
    }
}
