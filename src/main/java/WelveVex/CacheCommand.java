/*
 * Parses one cache statement into its settings, all inside the public constructor. The token after
 * the leading keyword selects one branch: connection schema cache scope, schema cache scope, a
 * maximum connection count, or otherwise a cache name. The getters then expose the parsed result,
 * and clone carries it over through copyFrom.
 */
package WelveVex;

public class CacheCommand extends StatementNode {

   private boolean schemaScope = false;
   private boolean connectionScope = false;
   private String cacheName = null; 
   
   /**
    * Stays -1 unless a MAX CONNECTIONS clause was parsed.
    */
   private int maxConnections = -1;

   public CacheCommand(TokenStream parser, DialectType type) throws Exception {
      super(type);
      this.parse(parser);
   }
   
   private CacheCommand(DialectType type) {
      super(type);
   }

   public void parse(TokenStream parser) throws Exception {

      
      // Skips the statement's own keyword. The next token is only peeked, so each branch decides
      // for itself whether to consume it.
      parser.next();
      Token tk = parser.peek();



      if (tk.matchesText("CONNECTION")) {
         parser.next();
         parser.expectKeyword("SCHEMA");
         parser.expectKeyword("CACHE");
         connectionScope = true;
      } else if (tk.matchesText("SCHEMA")) {
         parser.next();
         parser.expectKeyword("CACHE");
         schemaScope = true;

      } else if (tk.matchesText("MAX")) {
         parser.next();
         parser.expectKeyword("CONNECTIONS");
         try {
            // tk is reassigned before parsing, so "MAX CONNECTIONS ten" reports the error near
            // [ten]. Any exception in this block, including one from reading the token, becomes
            // that syntax error.
            tk = parser.next();
            maxConnections = Integer.parseInt(tk.text);
         } catch (Exception ex) {
            throw parser.syntaxError(Messages3.format("Syntax error near [{0}]. Expected an integer value.", new Object[]{tk.text}));
         }
      } else {
         // Any other token is taken as the cache name, and only this branch requires it to be the
         // last token.
         parser.next();
         cacheName = tk.text;
         
         if (!parser.isAtEnd())
            throw parser.syntaxError(Messages3.format("Syntax error near [{0}]", new Object[]{tk.text}));

      }
   }
   public boolean isSchemaScope() {
      return schemaScope;
   }
   public boolean isConnectionScope() {
      return connectionScope;
   }
   public String getCacheName() {
      return cacheName;
   }
   public int getMaxConnections() {
      return maxConnections;
   }
   
   @Override
   public Object clone() {
      // The private constructor skips parsing, so all state comes from copyFrom.
      CacheCommand s = new CacheCommand(null);
      s.copyFrom(this);
      return s;
   }
   
   @Override
   protected void copyFrom(StatementNode src) {
      super.copyFrom(src);
      
      CacheCommand s = (CacheCommand)src;
      // All parsed fields are copied to the clone.
      this.schemaScope = s.schemaScope;
      this.connectionScope = s.connectionScope;
      this.cacheName = s.cacheName;
      this.maxConnections = s.maxConnections;
   }

   @Override
   public void visit(Visitor visitor) throws Exception {

   }
}
