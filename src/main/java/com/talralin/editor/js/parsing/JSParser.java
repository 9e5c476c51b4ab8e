/*
 * Builds a JSParseRootNode from source text by recursive descent. parse reads options from a
 * JSParseState, sets up a JSFlexScanner, parses top-level statements until EOF, then merges the
 * collected comments into the children sorted by offset. Tokens flow through fLookahead, filled
 * lazily by peek; next moves the head into fPrev and counts it in fConsumed, which
 * statementOrError, classNode and object compare to detect a step that consumed nothing. Node
 * ranges come from start() and here() through finish. Expressions descend assignment, conditional,
 * binary, unary, leftHandSide, members, primary; JSX is skipped as raw text and doc comments are
 * attached to the statement or member that follows them.
 */
package com.talralin.editor.js.parsing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import beaver.Symbol;

import com.talralin.editor.js.parsing.ast.*;
import com.talralin.editor.js.parsing.lexer.JSTokenType;
import com.talralin.editor.js.sdoc.model.DocumentationBlock;
import com.talralin.parsing.IParseState;
import com.talralin.parsing.IParser;
import com.talralin.parsing.ParseResult;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseNode;

/**
 * Hand-written recursive-descent JS parser (ES5 plus class, arrow functions, let/const,
 * import/export, spread, computed and shorthand properties, template strings, regexes; tolerates
 * JSX when setEnableJsx(true)). Parsing never fails: unrecognized input becomes a JSErrorNode,
 * unclosed brackets end at the end of the text, so incomplete code being edited (e.g. "this.")
 * still gets a syntax tree.
 */
public class JSParser implements IParser
{
	/**
	 * The content type registered in ParserPoolFactory.
	 */
	public static final String CONTENT_TYPE = "com.talralin.contenttype.js"; //$NON-NLS-1$

	/**
	 * Runs once when the class loads, so loading JSParser is enough to register it.
	 */
	static
	{
		register();
	}

	/**
	 * Registers the JS parser with ParserPoolFactory (also done once when the JSParser class
	 * loads).
	 */
	public static void register()
	{
		ParserPoolFactory.register(CONTENT_TYPE, JSParser::new);
	}

	/**
	 * Padded with spaces so that contains(" " + word + " ") matches whole words only: "static"
	 * matches, a fragment such as "tat" does not.
	 */
	private static final String MODIFIERS = " static async get set "; //$NON-NLS-1$

	private JSFlexScanner fScanner;
	private String fSource;
	private int fOffset;
	private boolean fJsx;
	private boolean fAttachDocs;
	/**
	 * Tokens scanned but not yet consumed; index 0 is the current token.
	 */
	private final List<Symbol> fLookahead = new ArrayList<Symbol>();
	/**
	 * The last consumed token, which here() builds on; null before the first.
	 */
	private Symbol fPrev;
	/**
	 * Counts consumed tokens and never decreases; callers compare two readings to see whether
	 * anything was consumed.
	 */
	private int fConsumed;

	/**
	 * All parse state lives in fields reset here, so one instance handles one parse at a time.
	 */
	public ParseResult parse(IParseState parseState) throws Exception
	{
		fSource = (parseState.getSource() == null) ? "" : parseState.getSource(); //$NON-NLS-1$
		fOffset = parseState.getStartingOffset();
		// Defaults when the state is not a JSParseState: comments collected, docs attached, no
		// JSX, no sleeping.
		boolean comments = true;
		boolean sleep = false;
		fAttachDocs = true;
		fJsx = false;
		if (parseState instanceof JSParseState)
		{
			JSParseState state = (JSParseState) parseState;
			comments = state.isCollectComments();
			fAttachDocs = state.isAttachDocumentation();
			fJsx = state.isEnableJsx();
			sleep = state.isNeedSleep();
		}
		fScanner = new JSFlexScanner();
		// The scanner gets the same offset, so every token position is in document coordinates.
		fScanner.setSource(fSource, fOffset);
		fLookahead.clear();
		fPrev = null;

		List<JSNode> children = new ArrayList<JSNode>();
		while (!at(JSTokenType.EOF))
		{
			children.add(statementOrError());
			// Sleeps 1 ms after every 50 top-level statements.
			if (sleep && children.size() % 50 == 0)
			{
				Thread.sleep(1);
			}
		}
		if (comments)
		{
			for (Symbol comment : fScanner.getComments())
			{
				children.add(new JSCommentNode(comment));
			}
			// Collections.sort is stable, so a comment and a statement at the same offset keep the
			// statement first.
			Collections.sort(children, Comparator.comparingInt(JSNode::getStartingOffset));
		}
		JSParseRootNode root = new JSParseRootNode(children.toArray(new JSNode[children.size()]));
		// The root spans the whole text; for empty text the end is one before the start.
		root.setLocation(fOffset, fOffset + fSource.length() - 1);
		return new ParseResult(root);
	}

	// ---- tokens ----

	private Symbol peek(int i)
	{
		// Scans only as many tokens as the caller looks ahead.
		while (fLookahead.size() <= i)
		{
			fLookahead.add(fScanner.scanToken());
		}
		return fLookahead.get(i);
	}

	private JSTokenType type(int i)
	{
		return JSFlexScanner.typeOf(peek(i));
	}

	private boolean at(JSTokenType type)
	{
		return type(0) == type;
	}

	private boolean atIdentifier(String name)
	{
		return at(JSTokenType.IDENTIFIER) && name.equals(peek(0).value);
	}

	private Symbol next()
	{
		fPrev = peek(0);
		// EOF is never removed, so at the end peek(0) keeps returning it and every loop that
		// checks EOF stops.
		if (fPrev.getId() != JSTokenType.EOF.getIndex())
		{
			fLookahead.remove(0);
			fConsumed++;
		}
		return fPrev;
	}

	private Symbol eat(JSTokenType type)
	{
		return at(type) ? next() : null;
	}

	private int start()
	{
		return peek(0).getStart();
	}

	/**
	 * The position after the previous token (where the empty range of a missing part starts).
	 */
	private int here()
	{
		// Token ends are inclusive, hence the +1; before any token this is the starting offset.
		return (fPrev == null) ? fOffset : fPrev.getEnd() + 1;
	}

	private <T extends JSNode> T finish(T node, int start)
	{
		// The node ends where the previous token ends; the max keeps an empty range when nothing
		// was consumed: start 20, previous token ending at 15 gives end max(15, 19) = 19.
		node.setLocation(start, Math.max(here() - 1, start - 1));
		return node;
	}

