/*
 * One completion proposal, carried in public fields for label, detail, replacement range,
 * selection, priority and type. Each construction takes the next id from a static counter under a
 * lock and registers the instance in the static fAllCompletions map keyed by that id, where it
 * stays reachable. The create overloads build on one another: label, detail and path first, then a
 * replacement range, then replacement text. Equality and hashing use only displayName and type.
 */
package com.prirovio.language;

import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;

public class Completion extends AbstractCompletion {
    /**
     * Values for replaceStringFormat.
     */
    public static final int PLAINTEXT = 1;
    public static final int SNIPPET = 2;

    public static enum Type {
        DEFALUT, NUMBER, ATTRIBUTE, FUNCTION, ID, CLASS, SELECTOR, COLOR, COMMENT, ELEMENT, ANCHOR, FILE, IMAGE, FONT, FOLDER, KEYWORD, CODEBLOCK, OTHER, STRING, SNIPPET, EVENT

    }

    /**
     * 用户自动补全起始id
     */
    public static double USER_COMPLETION_BEGIN_ID = 10000000;

    /**
     * Starts at 0 and is pre-incremented, so the first Completion gets id 1.0.
     */
    public static double increaseId = 0;
    /**
     * 所有补全
     */
    public static Map<Double, Completion> fAllCompletions = new HashMap<>(100000);

    /**
     * Public, non-final relevance levels, ordered exact 100 > high 90 > medium 50 > low 10.
     */
    public static int RELEVANCE_EXACT  = 100;
    public static int RELEVANCE_HIGH   = 90 ;
    public static int RELEVANCE_MEDIUM = 50 ;
    public static int RELEVANCE_LOW    = 10 ;

    /**
     * 补全类型
     */
    public Type type;
    public double id;
    public String displayName;
    public String replaceString;
    /**
     * -1 marks an unset replacement range; create leaves it so when no range is given.
     */
    public int replaceOffset = -1;
    public int replaceLength = -1;
    /**
     * -1 until create sets it; getSelection reports this offset with selectionLength, which is 0
     * by default.
     */
    public int selectionOffset = -1;
    public int selectionLength = 0;
    public int linkedOffset = -1;

    public String detail;

    public String filePath;
    public boolean triggerAssist;
    public String applySnippetId;
    /**
     * -1 until a create overload assigns the caller's priority.
     */
    public int priority = -1;
    public boolean filtered;// 过滤掉的

    public AbstractCompletionInfo info = null;

    public Completion()
    {
        // Incrementing the counter, reading it and inserting into the map happen under one lock,
        // so two threads constructing a Completion never get the same id.
        synchronized (getClass()) {
            increaseId += 1;
            this.id = increaseId;
            fAllCompletions.put(this.id, this);
        }
    }
    
    private Map<String, String> properties = null;

    /**
     * Format of replaceString. 1:PLAINTEXT; 2:SNIPPET.
     */
    public int replaceStringFormat = PLAINTEXT;

    @Override
    public String getAdditionalProposalInfo() {

        return detail;
    }

    @Override
    public String getDisplayString() {

        return displayName;
    }

    /**
     * The selection is zero-length: x is selectionOffset and y, the length, is selectionLength (0).
     */
    @Override
    public Point getSelection(IDocument document) {
        return new Point(selectionOffset, selectionLength);
    }

    public static Completion create(Type type, String displayName, String detail, String filePath, int selectionOffset, int priority)
    {
        // replaceString stays null and the replacement range stays -1 here; triggerAssist is set
        // to false.
        Completion c = new Completion();
        c.displayName = displayName;
        c.detail = detail;
        c.filePath = filePath;
        c.type = type;
        c.selectionOffset = selectionOffset;
        c.priority = priority;
        c.triggerAssist = false;
        return c;
    }

    public static Completion create(Type type, String displayName, String detail, String filePath, int selectionOffset, int priority, IRange repalceRange)
    {
        Completion c = create(type, displayName, detail, filePath, selectionOffset, priority);
        // With a null range both replace fields keep -1; otherwise offset and length are copied
        // from the range.
        if(repalceRange != null) 
        {
            c.replaceLength = repalceRange.getLength();
            c.replaceOffset = repalceRange.getStartingOffset();
        }
        return c;
    }

    public static Completion create(Type type, String displayName, String replaceString, IRange repalceRange)
    {
        // Example: create(Type.KEYWORD, "if", "if ()", range) gives detail "", filePath "",
        // selectionOffset -1 and priority 0.
        Completion c = create(type, displayName, "", "", -1, 0, repalceRange);
        // A blank or null replacement leaves replaceString null rather than empty.
        if (StringUtil.isNotBlank(replaceString))
        {
            c.replaceString = replaceString;
        }
        return c;
    }

    /**
     * The map is created on first use; putting an existing key overwrites its value.
     */
    public void setProperty(String key, String value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(key, value);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash uses displayName and type, matching equals; since id and range are ignored, two
        // proposals with the same label and type collapse to one entry in a hash-based set.
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Completion other = (Completion) obj;
        if (displayName == null) {
            if (other.displayName != null) {
                return false;
            }
        } else if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (type != other.type) {
            return false;
        }
        return true;
    }

}
