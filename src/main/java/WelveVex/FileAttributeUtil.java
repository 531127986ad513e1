package WelveVex;

import java.io.File;

/**
 * The filters a local folder listing (LocalFileEntry) applies to its children: whether a child is
 * excluded, and whether it matches the file mask of the entry's owner.
 */
class FileAttributeUtil {

    /**
     * Hidden files and folders are the excluded ones.
     */
    public static boolean isExcluded(File file) {
        return file.isHidden();
    }

    /**
     * Whether a child matches. It must exist; with mode bit 1 set an excluded child never matches,
     * as in LocalFileEntry.listChildren. The owner's file name is a wildcard mask on the child's name,
     * in any case; an empty mask or no owner matches every name. A folder always matches when the
     * listing is recursive, so the listing can descend into it.
     */
    public static boolean matchEntry(File file, FileAttributes owner, int mode, boolean recursive) {
        if (!file.exists()) {
            return false;
        }
        if ((mode & 1) != 0 && isExcluded(file)) {
            return false;
        }
        if (recursive && file.isDirectory()) {
            return true;
        }
        String mask = owner == null ? "" : owner.getFileName();
        return mask.length() == 0 || WildcardMatcher.matchesOptionalCase(file.getName(), mask, true);
    }
}
