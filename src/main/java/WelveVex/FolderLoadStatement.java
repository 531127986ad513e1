/*
 * Represents a folder load statement. The parsing constructor reads an optional INTO target and an
 * optional WITH list of name = expression options, and parses a Projection option into column
 * references. setProjection keeps the options list and the projection field in step by replacing
 * any Projection option with one built from the column list. clone and copyFrom give each copy its
 * own lists.
 */
package WelveVex;

public class FolderLoadStatement extends StatementNode {

   /**
    * These are the only values OnModified accepts, compared case-sensitively with equals.
    */
   private final static String appendMode                      = "APPEND";
   private final static String upsertMode                      = "UPSERT";
   
   /**
    * Options in parse order, except that setProjection moves the Projection entry to the end.
    */
   private CloneableArrayList<NamedExpression2> options       = new CloneableArrayList<NamedExpression2>();
   private CloneableArrayList<NamedNode>              projection = new CloneableArrayList<NamedNode>();
   private CloneableArrayList<ColumnSpec>              outputs = new CloneableArrayList<ColumnSpec>();
   
   public FolderLoadStatement(DialectType dialect) {
      super(dialect);
   }
   
   public FolderLoadStatement(TokenStream input, DialectType dialect) throws Exception {
      super(dialect);
      // Skips the leading keyword; the next token is then peeked for INTO and consumed only if it
      // matches, and the token after the optional INTO clause is tested for WITH.
      input.next();

      if (input.peek().matchesText("INTO")) {
         input.next();

         // Parses the target table, and its name becomes the statement identifier.
         this.parent = ExpressionParser.parseTarget(input, dialect);
         this.identifier = parent.getName();
      }
      // next() consumes the token it tests, and the token after WITH is then skipped without a
      // check. Option parsing therefore starts at the token after that one.
      if (input.next().matchesText("WITH")) {
         input.next();
         parseOptions(this.options, input); 
      }
   }

   /**
    * Reads name = expression pairs separated by commas. Each comma is consumed, and the loop stops
    * when the token after an expression is not a comma; that token is left in the stream.
    */
   private void parseOptions(CloneableArrayList<NamedExpression2> list, TokenStream input) throws Exception {
      Token tk;
      do {
         tk = input.next();
         input.expect("=");
         AbstractTaggedValue expr = ExpressionParser.parseExpression(input, this);
         if (tk.text.equals("OnModified")) {
            // The OnModified expression must yield a String tag value, or this cast throws
            // ClassCastException.
            String val = (String)(expr.getTagValue().getValue());
            if (!val.equals(appendMode) && !(val.equals(upsertMode))) {
               throw input.syntaxError("Wrong value for OnModified: '" + val + "'."
               + " Allowed values are " + upsertMode + " and " + appendMode);
            }
         }
         // The entry is added before the checks below. As a result, setProjection replaces a
         // Projection entry with a formatted one, and the unsupported options throw after they are
         // already in the list, which aborts the whole parse.
         list.add(new NamedExpression2(tk.text, expr));
         if (tk.text.equals("Projection"))
            this.setProjection(parseProjection((String)expr.getTagValue().getValue()));
         if (tk.text.equals("OnSuccess"))
            throw Messages3.createException("", "Option OnSuccess not supported yet.", new Object[]{""});
         if (tk.text.equals("OnError"))
            throw Messages3.createException("", "Option OnError not supported yet.", new Object[]{""});
         if (tk.text.equals("OnSuccessFolder"))
            throw Messages3.createException("", "Option OnSuccessFolder not supported yet.", new Object[]{""});
         if (tk.text.equals("OnErrorFolder"))
            throw Messages3.createException("", "Option OnErrorFolder not supported yet.", new Object[]{""});
         tk = input.peek();
         if (!tk.matchesText(","))
            return;
         tk = input.next();
      } while (true);
   }
   
      public CloneableArrayList<ColumnSpec> getOutputs() {
         return this.outputs;
      }

      public void addOutput(ColumnSpec aNamedExpression) {
         outputs.add(aNamedExpression);
      }

      public void setOptions(CloneableArrayList<NamedExpression2> options) {
         this.options = options;
      }
      
      /**
       * Removes only the first option whose name equalsText matches "Projection". When the new
       * list is non-null and non-empty, it then appends a string option holding the columns as
       * formatted by the default dialect. A null or empty list leaves no Projection option at all.
       */
      public void setProjection(CloneableArrayList<NamedNode> projection) throws Exception {
         this.projection = projection;
         NamedExpression2 currentExpr;
         for (int i = 0; i < this.options.size(); i++) {
            currentExpr = (this.options.get(i));
            if (StringUtil2.equalsText(currentExpr.getName(), "Projection")) {
               // The loop breaks right after the removal, so the shifted indexes are never read.
               this.options.remove(currentExpr);
               break;
            }
         }
         if (projection == null || projection.size() <= 0)
            return;
         // the projection option is always appended after the other options
         ValueExpression param = new ValueExpression(ValueType.STRING, DialectBase.getDefault().formatColumns(this.projection));
         NamedExpression2 namedExpr = new NamedExpression2("Projection", param);
         this.options.add(namedExpr);
      }

      public CloneableArrayList<NamedNode> getProjection() {
         return this.projection;
      }
      
      /**
       * Each comma-separated entry is read as three tokens, where the middle one is skipped. For
       * example, "a.b, c.d" yields the columns b of table a and d of table c.
       */
      private CloneableArrayList<NamedNode> parseProjection(String text) throws Exception { 
      
        TokenStream input = new TokenStream(text); 
        
        Token tk, tk2;
        ParameterExpression pathRef;
        CloneableArrayList<NamedNode> result = new CloneableArrayList<NamedNode>();
        // each entry is three tokens; the first and the third one form the path reference
        do {
           tk = input.next();
           input.next();
           tk2 = input.next();
           pathRef = new ParameterExpression(new TableReference(tk.text), tk2.text); 
           result.add(pathRef);
           tk = input.peek();
           // Entries continue only while a comma follows, and the comma is consumed before the
           // next entry is read.
           if (!tk.matchesText(","))
              break;
          tk = input.next();
        } while (true);
        return result;
     }
      
      public CloneableArrayList<NamedExpression2> getOptions() {
         return this.options;
      }

      /**
       * A fixed operation name, independent of the parsed options.
       */
      public String getOperation() {
         return "LOADFOLDER";
      }

      @Override
      public void visit(Visitor visitor) throws Exception {
      }
      
      @Override
      public Object clone() {
         // Builds an instance without parsing and copies the source state into it.
         FolderLoadStatement s = new FolderLoadStatement(null);
         s.copyFrom(this);
         return s;
      }
      
      @Override
      protected void copyFrom(StatementNode src) {
         super.copyFrom(src);
         FolderLoadStatement fls = (FolderLoadStatement)src;
         // Each list is cloned, so adding to or removing from the copy's lists leaves the source's
         // lists unchanged. A null list stays null.
         this.outputs = ( fls.outputs == null ) ? null : (CloneableArrayList<ColumnSpec>)fls.outputs.clone();
         this.projection = ( fls.projection == null ) ? null : (CloneableArrayList<NamedNode>)fls.projection.clone();
         this.options = ( fls.options == null ) ? null : (CloneableArrayList<NamedExpression2>)fls.options.clone();
      }
}
