/*
 * Reads string values from the Windows registry under the current-user or local-machine root. A
 * static initializer looks up private registry methods of the platform Preferences class by
 * reflection, first with int handle parameters and, if that lookup fails, with long ones;
 * useLongHandles records which set the read path uses. A read opens the key, queries the value and
 * closes the key. When the query gives no bytes, it runs the reg query command and parses its text
 * output instead.
 */
package WelveVex;

import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public class WindowsRegistry
{
    private WindowsRegistry()
    {
    }

    public static String readRegistryString(int hkey, String key, String value) throws SqlException
    {
        // Only two root codes are accepted: -2147483646 reads through the system preferences root
        // and -2147483647 through the user root, matching the HKEY_LOCAL_MACHINE and
        // HKEY_CURRENT_USER prefixes that queryRegCommand adds. Any other code raises a
        // SqlException.
        if (hkey == -2147483646)
        {
            return readStringFromPrefs(systemRoot, hkey, key, value);
        }
        if (hkey == -2147483647)
        {
            return readStringFromPrefs(userRoot, hkey, key, value);
        }
        else
        {
            throw new SqlException(0, "Registry is not supported. (hkey=" + hkey + ")");
        }
    }

    private static String readStringFromPrefs(Preferences prefs, int vKey, String subKey, String value) throws SqlException
    {
        // Chooses the handle width settled by the static initializer; the two paths differ only in
        // int versus long handles.
        if (!useLongHandles)
        {
            return readStringWithHandle(prefs, vKey, subKey, value);
        }
        else
        {
            return readStringWithLongHandle(prefs, vKey, subKey, value);
        }
    }

    private static String readStringWithHandle(Preferences prefs, int vKey, String subKey, String value) throws SqlException
    {
        try
        {
            // The open call returns an array whose first element is used as the key handle and
            // whose second is treated as a status. A nonzero status makes the read return null
            // without querying.
            int[] ret = (int[])openKeyInt.invoke(prefs, new Object[] {
                new Integer(vKey), toCString(subKey), new Integer(131097)
            });
            if (ret[1] != 0)
            {
                return null;
            }
            byte valb[] = (byte[])queryValueInt.invoke(prefs, new Object[] {
                new Integer(ret[0]), toCString(value)
            });
            // The key is closed before the result is examined, so once the query succeeds the
            // handle is released on both the value path and the fallback path.
            closeKeyInt.invoke(prefs, new Object[] {
                new Integer(ret[0])
            });
            if (valb != null)
            {
                // The bytes are decoded with the platform charset and trimmed, which also strips
                // the trailing zero byte, so "abc" followed by 0 becomes "abc".
                return (new String(valb)).trim();
            }
            else
            {
                // No bytes came back for the value, so the command-line tool is tried with the
                // same root, key and value.
                return queryRegCommand(vKey, subKey, value);
            }
        }
        catch (Exception exception)
        {
            // Any reflective or invocation failure, including calling a method the initializer
            // left null, surfaces as a SqlException carrying the cause's message.
            throw new SqlException(0, "Failed to readString. (" + exception.getMessage() + ")");
        }
    }

    private static String readStringWithLongHandle(Preferences prefs, int vKey, String subKey, String value) throws SqlException
    {
        try
        {
            // Same sequence as readStringWithHandle, but the root code is widened to long and the
            // result is a long[] whose first element is the handle.
            long[] ret = (long[])openKeyLong.invoke(prefs, new Object[] {
                new Long((long)vKey), toCString(subKey), new Integer(131097)
            });
            if (ret[1] != 0L)
            {
                return null;
            }
            byte valb[] = (byte[])queryValueLong.invoke(prefs, new Object[] {
                new Long(ret[0]), toCString(value)
            });
            closeKeyLong.invoke(prefs, new Object[] {
                new Long(ret[0])
            });
            if (valb != null)
            {
                return (new String(valb)).trim();
            }
            else
            {
                return queryRegCommand(vKey, subKey, value);
            }
        }
        catch (Exception exception)
        {
            throw new SqlException(0, "Failed to readString. (" + exception.getMessage() + ")");
        }
    }

    private static byte[] toCString(String str)
    {
        // Builds the zero-terminated byte form the reflected methods take: one byte per char,
        // keeping only its low eight bits, plus a final 0, so "Run" becomes four bytes.
        byte result[] = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++)
        {
            result[i] = (byte)str.charAt(i);
        }
        result[str.length()] = 0;
        return result;
    }

    // Falls back to the "reg query" command line tool when the preferences API returns no value.
    private static final String queryRegCommand(int vKey, String subKey, String value)
    {
        // Prefixes the root name that reg query expects; other root codes leave subKey unprefixed.
        if (vKey == -2147483647)
        {
            subKey = "HKEY_CURRENT_USER\\" + subKey;
        }
        if (vKey == -2147483646)
        {
            subKey = "HKEY_LOCAL_MACHINE\\" + subKey;
        }
        try
        {
            // The key is quoted so it may contain spaces, while the value name is passed bare.
            Process proc = Runtime.getRuntime().exec("reg query \"" + subKey + "\" /v " + value);
            // A separate thread drains standard output while waitFor blocks, and join makes sure
            // all of it has been read before parsing starts.
            ProcessOutputReader reader = new ProcessOutputReader(proc.getInputStream());
            reader.start();
            proc.waitFor();
            reader.join();
            try
            {
                String result = reader.getOutput();
                // Parsing starts at the first "REG_". In a line such as "Name    REG_SZ    hello",
                // the type runs to the next space and the trimmed remainder, "hello", is the
                // result, so data containing spaces is kept whole. A "REG_" at index 0 counts as
                // no match.
                int start = result.indexOf("REG_");
                if (start > 0)
                {
                    int end = result.indexOf(" ", start);
                    if (end > 0)
                    {
                        // The value parameter is reused here to hold the type name.
                        value = result.substring(start, end).trim();
                        String resultValue = result.substring(end).trim();
                        if (value.equals("REG_DWORD"))
                        {
                            if (resultValue.startsWith("0x") || resultValue.startsWith("0X"))
                            {
                                // For REG_DWORD data in 0x form, the digits after the prefix go to
                                // TextCodec.parseHex and its result is returned as text. DWORD
                                // data without the prefix, and data of every other type, are
                                // returned as printed.
                                String hexString = resultValue.substring(2);
                                return "" + TextCodec.parseHex(hexString);
                            }
                            else
                            {
                                return resultValue;
                            }
                        }
                        else
                        {
                            return resultValue;
                        }
                    }
                    else
                    {
                        // Returns an empty string when no space follows the type name.
                        return "";
                    }
                }
                else
                {
                    // Returns an empty string when the output has no type marker after its first
                    // character.
                    return "";
                }
            }
            catch (Exception exception)
            {
                // A parsing failure returns a single space, while a failure to start or wait for
                // the process returns null below.
                return " ";
            }
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    private static Preferences userRoot = Preferences.userRoot();
    private static Preferences systemRoot = Preferences.systemRoot();
    /**
     * Class of the user preferences root, whose declared methods are looked up in the static
     * block.
     */
    private static Class preferencesClass;
    private static Method openKeyInt;
    private static Method openKeyLong;
    private static Method closeKeyInt;
    private static Method closeKeyLong;
    private static Method queryValueInt;
    private static Method queryValueLong;
    private static Method enumValueInt;
    private static Method enumValueLong;
    private static Method queryInfoInt;
    private static Method queryInfoLong;
    private static Method enumKeyInt;
    private static Method enumKeyLong;
    private static Method createKeyInt;
    private static Method createKeyLong;
    private static Method setValueInt;
    private static Method setValueLong;
    private static Method deleteKeyInt;
    private static Method deleteKeyLong;
    private static Method deleteValueInt;
    private static Method deleteValueLong;
    /**
     * True only when every long-handle method was resolved; the read path checks it to pick the
     * handle width.
     */
    private static boolean useLongHandles;

    static
    {
        // userRoot is declared above this block, so static initialization order has already set it
        // here.
        preferencesClass = userRoot.getClass();
        openKeyInt = null;
        openKeyLong = null;
        closeKeyInt = null;
        closeKeyLong = null;
        queryValueInt = null;
        queryValueLong = null;
        enumValueInt = null;
        enumValueLong = null;
        queryInfoInt = null;
        queryInfoLong = null;
        enumKeyInt = null;
        enumKeyLong = null;
        createKeyInt = null;
        createKeyLong = null;
        setValueInt = null;
        setValueLong = null;
        deleteValueInt = null;
        deleteValueLong = null;
        deleteKeyInt = null;
        deleteKeyLong = null;
        useLongHandles = false;
        try
        {
            // Any exception in this block, such as a missing int-handle signature, moves on to the
            // long-handle lookups.
            openKeyInt = preferencesClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] {
                Integer.TYPE, byte[].class, Integer.TYPE
            });
            if (openKeyInt != null)
            {
                openKeyInt.setAccessible(true);
            }
            closeKeyInt = preferencesClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] {
                Integer.TYPE
            });
            if (closeKeyInt != null)
            {
                closeKeyInt.setAccessible(true);
            }
            queryValueInt = preferencesClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] {
                Integer.TYPE, byte[].class
            });
            if (queryValueInt != null)
            {
                queryValueInt.setAccessible(true);
            }
            enumValueInt = preferencesClass.getDeclaredMethod("WindowsRegEnumValue", new Class[] {
                Integer.TYPE, Integer.TYPE, Integer.TYPE
            });
            if (enumValueInt != null)
            {
                enumValueInt.setAccessible(true);
            }
            queryInfoInt = preferencesClass.getDeclaredMethod("WindowsRegQueryInfoKey1", new Class[] {
                Integer.TYPE
            });
            if (queryInfoInt != null)
            {
                queryInfoInt.setAccessible(true);
            }
            enumKeyInt = preferencesClass.getDeclaredMethod("WindowsRegEnumKeyEx", new Class[] {
                Integer.TYPE, Integer.TYPE, Integer.TYPE
            });
            if (enumKeyInt != null)
            {
                enumKeyInt.setAccessible(true);
            }
            createKeyInt = preferencesClass.getDeclaredMethod("WindowsRegCreateKeyEx", new Class[] {
                Integer.TYPE, byte[].class
            });
            if (createKeyInt != null)
            {
                createKeyInt.setAccessible(true);
            }
            setValueInt = preferencesClass.getDeclaredMethod("WindowsRegSetValueEx", new Class[] {
                Integer.TYPE, byte[].class, byte[].class
            });
            if (setValueInt != null)
            {
                setValueInt.setAccessible(true);
            }
            deleteValueInt = preferencesClass.getDeclaredMethod("WindowsRegDeleteValue", new Class[] {
                Integer.TYPE, byte[].class
            });
            if (deleteValueInt != null)
            {
                deleteValueInt.setAccessible(true);
            }
            deleteKeyInt = preferencesClass.getDeclaredMethod("WindowsRegDeleteKey", new Class[] {
                Integer.TYPE, byte[].class
            });
            if (deleteKeyInt != null)
            {
                deleteKeyInt.setAccessible(true);
            }
        }
        catch (Exception exception)
        {
            // Newer JDKs use long registry handles.
            try
            {
                openKeyLong = preferencesClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] {
                    Long.TYPE, byte[].class, Integer.TYPE
                });
                if (openKeyLong != null)
                {
                    openKeyLong.setAccessible(true);
                }
                closeKeyLong = preferencesClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] {
                    Long.TYPE
                });
                if (closeKeyLong != null)
                {
                    closeKeyLong.setAccessible(true);
                }
                queryValueLong = preferencesClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] {
                    Long.TYPE, byte[].class
                });
                if (queryValueLong != null)
                {
                    queryValueLong.setAccessible(true);
                }
                enumValueLong = preferencesClass.getDeclaredMethod("WindowsRegEnumValue", new Class[] {
                    Long.TYPE, Integer.TYPE, Integer.TYPE
                });
                if (enumValueLong != null)
                {
                    enumValueLong.setAccessible(true);
                }
                queryInfoLong = preferencesClass.getDeclaredMethod("WindowsRegQueryInfoKey1", new Class[] {
                    Long.TYPE
                });
                if (queryInfoLong != null)
                {
                    queryInfoLong.setAccessible(true);
                }
                enumKeyLong = preferencesClass.getDeclaredMethod("WindowsRegEnumKeyEx", new Class[] {
                    Long.TYPE, Integer.TYPE, Integer.TYPE
                });
                if (enumKeyLong != null)
                {
                    enumKeyLong.setAccessible(true);
                }
                createKeyLong = preferencesClass.getDeclaredMethod("WindowsRegCreateKeyEx", new Class[] {
                    Long.TYPE, byte[].class
                });
                if (createKeyLong != null)
                {
                    createKeyLong.setAccessible(true);
                }
                setValueLong = preferencesClass.getDeclaredMethod("WindowsRegSetValueEx", new Class[] {
                    Long.TYPE, byte[].class, byte[].class
                });
                if (setValueLong != null)
                {
                    setValueLong.setAccessible(true);
                }
                deleteValueLong = preferencesClass.getDeclaredMethod("WindowsRegDeleteValue", new Class[] {
                    Long.TYPE, byte[].class
                });
                if (deleteValueLong != null)
                {
                    deleteValueLong.setAccessible(true);
                }
                deleteKeyLong = preferencesClass.getDeclaredMethod("WindowsRegDeleteKey", new Class[] {
                    Long.TYPE, byte[].class
                });
                if (deleteKeyLong != null)
                {
                    deleteKeyLong.setAccessible(true);
                }
                // Set only after all long lookups succeed. If any of them fails, this stays false
                // and the int path is used, where a method left null makes reads fail with a
                // SqlException.
                useLongHandles = true;
            }
            catch (Exception exception1) { }
        }
    }

    static class ProcessOutputReader extends Thread
    {

        @Override
        public void run()
        {
            try
            {
                // Reads byte by byte until end of stream and writes each byte as one char, so the
                // output is not decoded with any charset. An exception ends the loop and keeps
                // what was already read.
                for (int n; (n = input.read()) != -1;)
                {
                    buffer.write(n);
                }

            }
            catch (Exception ex) { }
        }

        public String getOutput()
        {
            // Meant to be called after the thread has been joined, as queryRegCommand does.
            return buffer.toString();
        }

        private InputStream input;
        private StringWriter buffer;

        public ProcessOutputReader(InputStream input)
        {
            this.input = null;
            buffer = new StringWriter();
            this.input = input;
        }
    }

}
