package com.talralin.editor.common.internal.commands;

import com.talralin.core.util.StringUtil;
import com.prirovio.language.CommentResult;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;

public class CommentActionKeyCommandHandler
{
    /**
     * Partition type names that are compared with the document's partitions to detect an existing
     * HTML or CSS comment around the caret or selection.
     */
    private static final String HTML_COMMENT = "__html_comment";
    private static final String CSS_COMMENT = "__css_multiline_comment";
    private static final String CSS_END_COMMENT_TAG = "*/";
    private static final String CSS_BEGIN_COMMENT_TAG = "/*";
    /**
     * Generated lines are joined with the document's default line delimiter, taken on each call.
     */
    private static String WRAP_TAG = "\r\n";
    /**
     * A fixed CR LF pair that execute uses to trim line breaks off both ends of the replacement;
     * unlike WRAP_TAG, it does not follow the document's delimiter.
     */
    private static final String CRLF = "\r\n";
    public static final String HTML_START_COMMENT_TAG = "<!--";
    public static final String HTML_END_COMMENT_TAG = "-->";
    /**
     * Static state shared by all instances: execute assigns the document, WRAP_TAG and the comment
     * prefix before any helper reads them.
     */
    private static IDocument _document = null;
    private static String commentString = "//";
    /**
     * A two-space indent that the isStarted variants exchange for the comment prefix, so the text
     * stays in the same column.
     */
    private static String spaceString = "  ";

    /**
     * Per-call output: the helpers set the span to replace and its length, and set selectionOffset
     * when the caret should land between new markers; execute copies these into the result.
     */
    private int startOffset;
    private int endOffset;
    private int replaceLength;
    private ITextSelection textSelection;
    private int selectionOffset = -1;
    /**
     * Chooses between the compact "//" style and the spaced "// " style of line comment.
     */
    private boolean isStarted = true;

    public CommentResult execute(IDocument document, ITextSelection selection, int offset, String contentType)
    {
        // The flag is cleared before the test below, so execute always uses the "// " prefix and
        // the non-isStarted branches of the line-comment helpers.
        this.isStarted = false;
        
        if (isStarted)
        {
            commentString = "//";
        }
        else
        {
            commentString = "// ";
        }

        try
        {
            CommentResult result = new CommentResult();
            // Reset so that a caret position is reported only by the branches that insert empty
            // markers.
            selectionOffset = -1;
            textSelection = selection;
            _document = document;
            // The delimiter placed between generated lines, for example "\n" for a document with
            // Unix line ends.
            WRAP_TAG = TextUtilities.getDefaultLineDelimiter(document);
            System.out.println(document.getLength());
            int startLineNum = textSelection.getStartLine();
            IRegion startInfo = _document.getLineInformation(startLineNum);
            // startOffset to endOffset covers the selected lines in full, from the first character
            // of the first line to the end of the last line, excluding its delimiter.
            startOffset = startInfo.getOffset();
            int endLineNum = textSelection.getEndLine();
            IRegion endInfo = _document.getLineInformation(endLineNum);
            endOffset = endInfo.getOffset() + endInfo.getLength();
            StringBuilder buf = new StringBuilder();
            // A selection within one line, including a bare caret, takes the single-line paths,
            // which wrap only the selection or the caret's line.
            boolean isSelectionInLine = startLineNum == endLineNum;

            getCommentContent(startLineNum, endLineNum, contentType, buf, offset, isSelectionInLine);
            String replaceContent = "";
            if (StringUtil.isNotBlank(buf.toString()))
            {
                replaceContent = buf.toString();
                // Strips whole CR LF pairs from both ends, so "\r\nx\r\n\r\n" becomes "x"; a lone
                // LF at either end is left as it is.
                while (replaceContent.endsWith(CRLF))
                {
                    replaceContent = replaceContent.substring(0, replaceContent.length() - CRLF.length());
                }
                while (replaceContent.startsWith(CRLF))
                {
                    replaceContent = replaceContent.substring(CRLF.length(), replaceContent.length());
                }

                result.startOffset = startOffset;
                result.replaceLength = replaceLength;
                result.replaceContent = replaceContent;
                result.selectionOffset = selectionOffset;

                return result;
            }
            // Blank output, such as from a PHP or SP partition where nothing is built, is returned
            // as it is, with no caret offset.
            result.startOffset = startOffset;
            result.replaceLength = replaceLength;
            result.replaceContent = buf.toString();
            result.selectionOffset = -1;
            return result;
        }
        catch (BadLocationException e)
        {
            // On a bad line or offset, the stack trace is printed and null is returned, so callers
            // must handle a null result.
            e.printStackTrace();
        }

        return null;
    }

