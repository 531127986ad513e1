package WelveVex;

/**
 * The base path that a file publisher (AbstractFilePublisher) reports paths relative to. The
 * prefix is kept with a trailing slash, so stripping it from "base/dir/file" leaves "dir/file".
 * The base folder itself is not reported.
 */
class PathPrefix
{
    private String prefix = "";

    public void setPrefix(String basePath)
    {
        if (basePath == null)
        {
            basePath = "";
        }
        basePath = basePath.replace('\\', '/');
        if (basePath.length() > 0 && !basePath.endsWith("/"))
        {
            basePath += "/";
        }
        this.prefix = basePath;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public int length()
    {
        return prefix.length();
    }

    /**
     * Whether the path names the base folder itself, with or without its trailing slash.
     */
    public boolean isIgnored(String path)
    {
        if (path == null || path.length() == 0)
        {
            return true;
        }
        return prefix.length() > 0 && (path.equals(prefix) || path.equals(prefix.substring(0, prefix.length() - 1)));
    }
}