	private boolean newlineBefore(Symbol token)
	{
		// Converts both document offsets to local indexes, clamped to the text, and looks for '\n'
		// in the gap, including any comments in it.
		int from = Math.max(0, here() - fOffset);
		int to = Math.min(fSource.length(), token.getStart() - fOffset);
		return from < to && fSource.substring(from, to).indexOf('\n') >= 0;
	}

	private boolean isName(JSTokenType type)
	{
		// Keywords count as names, so they are accepted as property names and import/export names.
		return type == JSTokenType.IDENTIFIER || type.isKeyword();
	}

	private JSIdentifierNode identifier()
	{
		return new JSIdentifierNode(next());
	}

	private JSNode missing()
	{
		// A zero-length error node at here(): after a token ending at 9 it is JSErrorNode(10, 9).
		return new JSErrorNode(here(), here() - 1);
	}

	// ---- statements ----

	/**
	 * Parses a statement; when no token was consumed, skips the current token as a JSErrorNode so
	 * that parsing advances.
	 */
	private JSNode statementOrError()
	{
		// If statement consumed nothing, the current token becomes an error node, so every loop
		// calling this method advances.
		int consumed = fConsumed;
		JSNode statement = statement();
		if (fConsumed == consumed && !at(JSTokenType.EOF))
		{
			Symbol token = next();
			return new JSErrorNode(token.getStart(), token.getEnd());
		}
		return statement;
	}

	private List<JSNode> statements(JSTokenType... closers)
	{
		List<JSNode> result = new ArrayList<JSNode>();
		// Stops at EOF or any of the closers, leaving the closer for the caller to consume.
		loop: while (!at(JSTokenType.EOF))
		{
			for (JSTokenType closer : closers)
			{
				if (at(closer))
				{
					break loop;
				}
			}
			result.add(statementOrError());
		}
		return result;
	}

	private JSNode statement()
	{
		int start = start();
		Symbol doc = documentationBefore(start);
		JSNode result;
		switch (type(0))
		{
			case LCURLY:
				// an object in a JSON document: { "key": ... } (including a { "ke being typed) is
				// an object literal, not a block
				boolean json = type(1) == JSTokenType.STRING && (type(2) == JSTokenType.COLON || type(2) == JSTokenType.COMMA
						|| type(2) == JSTokenType.RCURLY || type(2) == JSTokenType.EOF);
				// With "{ "a": 1 }" the tokens LCURLY, STRING, COLON choose the object literal.
				result = json ? expressionStatement() : block();
				break;
			case VAR:
			case CONST:
				result = var(false);
				// Semicolons are optional everywhere: eat returns null and changes nothing when
				// the token is absent.
				eat(JSTokenType.SEMICOLON);
				break;
			case FUNCTION:
				result = function(start);
				break;
			case CLASS:
				result = classNode();
				break;
			case IF:
				result = ifStatement();
				break;
			case FOR:
				result = forStatement();
				break;
			case WHILE:
				next();
				JSNode condition = condition();
				result = finish(new JSWhileNode(condition, statementOrError()), start);
				break;
			case DO:
				next();
				JSNode body = statementOrError();
				eat(JSTokenType.WHILE);
				result = finish(new JSDoNode(body, condition()), start);
				eat(JSTokenType.SEMICOLON);
				break;
			case RETURN:
				next();
				// No value when ';', '}', EOF or a line break follows: "return\nx" is an empty
				// return followed by a separate statement x.
				boolean empty = at(JSTokenType.SEMICOLON) || at(JSTokenType.RCURLY) || at(JSTokenType.EOF) || newlineBefore(peek(0));
				result = finish(new JSReturnNode(empty ? new JSEmptyNode(here()) : expression(false)), start);
				eat(JSTokenType.SEMICOLON);
				break;
			case BREAK:
			case CONTINUE:
				boolean isBreak = next().getId() == JSTokenType.BREAK.getIndex();
				// A label counts only on the same line as break or continue.
				JSNode[] label = (at(JSTokenType.IDENTIFIER) && !newlineBefore(peek(0))) ? new JSNode[] { identifier() } : new JSNode[0];
				result = finish(isBreak ? new JSBreakNode(label) : new JSContinueNode(label), start);
				eat(JSTokenType.SEMICOLON);
				break;
			case THROW:
				next();
				result = finish(new JSThrowNode(expression(false)), start);
				eat(JSTokenType.SEMICOLON);
				break;
			case TRY:
				result = tryStatement();
				break;
			case SWITCH:
				result = switchStatement();
				break;
			case WITH:
				next();
				JSNode object = condition();
				result = finish(new JSWithNode(object, statementOrError()), start);
				break;
			case SEMICOLON:
			case DEBUGGER:
				next();
				// debugger also yields an empty node, with no separate node type.
				result = new JSEmptyNode(start);
				eat(JSTokenType.SEMICOLON);
				break;
			case IMPORT:
				// "import(" and "import." are expressions; only the other forms are declarations.
				result = (type(1) == JSTokenType.LPAREN || type(1) == JSTokenType.DOT) ? expressionStatement() : importDeclaration();
				break;
			case EXPORT:
				result = exportDeclaration();
				break;
			case IDENTIFIER:
				// An identifier followed by ':' starts a labelled statement.
				if (type(1) == JSTokenType.COLON)
				{
					JSIdentifierNode name = identifier();
					next();
					result = finish(new JSLabelledNode(name, statementOrError()), start);
				}
				else if (atIdentifier("let") && (type(1) == JSTokenType.IDENTIFIER || type(1) == JSTokenType.LCURLY //$NON-NLS-1$
						|| type(1) == JSTokenType.LBRACKET))
				{
					// let is a declaration only before an identifier, '{' or '['; otherwise, as in
					// "let = 5", it is an ordinary identifier.
					result = var(false);
					eat(JSTokenType.SEMICOLON);
				}
				else if (atIdentifier("async") && type(1) == JSTokenType.FUNCTION //$NON-NLS-1$
						&& fSource.substring(peek(0).getEnd() + 1 - fOffset, peek(1).getStart() - fOffset).indexOf('\n') < 0)
				{
					// async counts only with no line break before function; the gap is read from
					// the text between the two tokens.
					next();
					result = function(start);
				}
				else
				{
					result = expressionStatement();
				}
				break;
			default:
				result = expressionStatement();
				break;
		}
		attachDocumentation(result, doc);
		return result;
	}

	private JSNode expressionStatement()
	{
		JSNode result = expression(false);
		eat(JSTokenType.SEMICOLON);
		return result;
	}

	private JSStatementsNode block()
	{
		int start = start();
		eat(JSTokenType.LCURLY);
		List<JSNode> list = statements(JSTokenType.RCURLY);
		Symbol close = eat(JSTokenType.RCURLY);
		JSStatementsNode result = finish(new JSStatementsNode(list.toArray(new JSNode[list.size()])), start);
		if (close == null)
		{
			// no '}' before the end of the text: the block ends where it would be typed
			result.setLocation(start, fOffset + fSource.length());
		}
		return result;
	}

