/*
 * Proposes color values: first the color attribute values known to the HTML index helper, then the
 * colors collected in the project index, skipping any proposal that comes back null.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.css.CSSColors;
import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ColorSpecialListHandler extends CommonSpecialListHandler
{
	IRange _replaceRange;

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML)
	{
		_replaceRange = repalceRange;
		
		// 获取css 中的及其颜色
		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		String[] colorValues = queryHelper.getColorAttributeValueList();
		
		// A value is marked COLOR only when CSSColors maps its name to a string with exactly three
		// comma-separated parts; anything else, including unknown names, stays ATTRIBUTE.
		for (String value : colorValues)
		{
			Completion.Type type = Completion.Type.ATTRIBUTE;
			// css 中显示的
			String rgbValue = CSSColors.getRGBByName(value);
			if (StringUtil.isNotBlank(rgbValue))
			{
				String[] rgbs = rgbValue.split(",");
				if (rgbs.length == 3)
				{ // rgb(0,0,0)
					type = Completion.Type.COLOR;
					
				}
			}
			ICompletionProposal proposal = createCompletion(type, value, "", _replaceRange, "", -1);
			if (proposal != null)
			{
				result.add(proposal);
			}
		}

		// 索引颜色中的。
		CSSIndexQueryHelper helper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		Set<String> colors = helper.getColors(getIndex());

		// Without indexed colors, only the attribute values above are returned.
		if (colors == null || colors.isEmpty())
		{
			return;
		}

		for (String color : colors)
		{
			// Indexed colors are always typed COLOR, with an empty description and file path and
			// priority -1.
			Completion.Type type = Completion.Type.COLOR;
			ICompletionProposal proposal = createCompletion(type, color, "", _replaceRange, "", -1);
			if (proposal != null)
			{
				result.add(proposal);
			}
		}
	}

}
