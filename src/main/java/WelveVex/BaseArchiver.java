/*
 * Base for archive components that build a list of entries from files, directories and wildcard
 * patterns and then run a per-entry pass over them. addFileList splits a '|' list and, through
 * addPattern, addFile and addDirectory, appends an EntryParameters for each canonical path not
 * seen before. calculateSizes and runOperation decide which entries take part, record that in
 * skipFlags and sum totalSize. extractEntries then calls the subclass's processEntry for each
 * chosen entry between openArchive and closeArchive. Selection combines an excluded-attribute
 * mask, the '|' patterns held in baseDir and a check that leaves out the archive file itself.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class BaseArchiver extends AbstractFileExtractor {

    /**
     * Prepended to output paths in extractStream; setPrefix makes sure it ends in a separator when
     * not empty.
     */
    protected String prefix = "";

    /**
     * Raw Vector of EntryParameters; every index-based method casts its element, and the same
     * indices are used in skipFlags.
     */
    protected Vector entries = new Vector();

    // true where the entry at the same index takes part in the current operation
    protected boolean[] skipFlags = new boolean[0];

    /**
     * Holds '|'-separated patterns; entries that match them are left out by shouldSkipEntry and
     * runOperation.
     */
    protected String baseDir = "";

    // attribute bits: 1 read-only, 2 hidden, 4 system, 0x20 archive
    protected int attributes = 0;

    private boolean extractFilesOnly = false;

    protected boolean recurse;

    protected static int BUFFER_SIZE = 256;

    /**
     * Overwrite and recursion start enabled; reset restores the same defaults.
     */
    public BaseArchiver(Object owner) {
        super(owner);
        defaultOverwrite = true;
        recurse = true;
    }

    public Vector getEntries() {
        return entries;
    }

    /**
     * Clears the stored header and data offsets of every entry and closes the current state before
     * the new name is set; the entries themselves stay in the list.
     */
    @Override
    public void setFilename(String filename) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        try {
            resetEntries();
            closeAndReset();
            super.setFilename(filename);
        } catch (IOException e) {
            throwException(e);
        }
    }

    protected void resetEntries() throws IOException {
        for (int index = 0; index < entries.size(); index++) {
            ((EntryParameters) entries.elementAt(index)).setHeaderOffset(-1L);
            ((EntryParameters) entries.elementAt(index)).setDataOffset(-1L);
        }
    }

    /**
     * Stores the exclusion patterns in baseDir; throws error 125 while busy.
     */
    public void makeDirectories(String baseDir) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        this.baseDir = baseDir;
    }

    public String getBaseDir() {
        return baseDir;
    }

    private void setAttributes(int attributes) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        this.attributes = attributes;
    }

    // accepts either a number or a combination of the letters H, S, A and R
    private void parseAttributes(String value) throws SqlException {
        try {
            setAttributes(Integer.parseInt(value));
        } catch (Exception e) {
            // Non-numeric text is read letter by letter in any case and order: "hr" gives 2|1 = 3.
            // Unknown letters are ignored, so "x" gives 0.
            int parsed = 0;
            String upper = value.toUpperCase();
            if (upper.indexOf('H') != -1) {
                parsed |= 2;
            }
            if (upper.indexOf('S') != -1) {
                parsed |= 4;
            }
            if (upper.indexOf('A') != -1) {
                parsed |= 0x20;
            }
            if (upper.indexOf('R') != -1) {
                parsed |= 1;
            }
            setAttributes(parsed);
        }
    }

    /**
     * Letters come out in the fixed order H, S, A, R whatever the input order, so 0x23 gives
     * "HAR"; bits outside these four are not shown.
     */
    public String formatAttributes() {
        String text = "";
        if ((attributes & 2) == 2) {
            text += "H";
        }
        if ((attributes & 4) == 4) {
            text += "S";
        }
        if ((attributes & 0x20) == 0x20) {
            text += "A";
        }
        if ((attributes & 1) == 1) {
            text += "R";
        }
        return text;
    }

    public boolean getExtractFilesOnly() {
        return extractFilesOnly;
    }

    public void setExtractFilesOnly(boolean extractFilesOnly) {
        this.extractFilesOnly = extractFilesOnly;
    }

    public void setOverwrite(boolean overwrite) throws SqlException {
        defaultOverwrite = overwrite;
    }

    public boolean isOverwrite() {
        return defaultOverwrite;
    }

    public void setRecurse(boolean recurse) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        this.recurse = recurse;
    }

    public boolean getRecurse() {
        return recurse;
    }

    /**
     * "out" becomes "out" plus the platform separator, a path already ending in '/' or '\' is kept
     * as converted, and an empty path leaves the prefix empty.
     */
    public void setPrefix(String path) throws SqlException {
        prefix = toPlatformPath(path);
        if (!path.equals("")) {
            if (!endsWithSeparator(path)) {
                prefix += separator;
            }
        }
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Each recognised name works as both getter and setter: with no value it returns the current
     * setting as text, otherwise it applies the value and returns an empty string. "GuiAvailable"
     * maps onto the pending flag, and unknown names go to the superclass.
     */
    @Override
    protected String handleAttribute(AttributeParser attribute) throws SqlException {
        if (attribute.matchesName("excludedattributes")) {
            if (attribute.isValueless()) {
                return "" + formatAttributes();
            }
            parseAttributes(attribute.getRawValue());
            return "";
        }
        if (attribute.matchesName("GuiAvailable")) {
            if (attribute.isValueless()) {
                return "" + isPending();
            }
            setPending(attribute.getBooleanValue());
            return "";
        }
        if (attribute.matchesName("ExtractFilesOnly")) {
            if (attribute.isValueless()) {
                return "" + getExtractFilesOnly();
            }
            setExtractFilesOnly(attribute.getBooleanValue());
            return "";
        }
        return super.handleAttribute(attribute);
    }

    /**
     * When writing to disk, the prefix is added and parent directories are created first. If the
     * target is already a directory, an entry name ending in '/' counts as that directory: its
     * time is optionally restored and true is returned without writing. Any other name fails with
     * error 112. All remaining cases go to the six-argument overload.
     */
    protected boolean extractStream(String path, String entryName, InputStream input, long modifiedTime, int index) throws SqlException {
        boolean result = false;
        if (!path.equals("") && writeToFile) {
            path = prefix + path;
            createParentDirectories(path);
            if (isDirectory(path)) {
                if (entryName.endsWith("/")) {
                    if (preserveModifiedTime) {
                        new File(path).setLastModified(modifiedTime);
                    }
                    return true;
                } else {
                    throw new SqlException(112, "Can't write file " + path + ": a directory of that name already exists.");
                }
            }
        }
        try {
            result = extractStream(path, entryName, input, modifiedTime, index, false);
        } catch (IOException e) {
            throwException(e);
        }
        return result;
    }

    protected abstract void processEntry(int index) throws SqlException;

    /**
     * Tests in this order: an empty decompressed name is never excluded, then any overlap with the
     * attribute mask, then the archive file itself by canonical path, then the baseDir patterns
     * with canonicalised parent directories.
     */
    protected boolean shouldSkipEntry(int index) throws IOException {
        if (((EntryParameters) entries.elementAt(index)).getDecompressedName().equals("")) {
            return false;
        }
        if ((attributes & ((EntryParameters) entries.elementAt(index)).getAttributes()) != 0) {
            return true;
        }
        // never add the archive itself
        if (!filename.equals("")) {
            if (new File(((EntryParameters) entries.elementAt(index)).getDecompressedName()).getCanonicalPath().equals(new File(filename).getCanonicalPath())) {
                return true;
            }
        }
        return matchesAny(((EntryParameters) entries.elementAt(index)).getDecompressedName(), baseDir, true);
    }

    /**
     * Returns true when the entry is to be treated as failed: an on-disk file that cannot be
     * opened, reported through handleFileError with code 111, or an empty path. Stream-backed
     * entries only need a compressed name, otherwise error 124, and directories pass.
     */
    protected boolean checkInputFile(String path, int index) throws SqlException {
        boolean failed = false;
        if (((EntryParameters) entries.elementAt(index)).getInputStream() != null) {
            if (((EntryParameters) entries.elementAt(index)).getCompressedName().length() == 0) {
                throw new SqlException(124, "Must specify a compressed name when using the InputStream functionality.");
            }
        } else {
            if (path.equals("")) {
                return true;
            }
            if (new File(path).isDirectory()) {
                return false;
            } else {
                try {
                    if (checkForFileLocks) {
                        FileInputStream stream = new FileInputStream(path);
                        FileChannel channel = null;
                        try {
                            channel = stream.getChannel();
                            // A shared lock over the whole file is taken and released at once,
                            // only to probe for a conflicting lock; a null result is turned into
                            // the read failure handled below.
                            FileLock lock = channel.tryLock(0L, Long.MAX_VALUE, true);
                            if (lock == null) {
                                throw new IOException("File is locked by another process.");
                            }
                            lock.release();
                        } finally {
                            if (channel != null) {
                                stream.close();
                            }
                            if (stream != null) {
                                stream.close();
                            }
                        }
                    } else {
                        new FileInputStream(path).close();
                    }
                } catch (IOException e) {
                    handleFileError("Could not open file for read.", 111, index, path);
                    failed = true;
                }
            }
        }
        return failed;
    }

    /**
     * Fills missing compressed names from the base name of the decompressed name, marks each entry
     * in skipFlags, and sums totalSize over the chosen entries, using available() for
     * stream-backed ones. Always returns true; problems surface as exceptions.
     */
    protected boolean calculateSizes() throws IOException, SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        closeAndReset();
        bytesProcessed = 0L;
        totalSize = 0L;
        // The array only grows, so it may be longer than entries; indices past entries.size() are
        // not read.
        if (skipFlags.length < entries.size()) {
            skipFlags = new boolean[entries.size()];
        }
        for (int index = 0; index < entries.size(); index++) {
            boolean skip = false;
            if (((EntryParameters) entries.elementAt(index)).getCompressedName().equals("")) {
                ((EntryParameters) entries.elementAt(index)).setCompressedName(getBaseName(((EntryParameters) entries.elementAt(index)).getDecompressedName()));
            }
            {
                skip = shouldSkipEntry(index);
            }
            skipFlags[index] = !skip;
            if (!skip) {
                if (((EntryParameters) entries.elementAt(index)).getInputStream() != null) {
                    totalSize += ((EntryParameters) entries.elementAt(index)).getInputStream().available();
                } else {
                    totalSize += ((EntryParameters) entries.elementAt(index)).getDecompressedSize();
                }
            }
        }
        return true;
    }

    /**
     * Returns false without computing sizes when the superclass cannot prepare output.
     */
    @Override
    protected boolean initOutput() throws IOException, SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        closeAndReset();
        if (!super.initOutput()) {
            return false;
        }
        return calculateSizes();
    }

    public abstract void initialize() throws SqlException;

    /**
     * Runs with state 3 and leaves state at 1. With filtered false every entry is offered,
     * otherwise only those marked in skipFlags. Listeners get a one-element array from
     * notifyStateChange and can set it to skip the entry, and the attribute mask is applied again
     * here.
     */
    private void extractEntries(boolean filtered) throws SqlException {
        state = 3;
        for (int index = 0; index < entries.size(); index++) {
            if (aborted) {
                break;
            }
            boolean[] skip = new boolean[] { filtered ? !skipFlags[index] : false };
            notifyStateChange(index, skip);
            if (!skip[0] && (((EntryParameters) entries.elementAt(index)).getAttributes() & attributes) == 0) {
                beforeEntry(index);
                try {
                    // Rewrites the entry's decompressed name to its base name for good, so later
                    // passes see the shortened name.
                    if (getExtractFilesOnly()) {
                        ((EntryParameters) entries.elementAt(index)).setDecompressedName(getBaseName(((EntryParameters) entries.elementAt(index)).getDecompressedName()));
                    }
                    processEntry(index);
                } catch (SqlException e) {
                    // A failure in one entry is reported with state briefly set to 1, and the loop
                    // moves on to the next entry.
                    state = 1;
                    handleFileError(e.getMessage(), e.getErrorCode(), index, ((EntryParameters) entries.elementAt(index)).getDecompressedName());
                    state = 3;
                }
                notifyStatus(index);
            }
        }
        state = 1;
    }

    protected void beforeEntry(int index) throws SqlException {
    }

    protected abstract void openArchive() throws IOException, SqlException;

    protected abstract void closeArchive() throws IOException;

    /**
     * initialize runs only when state is not 1. On any exception the entry list is cleared and the
     * component reset before the error is rethrown, so a failed run leaves no entries.
     */
    private void runOperation(boolean filtered, String filter) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        try {
            aborted = false;
            if (state != 1) {
                initialize();
            }
            openArchive();
            bytesProcessed = 0L;
            totalSize = 0L;
            if (filtered) {
                if (skipFlags.length < entries.size()) {
                    skipFlags = new boolean[entries.size()];
                }
                for (int index = 0; index < entries.size(); index++) {
                    boolean selected = false;
                    {
                        // Uses compressed names without canonicalising: an entry is chosen when it
                        // matches filter and does not match baseDir.
                        selected = matchesAny(((EntryParameters) entries.elementAt(index)).getCompressedName(), filter, false) && !matchesAny(((EntryParameters) entries.elementAt(index)).getCompressedName(), baseDir, false);
                    }
                    skipFlags[index] = selected;
                    if (selected) {
                        totalSize += ((EntryParameters) entries.elementAt(index)).getDecompressedSize();
                    }
                }
            } else {
                for (int index = 0; index < entries.size(); index++) {
                    totalSize += ((EntryParameters) entries.elementAt(index)).getDecompressedSize();
                }
            }
            extractEntries(filtered);
            closeArchive();
        } catch (Exception e) {
            entries.clear();
            closeAndReset();
            throwException(e);
        }
    }

    public void scan() throws SqlException {
        runOperation(false, "");
    }

    public void addFiles(String filter) throws SqlException {
        runOperation(true, filter);
    }

    /**
     * Leaves out the archive itself and any canonical path already in knownPaths, which also keeps
     * a directory reached twice from being walked again. Directory entry names get a trailing '/'.
     * Recursive children are passed with file null, so each call checks its own path. Directory
     * "docs" with entry name "docs" adds "docs/" and then "docs/a.txt". With an empty entry name
     * no directory entry is made, and children keep bare names such as "a.txt".
     */
    protected void addFile(String path, String entryName, Vector knownPaths, File file, boolean isDirectory, boolean recursive) throws SqlException, IOException {
        if (file == null) {
            file = new File(path);
            isDirectory = file.isDirectory();
        }
        String canonicalPath = file.getCanonicalPath();
        if (!filename.equals("")) {
            if (canonicalPath.equals(new File(filename).getCanonicalPath())) {
                return;
            }
        }
        {
            if (knownPaths.contains(canonicalPath)) {
                return;
            } else {
                knownPaths.add(canonicalPath);
                // a directory without an entry name gets no entry of its own
                if (!isDirectory || entryName.length() > 0) {
                    addEntry();
                    if (isDirectory && !endsWithSeparator(entryName)) {
                        entryName += '/';
                    }
                    ((EntryParameters) entries.elementAt(entries.size() - 1)).setCompressedName(entryName);
                    ((EntryParameters) entries.elementAt(entries.size() - 1)).setDecompressedName(path);
                    int flags = getFileFlags(file, isDirectory);
                    ((EntryParameters) entries.elementAt(entries.size() - 1)).setAttributes(Integer.valueOf(flags).intValue());
                }
                if (isDirectory && recursive) {
                    String[] names = file.getCanonicalFile().list();
                    if (names == null) {
                        return;
                    }
                    for (int index = 0; index < names.length; index++) {
                        addFile(withSeparator(path) + names[index], withSeparator(entryName) + names[index], knownPaths, null, false, recursive);
                    }
                }
            }
        }
    }

    protected void addEntry() {
        entries.add(new EntryParameters());
    }

    /**
     * An empty string stays empty so top-level children get no leading separator; a trailing '/'
     * or platform separator is kept as is.
     */
    private static String withSeparator(String path) {
        if (path.length() == 0) {
            return "";
        }
        char last = path.charAt(path.length() - 1);
        if (last == separator || last == '/') {
            return path;
        }
        return path + separator;
    }

    /**
     * Files are added when their name matches pattern. Subdirectories are considered only when
     * recurse is set: they get an entry of their own when their name matches, and they are always
     * descended. Entry names are built relative to the start, so a matching file in subdirectory
     * "util" becomes "util/" plus its name. An empty directory string means the current directory.
     */
    protected void addDirectory(String pattern, String directory, String entryPrefix, Vector knownPaths) throws SqlException, IOException {
        if (directory.equals("")) {
            directory = ".";
        }
        File canonicalDirectory = new File(directory).getCanonicalFile();
        String[] names = canonicalDirectory.list();
        String childPath = "";
        if (names == null) {
            return;
        }
        for (int index = 0; index < names.length; index++) {
            if (aborted) {
                break;
            }
            // Events are processed for every listed name, and aborted is checked before each one.
            processEvents(0);
            String directoryPath = directory;
            char last = directory.charAt(directory.length() - 1);
            if (last != separator && last != '/') {
                directoryPath = directoryPath + separator;
            }
            {
                childPath = directoryPath + names[index];
                File child = new File(childPath);
                boolean childIsDirectory = child.isDirectory();
                if (childIsDirectory) {
                    if (recurse) {
                        if (matchesWildcard(names[index], pattern)) {
                            addFile(childPath, entryPrefix + names[index] + '/', knownPaths, child, childIsDirectory, false);
                        }
                        addDirectory(pattern, childPath, entryPrefix + names[index] + '/', knownPaths);
                    }
                } else if (matchesWildcard(names[index], pattern)) {
                    addFile(childPath, entryPrefix + names[index], knownPaths, child, childIsDirectory, false);
                }
            }
        }
    }

    /**
     * Text without wildcards is treated as a single path: it is unescaped, added under its base
     * name, and recursed according to recurse. Otherwise getBaseName of the pattern is matched
     * inside the directory given by getParentPath, with entry names starting empty.
     */
    protected void addPattern(String pattern, Vector knownPaths) throws SqlException, IOException {
        if (!containsWildcard(pattern)) {
            addFile(unescapeBrackets(pattern), getBaseName(unescapeBrackets(pattern)), knownPaths, null, false, recurse);
        } else {
            addDirectory(getBaseName(pattern), getParentPath(pattern), "", knownPaths);
        }
    }

    /**
     * Seeds knownPaths with the entries already present, so addFileList does not add them a second
     * time.
     */
    private Vector collectCanonicalPaths() throws IOException {
        Vector paths = new Vector();
        for (int index = 0; index < entries.size(); index++) {
            paths.add(new File(((EntryParameters) entries.elementAt(index)).getDecompressedName()).getCanonicalPath());
        }
        return paths;
    }

    /**
     * An abort during the walk resets the whole component, dropping all entries and restoring
     * default settings, not just the entries added by this call.
     */
    public void addFileList(String fileList) throws SqlException {
        if (isBusy()) {
            throwError(125, "Component is busy.");
        }
        try {
            closeAndReset();
            Vector knownPaths = collectCanonicalPaths();
            StringTokenizer tokenizer = new StringTokenizer(fileList, "|");
            while (tokenizer.hasMoreTokens() && !aborted) {
                addPattern(tokenizer.nextToken().trim(), knownPaths);
            }
            if (aborted) {
                reset();
            }
        } catch (IOException e) {
            throwException(e);
        }
    }

    /**
     * Every step goes through the normal setters, so reset itself fails with error 125 while busy;
     * setFilename also clears entry offsets.
     */
    public void reset() throws SqlException {
        setFilename("");
        entries.clear();
        setAttributes(0);
        setIgnoreErrors(false);
        setStreamingMode(false);
        makeDirectories("");
        setPrefix("");
        setOverwrite(true);
        setRecurse(true);
        setEncoding("");
        aborted = false;
    }

    /**
     * Tries each '|'-separated pattern in turn and returns true on the first match. With
     * canonicalize set, the parent directories of both pattern and path are replaced by canonical
     * forms, and a pattern whose parent cannot be resolved is skipped.
     */
    protected boolean matchesAny(String path, String patterns, boolean canonicalize) {
        StringTokenizer tokenizer = new StringTokenizer(patterns, "|");
        while (tokenizer.hasMoreTokens()) {
            String pattern = tokenizer.nextToken().trim();
            if (pattern.length() == 0) {
                continue;
            }
            if (canonicalize) {
                if (!getParentPath(pattern).equals("")) {
                    try {
                        String canonicalParent = new File(getParentPath(pattern)).getCanonicalPath();
                        if (!endsWithSeparator(canonicalParent)) {
                            canonicalParent += separator;
                        }
                        pattern = canonicalParent + getBaseName(pattern);
                    } catch (IOException e) {
                        continue;
                    }
                }
                if (!getParentPath(path).equals("")) {
                    try {
                        String canonicalParent = new File(getParentPath(path)).getCanonicalPath();
                        if (!endsWithSeparator(canonicalParent)) {
                            canonicalParent += separator;
                        }
                        path = canonicalParent + getBaseName(path);
                    } catch (IOException e) {
                        continue;
                    }
                }
            }
            {
                // Matching order is as follows. First, whole-path equality. Next, a pattern ending
                // in a separator matches everything below it, or the directory named without its
                // separator: "logs/" matches "logs/a.txt" and "logs". Next, a pattern with a
                // directory part matches when the parents agree, or with recurse and a wildcard
                // when the path lies deeper, provided the base names match. Last, a bare pattern
                // matches only when it contains a wildcard that fits the base name.
                if (pathsEqual(path, pattern)) {
                    return true;
                } else if (endsWithSeparator(pattern)) {
                    // a pattern ending in a separator matches everything below that directory
                    if (pattern.length() <= path.length()) {
                        if (pathsEqual(path.substring(0, pattern.length()), pattern)) {
                            return true;
                        }
                    } else if (!endsWithSeparator(path) && (pathsEqual(path + "\\", pattern) || pathsEqual(path + "/", pattern))) {
                        return true;
                    }
                }
                String patternName = getBaseName(pattern);
                if (!patternName.equals(pattern)) {
                    if (pathsEqual(getParentPath(pattern), getParentPath(path)) || recurse && pathStartsWith(getParentPath(path), getParentPath(pattern)) && containsWildcard(pattern)) {
                        String fileName = getBaseName(path);
                        if (fileName.length() > 0) {
                            if (matchesWildcard(fileName, patternName)) {
                                return true;
                            }
                        }
                    }
                } else if (containsWildcard(pattern) && matchesWildcard(getBaseName(path), pattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats the platform separator and '/' alike and ignores case unless unixSeparator is set;
     * with a backslash separator, "A\b" equals "a/B".
     */
    protected boolean pathsEqual(String first, String second) {
        String left = first.replace(separator, '/');
        String right = second.replace(separator, '/');
        if (!unixSeparator) {
            left = left.toUpperCase();
            right = right.toUpperCase();
        }
        return left.equals(right);
    }

    /**
     * Folds case only; unlike pathsEqual, separators are not normalised.
     */
    protected boolean pathStartsWith(String path, String start) {
        if (!unixSeparator) {
            path = path.toUpperCase();
            start = start.toUpperCase();
        }
        return path.startsWith(start);
    }

    /**
     * Upper-cases both sides unless unixSeparator is set, then defers to WildcardMatcher.
     */
    protected boolean matchesWildcard(String name, String pattern) {
        if (!unixSeparator) {
            name = name.toUpperCase();
            pattern = pattern.toUpperCase();
        }
        return WildcardMatcher.matches(name, pattern);
    }

    // an unescaped '[' also counts as a wildcard
    protected boolean containsWildcard(String text) {
        // '?' and '*' always count; "a[1]" counts as a wildcard but "a\[1]" does not.
        for (int index = 0; index < text.length(); index++) {
            char current = text.charAt(index);
            if (current == '?' || current == '*') {
                return true;
            } else if (current == '[') {
                if (index != 0) {
                    if (!(text.charAt(index - 1) == '\\')) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    /**
     * Both '/' and '\' count on every platform.
     */
    protected boolean endsWithSeparator(String path) {
        if (path.length() == 0) {
            return false;
        }
        char last = path.charAt(path.length() - 1);
        return last == '/' || last == '\\';
    }

    @Override
    protected boolean isPositionTracked() {
        return true;
    }
}