	/**
	 * ( expression ), going on as usual when a parenthesis is missing.
	 */
	private JSNode condition()
	{
		eat(JSTokenType.LPAREN);
		JSNode result = expression(false);
		eat(JSTokenType.RPAREN);
		return result;
	}

	private JSVarNode var(boolean noIn)
	{
		int start = start();
		Symbol kind = next();
		List<JSNode> declarations = new ArrayList<JSNode>();
		do
		{
			int declarationStart = start();
			JSNode name = bindingTarget();
			// noIn stops the initializer at "in", so "for (var k in o)" yields the declaration k
			// and leaves "in" for forStatement.
			JSNode value = (eat(JSTokenType.EQUAL) != null) ? assignment(noIn) : new JSEmptyNode(here());
			declarations.add(finish(new JSDeclarationNode(name, value), declarationStart));
		}
		while (eat(JSTokenType.COMMA) != null);
		return finish(new JSVarNode(kind, declarations.toArray(new JSNode[declarations.size()])), start);
	}

	private JSNode bindingTarget()
	{
		switch (type(0))
		{
			case IDENTIFIER:
				return identifier();
			case LCURLY:
				return object();
			case LBRACKET:
				return array();
			default:
				// No name token gives an empty error node; nothing is consumed.
				return missing();
		}
	}

	private JSNode ifStatement()
	{
		int start = start();
		next();
		JSNode condition = condition();
		JSNode trueBlock = statementOrError();
		// Without else the false branch is an empty node at here().
		JSNode falseBlock = (eat(JSTokenType.ELSE) != null) ? statementOrError() : new JSEmptyNode(here());
		return finish(new JSIfNode(condition, trueBlock, falseBlock), start);
	}

	private JSNode forStatement()
	{
		int start = start();
		next();
		// The await of "for await" is skipped and not kept in the tree.
		if (atIdentifier("await")) //$NON-NLS-1$
		{
			next();
		}
		eat(JSTokenType.LPAREN);
		JSNode initializer;
		if (at(JSTokenType.SEMICOLON))
		{
			initializer = new JSEmptyNode(start());
		}
		else if (at(JSTokenType.VAR) || at(JSTokenType.CONST) || atIdentifier("let")) //$NON-NLS-1$
		{
			// Parsed with noIn so an "in" after the declaration is left for the for-in check
			// below.
			initializer = var(true);
		}
		else
		{
			initializer = expression(true);
		}
		// "of" is matched as an identifier text, not a keyword type.
		if (at(JSTokenType.IN) || atIdentifier("of")) //$NON-NLS-1$
		{
			short type = at(JSTokenType.IN) ? JSNodeTypes.FOR_IN : JSNodeTypes.FOR_OF;
			next();
			JSNode object = expression(false);
			eat(JSTokenType.RPAREN);
			return finish(new JSForInNode(initializer, object, statementOrError(), type), start);
		}
		eat(JSTokenType.SEMICOLON);
		// An empty condition or update gets an empty node at the next token's start.
		JSNode condition = at(JSTokenType.SEMICOLON) ? new JSEmptyNode(start()) : expression(false);
		eat(JSTokenType.SEMICOLON);
		JSNode advance = at(JSTokenType.RPAREN) ? new JSEmptyNode(start()) : expression(false);
		eat(JSTokenType.RPAREN);
		return finish(new JSForNode(initializer, condition, advance, statementOrError()), start);
	}

	private JSNode tryStatement()
	{
		int start = start();
		next();
		JSNode body = block();
		// Missing catch or finally parts become empty nodes.
		JSNode catchBlock = new JSEmptyNode(here());
		JSNode finallyBlock;
		if (at(JSTokenType.CATCH))
		{
			int catchStart = start();
			next();
			JSNode parameter = new JSEmptyNode(here());
			// The catch parameter is optional, as in "catch {".
			if (eat(JSTokenType.LPAREN) != null)
			{
				parameter = bindingTarget();
				eat(JSTokenType.RPAREN);
			}
			catchBlock = finish(new JSCatchNode(parameter, block()), catchStart);
		}
		if (at(JSTokenType.FINALLY))
		{
			int finallyStart = start();
			next();
			finallyBlock = finish(new JSFinallyNode(block()), finallyStart);
		}
		else
		{
			finallyBlock = new JSEmptyNode(here());
		}
		return finish(new JSTryNode(body, catchBlock, finallyBlock), start);
	}

	private JSNode switchStatement()
	{
		int start = start();
		next();
		List<JSNode> children = new ArrayList<JSNode>();
		children.add(condition());
		eat(JSTokenType.LCURLY);
		// Only case and default entries are read; any other token ends the loop and then only a
		// '}' is consumed.
		while (at(JSTokenType.CASE) || at(JSTokenType.DEFAULT))
		{
			int caseStart = start();
			boolean isCase = next().getId() == JSTokenType.CASE.getIndex();
			List<JSNode> list = new ArrayList<JSNode>();
			if (isCase)
			{
				list.add(expression(false));
			}
			eat(JSTokenType.COLON);
			// A case body runs up to the next case, default or '}'.
			list.addAll(statements(JSTokenType.CASE, JSTokenType.DEFAULT, JSTokenType.RCURLY));
			JSNode[] array = list.toArray(new JSNode[list.size()]);
			children.add(finish(isCase ? new JSCaseNode(array) : new JSDefaultNode(array), caseStart));
		}
		eat(JSTokenType.RCURLY);
		return finish(new JSSwitchNode(children.toArray(new JSNode[children.size()])), start);
	}

	private JSNode importDeclaration()
	{
		int start = start();
		next();
		List<JSNode> children = new ArrayList<JSNode>();
		// A bare module string, as in import "mod", has no specifiers.
		if (!at(JSTokenType.STRING))
		{
			// A default import, optionally followed by a comma and more specifiers.
			if (at(JSTokenType.IDENTIFIER))
			{
				int specifierStart = start();
				children.add(finish(new JSImportSpecifierNode(identifier()), specifierStart));
				eat(JSTokenType.COMMA);
			}
			specifiers(children, true);
			if (atIdentifier("from")) //$NON-NLS-1$
			{
				children.add(fromClause());
			}
		}
		else
		{
			children.add(fromClause());
		}
		eat(JSTokenType.SEMICOLON);
		return finish(new JSImportDeclarationNode(children.toArray(new JSNode[children.size()])), start);
	}

