package WelveVex;

/**
 * XML namespace attribute holding a URI, a prefix and a used flag. It matches plain strings
 * against its URI and renders itself as an xmlns declaration.
 */
class Namespace2 extends Attribute
{
	private String uri;
	private String prefix;
	private boolean used;

	public Namespace2()
	{
		// Empty strings rather than nulls keep toString from failing on the prefix.
		this("", "");
	}

	public Namespace2(String ns, String prefix)
	{
		uri = ns;
		this.prefix = prefix;
	}

	public String getUri()
	{
		return uri;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public boolean isUsed()
	{
		return used;
	}

	public void setUri(String value)
	{
		uri = value;
	}

	public void setPrefix(String value)
	{
		prefix = value;
	}

	public void setUsed(boolean value)
	{
		used = value;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof String)
		{
			String spec = (String)obj;
			// When the string has a colon past its first character, both sides get the same
			// prefix, so the outcome is still whether the string equals the URI.
			if (spec.indexOf(':') > 0)
				return (prefix + ":" + spec).equals(prefix + ":" + uri);

			return spec.equals(uri);
		}

		return super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("xmlns");
		// A prefix of "xmlns" prints a bare default declaration; otherwise prefix "a" with URI "u"
		// prints xmlns:a="u".
		if (!prefix.equals("xmlns"))
			s.append(":" + prefix);

		s.append("=\"" + uri + "\"");
		return s.toString();
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}

	public boolean matches(String ns)
	{
		// Unlike equals, this comparison ignores case.
		return ByteStrings.equalsIgnoreCase(this.uri, ns);
	}
}