    private void getCommentContent(int startLineNum, int endLineNum, String contentType, StringBuilder buf,
            int offset, boolean isSelectionInLine) throws BadLocationException
    {
        // The partition at the caller's offset, together with contentType, picks the syntax; a
        // partition type containing js or css overrides an html or xml content type.
        ITypedRegion region = _document.getPartition(offset);
        String regonType = region.getType();

        // PHP and SP partitions are left untouched; embedded JS/CSS inside markup use their own comment style
        if ("__html_php".equals(regonType)
                || "__html_sp".equals(regonType))
        {
            return;
        }
        else if ((contentType.contains("html") || contentType.contains("xml")
                || regonType.contains("html") || regonType.contains("xml"))
                && !regonType.contains("js") && !regonType.contains("css"))
        {
            // One-line selections wrap only the selected text or the caret's line; multi-line
            // selections replace whole lines.
            if (isSelectionInLine)
            {
                getHTMLCommentContent(buf);
            }
            else
            {
                getHTMLCommentContent(startLineNum, endLineNum, buf);
                // Computed after the helper runs, because the helper may move startOffset and
                // endOffset to the bounds of a comment partition it found.
                replaceLength = endOffset - startOffset;
            }
        }
        else if (contentType.contains("css") || regonType.contains("css"))
        {
            if (isSelectionInLine)
            {
                getCSSCommentContent(buf);
            }
            else
            {
                getCSSCommentContent(startLineNum, endLineNum, buf);
                replaceLength = endOffset - startOffset;
            }
        }
        else
        {
            // Anything not handled as HTML or CSS, including JS inside markup, gets line comments;
            // that helper sets replaceLength itself.
            getJSCommentContent(startLineNum, endLineNum, buf);
        }
    }

