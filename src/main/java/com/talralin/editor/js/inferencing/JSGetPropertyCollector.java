package com.talralin.editor.js.inferencing;

import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects the member names (b) of all property accesses a.b in the tree, one property element per
 * access (an unfinished a. is not counted).
 */
public class JSGetPropertyCollector extends JSTreeWalker
{
	private List<PropertyElement> properties = new ArrayList<PropertyElement>();

	@Override
	public void visit(JSGetPropertyNode node)
	{
		if (node.getRightHandSide() instanceof JSIdentifierNode)
		{
			PropertyElement property = new PropertyElement();
			property.setName(node.getRightHandSide().getText());
			properties.add(property);
		}
		visitChildren(node);
	}

	public Collection<PropertyElement> getProperties()
	{
		return properties;
	}
}