	/**
	 * * as name or { a, b as c }, added to children.
	 */
	private void specifiers(List<JSNode> children, boolean isImport)
	{
		// The '*' token itself is wrapped by identifier() as the first name.
		if (at(JSTokenType.STAR))
		{
			int specifierStart = start();
			JSNode star = identifier();
			children.add(finish(specifier(isImport, star), specifierStart));
		}
		else if (eat(JSTokenType.LCURLY) != null)
		{
			// Names may be keywords such as default, or strings.
			while (isName(type(0)) || at(JSTokenType.STRING))
			{
				int specifierStart = start();
				JSNode name = at(JSTokenType.STRING) ? new JSStringNode(next()) : identifier();
				children.add(finish(specifier(isImport, name), specifierStart));
				// An entry without a following comma ends the list.
				if (eat(JSTokenType.COMMA) == null)
				{
					break;
				}
			}
			eat(JSTokenType.RCURLY);
		}
	}

	private JSNode specifier(boolean isImport, JSNode name)
	{
		JSNode[] names = new JSNode[] { name };
		// "as" is a renaming only when a name follows, so "{ as }" imports a name spelled as.
		if (atIdentifier("as") && isName(type(1))) //$NON-NLS-1$
		{
			next();
			names = new JSNode[] { name, identifier() };
		}
		return isImport ? new JSImportSpecifierNode(names) : new JSExportSpecifierNode(names);
	}

	private JSNode fromClause()
	{
		int start = start();
		if (atIdentifier("from")) //$NON-NLS-1$
		{
			next();
		}
		// A missing module string gives an empty error node.
		JSNode module = at(JSTokenType.STRING) ? new JSStringNode(next()) : missing();
		return finish(new JSFromClauseNode(module), start);
	}

	private JSNode exportDeclaration()
	{
		int start = start();
		next();
		List<JSNode> children = new ArrayList<JSNode>();
		boolean isDefault = eat(JSTokenType.DEFAULT) != null;
		// The specifier forms apply only without default.
		if (!isDefault && (at(JSTokenType.STAR) || at(JSTokenType.LCURLY)))
		{
			specifiers(children, false);
			if (atIdentifier("from")) //$NON-NLS-1$
			{
				children.add(fromClause());
			}
			eat(JSTokenType.SEMICOLON);
		}
		else if (at(JSTokenType.FUNCTION) || at(JSTokenType.CLASS) || at(JSTokenType.VAR) || at(JSTokenType.CONST)
				|| (atIdentifier("let") && type(1) == JSTokenType.IDENTIFIER) //$NON-NLS-1$
				|| (atIdentifier("async") && type(1) == JSTokenType.FUNCTION)) //$NON-NLS-1$
		{
			// Declarations go through statement, which checks for a doc comment between export and
			// the declaration.
			children.add(statement());
		}
		else
		{
			// Anything else, such as "export default a + b", is taken as one assignment
			// expression.
			children.add(assignment(false));
			eat(JSTokenType.SEMICOLON);
		}
		return finish(new JSExportDeclarationNode(isDefault, children.toArray(new JSNode[children.size()])), start);
	}

	// ---- functions and classes ----

	private JSFunctionNode function(int start)
	{
		next();
		// The generator '*' is consumed but not recorded.
		eat(JSTokenType.STAR);
		// An anonymous function gets an empty name node.
		JSNode name = (at(JSTokenType.IDENTIFIER)) ? identifier() : new JSEmptyNode(here());
		JSParametersNode parameters = parameters();
		return finish(new JSFunctionNode(name, parameters, functionBody()), start);
	}

	private JSParametersNode parameters()
	{
		int start = start();
		List<JSNode> list = new ArrayList<JSNode>();
		// Without '(' the parameter list is empty.
		if (eat(JSTokenType.LPAREN) != null)
		{
			list = elements(JSTokenType.RPAREN);
		}
		return finish(new JSParametersNode(list.toArray(new JSNode[list.size()])), start);
	}

	/**
	 * Comma-separated (possibly spread) assignment expressions up to closer (which is consumed
	 * too).
	 */
	private List<JSNode> elements(JSTokenType closer)
	{
		List<JSNode> list = new ArrayList<JSNode>();
		// Stops at the closer, at EOF or after an element with no comma; "a, )" ends at the
		// closer, so a trailing comma is accepted.
		while (!at(closer) && !at(JSTokenType.EOF))
		{
			list.add(spreadOrAssignment());
			if (eat(JSTokenType.COMMA) == null)
			{
				break;
			}
		}
		eat(closer);
		return list;
	}

	private JSNode spreadOrAssignment()
	{
		int start = start();
		if (eat(JSTokenType.DOT_DOT_DOT) != null)
		{
			return finish(new JSSpreadElementNode(assignment(false)), start);
		}
		return assignment(false);
	}

	private JSNode functionBody()
	{
		// Without '{' the body is an empty statements node.
		return at(JSTokenType.LCURLY) ? block() : new JSStatementsNode();
	}

	private JSNode classNode()
	{
		int start = start();
		next();
		List<JSNode> children = new ArrayList<JSNode>();
		children.add(at(JSTokenType.IDENTIFIER) ? identifier() : new JSEmptyNode(here()));
		// The superclass is a left-hand side expression, so "extends a.b(c)" is read whole.
		children.add((eat(JSTokenType.EXTENDS) != null) ? leftHandSide() : new JSEmptyNode(here()));
		if (eat(JSTokenType.LCURLY) != null)
		{
			while (!at(JSTokenType.RCURLY) && !at(JSTokenType.EOF))
			{
				// Stray semicolons between members are skipped.
				if (eat(JSTokenType.SEMICOLON) == null)
				{
					int consumed = fConsumed;
					JSNode member = member(true);
					// A member that consumed nothing ends the class body, so a bad token cannot
					// loop forever; the caller's statement loop handles it.
					if (fConsumed == consumed)
					{
						break;
					}
					children.add(member);
				}
			}
			eat(JSTokenType.RCURLY);
		}
		return finish(new JSClassNode(children.toArray(new JSNode[children.size()])), start);
	}

