/*
 * Declares two callbacks, appendIfMatch and onData, with no default behaviour.
 */
package WelveVex;

interface DnsListener
{
    public boolean appendIfMatch(StringBuffer buffer, String str);
    public void onData(String url, byte[] data);
}
