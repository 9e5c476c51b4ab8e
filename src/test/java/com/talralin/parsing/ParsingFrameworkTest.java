/*
 * Pins behaviour of the generic parsing framework on a small hand-built tree. It covers
 * end-inclusive ranges and lexeme lookups, tree visits with and without pruning, offset lookup,
 * offset shifting, and XPath selection by element name. The three nested node classes only supply
 * start, end and children, and GroupNode extends InvokeNode. JUnit creates a new instance per test
 * method, so each test gets a freshly built tree and earlier offset shifts never leak into it.
 */
package com.talralin.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.talralin.core.IFilter;
import com.talralin.editor.common.contentassist.LexemeProvider;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.ParseNode;
import com.talralin.parsing.ast.ParseRootNode;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.talralin.parsing.util.ParseUtil;
import com.talralin.parsing.xpath.ParseNodeXPath;

public class ParsingFrameworkTest
{
	static class InvokeNode extends ParseNode
	{
		InvokeNode(int start, int end, IParseNode... children)
		{
			super(start, end);
			setChildren(children);
		}
	}

	static class GroupNode extends InvokeNode
	{
		GroupNode(int start, int end, IParseNode... children)
		{
			super(start, end, children);
		}
	}

	static class FunctionNode extends ParseNode
	{
		FunctionNode(int start, int end)
		{
			super(start, end);
		}
	}

	// root[0-20]: invoke1[0-9]{ group[0-4]{ f1[1-3] }, f3[5-8] }, invoke2[10-20]{ f2[11-19] }
	private final FunctionNode f1 = new FunctionNode(1, 3);
	private final FunctionNode f2 = new FunctionNode(11, 19);
	private final FunctionNode f3 = new FunctionNode(5, 8);
	private final GroupNode group = new GroupNode(0, 4, f1);
	private final InvokeNode invoke1 = new InvokeNode(0, 9, group, f3);
	private final InvokeNode invoke2 = new InvokeNode(10, 20, f2);
	private final ParseRootNode root = new ParseRootNode(0, 20);
	{
		// The instance initializer runs after the field initializers above, so all children exist
		// when root receives them.
		root.setChildren(new IParseNode[] { invoke1, invoke2 });
	}

	@Test
	public void rangesAndLexemesAreEndInclusive()
	{
		// A range ending before its start is empty, with length 0 and containing nothing; for 5 to
		// 7 the length is 7 - 5 + 1 = 3.
		Range empty = new Range(5, 4);
		assertEquals(0, empty.getLength());
		assertFalse(empty.contains(5));
		Range range = new Range(5, 7);
		assertEquals(3, range.getLength());
		assertTrue(range.contains(7));
		assertFalse(range.contains(8));

		// "a bc  d": a[0-0] bc[2-3] d[6-6]
		LexemeProvider<String> lexemes = new LexemeProvider<String>()
		{
			{
				addLexeme(new Lexeme<String>("id", 0, 0, "a"));
				addLexeme(new Lexeme<String>("id", 2, 3, "bc"));
				addLexeme(new Lexeme<String>("id", 6, 6, "d"));
			}
		};
		// Offset 4 is the gap between bc and d: exact lookup is negative, floor gives bc at 1 and
		// ceiling gives d at 2; past d, at 7, there is no ceiling, so -1.
		assertEquals(1, lexemes.getLexemeIndex(3));
		assertTrue(lexemes.getLexemeIndex(4) < 0);
		assertEquals(1, lexemes.getLexemeFloorIndex(4));
		assertEquals(2, lexemes.getLexemeCeilingIndex(4));
		assertEquals(-1, lexemes.getLexemeCeilingIndex(7));
		// From offset 3, which bc covers, the previous lexeme is a; from 5 the nearest earlier
		// lexeme is bc.
		assertEquals("a", lexemes.getPreviousLexeme(3).getText());
		assertEquals("bc", lexemes.getPreviousLexeme(5).getText());
		assertEquals("d", lexemes.getNextLexeme(2).getText());
		// Offset 1 is a gap, so there is no lexeme; the floor index for -1 is out of range, and
		// getLexeme returns null for it.
		assertNull(lexemes.getLexemeFromOffset(1));
		assertNull(lexemes.getLexeme(lexemes.getLexemeFloorIndex(-1)));
	}

	@Test
	public void treeWalks()
	{
		final StringBuilder order = new StringBuilder();
		// Root, invoke1 and group all start at 0, which is why three +0 entries come first.
		ParseUtil.treeApply(root, new ParseUtil.IASTVisitor()
		{
			public boolean enterNode(IParseNode node)
			{
				order.append('+').append(node.getStartingOffset());
				return node != group;
			}

			public boolean exitNode(IParseNode node)
			{
				order.append('-').append(node.getStartingOffset());
				return true;
			}
		});
		// entering group returns false: f1 is not visited, but group is still exited
		assertEquals("+0+0+0-0+5-5-0+10+11-11-10-0", order.toString());

		final StringBuilder visited = new StringBuilder();
		IFilter<IParseNode> filter = new IFilter<IParseNode>()
		{
			public boolean include(IParseNode item)
			{
				visited.append(item.getElementName()).append(' ');
				return item != invoke1;
			}
		};
		// With false the start node is offered too, so root, invoke1, invoke2 and then f2 appear,
		// and rejecting invoke1 hides group, f1 and f3. With true on invoke2, only its child f2 is
		// offered.
		ParseUtil.treeApply(root, filter, false);
		assertEquals("parseRoot invoke invoke function ", visited.toString());
		visited.setLength(0);
		ParseUtil.treeApply(invoke2, filter, true);
		assertEquals("function ", visited.toString());
	}

	@Test
	public void nodeAtOffsetAndAddOffset()
	{
		// Ends are inclusive: 2 is inside f1, 4 is group's last offset, 9 is invoke1's last offset
		// outside f3, and 21 is past root.
		assertSame(f1, root.getNodeAtOffset(2));
		assertSame(group, root.getNodeAtOffset(4));
		assertSame(invoke1, root.getNodeAtOffset(9));
		assertNull(root.getNodeAtOffset(21));
		assertSame(root, f1.getRootNode());
		assertNull(invoke1.getChild(2));

		// With true, invoke1 keeps its own offsets and only its descendants move by 100; with
		// false below, root moves too, to 10 to 30, and f1 reaches 111.
		ParseUtil.addOffset(invoke1, 100, true);
		assertEquals(0, invoke1.getStartingOffset());
		assertEquals(101, f1.getStartingOffset());
		assertEquals(103, f1.getEnd());
		ParseUtil.addOffset(root, 10, false);
		assertEquals(10, root.getStart());
		assertEquals(30, root.getEndingOffset());
		assertEquals(111, f1.getStartingOffset());
		// After the shift f2 covers 21 to 29, so 25 finds it.
		assertSame(f2, root.getNodeAtOffset(25));
	}

	@Test
	public void xpathSelectsByElementName() throws Exception
	{
		// The first branch yields f1 through group, the second f3 as a function child of the first
		// invoke, giving f1 then f3.
		List<?> result = (List<?>) new ParseNodeXPath("invoke/group/function|invoke[position() = 1]/function").evaluate(root);
		assertEquals(Arrays.asList(f1, f3), result);
	}
}