	/**
	 * One entry of an object literal or class body.
	 */
	private JSNode member(boolean inClass)
	{
		int start = start();
		Symbol doc = documentationBefore(start);
		JSNode result;
		if (!inClass && at(JSTokenType.DOT_DOT_DOT))
		{
			result = spreadOrAssignment();
		}
		else
		{
			StringBuilder prefix = new StringBuilder();
			short type = JSNodeTypes.FUNCTION;
			// A modifier counts only if a key can follow, so in "get() {}" get stays the key;
			// "static async foo()" gives the prefix "static async ".
			while (((at(JSTokenType.IDENTIFIER) && MODIFIERS.contains(" " + peek(0).value + " ")) || at(JSTokenType.STAR)) //$NON-NLS-1$
					&& isPropertyKey(type(1)))
			{
				String word = (String) next().value;
				// The last get or set seen sets the node type; static, async and '*' leave it
				// unchanged.
				type = "get".equals(word) ? JSNodeTypes.GETTER : "set".equals(word) ? JSNodeTypes.SETTER : type; //$NON-NLS-1$ //$NON-NLS-2$
				prefix.append(word).append(' ');
			}
			JSNode key = propertyKey();
			if (at(JSTokenType.LPAREN))
			{
				JSParametersNode parameters = parameters();
				JSMethodNode method = finish(new JSMethodNode(prefix.toString(), key, parameters, functionBody(), type), start);
				// In an object the method is wrapped in a name-value pair with no colon and no
				// value.
				result = inClass ? method : finish(new JSNameValuePairNode(method, null, null), start);
			}
			else
			{
				// Classes take no colon; '=' gives a class field or an object pattern default as
				// in "{a = 1}"; shorthand "{a}" keeps value null.
				Symbol colon = inClass ? null : eat(JSTokenType.COLON);
				JSNode value = (colon != null || eat(JSTokenType.EQUAL) != null) ? assignment(false) : null;
				result = finish(new JSNameValuePairNode(key, colon, value), start);
			}
		}
		attachDocumentation(result, doc);
		return result;
	}

	private boolean isPropertyKey(JSTokenType type)
	{
		// STAR is included for "async *gen()", where '*' follows a modifier.
		return isName(type) || type == JSTokenType.STRING || type == JSTokenType.NUMBER || type == JSTokenType.LBRACKET
				|| type == JSTokenType.STAR;
	}

	private JSNode propertyKey()
	{
		int start = start();
		switch (type(0))
		{
			case STRING:
				return new JSStringNode(next());
			case NUMBER:
				return new JSNumberNode(next());
			case LBRACKET:
				next();
				JSNode expression = assignment(false);
				eat(JSTokenType.RBRACKET);
				return finish(new JSComputedPropertyNode(expression), start);
			default:
				// Keywords are valid keys, as in "{ default: 1 }".
				return isName(type(0)) ? identifier() : missing();
		}
	}

	// ---- expressions ----

	private JSNode expression(boolean noIn)
	{
		int start = start();
		JSNode first = assignment(noIn);
		// A lone expression is returned as is, without a comma node.
		if (!at(JSTokenType.COMMA))
		{
			return first;
		}
		List<JSNode> list = new ArrayList<JSNode>();
		list.add(first);
		while (eat(JSTokenType.COMMA) != null)
		{
			list.add(assignment(noIn));
		}
		return finish(new JSCommaNode(list.toArray(new JSNode[list.size()])), start);
	}

	private JSNode assignment(boolean noIn)
	{
		int start = start();
		// "x => ..." with a single unparenthesized parameter.
		if (at(JSTokenType.IDENTIFIER) && type(1) == JSTokenType.ARROW)
		{
			JSNode parameter = identifier();
			return arrow(start, finish(new JSParametersNode(parameter), start), noIn);
		}
		// "async x => ..."; the async token is consumed but not kept.
		if (atIdentifier("async") && type(1) == JSTokenType.IDENTIFIER && type(2) == JSTokenType.ARROW) //$NON-NLS-1$
		{
			next();
			int parameterStart = start();
			JSNode parameter = identifier();
			return arrow(start, finish(new JSParametersNode(parameter), parameterStart), noIn);
		}
		// A parenthesized arrow head is first parsed as an expression and converted once '=>' is
		// seen: "(a, b) =>" arrives as a group around a comma node.
		JSNode left = conditional(noIn);
		if (at(JSTokenType.ARROW))
		{
			return arrow(start, toParameters(left), noIn);
		}
		short type = assignmentType(type(0));
		if (type < 0)
		{
			return left;
		}
		Symbol operator = next();
		// Recursing here makes assignment right-associative: "a = b = c" is a = (b = c).
		JSNode right = assignment(noIn);
		return finish(new JSAssignmentNode(left, operator, right, type), start);
	}

	private JSNode arrow(int start, JSParametersNode parameters, boolean noIn)
	{
		next();
		JSNode body = at(JSTokenType.LCURLY) ? block() : assignment(noIn);
		// The first child is an empty name at the arrow's start.
		return finish(new JSArrowFunctionNode(new JSEmptyNode(start), parameters, body), start);
	}

	/**
	 * Turns what was parsed as an expression before an arrow into a parameter list: (), (a, b), a,
	 * async (a).
	 */
	private JSParametersNode toParameters(JSNode node)
	{
		if (node instanceof JSParametersNode)
		{
			return (JSParametersNode) node;
		}
		IParseNode[] children = new IParseNode[] { node };
		if (node instanceof JSGroupNode)
		{
			IParseNode inner = node.getChild(0);
			// A group around a comma node gives one parameter per element; otherwise its single
			// inner node.
			children = (inner instanceof JSCommaNode) ? inner.getChildren() : new IParseNode[] { inner };
		}
		else if (node instanceof JSInvokeNode)
		{
			// "async (a, b) =>" was parsed as a call of async, so its arguments become the
			// parameters.
			children = ((JSInvokeNode) node).getArguments().getChildren();
		}
		JSNode[] parameters = new JSNode[children.length];
		System.arraycopy(children, 0, parameters, 0, children.length);
		JSParametersNode result = new JSParametersNode(parameters);
		// The list spans the whole node it replaces.
		result.setLocation(node.getStartingOffset(), node.getEndingOffset());
		return result;
	}

	private static short assignmentType(JSTokenType type)
	{
		switch (type)
		{
			case EQUAL:
				return JSNodeTypes.ASSIGN;
			case PLUS_EQUAL:
				return JSNodeTypes.ADD_AND_ASSIGN;
			case MINUS_EQUAL:
				return JSNodeTypes.SUBTRACT_AND_ASSIGN;
			case STAR_EQUAL:
				return JSNodeTypes.MULTIPLY_AND_ASSIGN;
			case FORWARD_SLASH_EQUAL:
				return JSNodeTypes.DIVIDE_AND_ASSIGN;
			case PERCENT_EQUAL:
				return JSNodeTypes.MOD_AND_ASSIGN;
			case LESS_LESS_EQUAL:
				return JSNodeTypes.SHIFT_LEFT_AND_ASSIGN;
			case GREATER_GREATER_EQUAL:
				return JSNodeTypes.SHIFT_RIGHT_AND_ASSIGN;
			case GREATER_GREATER_GREATER_EQUAL:
				return JSNodeTypes.ARITHMETIC_SHIFT_RIGHT_AND_ASSIGN;
			case AMPERSAND_EQUAL:
				return JSNodeTypes.BITWISE_AND_AND_ASSIGN;
			case PIPE_EQUAL:
				return JSNodeTypes.BITWISE_OR_AND_ASSIGN;
			case CARET_EQUAL:
				return JSNodeTypes.BITWISE_XOR_AND_ASSIGN;
			case STAR_STAR_EQUAL:
				return JSNodeTypes.EXPONENT_AND_ASSIGN;
			default:
				return -1;
		}
	}

