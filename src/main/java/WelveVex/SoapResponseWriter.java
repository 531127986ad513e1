/*
 * Collects script result rows and writes them once, at the end, as a single SOAP envelope.
 * handleWarning picks up the metadata item and the operation description, handle stores a copy of
 * each row, handleErrorWithCause records a fault, and handleError writes either a response element
 * holding one Item per stored row or a soap:Fault, then flushes. Nothing is sent before
 * handleError, so all rows stay in memory until then.
 */
package WelveVex;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

class SoapResponseWriter
    implements ErrorListener2
{
    static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Null means success; once set, handleError writes a fault instead of any rows.
     */
    private DatabaseException fault;
    /**
     * Holds copies rather than the caller's Appender objects, because rows are only written when
     * handleError runs.
     */
    private Vector items = new Vector();
    private StringBuffer output = new StringBuffer();
    private NamespaceEntry namespaces = new NamespaceEntry();
    private Hashtable headers = new Hashtable();
    private OperationInfo operation = null;
    public Appender metadata = null;

    /**
     * Every element opened here carries the same fixed default namespace.
     */
    private void openTag(String tagName)
    {
        output.append('<').append(tagName).append(" xmlns='").
            append("http://ops.example/ns/v2/anonymous/").append("'>");
    }

    private void writeEnvelopeStart(ScriptExecutionContext context)
    {       
        output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        
        output.append("<soap:Envelope xmlns:soap='").append(SOAP_ENVELOPE_NS).append("'>").
            append("<soap:Body>");
    }

    private void closeTag(String tagName)
    {
        output.append("</").append(tagName).append(">");
    }

    private void writeEnvelopeEnd()
    {
        output.append("</soap:Body></soap:Envelope>");
    }

    @Override
    public void handle(ScriptExecutionContext context, Appender row) throws DatabaseException
    {       
        Appender item = Appender.copy(row, false);
        items.add(item);
    }

    @Override
    public void handleError(ScriptExecutionContext context) 
        throws DatabaseException 
    {
        writeEnvelopeStart(context);
        
        if (fault == null)
        {           
            // The response element is named after the service, so a service Orders gives
            // OrdersResponse.
            String responseTag = WsdlGenerator.getServiceName()+"Response";
        
            openTag(responseTag);

            for (int i = 0; i < items.size(); i++)
                writeItem((Appender)items.get(i));
            
            closeTag(responseTag);
        }
        else
        {      
            writeFault();
        }

        writeEnvelopeEnd();
        flushOutput(context);
    }
    
    private void flushOutput(ScriptExecutionContext context) 
        throws DatabaseException 
    {
        try
        {
            // The whole buffer is written in one go and is not reset afterward.
            byte[] bytes = ByteStrings.getUtf8Bytes(
              this.output.toString());
           
            OutputStream stream = context.responseStream;
            if (stream != null)
            {
                stream.write(bytes);
                stream.flush();
            }
        }
        catch(Exception ex)
        {
            // Any write or flush failure becomes a DatabaseException.
            throw new DatabaseException ("rsb:soap_repsonse",
                "Unable to write SOAP to the response."+
                "The write failed because of the following error."+
                StringUtil2.messageOf(ex));
        }
    }

    @Override
    public void handleErrorWithCause(ScriptExecutionContext context, DatabaseException error) 
      throws DatabaseException
    {
        // Only the last error is kept; earlier ones are replaced.
        this.fault = error;
    }

    private void writeItem(Appender item)
        throws DatabaseException
    {
        output.append("<Item>");
        
        Vector names = item.findNames("*");
     
        if (names.size() > 0)
        {
        }

        // The generic Attr/Name/Value form is used when there is no operation, it declares no
        // outputs, or its only output is *; otherwise only declared outputs are written, as named
        // elements.
        boolean useAttributes = 
            (operation == null || operation.outputs == null || operation.outputs.size() == 0 ||
             (operation.outputs.size() == 1 && ((AttributeInfo)
                 operation.outputs.get(0)).name.equals("*")));

        if (useAttributes)
        {
            for (int i = 0; i < names.size(); i++)
            {
                output.append("<Attr>").append("<Name");
                String name = (String)names.get(i);

                int prefix = name.indexOf(':');
                // A prefixed name such as rss:title declares its prefix on the Name element, using
                // the item's namespace for it or a fixed fallback.
                if (prefix > 0)
                {
                    String prefixName = name.substring(0, prefix);
                    String namespace = item.getNamespace(prefixName);
                    if (namespace == null)
                        namespace = "http://backend.userland.com/rss2";
                    output.append(" xmlns:").append(prefixName).append("='").append(namespace).append("'");
                }

                output.append(">").append(name).append("</Name>");
                
                // Value positions run from 1 up to the count, inclusive.
                for (int j = 1; j <= item.getValueCount(name); j++)
                {
                    String val = StringUtil.escape(item.getValueAt(name, j));
                    output.append("<Value>").append(val).append("</Value>");
                }

                output.append("</Attr>");
            }
        }
        else
        {
            for (int i = 0; i < operation.outputs.size(); i++)
            {               
                AttributeInfo attribute = (AttributeInfo)operation.outputs.get(i);
                
                // Alias wins over name and a trailing # is dropped, so output Price# becomes
                // element Price; values are read under the lower-cased price while the element
                // keeps the original case.
                String name = attribute.alias;
                if (name == null || name.length() == 0)
                    name = attribute.name;

                if (name.endsWith("#"))
                    name = name.substring(0, name.length()-1);

                for (int j = 1; j <= item.getValueCount(name.toLowerCase()); j++)
                {
                    String val = StringUtil.escape(item.getValueAt(name.toLowerCase(), j));
                    output.append("<").append(name).append(">").append(val).append("</").append(name).append(">");                
                }
            }           
        }
        
        output.append("</Item>");
    }

    private void writeFault()
    {
        String faultCode = "soap:Server";

        // soap:Client is used only when the SQL state matches soap:Client or Client; every other
        // state gives soap:Server.
        if (StringUtil.textEquals("soap:Client", this.fault.getSqlState()) || 
            StringUtil.textEquals("Client", this.fault.getSqlState()))
            faultCode = "soap:Client";

        output.append("<soap:Fault>").
            append("<faultcode>").append(faultCode).append("</faultcode>").
            append("<faultstring>").append(StringUtil.escape(StringUtil2.messageOf(this.fault))).append("</faultstring>").
            append("<detail>").append(StringUtil.detailOf(this.fault)).append("</detail>").
            append("</soap:Fault>");
    }

    @Override
    public void handleWarning(ScriptExecutionContext context) throws DatabaseException
    {
        if (this.metadata == null)
            metadata = context.getDataItem();
        
        // The operation comes from the saved-state stack top when present, else from the metadata
        // item's _opname value; when neither yields one, the earlier operation stays.
        if (context.options.savedStates.size() > 0)
        {
            ScriptOperation scriptOperation = (ScriptOperation)context.options.savedStates.peek();
            if (scriptOperation != null) 
                operation = scriptOperation.getInfo();
        }
        else
        {
            String service = metadata.getFirstValue("_opname", false);
            if (service != null)
                operation = (OperationInfo)context.options.properties.get(service);
        }
    }
}
