/*
 * Holds two static lists of row filters, handlers and backupHandlers, each filled once at class
 * load with separate instances of the same five rewriters in the same order.
 */
package WelveVex;

import java.util.ArrayList;

final class Handlers {
  public static final ArrayList<RowFilter> handlers = new ArrayList<RowFilter>();

  public static final ArrayList<RowFilter> backupHandlers = new ArrayList<RowFilter>();

  static {
    handlers.add(new NullIfRewriter());
    handlers.add(new CharLengthRewriter());

    handlers.add(new SystemVariableFunctionBuilder());
    handlers.add(new IifToCaseRewriter());
    handlers.add(new CaseFunctionRewriter());

    backupHandlers.add(new NullIfRewriter());
    backupHandlers.add(new CharLengthRewriter());

    backupHandlers.add(new SystemVariableFunctionBuilder());
    backupHandlers.add(new IifToCaseRewriter());
    backupHandlers.add(new CaseFunctionRewriter());
  }

  /**
   * Private so the holder is never instantiated.
   */
  private Handlers() {
  }
}
