/*
 * Partitions HTML documents for JFace. connect registers the HTML, CSS and JS content types with a
 * FastPartitioner driven by HTMLPartitionScanner. That scanner computes all partitions of a
 * requested range at once in setRange, then replays them through nextToken. Markup is split into
 * comments, php and <% %> blocks, {{…}} templates, tags and text. Script and style element content
 * is divided further by the JS and CSS sub-partition scanners, whose token data becomes the
 * content type.
 */
package com.prirovio.language.html;

import com.talralin.editor.common.text.rules.ISubPartitionScanner;
import com.prirovio.language.CommonDocumentProvider;
import com.prirovio.language.css.CSSDocumentProvider;
import com.prirovio.language.js.JSDocumentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * HTML document partitions: markup is __html_* (text, tags, comments, script and style start tags,
 * {{…}} templates, php and &lt;% %&gt; code), script content is partitioned as JS into __js_*,
 * style content is __css_*.
 */
public class HTMLDocumentProvider extends CommonDocumentProvider
{
	public static final String DEFAULT = "__html__dftl_partition_content_type"; //$NON-NLS-1$
	public static final String HTML_TAG = "__html_tag"; //$NON-NLS-1$
	public static final String HTML_COMMENT = "__html_comment"; //$NON-NLS-1$
	public static final String HTML_SCRIPT = "__html_script"; //$NON-NLS-1$
	public static final String HTML_STYLE = "__html_style"; //$NON-NLS-1$
	public static final String HTML_TEMPLATE = "__html_template"; //$NON-NLS-1$
	public static final String HTML_PHP = "__html_php"; //$NON-NLS-1$
	public static final String HTML_SP = "__html_sp"; //$NON-NLS-1$

	/**
	 * The partitioner only knows the types listed here plus the CSS and JS types added in connect.
	 */
	private static final String[] HTML_TYPES = { DEFAULT, HTML_TAG, HTML_COMMENT, HTML_SCRIPT, HTML_STYLE, HTML_TEMPLATE,
			HTML_PHP, HTML_SP };

	@Override
	public void connect(IDocument document)
	{
		List<String> types = new ArrayList<String>(Arrays.asList(HTML_TYPES));
		types.addAll(Arrays.asList(CSSDocumentProvider.CONTENT_TYPES));
		types.addAll(Arrays.asList(JSDocumentProvider.CONTENT_TYPES));
		FastPartitioner partitioner = new FastPartitioner(new HTMLPartitionScanner(), types.toArray(new String[0]));
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
	}

	/**
	 * Scans the given range in one pass and returns the partitions in order; adjacent partitions of
	 * the same type are merged.
	 */
	private static class HTMLPartitionScanner implements IPartitionTokenScanner
	{
		private final List<int[]> fBounds = new ArrayList<int[]>();
		private final List<String> fTypes = new ArrayList<String>();
		private int fNext;
		private int fOffset;
		private int fLength;
		private String fText;

		/**
		 * Resets the replay state and precomputes every partition of the range from the full
		 * document text.
		 */
		public void setRange(IDocument document, int offset, int length)
		{
			fBounds.clear();
			fTypes.clear();
			fNext = 0;
			fText = document.get();
			scan(offset, offset + length);
		}

		public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset)
		{
			// Ignores the given content type and partition offset, and rescans from offset as a
			// fresh range.
			setRange(document, offset, length);
		}

		public IToken nextToken()
		{
			if (fNext >= fTypes.size())
			{
				// After the last partition the offset moves to the end of the previous token and
				// the length drops to 0 before EOF.
				fOffset += fLength;
				fLength = 0;
				return Token.EOF;
			}
			fOffset = fBounds.get(fNext)[0];
			fLength = fBounds.get(fNext)[1] - fOffset;
			return getToken(fTypes.get(fNext++));
		}

		public int getTokenOffset()
		{
			return fOffset;
		}

		public int getTokenLength()
		{
			return fLength;
		}

		private void add(int start, int end, String type)
		{
			int last = fTypes.size() - 1;
			// Extends the previous partition when it has the same type and ends exactly at start;
			// otherwise empty spans are dropped.
			if (last >= 0 && fTypes.get(last).equals(type) && fBounds.get(last)[1] == start)
			{
				fBounds.get(last)[1] = end;
			}
			else if (end > start)
			{
				fBounds.add(new int[] { start, end });
				fTypes.add(type);
			}
		}

		private int find(String what, int from, int end)
		{
			int index = fText.indexOf(what, from);
			// Returns the position after the closer, or end when the closer is missing or crosses
			// end; for "<!-- a -->" at 0 it returns 10.
			return (index < 0 || index + what.length() > end) ? end : index + what.length();
		}

