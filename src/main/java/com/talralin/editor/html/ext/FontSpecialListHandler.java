/*
 * Offers font names from the project index as completions and quotes them when the context needs
 * it. It decides whether the caret is in a plain HTML attribute value or in JavaScript, using the
 * document partition and the nearest attribute name. Quote characters are stripped from each name.
 * Names containing a space, a tab or a character matched by pat are then wrapped in double quotes,
 * but only outside those two contexts.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.contentassist.ILexemeProvider;
import com.talralin.editor.html.HTMLTagScanner;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.parsing.HTMLUtils;
import com.talralin.editor.html.parsing.lexer.HTMLLexemeProvider;
import com.talralin.editor.html.parsing.lexer.HTMLTokenType;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;
import com.prirovio.language.Completion;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class FontSpecialListHandler extends CommonSpecialListHandler
{

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML)
	{
		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(),
				getDocument());
		String[] list = queryHelper.getFontAttributeValueList();
		boolean isHTMLAttribute = false;
		boolean isJSAttribute = false;
		if (this.getDocument().isHTML())
		{
			// 判断字体是否是HTML属性值或JS中的值
			IDocument document = this.getDocument().asJFaceDocument();
            // The scan starts one character back so the token just before the caret is included.
            ILexemeProvider<HTMLTokenType> lexemeProvider = createLexemeProvider(document, offset > 0 ? offset - 1 : offset);
            String attributeName = getAttributeName(lexemeProvider, offset);
            ITypedRegion typedRegion;
            try
            {
                typedRegion = document.getPartition(offset);
                // An "__html_" partition counts as an HTML attribute unless the attribute is a CSS
                // one. So the value of a CSS attribute still gets quoted names.
                if (typedRegion.getType().startsWith(
                        "__html_") && !HTMLUtils.isCSSAttribute(attributeName))
                {
                	isHTMLAttribute = true;
                }
                else if (typedRegion.getType().startsWith("__js_"))
                {
                    isJSAttribute = true;
                }
            }
            catch (BadLocationException e)
            {
            }
        }
		else if(this.getDocument().isJavascript())
		{
			// A JavaScript document is always treated as a JS context.
			isJSAttribute = true;
		}
		for (String fontName : list)
		{
			if (!StringUtil.isBlank(fontName))
			{
				// 去除字体名中的\"和'
				if (fontName.indexOf("\"") > -1 || fontName.indexOf("'") > -1)
				{
					fontName = fontName.replace("\"", "");
					fontName = fontName.replace("'", "");
				}
				String font = fontName;
				// 含空白或中文的字体名，非HTML属性且非JS时用\"包裹
				if (!isHTMLAttribute
						&& (fontName.indexOf(" ") >= 0 || fontName.indexOf("\t") >= 0 || pat
								.matcher(fontName).find())
						&& !isJSAttribute)
				{
					font = "\"" + font + "\""; 
				}

				result.add(Completion.create(Completion.Type.FONT, font, fontName, "", -1, -1, repalceRange));
			}
		}

	}

    HTMLLexemeProvider createLexemeProvider(IDocument document, int offset)
    {
        int documentLength = document.getLength();
        // Offsets at or past the end are clamped to the last character.
        offset = (offset >= documentLength) ? documentLength - 1 : offset;
        return new HTMLLexemeProvider(document, offset, new HTMLTagScanner(false));
    }

	/**
	 * Walks lexemes backwards from the caret to the nearest EQUAL and returns the text of the
	 * token before it. The result is null when no EQUAL is found or it is the first lexeme.
	 */
	private String getAttributeName(ILexemeProvider<HTMLTokenType> lexemeProvider, int offset)
    {
        String name = null;
        int index = lexemeProvider.getLexemeFloorIndex(offset);

        while (index >= 0)
        {
            Lexeme<HTMLTokenType> lexeme = lexemeProvider.getLexeme(index);

            if (lexeme.getType() == HTMLTokenType.EQUAL)
            {
                if (index >= 1)
                {
                    lexeme = lexemeProvider.getLexeme(index - 1);

                    if (lexeme != null)
                    {
                        name = lexeme.getText();
                    }
                }

                break;
            }

            index--;
        }

        return name;
    }

	/** 
	 * @Description: 兼容字体中文名称
	 */
	private static final String regEx = "[\u4e00-\u9fa5]";
	/**
	 * Compiled once and used with find(), so one matching character anywhere in the name is
	 * enough.
	 */
	public static final Pattern pat = Pattern.compile(regEx);

}
