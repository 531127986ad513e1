package WelveVex;

/**
 * Turns the text of a license, as the license check read it (the RTK or the license file), into
 * the message printed for it.
 */
final class LicenseBase
{
    private LicenseBase()
    {
    }

    /**
     * One "name: value" line for each name=value entry of the license (quotes dropped); entries
     * that hold a key or a signature are left out, and so are lines that are no entry. Null or
     * empty data gives an empty message.
     */
    public static String formatLicenseMessage(String licenseData)
    {
        StringBuilder message = new StringBuilder();
        if (licenseData == null)
            return "";
        String[] lines = licenseData.split("\r?\n");
        for (int i = 0; i < lines.length; i++)
        {
            int eq = lines[i].indexOf('=');
            if (eq <= 0)
                continue;
            String name = lines[i].substring(0, eq).replace("\"", "").trim();
            String lower = name.toLowerCase();
            if (name.length() == 0 || lower.contains("key") || lower.contains("sig"))
                continue;
            if (message.length() > 0)
                message.append("\r\n");
            message.append(name).append(": ").append(lines[i].substring(eq + 1).replace("\"", "").trim());
        }
        return message.toString();
    }
}