    /**
     * Single-line CSS toggle. With text selected, it unwraps the comment partition at the
     * selection start or wraps only the selection. With a bare caret, it unwraps a comment at or
     * just before the caret, or else acts on the caret's line.
     */
    private void getCSSCommentContent(StringBuilder buf) throws BadLocationException
    {
        int offset = textSelection.getOffset();
        // At the very end of the document there is no character at offset, so the partition of the
        // last character is used instead.
        if (offset > 0 && offset == _document.getLength())
        {
            offset--;
        }
        ITypedRegion region = _document.getPartition(offset);
        String selectText = textSelection.getText();
        ITypedRegion region_ = null;
        if (offset > 0)
        {
            region_ = _document.getPartition(offset - 1);
        }
        if (textSelection.getLength() > 0)
        {
            if (region != null && region.getType().equals(CSS_COMMENT))
            {
                selectText = _document.get(region.getOffset(), region.getLength());
                // The whole comment partition is unwrapped, even when only part of it was
                // selected.
                setCSSReplaceContent(buf, region, selectText);
            }
            else
            {
                buf.append(CSS_BEGIN_COMMENT_TAG);
                buf.append(selectText);
                buf.append(CSS_END_COMMENT_TAG);
                replaceLength = textSelection.getLength();
                startOffset = textSelection.getOffset();
            }
        }
        else
        {
            if (region != null && region.getType().equals(CSS_COMMENT))
            {
                selectText = _document.get(region.getOffset(), region.getLength());
                setCSSReplaceContent(buf, region, selectText);
                return;
            }
            if (region_ != null && region_.getType().equals(CSS_COMMENT))
            {
                selectText = _document.get(region_.getOffset(), region_.getLength());
                setCSSReplaceContent(buf, region_, selectText);
                return;
            }
            int lineNum = textSelection.getStartLine();
            IRegion lineInfo = _document.getLineInformation(lineNum);
            selectText = _document.get(lineInfo.getOffset(), lineInfo.getLength());
            String content = selectText.trim();
            if (StringUtil.isBlank(content))
            {
                // On a blank line, an empty comment is inserted at the caret, and the caret lands
                // between the markers, two characters after its old position.
                buf.append("/**/");
                startOffset = textSelection.getOffset();
                replaceLength = 0;
                selectionOffset = startOffset + CSS_BEGIN_COMMENT_TAG.length();
                return;
            }
            if (content.endsWith(CSS_END_COMMENT_TAG))
            {
                int index = selectText.indexOf(CSS_END_COMMENT_TAG);
                region = _document
                        .getPartition(lineInfo.getOffset() + index);
                if (region != null && region.getType().equals(CSS_COMMENT))
                {
                    selectText = _document.get(region.getOffset(), region.getLength());
                    setCSSReplaceContent(buf, region, selectText);
                    selectionOffset = lineInfo.getOffset()
                            + lineInfo.getLength()
                            + (buf.toString().length() - selectText.length());
                    return;
                }
            }
            String replaceContent = new StringBuilder(CSS_BEGIN_COMMENT_TAG).append(content)
                    .append(CSS_END_COMMENT_TAG).toString();
            selectText = selectText.replace(content, replaceContent);
            buf.append(selectText);
            replaceLength = lineInfo.getLength();
            startOffset = lineInfo.getOffset();
        }
    }

    private void setCSSReplaceContent(StringBuilder buf, ITypedRegion region, String selectText)
    {
        if (selectText.startsWith(CSS_BEGIN_COMMENT_TAG))
        {
            selectText = selectText.substring(CSS_BEGIN_COMMENT_TAG.length());
        }
        if (selectText.endsWith(CSS_END_COMMENT_TAG))
        {
            selectText = selectText.substring(0, selectText.length() - CSS_END_COMMENT_TAG.length());
        }
        buf.append(selectText);
        replaceLength = region.getLength();
        startOffset = region.getOffset();
    }

