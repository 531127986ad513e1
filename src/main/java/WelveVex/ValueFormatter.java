/*
 * Formats a value through a chain of ItemFormatter objects: the first produces text from the
 * current item, a named item or custom parameters depending on mode, and each later one receives
 * the previous output through formatNext. reset prepares the chain in the same order, passing
 * static text in custom mode. An empty chain yields an empty string.
 */
package WelveVex;

import java.util.Vector;

class ValueFormatter {
	static final int MODE_PLAIN = 0;

	static final int MODE_CUSTOM = 1;

	int mode = MODE_PLAIN;

	FormatStringParser primary;

	FormatStringParser source;

	Vector formatters = new Vector();

	public String format(ScriptExecutionContext ctx, TreeNode node) throws DatabaseException {
		String rc = "";
		for (int i = 0; i < formatters.size(); i++) {
			ItemFormatter formatter = (ItemFormatter) formatters.elementAt(i);
			if (i == 0) {
				String spec = primary == null?null:primary.evaluateToString(ctx);
				if (mode == MODE_PLAIN) {
					Metadata item = null;
					int type = 2;
					boolean extended = false;
					// No source item given: use the current context.
					if (source == null) {
						extended = true;
						item = ctx.currentContext();
						// A spec starting with '@' switches to the "_feeds" item and type 4.
						if (spec != null && spec.length() > 0 && spec.charAt(0) == '@') {
							type = 4;
							item = ctx.getOrCreateItem("_feeds");
						}
					} else {
						// Find item.
						if (source.evaluateToString(ctx).startsWith("_"))
							extended = true;
						// A source name starting with '_' also sets extended; an unknown name
						// raises an error tied to the node.
						item = ctx.findItem(source.evaluateToString(ctx));
						if (item == null) {
							throw new CodeLocationException("rsb:format",
											"Item " + source.evaluateToString(ctx) + " specified in the formatter, does not exist.",
											node);
						}
					}
					// With type 4 the leading '@' is stripped from the spec.
					if (type == 4) {
						// Type 4 is set only after the charAt check, so spec is non-empty here and
						// substring(1) cannot fail.
						rc = formatter.formatItem(ctx, item, extended, spec.substring(1), type);
					} else {
						rc = formatter.formatItem(ctx, item, extended, spec, type);
					}
				} else if (mode == MODE_CUSTOM) {
					String param = null;
					if (source != null)
						param = source.evaluateToString(ctx);
					// Custom mode passes the evaluated source text, or null without a source,
					// along with the spec.
					rc = formatter.formatCustom(ctx, param, spec);
				}
			} else
				rc = formatter.formatNext(ctx, rc);
		}
		return rc;
	}

	public void reset(ScriptExecutionContext ctx) throws DatabaseException {
		for (int i = 0; i < formatters.size(); i++) {
			ItemFormatter formatter = (ItemFormatter) formatters.elementAt(i);
			if (i == 0) {
				if (mode == MODE_PLAIN) {
					formatter.prepare(ctx, "");
				} else if (mode == MODE_CUSTOM) {
					String param = null;
					if (source != null)
						param = source.getStaticText();
					formatter.prepareCustom(ctx, param, primary == null?null:primary.getStaticText());
				}
			} else
				formatter.prepare(ctx, "");
		}
	}
}
