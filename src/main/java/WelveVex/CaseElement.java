/*
 * A case branch inside a select construct. The tree constructor checks that the parent is a select
 * keyword, reads the value and match attributes, and precompiles a regex when the value is fixed.
 * At run time write5 registers the case as a context listener while its children write, and
 * matches2 tests a switch value against the evaluated value in exact, glob or regex mode. In code
 * generation, generate emits an if block that calls matches, then the children, then sets the
 * select's flag; writeItem refuses direct compilation, so a case compiles only through its select.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class CaseElement implements ContentWriter
{
   /**
    * Scheme set the constructor uses to build this element's name, which getContent returns for
    * error messages.
    */
   static final SchemeResolver CASE_KEYWORD = new SchemeResolver("case", "rsb:case", "api:case", "arc:case");


   private String name = null;

   /**
    * Set only in regex mode: precompiled at construction when the value has no formatters,
    * otherwise compiled again on each matches2 call.
    */
   private Pattern pattern;

   private FormatStringParser valueExpr;

   // 0 = exact, 1 = glob, 2 = regex
   private int matchMode;

   /**
    * Source tree node; the second constructor leaves it null.
    */
   private TreeNode element;


    public CaseElement(TreeNode element) throws CodeLocationException
    {
       this.element = element;
       name = CASE_KEYWORD.buildName(element);
       matchMode = 0;

       // Check this keyword is in the correct location.
       KeywordElementFactory.validate(this.element.getParent());
       if (!SelectKeywordNode.SELECT_KEYWORD.matchesScheme(this.element.getParent().getUri()))
          throw new CodeLocationException(getContent(), getContent() + " cannot be within " + this.element.getParent().getName() + ".", this.element);

       int attCount = 0;
       // Each attribute must be value or match, and any other name throws. The loop's local name
       // shadows the field, so the field keeps the built element name.
       Enumeration atts = this.element.filters.elements();
       while(atts.hasMoreElements())
       {
          XmlAttribute2 thisAtt = (XmlAttribute2)atts.nextElement();
          String name = thisAtt.getName();
          String value = thisAtt.getValue();

          if (name.equals("value"))
          {
             valueExpr = new FormatStringParser(value, this.element);
          }
          else if (name.equals("match"))
          {
             // For example, match="glob" sets mode 1; any value other than the three listed
             // throws.
             if (value.equals("exact"))
                matchMode = 0;
             else if (value.equals("glob"))
                matchMode = 1;
             else if (value.equals("regex"))
                matchMode = 2;
             else
                throw new CodeLocationException(getContent(), "The attribute match can only take the values exact, glob and regex.", this.element);
          }
          else
             throw new CodeLocationException(getContent(), "Unknown attribute " + name + ".", this.element);

          attCount++;
       }


       // value is required, but match is optional and defaults to exact (mode 0).
       if (valueExpr == null)
          throw new CodeLocationException(getContent(), "Attribute value must be specified.", this.element);

      // Pre-compile the pattern when the value is fixed.
       compilePattern();
    }


    /**
     * Only a regex whose value has no formatters can be compiled ahead of time, evaluated with no
     * context; a DatabaseException from evaluation is reported as a location error on this
     * element.
     */
    private void compilePattern() throws CodeLocationException
    {
       if (matchMode == 2 && !valueExpr.hasFormatters())
       {
          try
          {
             pattern = Pattern.compile(valueExpr.evaluateToString(null));
          }
          catch (DatabaseException e)
          {
             throw new CodeLocationException(getContent(), e.getMessage(), element);
          }
       }
    }


    @Override
    public void write5(ScriptExecutionContext context) throws DatabaseException
    {
       context.getStringValue(element.kind);


       // The listener is added before the children write and removed in finally, so it is removed
       // even when a child throws.
       context.addListener(this);
       try
       {
          Enumeration children = element.getChildren().elements();

          while(children.hasMoreElements())
          {
             TreeNode child = (TreeNode)children.nextElement();
             ContentWriter writer = (ContentWriter)child.data;
             if (writer != null)
                writer.write5(context);
          }
       }
       catch(DatabaseException e)
       {
          // The error is passed to the context first and then rethrown to the caller.
          context.handleError(this, e);
          throw e;
       }
       finally
       {
          context.removeListener(this);
       }
    }


   /**
    * Exact mode needs full string equality: "abc" against a value evaluating to "abc" gives true.
    * Glob mode delegates to the wildcard matcher. Regex mode uses find, so a partial hit counts:
    * pattern "b" matches "abc". Any other mode code returns false.
    */
   public boolean matches2(String value, ScriptExecutionContext context) throws DatabaseException
   {
      switch (matchMode)
      {
         case 0:
            {
               if (value.equals(valueExpr.evaluateToString(context)))
               {
                  return true;
               }
            }
            break;
         case 1:
            return WildcardMatcher3.matchPattern(value, valueExpr.evaluateToString(context));
         case 2:
            {
               // Formatters can give a different value in each context, so the pattern is rebuilt
               // on every call; a fixed value reuses the one compiled at construction.
               if (valueExpr.hasFormatters() || pattern == null)
               {
                  pattern = Pattern.compile(valueExpr.evaluateToString(context));
               }
               return pattern.matcher(value).find();
            }
      }

      return false;
   }


   @Override
   public String getContent()
   {
      return name;
   }


   /**
    * An empty Case.
    */
   public CaseElement(String name, int matchMode, String value) throws CodeLocationException
   {
      this.name = name;
      this.matchMode = matchMode;
      if (value != null)
         valueExpr = new FormatStringParser(value, null);

      compilePattern();
   }


    /**
     * A CodeBuilder always gets an exception here, because only the select's generate call emits
     * cases; any other writer is told the keyword is unsupported.
     */
    @Override
    public void writeItem(CodeWriter out) throws DatabaseException
    {
       if (out instanceof CodeBuilder)
          rejectCompile((CodeBuilder)out);
       else
          out.unsupported(getContent());
    }

    
    private void rejectCompile(CodeBuilder builder) throws DatabaseException
    {
       throw new DatabaseException(SchemeResolver.prefix(getContent(), "compile"), "RSBCaseKeyWord only should be compiled via RSBSelectKeyWord.");
    }

    
    public void generate(CodeWriter out, String switchVariable, String selectedVariable) throws DatabaseException
    {
       if (out instanceof CodeBuilder)
          emitCase((CodeBuilder)out, switchVariable, selectedVariable);
       else
          out.unsupported(getContent());
    }

    
    /**
     * Emits a comment with the name, then an if whose condition constructs a case object from the
     * name, mode and value and calls matches with the switch variable and the builder's context.
     * The children's code goes inside the indented braces.
     */
    private void emitCase(CodeBuilder builder, String switchVariable, String selectedVariable) throws DatabaseException
    {
       builder.appendComment(getContent())
              .newLine();

       builder.append2("if (");
       builder.newInstance("RSBCaseKeyWord", getContent(), Integer.valueOf(matchMode), valueExpr)
              .appendFormatted(".matches({0}, {1})) ",
                  switchVariable, builder.getContext())
              .append2("{")
              .newLine()
              .indent();

       Enumeration children = element.getChildren().elements();
       while(children.hasMoreElements())
       {
          TreeNode child = (TreeNode)children.nextElement();
          ContentWriter writer = (ContentWriter)child.data;
          if (writer != null)
             writer.writeItem(builder);
       }

       // The selected flag is assigned after the children, and only when the caller passes a
       // variable name.
       if (selectedVariable != null)
          builder.appendFormatted("{0} = true", new String[]{selectedVariable})
                 .endStatement();
       builder.outdent()
              .append2("}")
              .newLine();
    }
}
