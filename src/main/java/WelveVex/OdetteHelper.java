/*
 * Static helpers for an ODETTE exchange. They turn numeric codes into two-digit code strings and
 * into readable abort, file-error and reason texts, map certificate command names to codes and
 * back, and describe commands by their letter. They also size buffers and reserve temporary file
 * paths. The methods share no state. Only resolveTempFile and deleteFile touch the file system,
 * and resolveTempFile serializes on a lock the caller supplies.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;

class OdetteHelper
{

    /**
     * Pads 1 to 9 to two digits and passes 10 to 12 through unchanged, so 5 gives "05" and 11
     * gives "11". Zero, negatives and anything above 12 become "99".
     */
    public static String toCodeString(int i)
    {
        if(i >= 1 && i <= 9)
            return "0" + i;
        if(i >= 10 && i <= 12)
            return i + "";
        else
            return "99";
    }

    /**
     * A non-empty text from the caller takes precedence over the code. Otherwise an unknown code,
     * like 99 itself, gives the unspecified text.
     */
    public static String abortMessage(int i, String s)
    {
        if(s != null && s.length() > 0)
            return s;
        switch(i)
        {
        case 1: // '\001'
            return "Command not recognised.";

        case 2: // '\002'
            return "Protocol violation.";

        case 3: // '\003'
            return "User code not known.";

        case 4: // '\004'
            return "Invalid password.";

        case 5: // '\005'
            return "Local site emergency close down.";

        case 6: // '\006'
            return "Command contained invalid data.";

        case 7: // '\007'
            return "Exchange Buffer size error.";

        case 8: // '\b'
            return "Resources not available.";

        case 9: // '\t'
            return "Time out.";

        case 10: // '\n'
            return "Mode or capabilities incompatible.";

        case 11: // '\013'
            return "Invalid challenge response.";

        case 12: // '\f'
            return "Secure authentication requirements incompatible.";

        case 99: // 'c'
            return "Unspecified Abort code.";
        }
        return "Unspecified Abort code.";
    }

    /**
     * Pads the same way as toCodeString, but over 1 to 6 and 10 to 20. Codes 7, 8 and 9 fall
     * outside both ranges and give "99".
     */
    public static String toShortCode(int i)
    {
        try
        {
            if(i >= 1 && i <= 6)
                return "0" + i;
            if(i >= 10 && i <= 20)
                return i + "";
        }
        catch(Exception ex) { }
        return "99";
    }

    /**
     * Parses a reason code given as text and looks it up with fileErrorMessage. Null or empty is
     * read as "99" and gives "Unspecified reason.", and "13" gives "Duplicate file.". Text that
     * does not parse, such as " 13", comes back unchanged, and a number with no entry, such as
     * "7", yields an empty string.
     */
    public static String describeReason(String s)
    {
        if(s == null || s.length() == 0)
            s = "99";
        try
        {
            return fileErrorMessage(Integer.parseInt(s));
        }
        catch(Exception ex) { }
        return s;
    }

    /**
     * Codes 7 to 9 have no entry. Any code not listed returns an empty string rather than a
     * generic message.
     */
    public static String fileErrorMessage(int i)
    {
        switch(i)
        {
        case 1: // '\001'
            return "Invalid filename.";

        case 2: // '\002'
            return "Invalid destination.";

        case 3: // '\003'
            return "Invalid origin.";

        case 4: // '\004'
            return "Storage record format not supported.";

        case 5: // '\005'
            return "Maximum record length not supported.";

        case 6: // '\006'
            return "File size is too big.";

        case 10: // '\n'
            return "Invalid record count.";

        case 11: // '\013'
            return "Invalid byte count.";

        case 12: // '\f'
            return "Access method failure.";

        case 13: // '\r'
            return "Duplicate file.";

        case 14: // '\016'
            return "File direction refused.";

        case 15: // '\017'
            return "Cipher suite not supported.";

        case 16: // '\020'
            return "Encrypted file not allowed.";

        case 17: // '\021'
            return "Unencrypted file not allowed.";

        case 18: // '\022'
            return "Compression not allowed.";

        case 19: // '\023'
            return "Signed file not allowed.";

        case 20: // '\024'
            return "Unsigned file not allowed.";

        case 99: // 'c'
            return "Unspecified reason.";
        }
        return "";
    }

    /**
     * Uses the same table as fileErrorMessage with codes 21 to 23 added. Unlisted codes likewise
     * return an empty string.
     */
    public static String extendedFileErrorMessage(int i)
    {
        switch(i)
        {
        case 1: // '\001'
            return "Invalid filename.";

        case 2: // '\002'
            return "Invalid destination.";

        case 3: // '\003'
            return "Invalid origin.";

        case 4: // '\004'
            return "Storage record format not supported.";

        case 5: // '\005'
            return "Maximum record length not supported.";

        case 6: // '\006'
            return "File size is too big.";

        case 10: // '\n'
            return "Invalid record count.";

        case 11: // '\013'
            return "Invalid byte count.";

        case 12: // '\f'
            return "Access method failure.";

        case 13: // '\r'
            return "Duplicate file.";

        case 14: // '\016'
            return "File direction refused.";

        case 15: // '\017'
            return "Cipher suite not supported.";

        case 16: // '\020'
            return "Encrypted file not allowed.";

        case 17: // '\021'
            return "Unencrypted file not allowed.";

        case 18: // '\022'
            return "Compression not allowed.";

        case 19: // '\023'
            return "Signed file not allowed.";

        case 20: // '\024'
            return "Unsigned file not allowed.";

        case 21: // '\025'
            return "Invalid file signature.";

        case 22: // '\026'
            return "File decryption failure.";

        case 23: // '\027'
            return "File decompression failure.";

        case 99: // 'c'
            return "Unspecified reason.";
        }
        return "";
    }

    /**
     * Uses its own numbering, offset from the file-error tables, so invalid filename is 11 here
     * and 1 there. It never returns empty: an unlisted code such as 40 gives "Unknown reason(40)".
     */
    public static String reasonMessage(int i)
    {
        switch(i)
        {
        case 3: // '\003'
            return "User code not known";

        case 4: // '\004'
            return "Invalid password";

        case 9: // '\t'
            return "Unspecified reason";

        case 11: // '\013'
            return "Invalid file name";

        case 12: // '\f'
            return "Invalid destination";

        case 13: // '\r'
            return "Invalid origin";

        case 14: // '\016'
            return "Invalid storage record format.";

        case 15: // '\017'
            return "Maximum record length not supported.";

        case 16: // '\020'
            return "File size too big.";

        case 20: // '\024'
            return "Invalid record count.";

        case 21: // '\025'
            return "Invalid byte count.";

        case 22: // '\026'
            return "Access method failure.";

        case 23: // '\027'
            return "Duplicate file.";

        case 24: // '\030'
            return "File direction refused.";

        case 25: // '\031'
            return "Cipher suite not supported.";

        case 26: // '\032'
            return "Encrypted file not allowed.";

        case 27: // '\033'
            return "Unencrypted file not allowed.";

        case 28: // '\034'
            return "Compression not allowed.";

        case 29: // '\035'
            return "Signed file not allowed.";

        case 30: // '\036'
            return "Unsigned file not allowed";

        case 31: // '\037'
            return "File signature not valid.";

        case 32: // ' '
            return "File decompression failed.";

        case 33: // '!'
            return "File decryption failed.";

        case 34: // '"'
            return "File processing failed.";

        case 35: // '#'
            return "Not delivered to recipient.";

        case 36: // '$'
            return "Not acknowledged by recipient.";

        case 50: // '2'
            return "Transmission stopped by the operator.";

        case 90: // 'Z'
            return "File size incompatible with recipient's protocol version.";

        case 99: // 'c'
            return "Unspecified reason.";
        }
        return "Unknown reason(" + i + ")";
    }

    /**
     * Matches the three names exactly and case-sensitively, and any other string gives -1. s must
     * not be null, because equals is called on it.
     */
    public static int certificateCommandCode(String s)
    {
        if(s.equals("ODETTE_CERTIFICATE_REQUEST"))
            return 0;
        if(s.equals("ODETTE_CERTIFICATE_REPLACE"))
            return 1;
        if(s.equals("ODETTE_CERTIFICATE_DELIVER"))
            return 2;
        else
            return -1;
    }

    /**
     * Reverses certificateCommandCode for codes 0 to 2. Any other code gives an empty string.
     */
    public static String certificateCommandName(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            return "ODETTE_CERTIFICATE_REQUEST";

        case 1: // '\001'
            return "ODETTE_CERTIFICATE_REPLACE";

        case 2: // '\002'
            return "ODETTE_CERTIFICATE_DELIVER";
        }
        return "";
    }

    /**
     * The code is the character value of the command letter, so 88 ('X') gives the SSID text. A
     * code with no entry comes back as its decimal digits, so 1 gives "1".
     */
    public static String commandDescription(int i)
    {
        String s = i + "";
        switch(i)
        {
        case 88: // 'X'
            s = "SSID (Start Session)";
            break;

        case 72: // 'H'
            s = "SFID (Start File)";
            break;

        case 68: // 'D'
            s = "DATA (Data Exchange Buffer)";
            break;

        case 84: // 'T'
            s = "EFID (End File)";
            break;

        case 69: // 'E'
            s = "EERP (End to End Response)";
            break;

        case 78: // 'N'
            s = "NERP (Negative End Response)";
            break;

        case 70: // 'F'
            s = "ESID (End Session)";
            break;

        case 65: // 'A'
            s = "AUCH (Authentication Challenge)";
            break;

        case 83: // 'S'
            s = "AURP (Authentication Response)";
            break;

        case 67: // 'C'
            s = "CDT (Set Credit)";
            break;

        case 80: // 'P'
            s = "RTR (Ready To Receive)";
            break;

        case 50: // '2'
            s = "SFPA (Start File Positive Answer)";
            break;

        case 51: // '3'
            s = "SFNA (Start File Negative Answer)";
            break;

        case 52: // '4'
            s = "EFPA (End File Positive Answer)";
            break;

        case 53: // '5'
            s = "EFNA (End File Negative Answer)";
            break;

        case 73: // 'I'
            s = "SSRM (Start Session Ready Message)";
            break;

        case 74: // 'J'
            s = "SECD (Security Change Direction)";
            break;

        case 82: // 'R'
            s = "CD (Change Direction)";
            break;
        }
        return s;
    }

    /**
     * Reserves a temporary path. It creates a temp file, moves it into directory s if given,
     * renames it to the last name part of s1 if given, then deletes it and returns its absolute
     * path. Both strings must be non-null, and an empty string skips its step.
     */
    public static String resolveTempFile(String s, String s1, Object obj)
        throws SqlException
    {
        // The lock is held for the whole create, move and delete sequence, so callers sharing the
        // same lock object cannot interleave.
        synchronized(obj)
        {
            File file;
            try
            {
                file = BaseControl.current().newTempFile();
            }
            catch(IOException ex)
            {
                throw new SqlException(ex, 304, "Failed to create a temporary file: " + ex.getMessage());
            }
            // The file keeps its generated name while it is moved into the requested directory. If
            // the move fails, the temp file is removed before the exception is thrown.
            if(s.length() > 0)
            {
                File file1 = new File(PathUtils2.resolvePath(s, file.getName()));
                if(!CoreUtils.renameFile(file, file1))
                {
                    file.delete();
                    throw new SqlException(304, "Failed to create the temporary file \"" + file1.getName() + "\" in the directory \"" + s + "\".");
                }
                file = file1;
            }
            if(s1.length() > 0)
            {
                // Any directory part of s1 is dropped, and the new name goes in the same directory
                // as the current file, which is the moved one when s was given.
                s1 = (new File(s1)).getName();
                File file2 = new File(PathUtils2.resolvePath(file.getParent(), s1));
                // An existing file of that name is removed first only when no directory was given.
                // With a directory, it is not removed beforehand.
                if(s.length() == 0 && file2.exists())
                    try
                    {
                        file2.delete();
                    }
                    catch(Exception ex) { }
                if(!CoreUtils.renameFile(file, file2))
                {
                    file.delete();
                    throw new SqlException(304, "Failed to create the temporary file \"" + file2.getName() + "\" in the directory \"" + s + "\".");
                }
                file = file2;
            }
            // The path is read before the file is deleted, so the caller receives a path, not an
            // existing file.
            String s2 = file.getAbsolutePath();
            file.delete();
            // Without a requested name, the current time in milliseconds is appended, so the
            // returned path is not the one just deleted. With a name, the path is returned as is.
            return s1.length() <= 0 ? s2 + System.currentTimeMillis() : s2;
        }
    }

    /**
     * Returns 0 when i is 0 or 1, or whenever flag is set. When i is 2 or 3, a j of 0 becomes
     * 4096, and otherwise j is returned as given. For example, (2, false, 0) gives 4096, (2,
     * false, 512) gives 512, and (5, false, 0) gives 0.
     */
    public static int adjustBufferSize(int i, boolean flag, int j)
    {
        if(i == 0 || i == 1)
            return 0;
        if(flag)
            return 0;
        if((i == 2 || i == 3) && j == 0)
            return 4096;
        else
            return j;
    }

    /**
     * Both the result of delete and any exception are ignored, so the caller cannot tell whether
     * the file is gone.
     */
    public static void deleteFile(String s)
    {
        try
        {
            (new File(s)).delete();
        }
        catch(Exception ex) { }
    }
}