		private void scan(int pos, int end)
		{
			while (pos < end)
			{
				char c = fText.charAt(pos);
				char next = (pos + 1 < end) ? fText.charAt(pos + 1) : 0;
				int stop;
				// Checked before the tag case, since a comment starts with < as well.
				if (fText.startsWith("<!--", pos)) //$NON-NLS-1$
				{
					add(pos, stop = find("-->", pos + 4, end), HTML_COMMENT); //$NON-NLS-1$
				}
				else if (c == '<' && next == '?')
				{
					add(pos, stop = find("?>", pos + 2, end), HTML_PHP); //$NON-NLS-1$
				}
				else if (c == '<' && next == '%')
				{
					add(pos, stop = find("%>", pos + 2, end), HTML_SP); //$NON-NLS-1$
				}
				else if (c == '{' && next == '{')
				{
					int close = fText.indexOf("}}", pos + 2); //$NON-NLS-1$
					int lt = fText.indexOf('<', pos + 2);
					// A template ends at }} if that comes before the next <, otherwise at that <
					// or the range end; "{{ a < b }}" stops at the <.
					stop = (close >= 0 && (lt < 0 || close < lt)) ? close + 2 : (lt < 0 ? end : lt);
					add(pos, stop = Math.min(stop, end), HTML_TEMPLATE);
				}
				else if (c == '<' && (Character.isLetter(next) || next == '/'))
				{
					stop = tagEnd(pos + 1, end);
					// The name is the text after < up to whitespace, / or >; for `</script>` it is
					// /script, so closing tags remain plain HTML_TAG partitions.
					String name = fText.substring(pos + 1, Math.min(stop, end)).split("[\\s/>]", 2)[0].toLowerCase(); //$NON-NLS-1$
					boolean special = "script".equals(name) || "style".equals(name); //$NON-NLS-1$ //$NON-NLS-2$
					add(pos, stop, special ? ("script".equals(name) ? HTML_SCRIPT : HTML_STYLE) : HTML_TAG); //$NON-NLS-1$
					// Only a non-self-closing start tag that ends in > gets its content scanned;
					// `<script/>` has none.
					if (special && fText.charAt(stop - 1) == '>' && fText.charAt(stop - 2) != '/')
					{
						int close = fText.toLowerCase().indexOf("</" + name, stop); //$NON-NLS-1$
						// The content stops at the closing tag or at the range end, whichever
						// comes first.
						close = (close < 0 || close > end) ? end : close;
						scanContent(stop, close, "script".equals(name) ? JSDocumentProvider.createSubPartitionScanner() //$NON-NLS-1$
								: CSSDocumentProvider.createSubPartitionScanner());
						stop = close;
					}
				}
				else
				{
					stop = pos + 1;
					// Text runs until the next < or {{, which each open another partition.
					while (stop < end && fText.charAt(stop) != '<' && !fText.startsWith("{{", stop)) //$NON-NLS-1$
					{
						stop++;
					}
					add(pos, stop, DEFAULT);
				}
				pos = stop;
			}
		}

		/**
		 * Position where the tag ends (after "&gt;", ignoring any inside quotes); when there is
		 * none, the next "&lt;" or the end of the range.
		 */
		private int tagEnd(int pos, int end)
		{
			char quote = 0;
			for (; pos < end; pos++)
			{
				char c = fText.charAt(pos);
				if (quote != 0)
				{
					// Inside quotes only the matching quote counts, so a > inside an attribute
					// value does not end the tag.
					quote = (c == quote) ? 0 : quote;
				}
				else if (c == '"' || c == '\'')
				{
					quote = c;
				}
				else if (c == '>')
				{
					return pos + 1;
				}
				else if (c == '<')
				{
					// An unterminated tag ends before the next <, which then starts its own
					// partition.
					return pos;
				}
			}
			return end;
		}

		private void scanContent(int start, int end, ISubPartitionScanner scanner)
		{
			StringScanner characters = new StringScanner(fText, start, end);
			for (IToken token = scanner.nextToken(characters); !token.isEOF(); token = scanner.nextToken(characters))
			{
				// Each sub-token spans from the previous stop to the scanner's position, clamped
				// to the content end because read advances past it.
				int stop = Math.min(characters.fPos, end);
				add(start, stop, (String) token.getData());
				start = stop;
			}
		}
	}

	/**
	 * Character scanner over a range of a text, for the sub-partition rules.
	 */
	private static class StringScanner implements ICharacterScanner
	{
		private final String fText;
		private final int fEnd;
		int fPos;

		StringScanner(String text, int start, int end)
		{
			fText = text;
			fPos = start;
			fEnd = end;
		}

		public char[][] getLegalLineDelimiters()
		{
			return new char[][] { { '\n' }, { '\r', '\n' }, { '\r' } };
		}

		public int getColumn()
		{
			// Column is the distance from the last newline before fPos; with no newline,
			// lastIndexOf gives -1 and the column equals fPos.
			return fPos - fText.lastIndexOf('\n', fPos - 1) - 1;
		}

		public int read()
		{
			// advance even past the end, so the rules' later unread calls match
			return (fPos++ < fEnd) ? fText.charAt(fPos - 1) : EOF;
		}

		public void unread()
		{
			fPos--;
		}
	}
}