    /**
     * Follows the same flow as the single-line CSS toggle, using the `<!-- -->` markers and the
     * HTML comment partition type.
     */
    private void getHTMLCommentContent(StringBuilder buf) throws BadLocationException
    {
        int offset = textSelection.getOffset();
        if (offset > 0 && offset == _document.getLength())
        {
            offset--;
        }
        ITypedRegion region = _document.getPartition(offset);
        String selectText = textSelection.getText();
        ITypedRegion region_ = null;
        if (offset > 0)
        {
            region_ = _document.getPartition(offset - 1);
        }
        if (textSelection.getLength() > 0)
        {
            if (region != null && region.getType().equals(HTML_COMMENT))
            {
                selectText = _document.get(region.getOffset(), region.getLength());
                setHtmlReplaceContent(buf, region, selectText);
            }
            else
            {
                buf.append(HTML_START_COMMENT_TAG);
                buf.append(selectText);
                buf.append(HTML_END_COMMENT_TAG);
                replaceLength = textSelection.getLength();
                startOffset = textSelection.getOffset();
            }
        }
        else
        {
            if (region != null && region.getType().equals(HTML_COMMENT))
            {
                selectText = _document.get(region.getOffset(), region.getLength());
                setHtmlReplaceContent(buf, region, selectText);
                return;
            }
            if (region_ != null && region_.getType().equals(HTML_COMMENT))
            {
                selectText = _document.get(region_.getOffset(), region_.getLength());
                setHtmlReplaceContent(buf, region_, selectText);
                return;
            }
            int lineNum = textSelection.getStartLine();
            IRegion lineInfo = _document.getLineInformation(lineNum);
            selectText = _document.get(lineInfo.getOffset(), lineInfo.getLength());
            String content = selectText.trim();
            if (StringUtil.isBlank(content))
            {
                // An empty comment is inserted at the caret, with the caret placed after "<!--",
                // four characters on.
                buf.append("<!---->");
                startOffset = textSelection.getOffset();
                replaceLength = 0;
                selectionOffset = startOffset + HTML_START_COMMENT_TAG.length();
                return;
            }
            if (content.endsWith(HTML_END_COMMENT_TAG))
            {
                int index = selectText.indexOf(HTML_END_COMMENT_TAG);
                region = _document
                        .getPartition(lineInfo.getOffset() + index);
                if (region != null && region.getType().equals(HTML_COMMENT))
                {
                    selectText = _document.get(region.getOffset(), region.getLength());
                    setHtmlReplaceContent(buf, region, selectText);
                    selectionOffset = lineInfo.getOffset()
                            + lineInfo.getLength()
                            + (buf.toString().length() - selectText.length());
                    return;
                }
            }
            String replaceContent = new StringBuilder(HTML_START_COMMENT_TAG).append(content)
                    .append(HTML_END_COMMENT_TAG).toString();
            selectText = selectText.replace(content, replaceContent);
            buf.append(selectText);
            replaceLength = lineInfo.getLength();
            startOffset = lineInfo.getOffset();
        }
    }

    /**
     * Removes one opening and one closing marker at the ends, so "<!-- p -->" gives " p ", and the
     * result replaces the whole comment partition.
     */
    private void setHtmlReplaceContent(StringBuilder buf, ITypedRegion region, String selectText)
    {
        if (selectText.startsWith(HTML_START_COMMENT_TAG))
        {
            selectText = selectText.substring(HTML_START_COMMENT_TAG.length());
        }
        if (selectText.endsWith(HTML_END_COMMENT_TAG))
        {
            selectText = selectText.substring(0, selectText.length()
                    - HTML_END_COMMENT_TAG.length());
        }
        buf.append(selectText);
        replaceLength = region.getLength();
        startOffset = region.getOffset();
    }

    /**
     * Multi-line HTML toggle. A comment partition at the selection's first non-blank character, or
     * just before the selection, is unwrapped; otherwise the selected lines become one comment.
     */
    private void getHTMLCommentContent(int startLineNum, int endLineNum, StringBuilder buf)
            throws BadLocationException
    {
        ITypedRegion region = getPartitionAtSelectedText();
        ITypedRegion region_ = null;
        if (textSelection.getOffset() > 0)
        {
            region_ = _document.getPartition(textSelection.getOffset() - 1);
        }
        if (region != null && region.getType().equals(HTML_COMMENT))
        {
            String content = _document.get(region.getOffset(), region.getLength());
            // Every occurrence of the markers inside the partition is removed, not only those at
            // its ends.
            content = content.replace(HTML_START_COMMENT_TAG, "");
            content = content.replace(HTML_END_COMMENT_TAG, "");
            buf.append(content);
            startOffset = region.getOffset();
            // Narrows the span to the comment partition; getCommentContent then derives
            // replaceLength from it.
            endOffset = startOffset + region.getLength();
        }
        else
        {
            if (region_ != null && region_.getType().equals(HTML_COMMENT))
            {
                String content = _document.get(region_.getOffset(), region_.getLength());
                content = content.replace(HTML_START_COMMENT_TAG, "");
                content = content.replace(HTML_END_COMMENT_TAG, "");
                buf.append(content);
                startOffset = region_.getOffset();
                endOffset = startOffset + region_.getLength();
                return;
            }
            for (int lineNum = startLineNum; lineNum < endLineNum + 1; lineNum++)
            {
                IRegion info = _document.getLineInformation(lineNum);
                String line = _document.get(info.getOffset(), info.getLength());
                // The opening marker goes before the first line's text, after its indentation; a
                // blank first line gets the marker at column zero.
                if (lineNum == startLineNum)
                {
                    String text = line.trim();
                    if (StringUtil.isBlank(text))
                    {
                        line = new StringBuilder(HTML_START_COMMENT_TAG).append(line).toString();
                    }
                    else
                    {
                        String replaceText = new StringBuilder(HTML_START_COMMENT_TAG)
                                .append(text).toString();
                        line = line.replace(text, replaceText);
                    }
                }
                // The closing marker follows the last line, after any trailing spaces, with no
                // delimiter after it; for example, the lines "  a" and "  b" become "  <!--a" and
                // "  b-->".
                if (lineNum == endLineNum)
                {
                    buf.append(line);
                    buf.append(HTML_END_COMMENT_TAG);
                }
                else
                {
                    buf.append(line).append(WRAP_TAG);
                }
            }
        }
    }