	private JSNode conditional(boolean noIn)
	{
		int start = start();
		JSNode test = binary(1, noIn);
		if (eat(JSTokenType.QUESTION) == null)
		{
			return test;
		}
		// The middle branch is parsed with in allowed, whatever noIn says.
		JSNode trueCase = assignment(false);
		// Without ':' the false branch is an empty error node.
		JSNode falseCase = (eat(JSTokenType.COLON) != null) ? assignment(noIn) : missing();
		return finish(new JSConditionalNode(test, trueCase, falseCase), start);
	}

	/**
	 * Precedence climbing. 0 means not a binary operator.
	 */
	private static int precedence(JSTokenType type, boolean noIn)
	{
		switch (type)
		{
			// ?? and || share the lowest level.
			case QUESTION_QUESTION:
			case PIPE_PIPE:
				return 1;
			case AMPERSAND_AMPERSAND:
				return 2;
			case PIPE:
				return 3;
			case CARET:
				return 4;
			case AMPERSAND:
				return 5;
			case EQUAL_EQUAL:
			case EXCLAMATION_EQUAL:
			case EQUAL_EQUAL_EQUAL:
			case EXCLAMATION_EQUAL_EQUAL:
				return 6;
			case IN:
				// Under noIn, "in" is not an operator, which ends a for-in initializer.
				return noIn ? 0 : 7;
			case LESS:
			case GREATER:
			case LESS_EQUAL:
			case GREATER_EQUAL:
			case INSTANCEOF:
				return 7;
			case LESS_LESS:
			case GREATER_GREATER:
			case GREATER_GREATER_GREATER:
				return 8;
			case PLUS:
			case MINUS:
				return 9;
			case STAR:
			case FORWARD_SLASH:
			case PERCENT:
				return 10;
			case STAR_STAR:
				return 11;
			default:
				return 0;
		}
	}

	private JSNode binary(int minPrecedence, boolean noIn)
	{
		int start = start();
		JSNode left = unary();
		while (true)
		{
			JSTokenType type = type(0);
			int precedence = precedence(type, noIn);
			// Ends at any non-operator or at an operator weaker than the caller's level.
			if (precedence == 0 || precedence < minPrecedence)
			{
				return left;
			}
			Symbol operator = next();
			// precedence + 1 makes operators left-associative: in "a - b - c" the right side holds
			// only b, so the result is (a - b) - c. ** recurses at its own level, so "a ** b ** c"
			// is a ** (b ** c).
			JSNode right = binary((type == JSTokenType.STAR_STAR) ? precedence : precedence + 1, noIn);
			// Levels 1-2 (logical) and 6-7 (equality, relational) build boolean nodes; the rest
			// build arithmetic ones.
			left = finish(precedence <= 2 || (precedence >= 6 && precedence <= 7) ? new JSBinaryBooleanOperatorNode(left,
					operator, right, binaryType(type)) : new JSBinaryArithmeticOperatorNode(left, operator, right, binaryType(type)), start);
		}
	}

	private static short binaryType(JSTokenType type)
	{
		switch (type)
		{
			case QUESTION_QUESTION:
				return JSNodeTypes.NULLISH;
			case PIPE_PIPE:
				return JSNodeTypes.LOGICAL_OR;
			case AMPERSAND_AMPERSAND:
				return JSNodeTypes.LOGICAL_AND;
			case PIPE:
				return JSNodeTypes.BITWISE_OR;
			case CARET:
				return JSNodeTypes.BITWISE_XOR;
			case AMPERSAND:
				return JSNodeTypes.BITWISE_AND;
			case EQUAL_EQUAL:
				return JSNodeTypes.EQUAL;
			case EXCLAMATION_EQUAL:
				return JSNodeTypes.NOT_EQUAL;
			case EQUAL_EQUAL_EQUAL:
				return JSNodeTypes.IDENTITY;
			case EXCLAMATION_EQUAL_EQUAL:
				return JSNodeTypes.NOT_IDENTITY;
			case IN:
				return JSNodeTypes.IN;
			case LESS:
				return JSNodeTypes.LESS_THAN;
			case GREATER:
				return JSNodeTypes.GREATER_THAN;
			case LESS_EQUAL:
				return JSNodeTypes.LESS_THAN_OR_EQUAL;
			case GREATER_EQUAL:
				return JSNodeTypes.GREATER_THAN_OR_EQUAL;
			case INSTANCEOF:
				return JSNodeTypes.INSTANCE_OF;
			case LESS_LESS:
				return JSNodeTypes.SHIFT_LEFT;
			case GREATER_GREATER:
				return JSNodeTypes.SHIFT_RIGHT;
			case GREATER_GREATER_GREATER:
				return JSNodeTypes.ARITHMETIC_SHIFT_RIGHT;
			case PLUS:
				return JSNodeTypes.ADD;
			case MINUS:
				return JSNodeTypes.SUBTRACT;
			case STAR:
				return JSNodeTypes.MULTIPLY;
			case FORWARD_SLASH:
				return JSNodeTypes.DIVIDE;
			case PERCENT:
				return JSNodeTypes.MOD;
			default:
				// binary calls this only for tokens with a nonzero precedence, and STAR_STAR is
				// the only one without its own case.
				return JSNodeTypes.EXPONENT;
		}
	}

