/*
 * Writes Java source text into the inherited buffer: either a typed variable declaration
 * initialised by a constructor call, or a bare `new`, `this` or `super` invocation whose arguments
 * are rendered by runtime type.
 */
package WelveVex;

class CodeBuilder extends CodeWriter {

  @Override
  public String getLanguage() {
    return "Default Code Builder";
  }

  public String declareVariable(String type, Object... params) throws DatabaseException {
    // The name comes from the single-argument overload, fed the variable-style form of the type,
    // so the call produces "Type name = new Type(...)" with no trailing semicolon.
    String instanceName = declareVariable(StringUtil2.toVariableName(type));
    this.buffer.append(type).append(" ").append(instanceName)
        .append(" = ");
    this.newInstance(type, params);
    return instanceName;
  }

  public CodeWriter newInstance(String type, Object... params) {
    // For `this` and `super` no `new` is written, so the output is an explicit constructor
    // invocation such as "super(a)".
    if (!type.equals("this") && !type.equals("super")) {
      this.buffer.append("new ");
    }
    this.buffer.append(type).append("(");
    if (params != null && params.length > 0) {
      for (int i = 0; i < params.length; i++) {
        if (i > 0) {
          this.buffer.append(", ");
        }
        Object value = params[i];

        if (value == null) {
          this.buffer.append("null");
        } else if (value instanceof String || value instanceof FormatStringParser) {
          String text = value.toString();
          // These two texts are written unquoted so they stay method calls in the generated code;
          // every other String or FormatStringParser goes through appendQuoted.
          if (text.equals("getFileBeingParsed()") || text.equals("getWorkingDirectory()")) {
            append2(value.toString());
          } else {
            appendQuoted(value.toString());
          }
        } else if (value instanceof Boolean) {
          append2(value.toString().toLowerCase());
        } else if (value instanceof RawExpression) {
          append2(((RawExpression)value).expression);
        } else {
          // Any other type is written via its toString, e.g. Integer 3 becomes 3.
          this.buffer.append(value);
        }
      }
    }
    this.buffer.append(")");
    return this;
  }

}
