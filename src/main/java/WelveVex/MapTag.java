/*
 * Implements a map script keyword that copies attribute values from one item into a newly created
 * item, following a mapping string of name pairs. The element constructor reads the from, to and
 * map attributes. write5 registers the tag as a listener and runs mapItems, which resolves the
 * input, creates the output, parses the mapping and copies the values; star patterns let one pair
 * cover many attributes. writeItem instead emits source code that calls the same keyword. The
 * parsed mapping is cached on the instance in mapSource and mappings and reused across runs unless
 * the map text has formatters.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapTag
  implements ContentWriter {
    /**
     * The tag names this keyword answers to; the element constructor derives name from the element
     * through them.
     */
    static final SchemeResolver ALIASES = new SchemeResolver("map", "rsb:map", "api:map", "arc:map");

  private String name = null;

  private FormatStringParser fromTag;

  private FormatStringParser toTag;

  private FormatStringParser mapTag;

  /**
   * Parsed mapping cache from the first token of each pair to the second; rebuilt when mapSource
   * is unset or the map text has formatters.
   */
  Hashtable mappings = null;

  String mapSource = null;

  private TreeNode element;

  /**
   * Accepts from or any attribute starting with in, to or any attribute starting with out, and
   * map; a later match overwrites an earlier one, any other attribute throws, and all three must
   * end up set.
   */
  public MapTag(TreeNode element) throws CodeLocationException {
    this.element = element;
    this.name = ALIASES.buildName(element);
    int count = 0;
    Enumeration enumeration = this.element.filters.elements();
    while (enumeration.hasMoreElements()) {
      XmlAttribute2 attribute = (XmlAttribute2) enumeration.nextElement();
      String key = attribute.getName();
      String value = attribute.getValue();

      if (key.equals("from") || key.startsWith("in")) {
        this.fromTag = new FormatStringParser(value, this.element);
      } else if (key.equals("to") || key.startsWith("out")) {
        this.toTag = new FormatStringParser(value, this.element);
      } else if (key.equals("map")) {
        this.mapTag = new FormatStringParser(value, this.element);
      } else {
        throw new CodeLocationException(getContent(), "Unknown attribute \"" + key + "\".", this.element);
      }

      count++;
    }

    if (this.fromTag == null || this.toTag == null || this.mapTag == null) {
      throw new CodeLocationException(getContent(), "The \"from\", \"to\" and \"map\" attributes must be specified.", this.element);
    }
  }

  /**
   * Copies every value of the matching input attribute into output as targetPattern#1, #2 and so
   * on; when there are no values, nothing is written.
   */
  private static void copyValues(String sourcePattern, String targetPattern, Appender input, Appender output) throws DatabaseException {
    Vector values = input.getValues(sourcePattern, true);
    if (values == null) {
      return;
    }
    for (int i = 0; i < values.size(); i++) {
      output.setValue(targetPattern + "#" + (i + 1), (String) values.elementAt(i));
    }
  }

  @Override
  public void write5(ScriptExecutionContext context) throws DatabaseException {
    if (this.element != null) {
      context.getStringValue(this.element.kind);
    }
    context.addListener(this);
    try {
      mapItems(this, context);
    } catch (DatabaseException e) {
      context.reportError(this, e);
      throw e;
    } finally {
      context.removeListener(this);
    }
  }

  /**
   * Works on the tag passed in, so the mapping cache it fills belongs to that tag.
   */
  public static void mapItems(MapTag info, ScriptExecutionContext context) throws DatabaseException {
    Appender input = context.getItemOrNull(info.fromTag.evaluateToString(context));
    if (input == null) {
      throw new CodeLocationException(info.getContent(), "The input item " + info.fromTag.evaluateToString(context) + " could not be found.", info.element);
    }

    // The output item is created before the map string is checked.
    Appender output = context.createItem(info.toTag.evaluateToString(context));
    if (info.mapSource == null || info.mapTag.hasFormatters()) {
      info.mapSource = info.mapTag.evaluateToString(context);
      info.mappings = new Hashtable();
      String sourceColumn = null;
      String destColumn = "";

      final int STATE_KEY = 1;
      final int STATE_VALUE = 2;

      int state = STATE_KEY;

      // Letters, digits and the characters : @ # _ * build names, as does - unless the next
      // character is > or it is the last one; anything else separates. Tokens alternate key then
      // value, so "out:a -> in:a, out:b -> in:b" yields out:a to in:a and out:b to in:b.
      for (int i = 0; i < info.mapSource.length(); i++) {
        char c = info.mapSource.charAt(i);
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == ':' || c == '@' || c == '#' || c == '_' || c == '*' || (c == '-' && i + 1 < info.mapSource.length() && info.mapSource.charAt(i + 1) != '>' // Avoid -> chars as separators.
        )) {
          destColumn = destColumn + c;
        } else {
          if (destColumn.equals("")) {
            continue;
          }
          if (STATE_KEY == state) {
            state = STATE_VALUE;
            sourceColumn = destColumn.toString();
            destColumn = "";
            continue;
          }
          state = STATE_KEY;
          info.mappings.put(sourceColumn, destColumn);
          destColumn = "";
        }

      }

      // A leftover token completes a pair only in value state; an unpaired trailing key, with or
      // without separators after it, makes the map invalid.
      if (!destColumn.equals("")) {
        if (state != STATE_VALUE) {
          throw new CodeLocationException(info.getContent(), "Invalid map string.", info.element);
        }
        info.mappings.put(sourceColumn, destColumn);
      } else if (state == STATE_VALUE) {
        throw new CodeLocationException(info.getContent(), "Invalid map string.", info.element);
      }
    }

    boolean hasGlob = false;
    Enumeration e = info.mappings.keys();
    while (e.hasMoreElements()) {
      // Throws when any entry is enumerated after a star entry, so a star mapping is accepted only
      // as the sole entry or as the last one the Hashtable yields.
      if (hasGlob) {
        throw new CodeLocationException(info.getContent(), "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.", info.element);
      }

      String sourcePattern = (String) e.nextElement();
      String targetPattern = (String) info.mappings.get(sourcePattern);
      int starPos = sourcePattern.indexOf('*');
      int starToPos = targetPattern.indexOf('*');
      // A star in the second token makes this a pattern mapping, and the first token must then
      // contain a star as well.
      if (starToPos != -1) {
        hasGlob = true;
        if (starPos == -1) {
          throw new CodeLocationException(info.getContent(), "If the source maps to more than one attribute, the destination cannot be a single attribute.", info.element);
        }

        // Each input attribute name matching the second token is renamed: the first token up to
        // its star, then the input name from the second token's star position on. With out:* and
        // in:*, in:city becomes out:city.
        Vector fields = input.getVector(targetPattern);
        for (int i = 0; i < fields.size(); i++) {
          String newTargetPattern = "" + sourcePattern.substring(0, starPos);
          String sourceName = (String) fields.elementAt(i);
          String newSourcePattern = sourceName.substring(starToPos);
          copyValues(sourceName, newTargetPattern + newSourcePattern, input, output);
        }
        continue;
      }
      // Plain pair: values come from the input attribute named by the second token and land in the
      // output under the first.
      copyValues(targetPattern, sourcePattern, input, output);
    }
  }

  @Override
  public String getContent() {
    return this.name;
  }

  /**
   * Builds a tag directly from strings; a null argument leaves its parser unset, and unlike the
   * element constructor, nothing is validated here.
   */
  public MapTag(String name, String from, String to, String map) throws CodeLocationException {
    this.name = name;
    if (from != null) {
      this.fromTag = new FormatStringParser(from, null);
    }
    if (to != null) {
      this.toTag = new FormatStringParser(to, null);
    }
    if (map != null) {
      this.mapTag = new FormatStringParser(map, null);
    }
  }

  @Override
  public void writeItem(CodeWriter emitter) throws DatabaseException {
    if (emitter instanceof CodeBuilder) {
      emitExec((CodeBuilder) emitter);
    } else {
      emitter.unsupported(getContent());
    }
  }

  /**
   * Emits a statement calling RSBMapKeyWord.Exec with a new keyword instance built from the name
   * and the three parsers, plus the context; the element is written first as a literal when there
   * is one.
   */
  private void emitExec(CodeBuilder emitter) throws DatabaseException {
    if (this.element != null) {
      emitter.appendLiteral(this.element).newLine();
    }
    emitter.append2("RSBMapKeyWord.Exec(");
    emitter.newInstance("RSBMapKeyWord", getContent(), this.fromTag, this.toTag, this.mapTag).append2(", ");
    emitter.appendContext().append2(")").endStatement();
  }
}
