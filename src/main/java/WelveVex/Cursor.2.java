package WelveVex;

/**
 * Thin wrapper over ExpressionTokenizer. Every call is delegated, and the wrapper keeps no state
 * of its own.
 */
public final class Cursor
{
  private final ExpressionTokenizer tokenizer;

  /**
   * The escape character defaults to a backslash.
   */
  public Cursor(String expression)
  {
    this(expression, Character.valueOf('\\'));
  }

  public Cursor(String expression, Character escapeCharacter) {
    this.tokenizer = new ExpressionTokenizer(expression, escapeCharacter);
  }

  public boolean a()
  {
    return this.tokenizer.m();
  }

  public Token b() throws Exception
  {
    return this.tokenizer.k();
  }

  public Token[] a(int tokenLookupcount) throws Exception
  {
    return this.tokenizer.a(tokenLookupcount);
  }

  public Token c() throws Exception
  {
    return this.tokenizer.j();
  }

  public Token d() throws Exception
  {
    return this.tokenizer.i();
  }

  public Exception a(String message) throws Exception
  {
    return this.tokenizer.e(message);
  }

  public void b(String expected) throws Exception
  {
    this.tokenizer.a(expected);
  }

  public void c(String expected) throws Exception
  {
    this.tokenizer.b(expected);
  }

  public int e() throws Exception
  {
    return this.tokenizer.h();
  }

  public void b(int distance)
  {
    this.tokenizer.b(distance);
  }

  public Token f()
  {
    return this.tokenizer.c();
  }

  public String g()
  {
    return this.tokenizer.f();
  }

  public String h()
  {
    return this.tokenizer.e();
  }

  public void i() throws Exception
  {
    this.tokenizer.g();
  }

  /**
   * These overloads format with the ConnectionInfo.b flags unless other flags are given.
   */
  public static String a(DatabaseValue value)
  {
    return a(value, ConnectionInfo.b);
  }

  public static String a(DatabaseValue value, ConnectionInfo flags)
  {
    return ExpressionTokenizer.a(value, flags);
  }

  public static String a(Token token)
  {
    return a(token, ConnectionInfo.b);
  }

  public static String a(Token token, ConnectionInfo flags)
  {
    return ExpressionTokenizer.a(token, flags);
  }
}
