package WelveVex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Wildcard file filter.
 *
 *
 */
class WildcardFileFilter implements FilenameFilter {
    /**
     * The filename wildcard pattern to use as a case-insensitive
     * search criterion.
     */
    private String pattern = "*";

    public WildcardFileFilter() {
    }

    public WildcardFileFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Only regular files whose name matches the pattern, ignoring case, are accepted;
        // directories never match.
        return (new File(dir.getAbsolutePath(),
                name)).isFile() && TextUtil.matchesGlobIgnoreCase(name,
                pattern);
    }
}
