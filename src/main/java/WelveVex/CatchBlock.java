/*
 * Represents a catch element in the script tree. The constructor checks where the element sits and
 * reads its optional code pattern. setError hands the block a caught DatabaseException, and write5
 * runs the block's children only when that error's SQL state matches the pattern. The static
 * catchError and cleanup are paired in write5: the first pushes an error record onto the run
 * context, and the second pops and closes it. writeItem instead emits equivalent source text
 * through a CodeBuilder, with generated RSBCatchKeyWord.Exec and Cleanup calls doing the same
 * match and cleanup.
 */
package WelveVex;

import java.util.Enumeration;

public class CatchBlock implements ContentWriter {
   private static final String ERROR_NAME = "_error";
   static final SchemeResolver SCHEMES = new SchemeResolver("catch", "rsb:catch", "api:catch", "arc:catch");
   private String name = null;
   private FormatStringParser condition;
   private boolean matched = false;
   private String conditionValue;
   private Metadata errorRecord;
   private String errorVariable = null;
   private DatabaseException pendingError;
   private TreeNode node;

   public CatchBlock(TreeNode qNameExpr) throws CodeLocationException {
      this.node = qNameExpr;
      this.name = SCHEMES.buildName(this.node);
      this.matched = false;
      KeywordElementFactory.validate(this.node.getParent());
      // The parent must match one of four scheme sets (call, try, render or script), so any other
      // parent is rejected when the tree is built.
      if (!CallStatement2.CALL_ALIASES.matchesScheme(this.node.getParent().getUri())
         && !TryElement.TAG_NAME.matchesScheme(this.node.getParent().getUri())
         && !RenderTag.NAMES.matchesScheme(this.node.getParent().getUri())
         && !ScriptOperation.SCRIPT_KIND.matchesScheme(this.node.getParent().getUri())) {
         throw new CodeLocationException(this.getContent(), this.getContent() + " is not allowed as a child of " + this.node.getParent().getName() + ".", this.node);
      } else {
         int count = 0;
         // The default pattern "*" lets a catch without a code attribute match every SQL state
         // under the glob check in catchError.
         this.condition = new FormatStringParser("*", this.node);

         Enumeration attributes = this.node.filters.elements();
         while (attributes.hasMoreElements()) {
            XmlAttribute2 pair = (XmlAttribute2)attributes.nextElement();
            String bindingName = pair.getName();
            String bindingValue = pair.getValue();
            // "code" is the only accepted attribute, and its value replaces the default pattern.
            if (!bindingName.equals("code")) {
               throw new CodeLocationException(this.getContent(), "Unknown attribute " + bindingName + ".", this.node);
            }

            this.condition = new FormatStringParser(bindingValue, this.node);
            count++;
         }
      }
   }

   public boolean isMatched() {
      return this.matched;
   }

   @Override
   public void write5(ScriptExecutionContext connection) throws DatabaseException {
      if (this.node != null) {
         connection.getStringValue(this.node.kind);
      }
      // The listener is registered for the whole call and removed in the finally block, including
      // on the early return when no error is pending.
      connection.addListener(this);

      try {
         // Nothing was caught, so the children are skipped entirely.
         if (this.pendingError == null) {
            return;
         }

         // The outcome stays available through isMatched after this call, so the caller can tell
         // whether this block handled the error.
         this.matched = catchError(this, this.pendingError, connection);
         if (this.matched) {
            try {
               Enumeration children = this.node.getChildren().elements();
               while (children.hasMoreElements()) {
                  ContentWriter item = (ContentWriter)((TreeNode)children.nextElement()).data;
                  if (item != null) {
                     item.write5(connection);
                  }
               }
            } finally {
               // This runs even when a child throws, so the error record pushed by catchError is
               // popped before the exception leaves.
               cleanup(this, connection);
            }
         }
      } catch (DatabaseException ex) {
         // The connection is told of the failure first, and the exception is then rethrown so it
         // still reaches the caller.
         connection.onError(this, ex);
         throw ex;
      } finally {
         connection.removeListener(this);
      }
   }