	private JSNode unary()
	{
		int start = start();
		short type;
		switch (type(0))
		{
			case DELETE:
				type = JSNodeTypes.DELETE;
				break;
			case VOID:
				type = JSNodeTypes.VOID;
				break;
			case TYPEOF:
				type = JSNodeTypes.TYPEOF;
				break;
			case PLUS:
				type = JSNodeTypes.POSITIVE;
				break;
			case MINUS:
				type = JSNodeTypes.NEGATIVE;
				break;
			case TILDE:
				type = JSNodeTypes.BITWISE_NOT;
				break;
			case EXCLAMATION:
				type = JSNodeTypes.LOGICAL_NOT;
				break;
			case PLUS_PLUS:
				type = JSNodeTypes.PRE_INCREMENT;
				break;
			case MINUS_MINUS:
				type = JSNodeTypes.PRE_DECREMENT;
				break;
			case IDENTIFIER:
				// await and yield are operators only when the next token can start an operand;
				// "yield;" stays an identifier.
				boolean operand = type(1) == JSTokenType.IDENTIFIER || type(1) == JSTokenType.THIS || type(1) == JSTokenType.NEW
						|| type(1) == JSTokenType.LPAREN || type(1) == JSTokenType.LBRACKET || type(1) == JSTokenType.STRING;
				type = !operand ? -1 : atIdentifier("await") ? JSNodeTypes.AWAIT : atIdentifier("yield") ? JSNodeTypes.YIELD : -1; //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				type = -1;
				break;
		}
		if (type >= 0)
		{
			Symbol operator = next();
			// Recursion allows stacked operators such as "- -x" or "!typeof x".
			JSNode expression = unary();
			return finish(new JSPreUnaryOperatorNode(operator, expression, type), start);
		}
		JSNode expression = leftHandSide();
		// A postfix ++ or -- must be on the same line as its operand.
		if ((at(JSTokenType.PLUS_PLUS) || at(JSTokenType.MINUS_MINUS)) && !newlineBefore(peek(0)))
		{
			return finish(new JSPostUnaryOperatorNode(next(), expression), start);
		}
		return expression;
	}

	private JSNode leftHandSide()
	{
		int start = start();
		JSNode expression = at(JSTokenType.NEW) ? construct() : primary();
		return members(expression, start, true);
	}

	/**
	 * The suffix chain of property accesses, subscripts and calls (only the first two when calls is
	 * false).
	 */
	private JSNode members(JSNode expression, int start, boolean calls)
	{
		while (true)
		{
			switch (type(0))
			{
				case DOT:
				case QUESTION_DOT:
					Symbol dot = next();
					// For "a?.(x)" or "a?.[i]" the ?. is consumed and the loop goes on to the call
					// or subscript; the optional marker is not kept.
					if (dot.getId() == JSTokenType.QUESTION_DOT.getIndex() && (at(JSTokenType.LPAREN) || at(JSTokenType.LBRACKET)))
					{
						continue;
					}
					// after "a." and a line break, a statement keyword is not taken as the property
					// name
					boolean name = isName(type(0)) && !(type(0).isKeyword() && newlineBefore(peek(0)));
					expression = finish(new JSGetPropertyNode(expression, dot, name ? identifier() : missing()), start);
					break;
				case LBRACKET:
					next();
					JSNode index = expression(false);
					eat(JSTokenType.RBRACKET);
					expression = finish(new JSGetElementNode(expression, index), start);
					break;
				case LPAREN:
					// calls is false for a new callee, so "new A(b)" leaves (b) to construct as
					// its arguments.
					if (!calls)
					{
						return expression;
					}
					expression = finish(new JSInvokeNode(expression, arguments()), start);
					break;
				case TEMPLATE:
					if (!calls)
					{
						return expression;
					}
					// A tagged template is a call whose only argument is the template as a string
					// node.
					Symbol template = next();
					JSArgumentsNode arguments = new JSArgumentsNode(new JSStringNode(template));
					arguments.setLocation(template.getStart(), template.getEnd());
					expression = finish(new JSInvokeNode(expression, arguments), start);
					break;
				default:
					return expression;
			}
		}
	}

	private JSArgumentsNode arguments()
	{
		int start = start();
		next();
		List<JSNode> list = elements(JSTokenType.RPAREN);
		// With "f(a" at the end fPrev is a, not ')'; with "f(g()" it is the ')' that ends g() and
		// so ends the last argument. eat(EOF) moves fPrev to EOF without consuming it, so here()
		// is the text end and finish ends the list on the last character.
		if (JSFlexScanner.typeOf(fPrev) != JSTokenType.RPAREN
				|| !list.isEmpty() && list.get(list.size() - 1).getEndingOffset() == fPrev.getEnd())
		{
			// no ')' (the last token is not one or ends the last argument): at the end of the text,
			// the list and the nodes holding it end there
			eat(JSTokenType.EOF);
		}
		return finish(new JSArgumentsNode(list.toArray(new JSNode[list.size()])), start);
	}

	private JSNode construct()
	{
		int start = start();
		next();
		// "new.target": the new token becomes an identifier and only property accesses follow.
		if (at(JSTokenType.DOT))
		{
			return members(new JSIdentifierNode(fPrev), start, false);
		}
		int calleeStart = start();
		// Nested new, as in "new new A()()", recurses; the callee chain takes no calls so the
		// parentheses stay arguments.
		JSNode callee = members(at(JSTokenType.NEW) ? construct() : primary(), calleeStart, false);
		JSArgumentsNode arguments;
		if (at(JSTokenType.LPAREN))
		{
			arguments = arguments();
		}
		else
		{
			arguments = new JSArgumentsNode();
			// Without '(' the arguments are an empty list at here().
			arguments.setLocation(here(), here() - 1);
		}
		return finish(new JSConstructNode(callee, arguments), start);
	}

	private JSNode primary()
	{
		int start = start();
		switch (type(0))
		{
			case IDENTIFIER:
				if (atIdentifier("async") && type(1) == JSTokenType.FUNCTION) //$NON-NLS-1$
				{
					next();
					return function(start);
				}
				return identifier();
			case SUPER:
			// super and import are kept as identifier nodes.
			case IMPORT:
				return identifier();
			case THIS:
				return new JSThisNode(next());
			case NULL:
				return new JSNullNode(next());
			case TRUE:
				return new JSTrueNode(next());
			case FALSE:
				return new JSFalseNode(next());
			case NUMBER:
				return new JSNumberNode(next());
			case STRING:
			case TEMPLATE:
				return new JSStringNode(next());
			case REGEX:
				return new JSRegexNode(next());
			case LBRACKET:
				return array();
			case LCURLY:
				return object();
			case FUNCTION:
				return function(start);
			case CLASS:
				return classNode();
			case LPAREN:
				next();
				// "()" becomes an empty parameter list, which toParameters returns as is when '=>'
				// follows.
				if (at(JSTokenType.RPAREN))
				{
					next();
					return finish(new JSParametersNode(), start);
				}
				List<JSNode> list = elements(JSTokenType.RPAREN);
				// One element stays unwrapped, none gives an empty error node, several become a
				// comma node.
				JSNode inner = (list.size() == 1) ? list.get(0) : list.isEmpty() ? missing() : new JSCommaNode(list.toArray(new JSNode[list.size()]));
				if (list.size() > 1)
				{
					// The comma node is not built by finish, so its range is set from its first
					// and last elements.
					inner.setLocation(list.get(0).getStartingOffset(), list.get(list.size() - 1).getEndingOffset());
				}
				return finish(new JSGroupNode(inner), start);
			case LESS:
				if (fJsx)
				{
					return jsx();
				}
				// Nothing is consumed here, so at statement level statementOrError turns the '<'
				// into an error node.
				return missing();
			default:
				return missing();
		}
	}

