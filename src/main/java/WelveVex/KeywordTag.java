package WelveVex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The enum keyword: runs its children once for each value of a list (list, split on separator,
 * "," by default), of a range (range="1..10" or "a..z") or of the attributes of an item whose
 * names match attr (of the item named by item, or of the current item). Each run sees an item with
 * _value, _index (from 1), _attr (for attributes) and _separator ("" the first time, then the
 * separator). A first child runs before the first value and a last child after the last one;
 * break ends the enumeration and continue goes on with the next value.
 */
public class KeywordTag implements ContentWriter, ElementVisitor
{
   static final SchemeResolver KEYWORDS = new SchemeResolver("enum", "rsb:enum", "api:enum", "arc:enum");
   private String name = null;
   private TreeNode node;
   private FormatStringParser listParam;
   private FormatStringParser separatorParam;
   private FormatStringParser rangeParam;
   private FormatStringParser attrParam;
   private FormatStringParser itemParam;
   private FirstElement firstAction;
   private LastElement lastAction;

   /**
    * Exactly one of list, range and attr must be given; item goes only with attr and separator
    * only with list. Any other attribute is an error.
    */
   public KeywordTag(TreeNode node) throws CodeLocationException
   {
      this.node = node;
      this.name = KEYWORDS.buildName(node);
      Enumeration attributes = node.filters.elements();
      while (attributes.hasMoreElements()) {
         XmlAttribute2 attribute = (XmlAttribute2)attributes.nextElement();
         String aname = attribute.getName();
         String avalue = attribute.getValue();
         if (aname.equalsIgnoreCase("list")) listParam = new FormatStringParser(avalue, node);
         else if (aname.equalsIgnoreCase("separator")) separatorParam = new FormatStringParser(avalue, node);
         else if (aname.equalsIgnoreCase("range")) rangeParam = new FormatStringParser(avalue, node);
         else if (aname.equalsIgnoreCase("attr")) attrParam = new FormatStringParser(avalue, node);
         else if (aname.equalsIgnoreCase("item")) itemParam = new FormatStringParser(avalue, node);
         else throw new CodeLocationException(getContent(), "Unknown attribute " + aname + ".", node);
      }
      int sources = (listParam != null ? 1 : 0) + (rangeParam != null ? 1 : 0) + (attrParam != null ? 1 : 0);
      if (sources != 1) {
         throw new CodeLocationException(getContent(), "Exactly one of the attributes 'list', 'range' and 'attr' must be specified for " + getContent() + ".", node);
      }
      if (itemParam != null && attrParam == null) {
         throw new CodeLocationException(getContent(), "The attribute 'item' can only be used with 'attr' in " + getContent() + ".", node);
      }
   }

   @Override
   public void visit(TreeNode child) throws CodeLocationException
   {
      // First and last children run around the enumeration, not for each value.
      if (child.data instanceof FirstElement) {
         this.node.removeChild(child);
         this.firstAction = (FirstElement)child.data;
      }
      else if (child.data instanceof LastElement) {
         this.node.removeChild(child);
         this.lastAction = (LastElement)child.data;
      }
   }

   /**
    * The values to enumerate; for attributes, names holds the attribute names.
    */
   private Vector values(ScriptExecutionContext context, Vector names) throws DatabaseException
   {
      Vector result = new Vector();
      if (listParam != null) {
         String list = listParam.evaluateToString(context);
         String separator = separatorParam == null ? "," : separatorParam.evaluateToString(context);
         if (list == null || list.length() == 0) return result;
         if (separator == null || separator.length() == 0) {
            result.add(list);
            return result;
         }
         int start = 0;
         int pos;
         while ((pos = list.indexOf(separator, start)) != -1) {
            result.add(list.substring(start, pos));
            start = pos + separator.length();
         }
         result.add(list.substring(start));
      }
      else if (rangeParam != null) {
         String range = rangeParam.evaluateToString(context);
         int pos = range == null ? -1 : range.indexOf("..");
         if (pos == -1) {
            throw new CodeLocationException(getContent(), "The range '" + range + "' must be given as 'from..to'.", node);
         }
         String from = range.substring(0, pos).trim();
         String to = range.substring(pos + 2).trim();
         if (from.length() == 1 && to.length() == 1 && !Character.isDigit(from.charAt(0)) && !Character.isDigit(to.charAt(0))) {
            char a = from.charAt(0), b = to.charAt(0);
            int step = a <= b ? 1 : -1;
            for (char c = a; ; c += step) {
               result.add(String.valueOf(c));
               if (c == b) break;
            }
         }
         else {
            int a, b;
            try {
               a = Integer.parseInt(from);
               b = Integer.parseInt(to);
            }
            catch (NumberFormatException ex) {
               throw new CodeLocationException(getContent(), "The range '" + range + "' must be given as 'from..to' with numbers or single letters.", node);
            }
            int step = a <= b ? 1 : -1;
            for (int i = a; ; i += step) {
               result.add(String.valueOf(i));
               if (i == b) break;
            }
         }
      }
      else {
         String pattern = attrParam.evaluateToString(context);
         Metadata source = itemParam == null ? context.currentItem() : context.findItem(itemParam.evaluateToString(context));
         if (source == null) return result;
         Vector found = source.getNames(pattern, false);
         for (int i = 0; i < found.size(); i++) {
            String attr = (String)found.elementAt(i);
            names.add(attr);
            result.add(source.getAttribute(attr));
         }
      }
      return result;
   }

