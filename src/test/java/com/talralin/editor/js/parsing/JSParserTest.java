/*
 * Checks the JS parser, scanner and lexeme provider on concrete sources. One long source with most
 * syntax forms and JSX must parse with no error nodes into the expected node classes, texts and
 * node types. Incomplete sources show how errors become JSErrorNode and how a start offset shifts
 * all node offsets. The scanner's raw token ids and the lexeme provider's lookups are pinned. The
 * find and first helpers walk the tree depth first, parent before children, so first returns the
 * earliest match in that order.
 */
package com.talralin.editor.js.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.junit.Test;

import beaver.Symbol;

import com.talralin.editor.js.parsing.ast.*;
import com.talralin.editor.js.parsing.lexer.JSTokenType;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.Range;
import com.talralin.parsing.xpath.ParseNodeXPath;

public class JSParserTest
{
	/**
	 * offset is added to every node offset, and jsx enables JSX parsing, which only the first test
	 * needs for its div element.
	 */
	private static JSParseRootNode parse(String source, int offset, boolean jsx) throws Exception
	{
		JSParseState state = new JSParseState(source, offset, true, true);
		state.setEnableJsx(jsx);
		return (JSParseRootNode) new JSParser().parse(state).getRootNode();
	}

	@SuppressWarnings("unchecked")
	private static <T extends IParseNode> List<T> find(IParseNode node, Class<T> type, List<T> result)
	{
		// Collects every node of the given class, the node itself before its children in child
		// order. It fills and returns the caller's own list.
		if (type.isInstance(node))
		{
			result.add((T) node);
		}
		for (IParseNode child : node.getChildren())
		{
			find(child, type, result);
		}
		return result;
	}

	private static <T extends IParseNode> T first(IParseNode node, Class<T> type)
	{
		List<T> all = find(node, type, new ArrayList<T>());
		// Returns null rather than throwing when nothing matches.
		return all.isEmpty() ? null : all.get(0);
	}