	private JSNode array()
	{
		int start = start();
		next();
		List<JSNode> list = new ArrayList<JSNode>();
		while (!at(JSTokenType.RBRACKET) && !at(JSTokenType.EOF))
		{
			// A hole, as in "[1,,2]", becomes an empty node at the comma.
			if (at(JSTokenType.COMMA))
			{
				list.add(new JSEmptyNode(start()));
				next();
				continue;
			}
			list.add(spreadOrAssignment());
			if (eat(JSTokenType.COMMA) == null)
			{
				break;
			}
		}
		eat(JSTokenType.RBRACKET);
		return finish(new JSArrayNode(list.toArray(new JSNode[list.size()])), start);
	}

	private JSNode object()
	{
		int start = start();
		next();
		List<JSNode> list = new ArrayList<JSNode>();
		while (!at(JSTokenType.RCURLY) && !at(JSTokenType.EOF))
		{
			int consumed = fConsumed;
			JSNode member = member(false);
			// A member that consumed nothing ends the literal and avoids an endless loop.
			if (fConsumed == consumed)
			{
				break;
			}
			list.add(member);
			if (eat(JSTokenType.COMMA) == null)
			{
				break;
			}
		}
		eat(JSTokenType.RCURLY);
		return finish(new JSObjectNode(list.toArray(new JSNode[list.size()])), start);
	}

	// ---- JSX ----

	/**
	 * Skips a JSX element as raw text (with nested elements and {...}) as one JSJsxNode, then
	 * rescans from the element's end.
	 */
	private JSNode jsx()
	{
		int from = start() - fOffset;
		int to = skipJsxElement(from);
		Symbol symbol = new Symbol(JSTokenType.LESS.getIndex(), fOffset + from, fOffset + to - 1, fSource.substring(from, to));
		// Comments the scanner already recorded while peeking into the element are dropped.
		fScanner.getComments().removeIf(c -> c.getStart() >= symbol.getStart());
		// The buffered tokens came from the element's text, so they are discarded and rescanned
		// after it.
		fLookahead.clear();
		// RPAREN as the previous type makes a slash right after the element division.
		fScanner.reset(to, JSTokenType.RPAREN);
		// Moving fPrev to the element and counting it lets here() and the progress checks see the
		// element as consumed.
		fPrev = symbol;
		fConsumed++;
		return new JSJsxNode(symbol);
	}

	private int skipJsxElement(int i)
	{
		int length = fSource.length();
		// Steps over the '<'.
		i++;
		// the start tag (straight to > for a <> fragment)
		while (i < length && fSource.charAt(i) != '>')
		{
			char c = fSource.charAt(i);
			if (c == '{')
			{
				i = skipBraces(i);
				continue;
			}
			if (c == '"' || c == '\'')
			{
				int end = fSource.indexOf(c, i + 1);
				i = (end < 0) ? length : end + 1;
				continue;
			}
			// A self-closing tag ends the element after "/>".
			if (c == '/' && i + 1 < length && fSource.charAt(i + 1) == '>')
			{
				return i + 2;
			}
			i++;
		}
		// Steps past the '>' of the start tag.
		i++;
		// children, up to the matching end tag
		while (i < length)
		{
			char c = fSource.charAt(i);
			if (c == '{')
			{
				i = skipBraces(i);
			}
			else if (c == '<' && i + 1 < length && fSource.charAt(i + 1) == '/')
			{
				// The first closing tag ends this element; a nested element's closing tag was
				// already consumed by the recursive call, as in "<a><b/></a>".
				int end = fSource.indexOf('>', i);
				return (end < 0) ? length : end + 1;
			}
			else if (c == '<')
			{
				// A nested element, skipped recursively.
				i = skipJsxElement(i);
			}
			else
			{
				i++;
			}
		}
		return Math.min(i, length);
	}

	private int skipBraces(int i)
	{
		// Called on a '{', which raises depth to 1; the matching '}' brings it back to 0.
		int depth = 0;
		int length = fSource.length();
		for (; i < length; i++)
		{
			char c = fSource.charAt(i);
			if (c == '{')
			{
				depth++;
			}
			else if (c == '}' && --depth == 0)
			{
				return i + 1;
			}
			else if (c == '"' || c == '\'' || c == '`')
			{
				// Braces inside quotes are not counted; i stops on the closing quote and the
				// loop's i++ moves past it.
				int end = fSource.indexOf(c, i + 1);
				i = (end < 0) ? length : end;
			}
		}
		return length;
	}

	// ---- doc comments ----

	/**
	 * The doc comment /** ... *&#47; just before start (between it and the previous token); null if
	 * none.
	 */
	private Symbol documentationBefore(int start)
	{
		if (!fAttachDocs)
		{
			return null;
		}
		List<Symbol> comments = fScanner.getComments();
		// Searches from the newest comment; the first one ending before start decides the result.
		for (int i = comments.size() - 1; i >= 0; i--)
		{
			Symbol comment = comments.get(i);
			if (comment.getEnd() < start)
			{
				// The comment must lie after the previous token; one before it belongs to earlier
				// code.
				boolean adjacent = fPrev == null || comment.getStart() > fPrev.getEnd();
				return (adjacent && comment.getId() == JSTokenType.SDOC.getIndex()) ? comment : null;
			}
		}
		return null;
	}

	/**
	 * Attaches the doc to the statement (or object member) and also to the value it declares: the
	 * first initializer of a var, the right side of an assignment, the exported declaration, a
	 * property value.
	 */
	private void attachDocumentation(JSNode node, Symbol comment)
	{
		if (comment == null)
		{
			return;
		}
		// Parsed once; the same block is set on every node in the chain.
		DocumentationBlock block = DocumentationBlock.parse((String) comment.value, comment.getStart());
		JSNode target = node;
		while (target != null)
		{
			target.setDocumentation(block);
			IParseNode value = null;
			if (target instanceof JSVarNode)
			{
				// For a var only the first declarator's value is followed.
				value = ((JSDeclarationNode) target.getChild(0)).getValue();
			}
			else if (target instanceof JSAssignmentNode || target instanceof JSNameValuePairNode)
			{
				// The last child is the right side of an assignment or the value of a pair.
				value = target.getLastChild();
			}
			else if (target instanceof JSExportDeclarationNode)
			{
				// The first child is the exported declaration or expression.
				value = target.getFirstChild();
			}
			// Stops at a null or non-JSNode value, or one equal to the node itself.
			target = (value != target && value instanceof JSNode) ? (JSNode) value : null;
		}
	}
}