    /**
     * The partition at the selection's first non-blank character, where a comment of the selected
     * lines starts: commenting puts the opening marker after the indentation.
     */
    private ITypedRegion getPartitionAtSelectedText() throws BadLocationException
    {
        String selected = textSelection.getText();
        // If the selection is entirely blank, trim gives "" and indexOf returns 0, so the
        // selection start itself is used.
        return _document.getPartition(textSelection.getOffset() + selected.indexOf(selected.trim()));
    }

    private void getCSSCommentContent(int startLineNum, int endLineNum, StringBuilder buf)
            throws BadLocationException
    {
        ITypedRegion region = getPartitionAtSelectedText();
        ITypedRegion region_ = null;
        if (textSelection.getOffset() > 0)
        {
            region_ = _document.getPartition(textSelection.getOffset() - 1);
        }
        if (region != null && region.getType().equals(CSS_COMMENT))
        {
            String content = _document.get(region.getOffset(), region.getLength());
            content = content.replace(CSS_BEGIN_COMMENT_TAG, "");
            content = content.replace(CSS_END_COMMENT_TAG, "");
            buf.append(content);
            startOffset = region.getOffset();
            endOffset = startOffset + region.getLength();
        }
        else
        {
            if (region_ != null && region_.getType().equals(CSS_COMMENT))
            {
                String content = _document.get(region_.getOffset(), region_.getLength());
                content = content.replace(CSS_BEGIN_COMMENT_TAG, "");
                content = content.replace(CSS_END_COMMENT_TAG, "");
                buf.append(content);
                startOffset = region_.getOffset();
                endOffset = startOffset + region_.getLength();
                return;
            }
            for (int lineNum = startLineNum; lineNum < endLineNum + 1; lineNum++)
            {
                IRegion info = _document.getLineInformation(lineNum);
                String line = _document.get(info.getOffset(), info.getLength());
                if (lineNum == startLineNum)
                {
                    String text = line.trim();
                    String replaceText = new StringBuilder(CSS_BEGIN_COMMENT_TAG).append(text)
                            .toString();
                    line = StringUtil.isBlank(text) ? replaceText + line : line.replace(text, replaceText);
                }
                if (lineNum == endLineNum)
                {
                    buf.append(line);
                    buf.append(CSS_END_COMMENT_TAG);
                }
                else
                {
                    buf.append(line).append(WRAP_TAG);
                }
            }
        }
    }