	@Test
	public void testSyntaxNodesAndText() throws Exception
	{
		// Because find and first search depth first, indexes such as functions.get(2) depend on
		// the order in which these forms appear here.
		String source = "/* c */ var s = 'a\\'b' + `t${x}`, re = /a\\/b/g.test(s) ? 1 : n / 2;\n"
				+ "let {a, b: [c]} = o; const f = (x, ...y) => x, g = async z => { return z; };\n"
				+ "function h(p, q = 1) { with (p) { q++; --q; } return typeof p; }\n"
				+ "class A extends B { constructor() { super(); this.x = 1; } get v() { return 1; } }\n"
				+ "import Vue, { mapState as ms } from './vue';\n"
				+ "export default { name: 'n', data() { return {}; }, ...mapActions(['x']), [k](s) {}, a };\n"
				+ "/** comp */\nVue.component('c', {});\n"
				+ "this.$store.commit('m'); new Vue({ el: '#app' }); for (const i of l) ; x = <div a={1}>{y}</div>;";
		JSParseRootNode root = parse(source, 0, true);

		assertTrue(root.getChild(0) instanceof JSCommentNode);
		assertEquals(0, find(root, JSErrorNode.class, new ArrayList<JSErrorNode>()).size());
		JSStringNode string = first(root, JSStringNode.class);
		// toString keeps the source text with its quotes and escape, while getString gives the
		// unescaped value.
		assertEquals("'a\\'b'", string.toString());
		assertEquals("a'b", string.getString());
		// The first arithmetic node is the + joining the string and the template, reached before
		// the later division.
		assertEquals("'a\\'b' + `t${x}`", first(root, JSBinaryArithmeticOperatorNode.class).toString());
		assertEquals("/a\\/b/g.test", first(root, JSGetPropertyNode.class).toString());

		List<JSFunctionNode> functions = find(root, JSFunctionNode.class, new ArrayList<JSFunctionNode>());
		// Function nodes in tree order: arrow f is 0, async arrow g is 1, and h is 2.
		assertTrue(functions.get(0) instanceof JSArrowFunctionNode);
		assertEquals("(x, ...y) => x", functions.get(0).toString());
		JSFunctionNode h = functions.get(2);
		// Node types here and below are compared as raw numbers, so renumbering node types breaks
		// these lines.
		assertEquals(70, h.getNodeType());
		assertEquals("h", h.getNameNode().getName());
		assertEquals(2, h.getParameters().getChildCount());
		assertEquals("return typeof p", h.getReturnNodes().get(0).toString());
		assertEquals(56, ((IParseNode) h.getReturnNodes().get(0).getExpression()).getNodeType());
		assertEquals(60, first(h, JSPostUnaryOperatorNode.class).getNodeType());
		assertEquals("q++", first(h, JSPostUnaryOperatorNode.class).toString());
		assertNotNull(first(h, JSWithNode.class).getExpression());

		JSClassNode classNode = first(root, JSClassNode.class);
		assertEquals("constructor", ((JSMethodNode) classNode.getChild(2)).getMethodName());
		// The first assignment inside the class is this.x = 1 from the constructor.
		JSAssignmentNode assignment = first(classNode, JSAssignmentNode.class);
		assertEquals(1, assignment.getNodeType());
		assertEquals(48, assignment.getLeftHandSide().getNodeType());

		JSImportDeclarationNode importNode = first(root, JSImportDeclarationNode.class);
		assertEquals("'./vue'", importNode.getFromNode().toString());
		assertTrue(importNode.getFromNode().getFirstChild() instanceof JSStringNode);

		JSExportDeclarationNode export = first(root, JSExportDeclarationNode.class);
		assertTrue(export.isDefault());
		// getProperties keys only name, data and a. The spread and the computed member at children
		// 2 and 3 have no key and are left out.
		Map<String, JSNode> properties = ((JSObjectNode) export.getFirstChild()).getProperties();
		assertEquals("[name, data, a]", properties.keySet().toString());
		assertTrue(properties.get("data") instanceof JSMethodNode);
		// The computed member is a name-value pair with no value; its name is a method node with
		// an empty method name, and the [k] node sits inside it.
		JSNameValuePairNode computed = (JSNameValuePairNode) export.getFirstChild().getChild(3);
		assertNull(computed.getValue());
		assertEquals("", ((JSMethodNode) computed.getName()).getMethodName());
		assertEquals("[k]", first(computed, JSComputedPropertyNode.class).toString());
		assertTrue(export.getFirstChild().getChild(2) instanceof JSSpreadElementNode);

		JSInvokeNode commit = null;
		JSInvokeNode component = null;
		for (JSInvokeNode invoke : find(root, JSInvokeNode.class, new ArrayList<JSInvokeNode>()))
		{
			// Keeps the last invoke whose callee text matches each target; each call occurs once
			// here, so that is the only one.
			commit = invoke.getExpression().toString().equals("this.$store.commit") ? invoke : commit;
			component = invoke.getExpression().toString().equals("Vue.component") ? invoke : component;
		}
		// The doc block just before Vue.component attaches to that call, while the statement after
		// the plain leading comment, child 1, gets none.
		assertNotNull(component.getDocumentation());
		assertNull(((JSNode) root.getChild(1)).getDocumentation());
		assertTrue(commit.getArguments() instanceof JSArgumentsNode);
		// A call used as an expression statement is its own containing statement node.
		assertTrue(commit.getContainingStatementNode() == commit);
		JSConstructNode construct = first(root, JSConstructNode.class);
		assertEquals("Vue", construct.getExpression().toString());
		assertTrue(construct.getArguments().getFirstChild() instanceof JSObjectNode);
		assertNotNull(first(root, JSJsxNode.class));
		// The last statement is the JSX assignment, so the JSX element did not break statement
		// parsing.
		assertTrue(root.getLastChild() instanceof JSAssignmentNode);
	}

