package WelveVex;

import java.util.Vector;

/**
 * One resource record of a DNS answer: its name, type, time to live and the fields of its data.
 * The data fields depend on the type (RFC 1035, RFC 3596, RFC 2782): an address for A and AAAA
 * records, a domain name for NS, CNAME and PTR, preference and exchange for MX, the text strings
 * for TXT, the seven SOA fields and the four SRV fields. Other types keep their data as one
 * hexadecimal field. A record is read either from the wire form of a DNS message or from the
 * presentation text a DNS-over-HTTPS JSON answer gives. The fields are read through a cursor:
 * selectField picks one, getFieldName and getFieldValue read it.
 */
class DnsRecord
{
    private String name;
    private int type;
    private int ttl;
    private Vector fieldNames = new Vector();
    private Vector fieldValues = new Vector();
    private int selected = 0;

    /**
     * A record from presentation text, as a DNS-over-HTTPS JSON answer gives its data.
     */
    DnsRecord(String name, int type, int ttl, String data)
    {
        this.name = name == null ? "" : name;
        this.type = type;
        this.ttl = ttl;
        parseText(data == null ? "" : data.trim());
    }

    /**
     * A record from the wire form of a DNS message.
     *
     * @param message the whole message, which compressed names point into
     * @param pos the offset of the record data in the message
     * @param length the length of the record data
     */
    DnsRecord(byte[] message, int pos, int length, String name, int ttl, int type)
    {
        this.name = name == null ? "" : name;
        this.type = type;
        this.ttl = ttl;
        parseWire(message, pos, Math.max(0, Math.min(length, message.length - pos)));
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public int getTtl()
    {
        return ttl;
    }

    public int getFieldCount()
    {
        return fieldNames.size();
    }

    /**
     * Makes the field at the index the one getFieldName and getFieldValue read.
     */
    public void selectField(int index)
    {
        if (index < 0 || index >= fieldNames.size())
            throw new SqlException(101, "Field index out of range: " + index);
        selected = index;
    }

    public String getFieldName()
    {
        return fieldNames.isEmpty() ? "" : (String) fieldNames.elementAt(selected);
    }

    public String getFieldValue()
    {
        return fieldValues.isEmpty() ? "" : (String) fieldValues.elementAt(selected);
    }

    /**
     * The value of the field with the given name (compared without case), in the platform default
     * charset; empty when the record has no such field.
     */
    public byte[] getFieldBytes(String fieldName)
    {
        for (int i = 0; i < fieldNames.size(); i++)
        {
            if (((String) fieldNames.elementAt(i)).equalsIgnoreCase(fieldName))
                return ((String) fieldValues.elementAt(i)).getBytes();
        }
        return new byte[0];
    }

    private void addField(String fieldName, String value)
    {
        fieldNames.addElement(fieldName);
        fieldValues.addElement(value);
    }

    private void parseWire(byte[] m, int pos, int length)
    {
        int end = pos + length;
        switch (type)
        {
            case 1: // A
                if (length == 4)
                {
                    addField("address", (m[pos] & 0xff) + "." + (m[pos + 1] & 0xff) + "." + (m[pos + 2] & 0xff)
                        + "." + (m[pos + 3] & 0xff));
                    return;
                }
                break;
            case 28: // AAAA
                if (length == 16)
                {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < 16; i += 2)
                    {
                        if (i > 0)
                            sb.append(':');
                        sb.append(Integer.toHexString(((m[pos + i] & 0xff) << 8) | (m[pos + i + 1] & 0xff)));
                    }
                    addField("address", sb.toString());
                    return;
                }
                break;
            case 2: // NS
                addField("nameserver", readName(m, pos));
                return;
            case 5: // CNAME
                addField("canonicalname", readName(m, pos));
                return;
            case 12: // PTR
                addField("domainname", readName(m, pos));
                return;
            case 15: // MX
                if (length >= 3)
                {
                    addField("preference", "" + readShort(m, pos));
                    addField("exchange", readName(m, pos + 2));
                    return;
                }
                break;
            case 16: // TXT
            {
                StringBuffer sb = new StringBuffer();
                int p = pos;
                while (p < end)
                {
                    int n = m[p++] & 0xff;
                    n = Math.min(n, end - p);
                    sb.append(new String(m, p, n, java.nio.charset.StandardCharsets.ISO_8859_1));
                    p += n;
                }
                addField("text", sb.toString());
                return;
            }
            case 6: // SOA
            {
                int[] next = new int[1];
                String mname = readName(m, pos, next);
                String rname = readName(m, next[0], next);
                int p = next[0];
                if (p + 20 <= end)
                {
                    addField("primaryserver", mname);
                    addField("responsiblemailbox", rname);
                    addField("serial", "" + readInt(m, p));
                    addField("refresh", "" + readInt(m, p + 4));
                    addField("retry", "" + readInt(m, p + 8));
                    addField("expire", "" + readInt(m, p + 12));
                    addField("minimum", "" + readInt(m, p + 16));
                    return;
                }
                break;
            }
            case 33: // SRV
                if (length >= 7)
                {
                    addField("priority", "" + readShort(m, pos));
                    addField("weight", "" + readShort(m, pos + 2));
                    addField("port", "" + readShort(m, pos + 4));
                    addField("target", readName(m, pos + 6));
                    return;
                }
                break;
            default:
                break;
        }
        StringBuffer hex = new StringBuffer();
        for (int i = pos; i < end; i++)
        {
            String h = Integer.toHexString(m[i] & 0xff);
            if (h.length() < 2)
                hex.append('0');
            hex.append(h);
        }
        addField("data", hex.toString());
    }

