/*
 * Provides CSS-family language support: constructing it registers the CSS parser, enrolls the
 * instance as indexing participant for css, nss, wxss, styl, less and scss files, and schedules
 * metadata loading. Requests are then routed by scope: stylus and less/scss scopes get their own
 * content processors and hyperlink detectors, and other scopes get the plain CSS ones. Outlines
 * follow the same split. Stylus outlines are built from line indentation, less/scss outlines are
 * delegated to their processor, and plain CSS outlines come from the parse tree through
 * createItem. Each outline item carries a selection span and a body span, both shifted by the
 * requested range's start offset.
 */
package com.prirovio.language.css;

import com.talralin.core.logging.IdeLog;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.contentassist.ILexemeProvider;
import com.talralin.editor.css.CSSMetadataLoader;
import com.talralin.editor.css.contentassist.index.CSSFileIndexingParticipant;
import com.talralin.editor.css.parsing.CSSParser;
import com.talralin.editor.css.parsing.ast.CSSDeclarationNode;
import com.talralin.editor.css.parsing.ast.CSSMediaNode;
import com.talralin.editor.css.parsing.ast.CSSParseRootNode;
import com.talralin.editor.css.parsing.ast.CSSRuleNode;
import com.talralin.editor.css.parsing.ast.CSSSelectorNode;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.IndexManager;
import com.talralin.parsing.ParseState;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;
import com.prirovio.language.Completion;
import com.prirovio.language.IContentProcessor;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer.OutlineItem;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class CSSLanguage implements ILanguage
{

	public CSSLanguage()
	{
		init();
	}

	private void init()
	{
		CSSParser.register();
		// One instance serves all six extensions; createIndexingParticipant later decides per file
		// name whether an AST is built.
		IndexManager.instance().registerIndexingParticipant("css", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("nss", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("wxss", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("styl", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("less", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("scss", this); //$NON-NLS-1$

		loadMetadata();

	}

	private void loadMetadata()
	{
		final CSSMetadataLoader loader = new CSSMetadataLoader();
		// Scheduling is skipped when existsSameJobs reports a matching job, so creating several
		// instances does not queue duplicate metadata loads.
		if (!loader.existsSameJobs())
		{
			loader.schedule();
		}
	}

	@Override
	public IContentProcessor getContentProcessor(String scope)
	{
		// Scopes are matched exactly; any other scope, including null, falls through to the plain
		// CSS processor.
		if ("source.stylus".equals(scope))
		{
			return new StylusContentProcessor();
		}
		else if ("source.css.less".equals(scope) || "source.css.scss".equals(scope))
		{
			return new LessScssContentProcessor();
		}
		return new CSSContentProcessor();
	}

	@Override
	public IFileStoreIndexingParticipant createIndexingParticipant(String filename)
	{
		CSSFileIndexingParticipant result = new CSSFileIndexingParticipant();
		// Only names ending in ".css" keep AST building, and so does a null name. The check is
		// case-sensitive, so "main.scss" and also "a.CSS" get setBuildAst(false).
		if (filename != null && !filename.endsWith(".css"))
		{
			result.setBuildAst(false);
		}
		return result;
	}

	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope)
	{
		if ("source.stylus".equals(scope))
		{
			return new StylusHyperlinkDetector();
		}
		else if ("source.css.scss".equals(scope) || "source.css.less".equals(scope))
		{
			return new LessScssHyperlinkDetector();
		}

		return new CSSHyperlinkDetector();
	}

	@Override
	public IParseRootNode createAST(String contents)
	{
		// Any parse failure is logged and yields null, so callers must handle a missing root.
		try
		{
			ParseState parseState = new ParseState(contents);
			CSSParser parser = new CSSParser();
			IParseRootNode parseResult = parser.parse(parseState).getRootNode();
			return parseResult;
		}
		catch (Exception e)
		{
			IdeLog.logError(e);
		}
		return null;
	}

	@Override
	public List<OutlineItem> getOutlineItems(TextDocument doc, IRange range)
	{
		List<OutlineItem> result = new ArrayList<>();

		// A null range outlines from offset 0; otherwise every stored offset is the document
		// position plus the range start.
		int startOffset = (range == null) ? 0 : range.getStartingOffset();

		if ("source.stylus".equals(doc.getScope()))
		{
			try
			{
				StylusContentProcessor processor = new StylusContentProcessor();
				IDocument jfaceDoc = doc.asJFaceDocument();
				// The lexeme provider covers the whole document from offset 0, so its offsets are
				// document-relative and still need startOffset added.
				ILexemeProvider<CSSTokenType> lexemeProvider = processor.createLexemeProvider(jfaceDoc, 0);
				int lineCount = jfaceDoc.getNumberOfLines();
				// prevIndent, prevLine and prevRegion describe the last line that was not skipped,
				// with -1 meaning none yet. item is the deepest open container, and its parent
				// chain leads back to a top-level entry.
				int prevIndent = -1;
				String prevLine = null;
				IRegion prevRegion = null;
				OutlineItem item = null;

				// Maps an indentation width to the container whose header line had that width; on
				// dedent it finds the container to return to.
				Map<Integer, OutlineItem> cache = new HashMap<>();

				for (int i = 0; i < lineCount; ++i)
				{
					int indent = processor.getLineIndent(jfaceDoc, i);
					IRegion region = jfaceDoc.getLineInformation(i);
					String linetext = jfaceDoc.get(region.getOffset(), region.getLength());
					linetext = linetext.trim();

					// At most one brace is stripped, a trailing one before a leading one, so "a {"
					// becomes "a " and a lone "}" becomes empty and is skipped.
					if (linetext.endsWith("{") || linetext.endsWith("}"))
					{
						linetext = linetext.substring(0, linetext.length() - 1);
					}
					else if (linetext.startsWith("{") || linetext.startsWith("}"))
					{
						linetext = linetext.substring(1);
					}

					if (!StringUtil.isEmpty(linetext))
					{
						if (linetext.startsWith("//"))
						{
							continue;
						}

						if (lexemeProvider != null)
						{
							// A line whose first lexeme at or after its start is a comment is also
							// skipped, which catches block comments that the "//" check misses.
							Lexeme<CSSTokenType> first = lexemeProvider.getCeilingLexeme(region.getOffset());
							if (first != null && first.getType() == CSSTokenType.COMMENT)
							{
								continue;
							}
						}

						if (prevIndent != -1)
						{
							// Deeper indentation turns the previous line, already added as an
							// attribute, into a container header that replaces that attribute
							// entry.
							if (indent > prevIndent)
							{
								if (item == null)
								{
									item = new OutlineItem();
									item.type = Completion.Type.CLASS;
									item.name = prevLine.trim();
									// The lexeme ending at the previous line's end decides whether
									// the header is a CLASS or a FUNCTION.
									Lexeme<CSSTokenType> fn = lexemeProvider
											.getFloorLexeme(prevRegion.getOffset() + prevRegion.getLength());
									if (fn != null && fn.getType() == CSSTokenType.FUNCTION)
									{
										item.type = Completion.Type.FUNCTION;
									}
									setItemSelRange(item, prevRegion, lexemeProvider, startOffset);
									setItemBodyRange(item, prevRegion, startOffset);

									// With no open container every line goes to result, so the
									// last top-level entry is the previous line's attribute.
									if (!result.isEmpty())
									{
										result.remove(result.size() - 1);
									}
									result.add(item);
								}
								else
								{
									OutlineItem child = new OutlineItem();
									child.type = Completion.Type.CLASS;
									child.name = prevLine.trim();
									Lexeme<CSSTokenType> fn = lexemeProvider
											.getFloorLexeme(prevRegion.getOffset() + prevRegion.getLength());
									if (fn != null && fn.getType() == CSSTokenType.FUNCTION)
									{
										child.type = Completion.Type.FUNCTION;
									}
									setItemSelRange(child, prevRegion, lexemeProvider, startOffset);
									setItemBodyRange(child, prevRegion, startOffset);
									// Likewise the previous line is item's last child, so it is
									// dropped before its container form is added and becomes the
									// new item.
									if (item.children != null && !item.children.isEmpty())
									{
										item.children.remove(item.children.size() - 1);
									}
									item.addChild(child);
									item.range_end = child.range_end;
									child.parent = item;
									item = child;

								}

								// Records the container under its header's indentation; a later
								// line at that indentation resumes in the container's parent.
								cache.put(prevIndent, item);

								OutlineItem child = new OutlineItem();
								child.type = Completion.Type.ATTRIBUTE;
								child.name = linetext.trim();
								setItemSelRange(child, region, lexemeProvider, startOffset);
								setItemBodyRange(child, region, startOffset);
								item.addChild(child);
								item.range_end = child.range_end;
							}
							else
							{
								// Dedent: each open container from item up to the top is closed at
								// the end of the previous line before moving out.
								if (prevIndent != indent)
								{
									for (OutlineItem p = item; p != null; p = p.parent)
									{
										p.range_end = prevRegion.getOffset() + prevRegion.getLength() + startOffset;
									}

									// Trace: header "a" at indent 0 with a body at indent 2 stores
									// cache[0] = a. A later line at indent 0 sets item to
									// a.parent, which is null for a top-level header, so that line
									// becomes a new top-level entry. An indentation never cached
									// leaves item unchanged.
									if (cache.containsKey(indent))
									{
										item = cache.get(indent);
										if (item != null)
										{
											item = item.parent;
										}
									}

									if (item != null)
									{
										OutlineItem child = new OutlineItem();
										child.type = Completion.Type.ATTRIBUTE;
										child.name = linetext.trim();
										setItemSelRange(child, region, lexemeProvider, startOffset);
										setItemBodyRange(child, region, startOffset);
										item.addChild(child);
										item.range_end = child.range_end;
									}
									else
									{
										OutlineItem child = new OutlineItem();
										child.type = Completion.Type.ATTRIBUTE;
										child.name = linetext.trim();
										setItemSelRange(child, region, lexemeProvider, startOffset);
										setItemBodyRange(child, region, startOffset);
										result.add(child);
									}

								}
								else
								{
									// Same indentation: the line is a sibling of the previous one,
									// under the current container or at top level.
									if (item != null)
									{
										OutlineItem child = new OutlineItem();
										child.type = Completion.Type.ATTRIBUTE;
										child.name = linetext.trim();
										setItemSelRange(child, region, lexemeProvider, startOffset);
										setItemBodyRange(child, region, startOffset);
										item.addChild(child);
										item.range_end = child.range_end;
									}
									else
									{
										OutlineItem child = new OutlineItem();
										child.type = Completion.Type.ATTRIBUTE;
										child.name = linetext.trim();
										setItemSelRange(child, region, lexemeProvider, startOffset);
										setItemBodyRange(child, region, startOffset);
										result.add(child);
									}
								}
							}
						}
						else // first line
						{
							OutlineItem child = new OutlineItem();
							child.type = Completion.Type.ATTRIBUTE;
							child.name = linetext.trim();
							setItemSelRange(child, region, lexemeProvider, startOffset);
							setItemBodyRange(child, region, startOffset);
							result.add(child);
						}

						prevIndent = indent;
						prevLine = linetext;
						prevRegion = region;
					}
				}

				// Containers still open are closed at the end of the last line that was not
				// skipped; when nothing was added, item is null and the loop does nothing.
				for (OutlineItem p = item; p != null; p = p.parent)
				{
					p.range_end = prevRegion.getOffset() + prevRegion.getLength() + startOffset;
				}

				return result;
			}
			catch (BadLocationException e)
			{
				// A bad line offset aborts the scan, and the items gathered so far are returned.
				e.printStackTrace();
			}

			return result;
		}
		else if ("source.css.scss".equals(doc.getScope()) || "source.css.less".equals(doc.getScope()))
		{
			// less and scss outlines are delegated by passing the contents, the scope, an empty
			// uri and the start offset as a string.
			Map<String, String> params = new HashMap<>();
			params.put("contents", doc.get());
			params.put("scope", doc.getScope());
			params.put("uri", "");
			params.put("startOffset", String.valueOf(startOffset));
			LessScssContentProcessor processor = new LessScssContentProcessor();
			result = processor.getOutLineItems(params);
			return result;
		}

		try
		{
			// startOffset is handed to the parse state. Only top-level nodes for which createItem
			// returns an item are listed, and a failure is printed, leaving the result empty or
			// partial.
			ParseState cssParseState = new ParseState(doc.get(), startOffset);
			CSSParser parser = new CSSParser();
			IParseRootNode root = parser.parse(cssParseState).getRootNode();
			if (root instanceof CSSParseRootNode)
			{
				CSSParseRootNode rootNode = (CSSParseRootNode) root;
				for (IParseNode child : rootNode.getChildren())
				{
					OutlineItem item = this.createItem(child);
					if (item != null)
					{
						result.add(item);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The body span covers the whole line. For example, offset 40 and length 12 with startOffset
	 * 100 give 140 to 152.
	 */
	protected void setItemBodyRange(OutlineItem child, IRegion region, int startOffset)
	{
		child.range_start = region.getOffset() + startOffset;
		child.range_end = region.getOffset() + region.getLength() + startOffset;
	}

	/**
	 * The selection start skips indentation to the first lexeme at or after the line start, and
	 * endoffset is always one below it. For example, line offset 40, a lexeme at 44 and
	 * startOffset 100 give 144 and 143. Without a provider or lexeme the values stay 140 and 139.
	 */
	protected void setItemSelRange(OutlineItem item, IRegion region,
			ILexemeProvider<CSSTokenType> lexemeProvider, int startOffset)
	{
		item.startoffset = region.getOffset() + startOffset;
		item.endoffset = item.startoffset - 1;
		if (lexemeProvider != null)
		{
			Lexeme<CSSTokenType> lexeme = lexemeProvider.getCeilingLexeme(region.getOffset());
			if (lexeme != null)
			{
				item.startoffset = lexeme.getStartingOffset() + startOffset;
				item.endoffset = item.startoffset - 1;
			}
		}
	}

	/**
	 * Maps a parse node to an outline item recursively. Rules become SELECTOR items with
	 * declaration children, media nodes become DEFALUT items, and declarations become ATTRIBUTE
	 * leaves. Other nodes, empty text or a rule without selectors yield null.
	 */
	private OutlineItem createItem(IParseNode child)
	{
		if (child instanceof CSSRuleNode)
		{
			CSSRuleNode ruleNode = (CSSRuleNode) child;
			CSSSelectorNode[] selectors = ruleNode.getSelectors();
			List<String> selectorList = new ArrayList<>();
			for (CSSSelectorNode selector : selectors)
			{
				selectorList.add(selector.getText());
			}
			if (!selectorList.isEmpty())
			{
				OutlineItem item = new OutlineItem();
				// Selectors are joined with spaces, so "h1" and "h2" list as "h1 h2". The
				// selection runs from the rule start to the end of the last selector, while the
				// body spans the whole rule.
				item.name = StringUtil.join(" ", selectorList);
				item.startoffset = ruleNode.getStartingOffset();
				item.endoffset = selectors[selectors.length - 1].getEndingOffset();
				item.range_start = ruleNode.getStartingOffset();
				item.range_end = ruleNode.getEndingOffset();
				item.type = Completion.Type.SELECTOR;
				for (CSSDeclarationNode declarNode : ruleNode.getDeclarations())
				{
					item.addChild(createItem(declarNode));
				}
				return item;
			}
		}
		else if (child instanceof CSSMediaNode)
		{
			CSSMediaNode media = (CSSMediaNode) child;
			String mediaText = media.getText();
			if (StringUtil.isNotEmpty(mediaText))
			{
				OutlineItem item = new OutlineItem();
				item.name = mediaText;
				item.type = Completion.Type.DEFALUT;
				item.startoffset = media.getStartingOffset();
				item.endoffset = media.getEndingOffset();
				item.range_start = media.getStartingOffset();
				item.range_end = media.getEndingOffset();
				// The media node's last child is treated as the block whose children are outlined.
				for (IParseNode node : media.getLastChild().getChildren())
				{
					item.addChild(createItem(node));
				}
				return item;
			}

			return null;
		}
		else if (child instanceof CSSDeclarationNode)
		{
			CSSDeclarationNode declarNode = (CSSDeclarationNode) child;
			String text = declarNode.getText();
			if (StringUtil.isNotEmpty(text))
			{
				OutlineItem item = new OutlineItem();
				item.name = text;
				item.type = Completion.Type.ATTRIBUTE;
				item.startoffset = child.getStartingOffset();
				item.endoffset = child.getEndingOffset();
				item.range_start = child.getStartingOffset();
				item.range_end = child.getEndingOffset();
				return item;
			}

			return null;
		}

		return null;
	}

}
