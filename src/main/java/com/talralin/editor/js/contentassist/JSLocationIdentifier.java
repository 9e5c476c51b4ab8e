/*
 * Classifies the cursor position for JS content assist. The constructor inspects the syntax tree
 * node just before the cursor once, choosing a LocationType and the text range a proposal
 * replaces, and the two getters expose that result. Identifiers are classified by their role in
 * the parent through identifierType, property accesses through propertyType, and container nodes
 * the cursor sits past through danglingType, which walks down to the last unfinished construct.
 */
package com.talralin.editor.js.contentassist;

import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSClassNode;
import com.talralin.editor.js.parsing.ast.JSCommentNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSErrorNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSStatementsNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.parsing.ast.JSThisNode;
import com.talralin.editor.js.parsing.ast.JSVarNode;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Range;

/**
 * Works out the cursor's location kind and replace range from the syntax tree node at the character
 * before the cursor. offset is the cursor position, node the node at offset - 1.
 */
public class JSLocationIdentifier
{
	/**
	 * Stays UNKNOWN when no branch in the constructor matches.
	 */
	private LocationType type = LocationType.UNKNOWN;
	private IRange range;

	public JSLocationIdentifier(int offset, IParseNode node)
	{
		// Default empty range (offset, offset - 1) means insert at the cursor without replacing
		// anything; property access, construct, var and declaration nodes keep it.
		range = new Range(offset, offset - 1);
		if (node instanceof JSIdentifierNode)
		{
			// The whole identifier is replaced, so completing "doc" swaps the typed prefix for the
			// proposal.
			range = new Range(node.getStartingOffset(), node.getEndingOffset());
			type = identifierType(node);
		}
		else if (node instanceof JSStringNode)
		{
			type = LocationType.IN_STRING_VALUE;
			// Starts after the opening quote. For a string starting at 10 with the cursor at 13,
			// the range is (11, 12); with the cursor right after the quote, at 11, Math.max gives
			// (11, 10), an empty range.
			range = new Range(node.getStartingOffset() + 1, Math.max(node.getStartingOffset(), offset - 1));
		}
		else if (node instanceof JSGetPropertyNode)
		{
			type = propertyType(node);
		}
		else if (node instanceof JSThisNode)
		{
			type = LocationType.IN_VARIABLE_NAME;
			range = new Range(node.getStartingOffset(), node.getEndingOffset());
		}
		else if (node instanceof JSConstructNode)
		{
			type = LocationType.IN_CONSTRUCTOR;
		}
		else if (node instanceof JSVarNode)
		{
			type = LocationType.IN_VARIABLE_DECLARATION;
		}
		else if (node instanceof JSDeclarationNode || node instanceof JSAssignmentNode
				|| node instanceof JSNameValuePairNode)
		{
			// A pair, assignment or declaration directly under a class is a class member rather
			// than a value.
			type = (node.getParent() instanceof JSClassNode) ? LocationType.IN_CLASS_BODY : LocationType.IN_ASSIGN_VALUE;
		}
		else if (offset <= node.getEndingOffset() && node instanceof JSArgumentsNode)
		{
			type = LocationType.IN_ARGUS_VALUE;
		}
		else if (offset <= node.getEndingOffset() && node instanceof JSObjectNode)
		{
			type = LocationType.IN_OBJECT_LITERAL_PROPERTY;
		}
		else if (offset <= node.getEndingOffset() && node instanceof JSParametersNode)
		{
			type = LocationType.IN_PARAMETERS;
		}
		else if (node instanceof JSClassNode)
		{
			type = LocationType.IN_CLASS_BODY;
		}
		else if (node instanceof JSParseRootNode || node instanceof JSStatementsNode || node instanceof JSArgumentsNode
				|| node instanceof JSObjectNode)
		{
			// Reached for containers the cursor sits after, such as a statement list or a closed
			// argument list.
			type = danglingType(node, offset);
		}
	}

	/**
	 * Kind of the identifier at the cursor, decided by its position in its parent.
	 */
	private static LocationType identifierType(IParseNode node)
	{
		IParseNode parent = node.getParent();
		// Whether the identifier is the parent's first child separates roles, e.g. the object from
		// the member in a.b.
		boolean first = parent != null && parent.getFirstChild() == node;
		// The member name b in a.b is classified by what precedes it.
		if (parent instanceof JSGetPropertyNode && !first)
		{
			return propertyType(parent);
		}
		if (parent instanceof JSConstructNode && first)
		{
			return LocationType.IN_CONSTRUCTOR;
		}
		if (parent instanceof JSParametersNode)
		{
			return LocationType.IN_PARAMETERS;
		}
		// The name being declared, as in var x, function f or class C.
		if (first && (parent instanceof JSDeclarationNode || parent instanceof JSFunctionNode || parent instanceof JSClassNode))
		{
			return LocationType.IN_VARIABLE_DECLARATION;
		}
		// && binds tighter than ||, so this matches a key that is the pair's first child, or any
		// identifier placed directly in an object literal.
		if (parent instanceof JSNameValuePairNode && first || parent instanceof JSObjectNode)
		{
			return (parent.getParent() instanceof JSClassNode) ? LocationType.IN_CLASS_BODY
					: LocationType.IN_OBJECT_LITERAL_PROPERTY;
		}
		return LocationType.IN_VARIABLE_NAME;
	}

	/**
	 * Kind of the member name in property access a.b: IN_THIS for this.b.
	 */
	private static LocationType propertyType(IParseNode getProperty)
	{
		// For example this.b gives IN_THIS, while a.b gives IN_PROPERTY_NAME.
		return (getProperty.getFirstChild() instanceof JSThisNode) ? LocationType.IN_THIS : LocationType.IN_PROPERTY_NAME;
	}

	/**
	 * Cursor between statements: looks at the last unfinished construct before it (ending in an
	 * error node); global when none.
	 */
	private static LocationType danglingType(IParseNode node, int offset)
	{
		IParseNode current = node;
		// Descends one level per pass and stops at a leaf or when no child starts before the
		// cursor.
		while (current != null && current.getChildCount() > 0)
		{
			if (current instanceof JSConstructNode && current.getFirstChild() instanceof JSErrorNode)
			{
				return LocationType.IN_CONSTRUCTOR;
			}
			IParseNode next = null;
			for (IParseNode child : current.getChildren())
			{
				// Keeps the last child, in child order, that starts before the cursor, skipping
				// comments so a trailing comment does not hide the code before it.
				if (child.getStartingOffset() < offset && !(child instanceof JSCommentNode))
				{
					next = child;
				}
			}
			// An error node as that child marks the unfinished part: in "a." the property access
			// ends in an error node, giving a property location; in "x = " the assignment does,
			// giving IN_ASSIGN_VALUE.
			if (next instanceof JSErrorNode)
			{
				if (current instanceof JSGetPropertyNode)
				{
					return propertyType(current);
				}
				if (current instanceof JSDeclarationNode || current instanceof JSAssignmentNode
						|| current instanceof JSNameValuePairNode)
				{
					return LocationType.IN_ASSIGN_VALUE;
				}
			}
			current = next;
		}
		// No unfinished construct was recognised on the way down.
		return LocationType.IN_GLOBAL;
	}

	public LocationType getType()
	{
		// Never null, since the field starts as UNKNOWN and is only set to enum constants.
		return type;
	}

	/**
	 * Range the proposal replaces (end offset inclusive; an empty range is (offset, offset - 1)).
	 */
	public IRange getReplaceRange()
	{
		return range;
	}
}
