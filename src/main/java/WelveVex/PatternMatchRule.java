/*
 * Implements a match element that compares an evaluated value against an evaluated pattern by
 * exact equality, wildcard glob or regular expression, then runs either the element's children or
 * a detached else branch. The element constructor validates the attributes and fixes the match
 * type. While the rule is registered as a listener, visit moves an ElseElement child into the
 * fallback. write5 decides at run time through matches, while writeItem emits source for a
 * CodeBuilder that calls RSBMatchKeyWord.Exec with the same name, pattern, type and value.
 */
package WelveVex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class PatternMatchRule implements ContentWriter, ElementVisitor {
   private static final int EXACT = 0;
   private static final int GLOB = 1;
   private static final int REGEX = 2;
   /**
    * Shared descriptor whose buildName gives each element-built rule its name.
    */
   static final SchemeResolver MATCH_DESCRIPTOR = new SchemeResolver("match", "rsb:match", "api:match", "arc:match");
   private String name = null;
   /**
    * 0 is exact, 1 is glob and 2 is regex; the code compares these literal numbers rather than the
    * named constants above.
    */
   private int matchType = 0;
   private FormatStringParser pattern;
   private FormatStringParser value;
   private TreeNode element;
   private ContentWriter fallback;
   /**
    * Regex cache, compiled on the first regex match and reused only while the pattern has no
    * formatters.
    */
   private Pattern compiledPattern;

   public PatternMatchRule(TreeNode element) throws CodeLocationException {
      this.element = element;
      // The name is set before the attributes are read so that getContent in the error messages
      // below already returns it.
      this.name = MATCH_DESCRIPTOR.buildName(this.element);
      this.fallback = null;
      int attributeCount = 0;
      String type = "exact";

      for(Enumeration attributes = this.element.filters.elements(); attributes.hasMoreElements(); ++attributeCount) {
         XmlAttribute2 attribute = (XmlAttribute2)attributes.nextElement();
         String attrName = attribute.getName();
         String attrValue = attribute.getValue();
         // Attribute names are compared case-insensitively, but the type value must be exactly
         // exact, glob or regex in lower case; a repeated attribute overwrites the earlier one.
         if (attrName.equalsIgnoreCase("pattern")) {
            this.pattern = new FormatStringParser(attrValue, this.element);
         } else if (attrName.equalsIgnoreCase("type")) {
            type = attrValue;
         } else {
            if (!attrName.equalsIgnoreCase("value")) {
               throw new CodeLocationException(this.getContent(), "Unknown attribute " + attrName + ".", this.element);
            }

            this.value = new FormatStringParser(attrValue, this.element);
         }
      }

      // Both value and pattern are required, while type defaults to exact when absent.
      if (this.value != null && this.pattern != null) {
         if (type.equals("exact")) {
            this.matchType = 0;
         } else if (type.equals("glob")) {
            this.matchType = 1;
         } else {
            if (!type.equals("regex")) {
               throw new CodeLocationException(this.getContent(), "The attribute 'type' can only be 'exact', 'glob' or 'regex'.", this.element);
            }

            this.matchType = 2;
         }

      } else {
         throw new CodeLocationException(this.getContent(), "The attribute 'value' & 'pattern' must be specified for a " + this.getContent() + ".", this.element);
      }
   }

   @Override
   public void write5(ScriptExecutionContext context) throws DatabaseException {
      context.getStringValue(this.element.kind);
      // The rule is registered only for this call and removed in the finally block, so an
      // exception cannot leave it attached to the context.
      context.addListener(this);

      try {
         // On a match every non-null child writer runs in order; otherwise only the fallback taken
         // from an else child runs, and with no else nothing runs.
         if (matches(this, context)) {
            Enumeration children = this.element.getChildren().elements();

            while(children.hasMoreElements()) {
               ContentWriter child = (ContentWriter)((TreeNode)children.nextElement()).data;
               if (child != null) {
                  child.write5(context);
               }
            }
         } else if (this.fallback != null) {
            this.fallback.write5(context);
         }
      } catch (DatabaseException e) {
         // The error is reported with this rule as its source, then rethrown unchanged.
         context.reportError(this, e);
         throw e;
      } finally {
         context.removeListener(this);
      }

   }

   /**
    * Both operands are evaluated again on every call; a matchType other than 0, 1 or 2, which the
    * second constructor allows, yields false.
    */
   public static boolean matches(PatternMatchRule rule, ScriptRunContext context) throws DatabaseException {
      boolean result = false;
      String val = rule.value.evaluateToString(context);
      String pat = rule.pattern.evaluateToString(context);
      switch (rule.matchType) {
         case 0:
            if (pat.equals(val)) {
               result = true;
            }
            break;
         case 1:
            // The value is passed first and the glob pattern second.
            if (WildcardMatcher3.matchPattern(val, pat)) {
               result = true;
            }
            break;
         case 2:
            // Recompile when the pattern can change between evaluations
            if (rule.compiledPattern == null || rule.pattern.hasFormatters()) {
               rule.compiledPattern = Pattern.compile(pat);
            }
            // find accepts a match anywhere in the value, so pattern b matches abc; anchors are
            // needed to match the whole value.
            if (rule.compiledPattern.matcher(val).find()) {
               result = true;
            }
      }

      return result;
   }

   @Override
   public void visit(TreeNode node) {
      if (node.data instanceof ElseElement) {
         this.element.removeChild(node);
         this.fallback = (ElseElement)node.data;
      }

   }

   @Override
   public String getContent() {
      return this.name;
   }

   /**
    * Builds a rule without an element, so no attributes are validated, a null pattern or value
    * stays null, and matchType is taken as given.
    */
   public PatternMatchRule(String name, String pattern, int matchType, String value) throws CodeLocationException {
      this.name = name;
      if (pattern != null) {
         this.pattern = new FormatStringParser(pattern, (TreeNode)null);
      }

      this.matchType = matchType;
      if (value != null) {
         this.value = new FormatStringParser(value, (TreeNode)null);
      }

   }

   @Override
   public void writeItem(CodeWriter writer) throws DatabaseException {
      // Only CodeBuilder output is supported; any other writer is told by name that the construct
      // is unsupported.
      if (writer instanceof CodeBuilder) {
         this.writeMatch((CodeBuilder)writer);
      } else {
         writer.unsupported(this.getContent());
      }

   }

   private void writeMatch(CodeBuilder builder) throws DatabaseException {
      if (this.element != null) {
         builder.appendLiteral(this.element).newLine();
      }

      builder.append2("if (RSBMatchKeyWord.Exec(");
      // The generated condition constructs RSBMatchKeyWord from this rule's name, pattern, type
      // and value and passes it to Exec together with the context.
      builder.newInstance("RSBMatchKeyWord", this.getContent(), this.pattern, Integer.valueOf(this.matchType), this.value).append2(", ");
      builder.appendContext().append2(")) {").newLine().indent();
      // A rule built without an element has no children, so the generated body is empty.
      Enumeration children = this.element != null ? this.element.getChildren().elements() : Collections.emptyEnumeration();

      while(children.hasMoreElements()) {
         ContentWriter child = (ContentWriter)((TreeNode)children.nextElement()).data;
         if (child != null) {
            child.writeItem(builder);
         }
      }

      // The else branch is emitted only when a fallback was detached; both paths end with the
      // closing outdent and brace.
      if (this.fallback != null) {
         builder.outdent().append2("} else {").newLine().indent();
         this.fallback.writeItem(builder);
      }

      builder.outdent().append2("}").newLine();
   }
}
