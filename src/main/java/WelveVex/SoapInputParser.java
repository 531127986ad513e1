/*
 * Resolves the "_input" item of a script context by parsing a SOAP string with an event-driven XML
 * parser. Each element's text is stored under its name numbered by occurrence. resolve clears the
 * item, marks it with "@soap" and passes the text to parseSoapPacket. There SoapHandler gathers
 * text between element events and writes it to the item. Any Throwable during parsing becomes a
 * DatabaseException whose message carries the error text and stack trace.
 */
package WelveVex;

class SoapInputParser
  implements Resolver
{
  /**
   * Joins the message and stack trace with CRLF so both reach the DatabaseException text.
   */
  private String describeFailure(Throwable error)
  {
    String msg = error.getMessage() + "\r\n" + StringUtils2.getStackTraceText(error);
    return "Failure parsing SOAP: " + msg;
  }

  private void parseSoapPacket(String soap, Appender woFile)
    throws DatabaseException
  {
    try
    {
      SoapHandler handler = new SoapHandler(woFile);
      // No DOM is built; results come only through the handler callbacks.
      XmlParser3 parser = new XmlParser3(handler, new Object());
      parser.setBuildDom(false);
      parser.writeString(soap);
    }
    catch (Throwable e)
    {
      throw new DatabaseException("rsb:parse_soap_packet", describeFailure(e));
    }
  }

  @Override
  public Appender resolve(ScriptExecutionContext repo, ConnectionProperties2 datasource)
    throws DatabaseException
  {
    Appender wo = repo.getOrCreateItem("_input");
    wo.clear("*");
    wo.set("@soap", "@soap");
    // The packet text comes from datasource.getServerVersion(); parseSoapPacket reports every
    // failure as a DatabaseException.
    parseSoapPacket(datasource.getServerVersion(), wo);
    return wo;
  }

  class SoapHandler
    implements XmlParserListener
  {
    private Appender output;
    private StringBuffer buffer = new StringBuffer(16);

    public SoapHandler(Appender output)
    {
      this.output = output;
    }

    @Override
	public void onText(String catalog)
    {
      this.buffer.append(catalog);
    }

    @Override
	public void onComment(String schema)
    {
    }

    /**
     * Stores the gathered text under the name plus '#' and one more than the existing count, so
     * the first "soap:Body" gives "soap:Body#1" and also "Body#1" under the unprefixed name.
     * Because a start element also clears the buffer, a parent's end stores only text that follows
     * its last child. With an empty name nothing is stored and the buffer keeps its text.
     */
    @Override
	public void onEndElement(String database, String constraint, String schema, boolean bool)
    {
      if (!StringUtil.isNullOrEmpty(constraint))
      {
        try
        {
          int num = this.output.countOf(constraint);
          String key = constraint + '#' + (num + 1);
          this.output.set(key, this.buffer.toString());
          int nsIndex = constraint.indexOf(":");
          if (nsIndex != -1)
          {
            String noNsConstraint = constraint.substring(nsIndex + 1);
            num = this.output.countOf(noNsConstraint);
            key = noNsConstraint + '#' + (num + 1);
            this.output.set(key, this.buffer.toString());
          }
          this.buffer.setLength(0);
        }
        catch (Throwable localThrowable) {}
      }
    }

    @Override
	public void onError(int severity, String message) {}

    /**
     * Clears text gathered before this element so it is not stored under the element's name.
     */
    @Override
	public void onStartElement(String catalog, String schema, String alias, boolean bool)
    {
      this.buffer.setLength(0);
    }

    @Override
	public void onSpecialSection(String propname, String value)
    {
    }

    @Override
	public void onStartPrefixMapping(String propname, String value)
    {
    }

    @Override
	public void onProcessingInstruction(String sequence)
    {
    }

    @Override
	public void onEndPrefixMapping(String table)
    {
    }

    @Override
	public void onIgnorableWhitespace(String view)
    {
    }

    @Override
	public void onDeclaration(String index)
    {
    }

    @Override
	public void onEntityReference(String catalog, String[] items)
    {
    }
  }
}
