/*
 * Runs Jaxen XPath expressions over IParseNode trees through one shared navigator that exposes
 * elements only. Children come from getChildren and the parent from getParent, and the root
 * reached by walking parents upward serves as the document node. Element names come from
 * getElementName with an empty namespace URI, and an element's string value is its getText(), so
 * text comparisons in predicates see node text. Attribute, namespace, text, comment and
 * processing-instruction queries all answer false or null, so those axes find nothing. Expressions
 * the navigator parses are built as new ParseNodeXPath objects that use the same navigator again.
 */
package com.talralin.parsing.xpath;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.jaxen.BaseXPath;
import org.jaxen.DefaultNavigator;
import org.jaxen.JaxenException;
import org.jaxen.XPath;

import com.talralin.parsing.ast.IParseNode;

/**
 * XPath evaluated over a syntax tree. Elements are IParseNodes named by getElementName(); there are
 * no attributes, text or namespaces.
 */
public class ParseNodeXPath extends BaseXPath
{
	private static final long serialVersionUID = 1L;

	public ParseNodeXPath(String xpathExpr) throws JaxenException
	{
		// All instances share the single navigator, which keeps no instance fields.
		super(xpathExpr, ParseNodeNavigator.INSTANCE);
	}

	private static final class ParseNodeNavigator extends DefaultNavigator
	{
		private static final long serialVersionUID = 1L;
		static final ParseNodeNavigator INSTANCE = new ParseNodeNavigator();

		@Override
		public Iterator<IParseNode> getChildAxisIterator(Object contextNode)
		{
			// A context that is not an IParseNode gets an empty child axis instead of a cast
			// failure.
			return (contextNode instanceof IParseNode) ? Arrays.asList(((IParseNode) contextNode).getChildren()).iterator()
					: Collections.<IParseNode> emptyIterator();
		}

		@Override
		public Iterator<IParseNode> getParentAxisIterator(Object contextNode)
		{
			// Goes through getParentNode, so a root node or a non-node context yields an empty
			// parent axis.
			Object parent = getParentNode(contextNode);
			return (parent == null) ? Collections.<IParseNode> emptyIterator()
					: Collections.singletonList((IParseNode) parent).iterator();
		}

		@Override
		public Object getParentNode(Object contextNode)
		{
			return (contextNode instanceof IParseNode) ? ((IParseNode) contextNode).getParent() : null;
		}

		@Override
		public Object getDocumentNode(Object contextNode)
		{
			// Unlike the axis methods, this casts without a check, so the context must be an
			// IParseNode; the loop stops at the first ancestor whose parent is null.
			IParseNode node = (IParseNode) contextNode;
			while (node.getParent() != null)
			{
				node = node.getParent();
			}
			return node;
		}

		public String getElementNamespaceUri(Object element)
		{
			return ""; //$NON-NLS-1$
		}

		public String getElementName(Object element)
		{
			return ((IParseNode) element).getElementName();
		}

		public String getElementQName(Object element)
		{
			return getElementName(element);
		}

		public String getAttributeNamespaceUri(Object attr)
		{
			return null;
		}

		public String getAttributeName(Object attr)
		{
			return null;
		}

		public String getAttributeQName(Object attr)
		{
			return null;
		}

		public boolean isDocument(Object object)
		{
			// The root that getDocumentNode returns is therefore reported as an element, because
			// no object is ever a document here.
			return false;
		}

		public boolean isElement(Object object)
		{
			return object instanceof IParseNode;
		}

		public boolean isAttribute(Object object)
		{
			return false;
		}

		public boolean isNamespace(Object object)
		{
			return false;
		}

		public boolean isComment(Object object)
		{
			return false;
		}

		public boolean isText(Object object)
		{
			return false;
		}

		public boolean isProcessingInstruction(Object object)
		{
			return false;
		}

		public String getCommentStringValue(Object comment)
		{
			return null;
		}

		public String getElementStringValue(Object element)
		{
			return ((IParseNode) element).getText();
		}

		public String getAttributeStringValue(Object attr)
		{
			return null;
		}

		public String getNamespaceStringValue(Object ns)
		{
			return null;
		}

		public String getTextStringValue(Object text)
		{
			return null;
		}

		public String getNamespacePrefix(Object ns)
		{
			return null;
		}

		public XPath parseXPath(String xpath) throws JaxenException
		{
			return new ParseNodeXPath(xpath);
		}
	}
}
