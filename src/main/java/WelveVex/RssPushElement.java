/*
 * Pushes a Metadata item onto the script context, optionally setting rss:title and rss:description
 * on it for the length of the push, and can also emit equivalent Java source. Its templates come
 * from a tree node's attributes or from plain strings. At run time write5 registers the element as
 * a listener and calls executeItem. That method picks or copies the item, builds the title and
 * description, capturing child output when there is no description template, and pushes optional
 * meta data and then the item. Afterwards it restores the old attribute values. writeItem instead
 * writes an RSBPushKeyWord.Exec call through a CodeBuilder.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RssPushElement implements ContentWriter {
    static final SchemeResolver resolver = new SchemeResolver("push", "rsb:push", "api:push", "arc:push");
    private TreeNode element;
    private String name;
    private FormatStringParser descriptionTemplate;
    private FormatStringParser itemTemplate;
    private FormatStringParser metaTemplate;
    private FormatStringParser titleTemplate;
    private FormatStringParser encodingTemplate;
    private Metadata currentItem;

    @Override
	public void write5(ScriptExecutionContext context) throws DatabaseException {
        if (this.element != null) {
            context.getStringValue(this.element.kind);
        }
        // The listener is removed in finally, so it is gone again whether executeItem returns or
        // throws; a DatabaseException is first reported against this element and then rethrown
        // unchanged.
        context.addListener(this);
        try {
            RssPushElement.executeItem(this, context);
        }
        catch (DatabaseException e) {
            context.reportError(this, e);
            throw e;
        }
        finally {
            context.removeListener(this);
        }
    }

    public static void executeItem(RssPushElement pushElement, ScriptExecutionContext context) throws DatabaseException {
        boolean isCData = false;
        String descriptionValue = null;
        String titleValue = null;
        Vector saveDescriptionValues = null;
        Vector saveTitleValues = null;
        // The encoding check ignores case: only a value that lower-cases to cdata sets the
        // _cdata_description marker, which is applied after title and description and is not
        // restored later.
        if (pushElement.encodingTemplate != null) {
            String encId = pushElement.encodingTemplate.evaluateToString(context).toLowerCase();
            if (encId.equals("cdata")) {
                isCData = true;
            }
        }
        if (pushElement.itemTemplate != null) {
            String itemName = pushElement.itemTemplate.evaluateToString(context);
            pushElement.currentItem = context.getItemOrNull(itemName);
            // A name that finds no item is an error; the message evaluates the template again to
            // show the name.
            if (pushElement.currentItem == null) {
                throw new CodeLocationException(pushElement.getContent(), "No such item " + pushElement.itemTemplate.evaluateToString(context), pushElement.element);
            }
            // With cloneItems on and neither flag 40 nor 41 set, a plain copy is pushed instead
            // and clear("*") is called on the original before the switch.
            if (context.options.cloneItems && !ConnectionOptions.isFlag(40) && !ConnectionOptions.isFlag(41)) {
                Metadata newAppn = Metadata.copyPlain(pushElement.currentItem, true);
                pushElement.currentItem.clear("*");
                pushElement.currentItem = newAppn;
            }
        } else {
            pushElement.currentItem = context.currentItem();
        }
        // In mode 8 the title and description are skipped and the children are never executed,
        // while the item, meta data and any cdata marker are still pushed.
        if (!context.isMode(8)) {
            if (pushElement.titleTemplate != null) {
                titleValue = pushElement.titleTemplate.evaluateToString(context);
            }
            if (pushElement.descriptionTemplate == null) {
                // Without a description template the children write into a byte buffer; non-empty
                // output is also copied to the previous stream and becomes the description, while
                // no output leaves it null.
                OutputStream oldOut = null;
                try {
                    try {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        oldOut = context.getStream();
                        context.setStream(content);
                        pushElement.executeChildren(context);
                        byte[] contentB = content.toByteArray();
                        if (contentB.length > 0) {
                            if (oldOut != null) {
                                oldOut.write(contentB);
                            }
                            descriptionValue = ByteStrings.newString(contentB);
                        }
                    }
                    catch (IOException e) {
                        throw new CodeLocationException(pushElement.getContent(), "Unable to write to the template stream.", pushElement.element);
                    }
                }
                finally {
                    // Restored in finally, so an IOException or a child's DatabaseException still
                    // puts the original stream back.
                    context.setStream(oldOut);
                    if (descriptionValue != null && descriptionValue.equals("")) {
                        descriptionValue = null;
                    }
                }
            } else {
                descriptionValue = pushElement.descriptionTemplate.evaluateToString(context);
            }
            // Old values are read before overwriting so the finally block below can put them back
            // after the push; a null title or description leaves that attribute untouched both
            // ways.
            if (descriptionValue != null) {
                saveDescriptionValues = pushElement.currentItem.getValues("rss:description", false);
                pushElement.currentItem.setAttribute("rss:description", descriptionValue);
            }
            if (titleValue != null) {
                saveTitleValues = pushElement.currentItem.getValues("rss:title", false);
                pushElement.currentItem.setAttribute("rss:title", titleValue);
            }
        }
        if (isCData) {
            pushElement.currentItem.setAttribute("_cdata_description", "true");
        }
        Metadata meta = null;
        if (pushElement.metaTemplate != null) {
            String metaName = pushElement.metaTemplate.evaluateToString(context);
            meta = context.getItemOrNull(metaName);
        }
        // Meta data is pushed before the item and popped in finally only when it was found,
        // keeping pushes and pops paired; a meta name that finds no item is ignored.
        if (meta != null) {
            context.pushData(meta);
        }
        try {
            context.pushItem(pushElement.currentItem);
        }
        finally {
            if (!context.isMode(8)) {
                if (descriptionValue != null) {
                    pushElement.currentItem.setValues("rss:description", saveDescriptionValues);
                }
                if (titleValue != null) {
                    pushElement.currentItem.setValues("rss:title", saveTitleValues);
                }
            }
            if (meta != null) {
                context.popData();
            }
        }
    }

    /**
     * Runs each child node's ContentWriter in order and skips children with no writer; an instance
     * built from strings has no element and runs nothing.
     */
    protected void executeChildren(ScriptExecutionContext contex) throws DatabaseException {
        if (this.element == null) {
            return;
        }
        Vector childList = this.element.getChildren();
        for (int childNo = 0; childNo < childList.size(); ++childNo) {
            TreeNode node = (TreeNode)childList.get(childNo);
            ContentWriter cw = (ContentWriter)node.data;
            if (cw == null) continue;
            cw.write5(contex);
        }
    }

    @Override
	public String getContent() {
        return this.name;
    }

    /**
     * Attribute names ignore case: item and title must match exactly, the others by prefix, so
     * desc, description and describe all set the description template. A repeated attribute
     * replaces the earlier template, and any other name throws.
     */
    public RssPushElement(TreeNode node) throws CodeLocationException {
        this.name = null;
        this.element = node;
        this.name = resolver.buildName(this.element);
        Enumeration attEn = this.element.filters.elements();
        while (attEn.hasMoreElements()) {
            XmlAttribute2 att = (XmlAttribute2)attEn.nextElement();
            String n = att.getName();
            String v = att.getValue();
            if (n.equalsIgnoreCase("item")) {
                this.itemTemplate = new FormatStringParser(v, this.element);
                continue;
            }
            if (n.equalsIgnoreCase("title")) {
                this.titleTemplate = new FormatStringParser(v, this.element);
                continue;
            }
            if (n.toLowerCase().startsWith("desc")) {
                this.descriptionTemplate = new FormatStringParser(v, this.element);
                continue;
            }
            if (n.toLowerCase().startsWith("meta")) {
                this.metaTemplate = new FormatStringParser(v, this.element);
                continue;
            }
            if (n.toLowerCase().startsWith("encod")) {
                this.encodingTemplate = new FormatStringParser(v, this.element);
                continue;
            }
            throw new CodeLocationException(this.getContent(), "Unknown attribute " + n + ".", this.element);
        }
    }

    /**
     * Without a tree node each null argument leaves its template unset, and element stays null so
     * executeChildren runs nothing.
     */
    public RssPushElement(String name, String item, String title, String description, String meta, String encoding) throws CodeLocationException {
        this.name = null;
        this.name = name;
        if (item != null) {
            this.itemTemplate = new FormatStringParser(item, null);
        }
        if (title != null) {
            this.titleTemplate = new FormatStringParser(title, null);
        }
        if (description != null) {
            this.descriptionTemplate = new FormatStringParser(description, null);
        }
        if (meta != null) {
            this.metaTemplate = new FormatStringParser(meta, null);
        }
        if (encoding != null) {
            this.encodingTemplate = new FormatStringParser(encoding, null);
        }
    }

    @Override
	public void writeItem(CodeWriter writer) throws DatabaseException {
        // Only a CodeBuilder receives generated code; any other writer gets an unsupported report
        // naming this element.
        if (writer instanceof CodeBuilder) {
            this.generateCode((CodeBuilder)writer);
        } else {
            writer.unsupported(this.getContent());
        }
    }

    /**
     * Emits RSBPushKeyWord.Exec with a new RSBPushKeyWord built from the name and the five
     * templates. With children, the output is truncated by one and an execChildren body is written
     * under a freshly declared context, each child adding its own code, and the context is
     * released afterwards. Without children a null argument closes the call. The current context
     * is appended as the last argument.
     */
    private void generateCode(CodeBuilder doc) throws DatabaseException {
        if (this.element != null) {
            doc.appendLiteral(this.element).newLine();
        }
        doc.append2("RSBPushKeyWord.Exec(");
        doc.newInstance("RSBPushKeyWord", this.getContent(), this.itemTemplate, this.titleTemplate, this.descriptionTemplate, this.metaTemplate, this.encodingTemplate);
        Vector childList = this.element.getChildren();
        if (childList.size() > 0) {
            doc.truncate(1).append2("/*@*/) {/*@*/").newLine().indent();
            doc.append2("/*@*/protected void execChildren/*@*//*#, delegate#*/(RSBIntContext ").append2(doc.declareContext()).append2(") throws RSBException {").newLine().indent();
            Enumeration childEn = childList.elements();
            while (childEn.hasMoreElements()) {
                ContentWriter cw = (ContentWriter)((TreeNode)childEn.nextElement()).data;
                if (cw == null) continue;
                cw.writeItem(doc);
            }
            doc.outdent().append2("}").newLine();
            doc.releaseContext();
            doc.outdent().append2("/*@*/}/*@*//*#)#*/");
        } else {
            doc.truncate(1).append2("/*#, null#*/)");
        }
        doc.append2(", ");
        doc.appendContext().append2(")").endStatement();
    }
}