   @Override
   public void write5(ScriptExecutionContext context) throws DatabaseException
   {
      context.getStringValue(node.kind);
      context.addListener(this);
      try {
         Vector names = new Vector();
         Vector values = values(context, names);
         String separator = separatorParam == null ? "," : separatorParam.evaluateToString(context);
         try {
            for (int i = 0; i < values.size(); i++) {
               Metadata item = new Metadata(getContent());
               item.setValue("_value", (String)values.elementAt(i));
               item.setValue("_index", "" + (i + 1));
               item.setValue("_separator", i == 0 ? "" : separator);
               if (names.size() > i) item.setValue("_attr", (String)names.elementAt(i));
               context.pushItem(item);
               try {
                  if (i == 0 && firstAction != null) firstAction.write5(context);
                  try {
                     Enumeration children = node.getChildren().elements();
                     while (children.hasMoreElements()) {
                        ContentWriter child = (ContentWriter)((TreeNode)children.nextElement()).data;
                        if (child != null) child.write5(context);
                     }
                  }
                  catch (ContinueSignal ex) {}
                  if (i == values.size() - 1 && lastAction != null) lastAction.write5(context);
               }
               finally {
                  context.popItem();
               }
            }
         }
         catch (BreakException ex) {}
      }
      catch (DatabaseException e) {
         context.notifyError(this, e);
         throw e;
      }
      finally {
         context.removeListener(this);
      }
   }

   @Override
   public String getContent()
   {
      return name;
   }

   @Override
   public void writeItem(CodeWriter writer) throws DatabaseException
   {
      if (!(writer instanceof CodeBuilder)) {
         writer.unsupported(getContent());
         return;
      }
      CodeBuilder code = (CodeBuilder)writer;
      code.appendLiteral(node).newLine();
      code.append2("RSBEnumKeyWord.Exec(");
      code.newInstance("RSBEnumKeyWord", getContent(), listParam, separatorParam, rangeParam, attrParam, itemParam);
      Vector children = node.getChildren();
      if (firstAction != null || children.size() > 0 || lastAction != null) {
         code.truncate(1).append2("/*@*/) {/*@*/").newLine().indent();
         if (firstAction != null) {
            code.append2("/*@*/protected void execFirst/*@*//*#, delegate#*/(RSBIntContext ").append2(code.declareContext()).append2(") throws RSBException {").newLine().indent();
            firstAction.writeItem(code);
            code.outdent().append2("}").newLine();
            code.releaseContext();
         }
         else {
            code.append2("/*#, null#*/");
         }
         if (children.size() > 0) {
            code.append2("/*@*/protected void execChildren/*@*//*#, delegate#*/(RSBIntContext ").append2(code.declareContext()).append2(") throws RSBException {").newLine().indent();
            Enumeration e = children.elements();
            while (e.hasMoreElements()) {
               ContentWriter child = (ContentWriter)((TreeNode)e.nextElement()).data;
               if (child != null) child.writeItem(code);
            }
            code.outdent().append2("}").newLine();
            code.releaseContext();
         }
         else {
            code.append2("/*#, null#*/");
         }
         if (lastAction != null) {
            code.append2("/*@*/protected void execLast/*@*//*#, delegate#*/(RSBIntContext ").append2(code.declareContext()).append2(") throws RSBException {").newLine().indent();
            lastAction.writeItem(code);
            code.outdent().append2("}").newLine();
            code.releaseContext();
         }
         else {
            code.append2("/*#, null#*/");
         }
         code.outdent().append2("/*@*/}/*@*//*#)#*/");
      }
      else {
         code.truncate(1).append2("/*#, null, null, null#*/)");
      }
      code.append2(", ").append2(code.getContext()).append2(")").endStatement();
   }
}
