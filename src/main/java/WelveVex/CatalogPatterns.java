/*
 * Parses a catalog token and, if an "@" token follows, the next token as the schema pattern, which
 * otherwise stays "%". The getters reflect input only after parse.
 */
package WelveVex;

final class CatalogPatterns {
	private String catalog;
	private String schemaPattern = "%";
	private final TokenStream tokenizer;
	
	public CatalogPatterns(TokenStream tokenizer) {
		this.tokenizer = tokenizer;
	}
	
	public String getCatalog() {
		return catalog;
	}
	
	public String getSchemaPattern() {
		return schemaPattern;
	}
	
	public void parse() throws Exception {
		 catalog = tokenizer.nextToken().text;
		 if (tokenizer.peekToken().matches("@")) {
			 tokenizer.nextToken();
			 schemaPattern = tokenizer.nextToken().text;
		 }
		
	}
	
}
