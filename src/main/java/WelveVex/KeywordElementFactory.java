/*
 * Builds the handler object for a parsed keyword node. It tests the node's keyword against each
 * handler class's static matcher in a fixed order, so the first matcher that accepts it decides
 * the handler. Keywords no matcher accepts are looked up in the ProviderSession registry. The
 * handler is stored in node.data and the parent's handler is told about the node when it is an
 * ElementVisitor. validate offers a non-throwing entry point for nodes that need no handler.
 */
package WelveVex;

import java.util.Enumeration;

public class KeywordElementFactory
{
	/**
	 * Makes sure a keyword node has its handler before a child looks at it. A node that already
	 * has one, and a node that is no keyword (its name has no scheme prefix), are left as they are.
	 */
	public static void validate(TreeNode node) throws CodeLocationException
	{
		// These three checks mirror createElement's early exits, so validate never throws for a
		// node without a scheme prefix, whereas createElement does.
		if (node != null && node.data == null && SchemeResolver.hasSchemePrefix(node.getName()))
			createElement(node);
	}

	public static ContentWriter createElement(TreeNode node) throws CodeLocationException
	{
		ContentWriter output = null;
		// The matchers test the node's URI, while the prefix check below tests its name.
		String keyword = node.getUri();
		// A node that already has a handler yields null, and node.data is left as it is, so a
		// second call never replaces the first handler.
		if (node.data != null) return null;
		if (SchemeResolver.hasSchemePrefix(node.getName()))
		{
			// Order matters: a keyword accepted by two matchers gets the handler whose test comes
			// first in this chain.
			if (InfoElement.KEYWORDS.matches(keyword))
			{
				output = new InfoElement(node);
			}
			else if (SetTagHandler.SET_NAMES.matches(keyword))
			{
				output = new SetTagHandler(node);
			}
			else if (SetcFunction.SETC_DESCRIPTOR.matches(keyword))
			{
				output = new SetcFunction(node);
			}
			else if (SetNode.setmType.matches(keyword))
			{
				output = new SetNode(node);
			}
			else if (CallStatement2.CALL_ALIASES.matches(keyword))
			{
				output = new CallStatement2(node);
			}
			else if (CheckTag.TAG_NAMES.matches(keyword))
			{
				output = new CheckTag(node);
			}
			else if (KeywordTag.KEYWORDS.matches(keyword))
			{
				output = new KeywordTag(node);
			}
			else if (FirstElement.TAG_INFO.matches(keyword))
			{
				output = new FirstElement(node);
			}
			else if (LastElement.TAG_DEFINITION.matches(keyword))
			{
				output = new LastElement(node);
			}
			else if (UnsetAction.defaults.matches(keyword))
			{
				output = new UnsetAction(node);
			}
			else if (RestrictKeyword.RESTRICT_KEYWORD.matches(keyword))
			{
				output = new RestrictKeyword(node);
			}
			else if (IncludeDirective.schemes.matches(keyword))
			{
				output = new IncludeDirective(node);
			}
			else if (IncludeCElement.TAG_DEFINITION.matches(keyword))
			{
				output = new IncludeCElement(node);
			}
			else if (MapTag.ALIASES.matches(keyword))
			{
				output = new MapTag(node);
			}
			else if (FeedCache.SCHEME_RESOLVER.matches(keyword))
			{
				output = new FeedCache(node);
			}
			else if (SelectKeywordNode.SELECT_KEYWORD.matches(keyword))
			{
				output = new SelectKeywordNode(node);
			}
			else if (CaseElement.CASE_KEYWORD.matches(keyword))
			{
				output = new CaseElement(node);
			}
			else if (RenderTag.NAMES.matches(keyword))
			{
				output = new RenderTag(node);
			}
			else if (ElseElement.TAG_NAMES.matches(keyword))
			{
				output = new ElseElement(node);
			}
			else if (EqualsConditionTag.EQUALITY_ALIASES.matches(keyword))
			{
				output = new EqualsConditionTag(node);
			}
			else if (ExistConstraint.EXIST_ALIASES.matches(keyword))
			{
				output = new ExistConstraint(node);
			}
			else if (AttributeTag.notExistKeywords.matches(keyword))
			{
				output = new AttributeTag(node);
			}
			else if (ConditionTag.KEYWORDS.matches(keyword))
			{
				output = new ConditionTag(node);
			}
			else if (IfCondition.ifTagName.matches(keyword))
			{
				output = new IfCondition(node);
			}
			else if (NestedTag.KEYWORDS.matches(keyword))
			{
				output = new NestedTag(node);
			}
			else if (FinallyBlock.KEYWORDS.matches(keyword))
			{
				output = new FinallyBlock(node);
			}
			else if (TryElement.TAG_NAME.matches(keyword))
			{
				output = new TryElement(node);
			}
			else if (PrintTag.KEYWORD.matches(keyword))
			{
				output = new PrintTag(node);
			}
			else if (CatchBlock.SCHEMES.matches(keyword))
			{
				output = new CatchBlock(node);
			}
			else if (ActionTag.KEYWORDS.matches(keyword))
			{
				output = new ActionTag(node);
			}
			else if (RssPushElement.resolver.matches(keyword))
			{
				// Elements of this keyword become CallStatement2 handlers when any attribute name
				// starts with "op" in any case. For example, an attribute named "Operation"
				// lowercases to "operation" and matches; otherwise an RssPushElement is built.
				boolean found = false;
				// node.filters holds the node's attributes as XmlAttribute2 entries, which the
				// cast below relies on.
				Enumeration e = node.filters.elements();
				
				while (e.hasMoreElements())
				{
					String name = ((XmlAttribute2) e.nextElement()).getName();
					
					if (name.toLowerCase().startsWith("op"))
					{
						found = true;
						break;
					}
				}
				
				if (found)
				{
					// setEnabled(true) is applied only on this path, not to CallStatement2
					// handlers created by the CALL_ALIASES branch.
					CallStatement2 call = new CallStatement2(node);
					call.setEnabled(true);
					output = call;
				}
				else
				{
					output = new RssPushElement(node);
				}
			}
			else if (PatternMatchRule.MATCH_DESCRIPTOR.matches(keyword))
			{
				output = new PatternMatchRule(node);
			}
			else if (ContinueStatement.continueKeys.matches(keyword))
			{
				output = new ContinueStatement(node);
			}
			else if (TreeElement.DEFAULT_SETTINGS.matches(keyword))
			{
				output = new TreeElement(node);
			}
			else if (ScriptOperation.SCRIPT_KIND.matches(keyword))
			{
				output = new ScriptOperation(node);
			}
			else if (ImportDirective.IMPORT_NAMES.matches(keyword))
			{
				output = new ImportDirective(node);
			}
			else if (ValidateKeyword.KEYWORD.matches(keyword))
			{
				output = new ValidateKeyword(node);
			}
			else
			{
				// The registry is checked with the exact keyword string through containsKey.
				if (ProviderSession.getRegistry().containsKey(keyword))
				{
					output = new RegisteredKeywordElement(node);
				}
				else
				{
					throw new CodeLocationException("rsb:parse", "Could not recognize the keyword '" + keyword + "'. Please verify the keyword name.", node);
				}
			}
			
			// The handler is stored before the parent is notified, so the visitor sees the node
			// with its handler already attached.
			node.data = output;
			
			// Only a parent whose own handler implements ElementVisitor is told about the new
			// child.
			if ((node.getParent() != null) && (node.getParent().data instanceof ElementVisitor))
				((ElementVisitor) node.getParent().data).visit(node);
			
			return output;
		}
		else
		{
			// A name without a scheme prefix is rejected here even if its URI would match one of
			// the tables above.
			throw new CodeLocationException("rsb:parse", "Could not recognize the keyword '" + node.getName() + "'. Please verify the keyword name.", node);}
	}
}