    /**
     * Line-comment toggle: if every selected line already starts with the comment prefix after its
     * indentation, each line is uncommented; otherwise each line is commented.
     */
    private void getJSCommentContent(int startLineNum, int endLineNum, StringBuilder buf)
            throws BadLocationException
    {
        int lineNum = startLineNum;
        boolean isCommented = checkJSCommented(startLineNum, endLineNum);
        while (lineNum < endLineNum + 1)
        {
            IRegion info = _document.getLineInformation(lineNum);
            if (info == null || info.getLength() < 0 || info.getOffset() < 0)
            {
                continue;
            }
            String line = _document.get(info.getOffset(), info.getLength());
            // Incremented before the checks, so lineNum == endLineNum + 1 below marks the last
            // line.
            lineNum++;
            // A caret on a blank single line gets the prefix inserted at the caret, and the caret
            // is placed just after it, three characters on for "// ".
            if (StringUtil.isBlank(line) && lineNum == endLineNum + 1 && startLineNum == endLineNum)
            {
                buf.append(commentString);
                startOffset = textSelection.getOffset();
                replaceLength = 0;
                selectionOffset = startOffset + commentString.length();
                return;
            }

            line = getReplaceLine(isCommented, line);
            // Lines are joined by the document delimiter, with none after the last, because the
            // replaced span ends before the last line's delimiter.
            if (lineNum == endLineNum + 1)
            {
                buf.append(line);
            }
            else
            {
                buf.append(line).append(WRAP_TAG);
            }
        }
        // Always the full span of the selected lines, as computed in execute.
        replaceLength = endOffset - startOffset;
    }

    /**
     * In the spaced style, uncommenting cuts from the first "//" on the line and removes that
     * marker along with the whitespace around the rest, so "    //  foo();" becomes "    foo();";
     * lines not yet commented are commented instead.
     */
    private String getReplaceLine(boolean isCommented, String line)
    {
        if (isCommented)
        {
            if (isStarted)
            {
                // Compact style: removes the first "//", and a line left starting with a space
                // gets two more spaces, so "// x" becomes "   x" with x in its old column.
                line = line.replaceFirst(commentString, "");
                if (line.startsWith(" "))
                {
                    line = new StringBuilder(spaceString).append(line).toString();
                }
            }
            else
            {
                String cs = commentString.trim();
                int index = line.indexOf(cs);
                if (index > -1)
                {
                    String content = line.substring(index);
                    String replaceContent = content.replaceFirst(commentString.trim(), "").trim();
                    line = line.replace(content, replaceContent);
                }
            }
        }
        else
        {
            line = getCommentReplaceLine(line);
        }
        return line;
    }

    /**
     * In the compact style, a leading two-space indent is replaced by "//" so the text keeps its
     * column; otherwise "//" is prefixed. In the spaced style, "// " goes before the first
     * non-blank character, so "  x = 1;" becomes "  // x = 1;".
     */
    private String getCommentReplaceLine(String line)
    {
        String replaceLine;
        if (isStarted)
        {
            if (line.startsWith(spaceString))
            {
                replaceLine = line.replaceFirst(spaceString, commentString);
                line = replaceLine;
            }
            else
            {
                line = new StringBuilder(commentString).append(line).toString();
            }
        }
        else
        {
            String content = line.trim();

            if (StringUtil.isNotBlank(content))
            {
                String replaceContent = new StringBuilder(commentString).append(content)
                        .toString();
                line = line.replace(content, replaceContent);
            }
            else
            {
                // A blank line inside a multi-line selection gets the prefix after its whitespace.
                line = new StringBuilder(line).append(commentString).toString();
            }
        }
        return line;
    }

    /**
     * True only if every selected line has non-blank text starting with the trimmed prefix "//". A
     * single blank or uncommented line makes the whole selection get commented.
     */
    private boolean checkJSCommented(int startLineNum, int endLineNum) throws BadLocationException
    {
        boolean isCommented = true;
        String cs = commentString.trim();
        for (int lineNum = startLineNum; lineNum < endLineNum + 1; lineNum++)
        {
            IRegion info = _document.getLineInformation(lineNum);
            String line = _document.get(info.getOffset(), info.getLength());
            if (StringUtil.isBlank(line))
            {
                isCommented = false;
                break;
            }
            if (!line.trim().startsWith(cs))
            {
                isCommented = false;
                break;
            }
        }
        return isCommented;
    }
}