	@Test
	public void testIncompleteInputAndOffsets() throws Exception
	{
		// code being edited: node offsets are document offsets (from 100), errors are JSErrorNode
		JSParseRootNode root = parse("var a = this.\nfoo(a.b.", 100, false);
		// The source has 22 characters, at positions 0 to 21, so with offset 100 the root spans
		// 100 to 121, its end being the final dot.
		assertEquals(100, root.getStartingOffset());
		assertEquals(121, root.getEndingOffset());
		// Offset 112 is position 12, the dot after this; the newline does not end the expression,
		// so this. joins foo into this.foo.
		IParseNode node = root.getNodeAtOffset(112);
		assertTrue(node instanceof JSGetPropertyNode);
		assertEquals("this.foo", node.toString());
		// 121 is the trailing dot: the unfinished a.b. has an error node as its right side and
		// stays inside foo's arguments.
		JSGetPropertyNode open = (JSGetPropertyNode) root.getNodeAtOffset(121);
		assertEquals("a.b.", open.toString());
		assertTrue(open.getRightHandSide() instanceof JSErrorNode);
		assertTrue(open.getParent() instanceof JSArgumentsNode);

		root = parse("function f() { if (x) { this.", 0, false);
		JSGetPropertyNode property = first(root, JSGetPropertyNode.class);
		// In this source, this starts at 24 and its dot is at 28, which also ends the node since
		// the missing name adds no characters.
		assertEquals(24, property.getStartingOffset());
		assertEquals(28, property.getEndingOffset());
		assertTrue(property.getRightHandSide() instanceof JSErrorNode);
		assertTrue(root.getNodeAtOffset(28) == property);

		// a stray closing bracket is skipped and parsing goes on
		root = parse(") ; var b = 1 }", 0, false);
		assertTrue(root.getChild(0) instanceof JSErrorNode);
		assertNotNull(first(root, JSVarNode.class));

		// a template expression wrapped in a call
		root = parse("__vue__call(item.)", -12, false);
		assertTrue(root.getNodeAtOffset(4) instanceof JSGetPropertyNode);

		// Parsing by content type through the parser pool reads a braced key-value text as an
		// object node.
		assertTrue(ParserPoolFactory.parse(JSParser.CONTENT_TYPE, "{ \"k\": 1 }").getRootNode().getFirstChild() instanceof JSObjectNode);
		// the XPath used by indexing finds immediately invoked functions
		root = parse("(function (w) {})(window); a(function () {});", 0, false);
		// Only the parenthesized function is selected, not the function passed as an argument to
		// a, and it has the single parameter w.
		List<?> lambdas = new ParseNodeXPath("invoke/group/function|invoke[position() = 1]/function").selectNodes(root);
		assertEquals(1, lambdas.size());
		assertEquals(1, ((JSFunctionNode) lambdas.get(0)).getParameters().getChildCount());
	}

	@Test
	public void testScannerAndLexemes() throws Exception
	{
		// token ids VuePage compares directly
		JSFlexScanner scanner = new JSFlexScanner();
		scanner.setSource("(item, i) in list.x");
		StringBuilder ids = new StringBuilder();
		for (Symbol token = scanner.nextToken(); ; token = scanner.nextToken())
		{
			// Records each token id, including the final 0 on which the loop stops, in one string
			// compared as raw numbers.
			ids.append(token.getId()).append(' ');
			if (token.getId() == 0)
			{
				break;
			}
		}
		assertEquals("4 1 33 1 35 57 1 54 1 0 ", ids.toString());
		assertEquals(JSTokenType.EQUAL_EQUAL_EQUAL, JSTokenType.get("==="));

		Document document = new Document("var a = b / c; /x/.test(a);\nclass Foo {\n  ba");
		JSFlexLexemeProvider lexemes = new JSFlexLexemeProvider(document, document.getLength(), scanner);
		// Offset 10 is the / in b / c, read as division, while 15 begins /x/, read as a regex
		// literal.
		assertEquals(JSTokenType.FORWARD_SLASH, lexemes.getLexemeFromOffset(10).getType());
		assertEquals(JSTokenType.REGEX, lexemes.getLexemeFromOffset(15).getType());
		assertEquals("/x/", lexemes.getLexemeFromOffset(15).getText());
		// length - 2 is the b of the unfinished ba, and the lexeme before it is the class body's
		// opening brace.
		assertEquals(JSTokenType.LCURLY, lexemes.getPreviousLexeme(document.getLength() - 2).getType());
		// With range 0 to 6, end inclusive, only var, a and = are lexed, giving three lexemes.
		lexemes = new JSFlexLexemeProvider(document, new Range(0, 6), scanner);
		assertEquals(3, lexemes.size());
		assertEquals(JSTokenType.VAR, lexemes.getLexeme(0).getType());
	}
}