   public static boolean catchError(CatchBlock me, DatabaseException ax, ScriptRunContext connection) throws DatabaseException {
      if (ax == null) {
         return false;
      } else {
         // A pattern without formatters is evaluated once and cached in conditionValue. A pattern
         // with formatters is evaluated again on every call, because its text can depend on the
         // run context.
         if (me.condition.hasFormatters() || me.conditionValue == null) {
            me.conditionValue = me.condition.evaluateToString(connection);
         }

         // The glob match ignores case: with the pattern "42*", the state "42S02" matches and
         // "08001" does not, so the method returns false for the second.
         if (!StringUtil.matchesGlobIgnoreCase(ax.getSqlState(), me.conditionValue)) {
            return false;
         } else {
            String msg = ax.getMessage();
            // When the exception has no message, its stack trace text stands in for both
            // _description and _message.
            if (msg == null) {
               msg = StringUtils2.getStackTraceText(ax);
            }

            String stackTrace = StringUtils2.getStackTraceText(ax);

            // Each nested cause is appended with an InnerException header and its own trace, so a
            // chain of three exceptions yields three traces in one string.
            Throwable tex = ax;
            while (tex.getCause() != null) {
               tex = tex.getCause();
               stackTrace = stackTrace + System.getProperty("line.separator");
               stackTrace = stackTrace + "InnerException: " + tex.getMessage() + System.getProperty("line.separator");
               stackTrace = stackTrace + StringUtils2.getStackTraceText(tex);
            }

            Appender ctx = connection.currentContext();
            // The record and its unique variable name are created once per block and reused on
            // later catches, because cleanup closes the record but leaves both fields set.
            if (me.errorRecord == null || me.errorVariable == null) {
               me.errorVariable = connection.uniqueName("_error");
               me.errorRecord = connection.getOrCreateItem(me.errorVariable);
            }

            // The current context's values are copied first, so the underscore fields written next
            // override any entries with the same names.
            me.errorRecord.putAll(ctx);
            me.errorRecord.put("_description", msg);
            me.errorRecord.put("_message", msg);
            me.errorRecord.put("_code", ax.getSqlState());
            me.errorRecord.put("_details", ax.getFullMessage());
            me.errorRecord.put("_stacktrace", stackTrace);
            // This makes the record the current context for the children; the matching popContext
            // is in cleanup.
            connection.pushContext(me.errorRecord);
            return true;
         }
      }
   }

   /**
    * Call this only after a catchError call that returned true: it pops the record that catchError
    * pushed and relies on errorRecord being set.
    */
   public static void cleanup(CatchBlock me, ScriptRunContext connection) throws DatabaseException {
      connection.popContext();
      me.errorRecord.setName((String)null);
      me.errorRecord.close();
   }

   /**
    * Resetting matched keeps an earlier result from being reported through isMatched before write5
    * evaluates the new error.
    */
   public void setError(DatabaseException caught) {
      this.matched = false;
      this.pendingError = caught;
   }

   @Override
   public String getContent() {
      return this.name;
   }

   /**
    * This builds a block without a tree node, so there is no parent check and there are no
    * children. The condition stays null when js is null.
    */
   public CatchBlock(String tag, String js) throws CodeLocationException {
      this.name = tag;
      if (js != null) {
         this.condition = new FormatStringParser(js, null);
      }
   }

   @Override
   public void writeItem(CodeWriter writer) throws DatabaseException {
      // Only a CodeBuilder can take the generated form; any other writer gets an unsupported
      // report under this block's name.
      if (writer instanceof CodeBuilder) {
         this.generateCode((CodeBuilder)writer);
      } else {
         writer.unsupported(this.getContent());
      }
   }

   private void generateCode(CodeBuilder writer) throws DatabaseException {
      if (this.node != null) {
         writer.appendLiteral(this.node).newLine();
      }

      // This declares a generated RSBCatchKeyWord variable holding this block's name and pattern;
      // keyWord is the expression the generated calls below use to refer to it.
      String keyWord = writer.declareVariable("RSBCatchKeyWord", this.getContent(), this.condition);
      writer.endStatement();
      // This emits "if (!caughtEx && RSBCatchKeyWord.Exec(...)) {". The caughtEx guard means that
      // once one generated catch has handled the error, later ones in the sequence skip their
      // bodies.
      writer.appendFormatted(
              "if (!" + writer.resolveVariable("caughtEx") + " && RSBCatchKeyWord.Exec({0}, {1}, {2})) ",
              new String[]{keyWord, writer.resolveVariable("exr"), writer.getContext()}
      )
         .append2("{")
         .newLine()
         .indent();
      // The flag is set first inside the branch, so it already holds if a child's generated code
      // throws.
      writer.append2(writer.resolveVariable("caughtEx")).append2(" = true").endStatement();
      writer.append2("try {").newLine().indent();

      // Like the literal step above, this loop runs only when node is set.
      if (this.node != null) {
         Enumeration children = this.node.getChildren().elements();
         while (children.hasMoreElements()) {
            ContentWriter item = (ContentWriter)((TreeNode)children.nextElement()).data;
            if (item != null) {
               item.writeItem(writer);
            }
         }
      }

      // The generated finally calls Cleanup however the child code exits, matching the finally
      // around cleanup in write5.
      writer.outdent().append2("} finally {").newLine().indent();
      writer.appendFormatted("RSBCatchKeyWord.Cleanup({0}, {1})", new String[]{keyWord, writer.getContext()}).endStatement();
      writer.outdent().append2("}").newLine();
      writer.outdent().append2("}").newLine();
   }
}