    /**
     * Presentation text: the fields are separated by white space in the order of the wire form,
     * and TXT strings are quoted.
     */
    private void parseText(String data)
    {
        String[] parts = data.length() == 0 ? new String[0] : data.split("\\s+");
        switch (type)
        {
            case 1:
            case 28:
                addField("address", data);
                return;
            case 2:
                addField("nameserver", data);
                return;
            case 5:
                addField("canonicalname", data);
                return;
            case 12:
                addField("domainname", data);
                return;
            case 15:
                if (parts.length == 2)
                {
                    addField("preference", parts[0]);
                    addField("exchange", parts[1]);
                    return;
                }
                break;
            case 16:
                addField("text", unquote(data));
                return;
            case 6:
                if (parts.length == 7)
                {
                    String[] names = { "primaryserver", "responsiblemailbox", "serial", "refresh", "retry",
                        "expire", "minimum" };
                    for (int i = 0; i < 7; i++)
                        addField(names[i], parts[i]);
                    return;
                }
                break;
            case 33:
                if (parts.length == 4)
                {
                    addField("priority", parts[0]);
                    addField("weight", parts[1]);
                    addField("port", parts[2]);
                    addField("target", parts[3]);
                    return;
                }
                break;
            default:
                break;
        }
        addField("data", data);
    }

    /**
     * Joins the quoted strings of a TXT record; text without quotes is kept as it is.
     */
    private static String unquote(String data)
    {
        if (data.indexOf('"') < 0)
            return data;
        StringBuffer sb = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < data.length(); i++)
        {
            char c = data.charAt(i);
            if (c == '\\' && quoted && i + 1 < data.length())
                sb.append(data.charAt(++i));
            else if (c == '"')
                quoted = !quoted;
            else if (quoted)
                sb.append(c);
        }
        return sb.toString();
    }

    private static int readShort(byte[] m, int p)
    {
        return ((m[p] & 0xff) << 8) | (m[p + 1] & 0xff);
    }

    private static long readInt(byte[] m, int p)
    {
        return ((long) readShort(m, p) << 16) | readShort(m, p + 2);
    }

    private static String readName(byte[] m, int pos)
    {
        return readName(m, pos, new int[1]);
    }

    /**
     * Reads a possibly compressed domain name (RFC 1035 section 4.1.4); next[0] receives the
     * offset after the name where it starts. Pointers must point backwards, which also ends loops.
     */
    private static String readName(byte[] m, int pos, int[] next)
    {
        StringBuffer sb = new StringBuffer();
        int limit = pos;
        next[0] = -1;
        while (pos >= 0 && pos < m.length)
        {
            int len = m[pos] & 0xff;
            if (len == 0)
            {
                if (next[0] < 0)
                    next[0] = pos + 1;
                return sb.toString();
            }
            if ((len & 0xc0) == 0xc0)
            {
                if (pos + 1 >= m.length)
                    break;
                int target = ((len & 0x3f) << 8) | (m[pos + 1] & 0xff);
                if (next[0] < 0)
                    next[0] = pos + 2;
                if (target >= limit)
                    return sb.toString();
                pos = target;
                limit = target;
                continue;
            }
            if (pos + 1 + len > m.length)
                break;
            if (sb.length() > 0)
                sb.append('.');
            sb.append(new String(m, pos + 1, len, java.nio.charset.StandardCharsets.ISO_8859_1));
            pos += 1 + len;
        }
        if (next[0] < 0)
            next[0] = m.length;
        return sb.toString();
    }
}
