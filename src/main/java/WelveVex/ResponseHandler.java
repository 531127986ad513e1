/*
 * Receives each item a script produces and routes it either to a Visitor2 sink, when one was
 * supplied, or to a response formatter chosen from context.options.charset; it can also collect
 * wrapped copies. The first call to handle, finish or handleError does lazy setup. Without a sink,
 * that setup picks the formatter; once a formatter exists, it is marked initialized and its
 * handleWarning runs once, before any item or error. finish runs last, reporting any deferred
 * formatter-lookup error before calling the formatter's own handleError.
 */
package WelveVex;

import java.util.Vector;

public class ResponseHandler
  implements PacketHandler {
  private Visitor2 sink = null;

  /**
   * Set only once a formatter exists, so with a sink and no formatter, the setup block runs again
   * on every call.
   */
  private boolean initialized = false;

  /**
   * Deferred error for an unknown format name, reported from finish through the RSS fallback
   * formatter.
   */
  private DatabaseException formatError = null;

  private ErrorListener2 formatter = null;

  /**
   * Null until setCollecting(true); holds RssItemWrapper entries.
   */
  private Vector collected = null;

  private OperationInfo operation = null;

  public ResponseHandler(Visitor2 rssFeed) {
    this.sink = rssFeed;
  }

  /**
   * Each true call starts a fresh list; false leaves any existing list untouched.
   */
  public void setCollecting(boolean collecting) {
    if (collecting) {
      this.collected = new Vector();
    }
  }

  public Vector getCollected() {
    return this.collected;
  }

  @Override
  public void handle(ScriptExecutionContext context, Appender item) throws DatabaseException {
    if (!this.initialized) {
      if (this.sink == null) {
        initFormatter(context);
      }

      // The operation named by _opname in the current data is looked up in the option properties
      // and exported back into that data.
      Metadata inputItem = context.currentData();
      String operationName = inputItem.getString("_opname", false);
      if (operationName != null) {
        this.operation = (OperationInfo) context.options.properties.get(operationName);
      }
      if (this.operation != null) {
        this.operation.exportTo(inputItem);
      }
      if (this.formatter != null) {
        this.initialized = true;
        this.formatter.handleWarning(context);
      }
    }

    Appender copy = null;
    // With copyItems, consumers get a copy made before the original item is set to the wildcard
    // "*".
    if (context.options.copyItems) {
      copy = Appender.copyOf(item, false);
      item.setWildcard("*");
    }

    if (this.collected != null) {
      // Without a copy, a fresh Appender is filled from this item, keeping its pending flag, so
      // the list holds its own Appender rather than the live one.
      if (copy == null) {
        Appender tmp = new Appender();
        if (item.isPending()) {
          tmp.setPending(true);
        }
        tmp.copyFrom(item, false);
        RssItemWrapper itemInfo = new RssItemWrapper(tmp);
        this.collected.add(itemInfo);
      } else {
        this.collected.add(new RssItemWrapper(copy));
      }
    }
    // A sink takes precedence; the formatter only sees items when no sink was given.
    if (this.sink != null) {
      RssItemWrapper itemInfo = null;
      if (copy == null) {
        itemInfo = new RssItemWrapper(item);
      } else {
        itemInfo = new RssItemWrapper(copy);
      }
      this.sink.visit(itemInfo);
    } else if (this.formatter != null) {
      this.formatter.handle(context, item);
    }
  }

  /**
   * Runs setup if nothing has triggered it yet, so even a result with no items gets a formatter
   * and its handleWarning.
   */
  public void finish(ScriptExecutionContext context) throws DatabaseException {
    if (!this.initialized) {
      if (this.sink == null) {
        initFormatter(context);
      }

      if (this.formatter != null) {
        this.initialized = true;
        this.formatter.handleWarning(context);
      }
    }

    if (this.formatError != null && this.formatter != null) {
      handleError(context, this.formatError);
    }

    if (this.formatter != null) {
      this.formatter.handleError(context);
    }
  }

  /**
   * Does nothing when a formatter already exists, when there is no response stream, or when the
   * format is odata_skip or rest_skip; those early returns also skip the content-type header.
   */
  private void initFormatter(ScriptExecutionContext context) throws DatabaseException {
    if (this.formatter != null) {
      return;
    }
    if (context.responseStream == null)
      return;
    String format = context.options.charset;

    if (format != null && (format.equals("odata_skip") || format.equals("rest_skip")))
      return;
    // A null or empty format leaves the formatter unset and falls through to the RSS default
    // below.
    if (format == null || format.equals("")) {
    } else if (format.equals("html")) {
      this.formatter = new ScriptFormatter(new HtmlTableFormatter());
    } else if (format.equals("json")) {
      this.formatter = new JsonResponseWriter();
    } else if (format.equals("jsonp")) {
      this.formatter = new JsonpWriter();
    } else if (format.equals("atom")) {
      this.formatter = new AtomFeedWriter();
    } else if (format.equals("rss")) {
      this.formatter = new RssResponseWriter();
    } else if (format.equals("iqy")) {
      this.formatter = new RawFormatter();
    } else if (format.equals("infoxml")) {
      this.formatter = new RawFormatter();
    } else if (format.equals("info-j")) {
      this.formatter = new RawFormatter();
    } else if (format.equals("raw_response_bytes")) {
      this.formatter = new RawFormatter();
    } else if (format.equals("console")) {
      this.formatter = new ConsoleResultWriter();
    } else if (format.equals("dsmetadata")) {
      this.formatter = new EdmxMetadataWriter();
    } else if (format.equals("wsdl")) {
      this.formatter = new RawFormatter();
    } else if (format.equals("googlegadgetinfo")) {
      this.formatter = new RawFormatter();
    } else if (format.equals("csv") || format.equals("tsv")) {
      this.formatter = new CsvWriter();
    } else if (format.equals("soap")) {
      this.formatter = new SoapResponseWriter();
    } else if (format.equals("odata")) {
      this.formatter = new ODataFeedWriter2();
    } else if (format.equals("odata_json")) {
      this.formatter = new ODataFeedWriter();
    } else if (format.equals("dsdefault")) {
      this.formatter = new ServiceDocumentWriter();
    } else if (format.equals("dsdefault_json")) {
      this.formatter = new DataServiceDefaultJsonFormatter();
    } else if (format.equals("odata_action")) {
      this.formatter = new ODataAtomWriter();
    } else if (format.equals("odata_action_json")) {
      this.formatter = new CollectionResponseAdapter();
    } else if (format.equals("phone")) {
      this.formatter = new PhoneHtmlWriter();
    } else if (format.equals("phoneinfo") || format.equals("null")) {
      this.formatter = new RawFormatter();
    } else if (format.equals("sharepoint")) {
      this.formatter = new SharePointFormatter();
    } else if (format.equals("swagger")) {
      this.formatter = new SwaggerFormatter();


    } else if (format.equals("oas")) {
      this.formatter = new OpenApiFormatter();
    } else {
      // Any other name is tried as a script; lookup exceptions are swallowed, and a miss records
      // formatError instead of throwing.
      StringSource script = null;
      try {
        script = context.getFunctionScope(format);
      } catch (Exception exception) {
      }
      if (script != null) {
        this.formatter = new ScriptFormatter(script);
      } else {
        this.formatError = new DatabaseException("format", "Feed formatter " + format + " could not be found. Using rss to report error.");
      }

    }


    // Fallback: with format "xyz" and no such script, the formatter becomes RSS and charset is
    // rewritten to rss before the header below is set.
    if (this.formatter == null) {
      this.formatter = new RssResponseWriter();
      context.options.charset = "rss";
    }

    Utils.setContentTypeHeader(context);
  }


  /**
   * Errors go to the formatter after the same lazy setup; when there is no formatter, as with a
   * sink or without a response stream, the exception is rethrown to the caller.
   */
  public void handleError(ScriptExecutionContext context, DatabaseException e) throws DatabaseException {
    if (!this.initialized) {
      if (this.sink == null) {
        initFormatter(context);
      }
      if (this.formatter != null) {
        this.initialized = true;
        this.formatter.handleWarning(context);
      }
    }
    if (this.formatter != null) {
      this.formatter.handleErrorWithCause(context, e);
    } else {
      throw e;
    }
  }
}
