package com.prirovio.language.js;

import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSPropertyCollection;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.JSParser;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSClassNode;
import com.talralin.editor.js.parsing.ast.JSDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSFromClauseNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSImportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSImportSpecifierNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSMethodNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSReturnNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.parsing.ast.JSThisNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.talralin.index.core.Index;
import com.talralin.parsing.ast.IParseNode;
import com.prirovio.language.Definition;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.html.VueInstance;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Walks the syntax tree for the definition of the identifier or property at the caret: local
 * declarations (including Vue data/props/computed/methods added to the scope), module files of
 * import/require, and project files holding the member in the index; class names in :class bindings
 * go to their CSS definitions. A definition's end is exclusive (start + length).
 */
public class JSHyperlinkCollector extends JSTreeWalker
{
	/**
	 * Suffixes tried in turn for module paths.
	 */
	private static final String[] MODULE_SUFFIXES = { "", ".js", ".vue", ".nvue", "/index.js" }; //$NON-NLS-1$

	private static final int VCLASS = 1;

	private Collection<Definition> fHyperlinks = new ArrayList<Definition>();
	private TextDocument fDocument;
	private Project fProject;
	private JSParseRootNode fAst;
	private int fOffset;
	private int fNodeType;
	private boolean fDone;

	public JSHyperlinkCollector(TextDocument document, Project project, JSParseRootNode ast, int offset)
	{
		fDocument = document;
		fProject = project;
		fAst = ast;
		fOffset = offset;
	}

	/**
	 * 0 for a plain expression, 1 for a class binding (`:class`), whose names are CSS classes.
	 */
	public void setNodeType(int nodeType)
	{
		fNodeType = nodeType;
	}

	public Collection<Definition> getHyperlinks()
	{
		return fHyperlinks;
	}

	@Override
	public void visit(JSIdentifierNode node)
	{
		if (fDone || !atCaret(node))
		{
			return;
		}
		fDone = true;
		IParseNode parent = node.getParent();
		if (parent instanceof JSNameValuePairNode && ((JSNameValuePairNode) parent).getName() == node)
		{
			// key of an object literal: a class name in :class's {active: x}, otherwise the
			// definition itself
			if (fNodeType == VCLASS)
			{
				addClassDefinitions(node, node.getText());
			}
			return;
		}
		if (parent instanceof JSGetPropertyNode && parent.getLastChild() == node)
		{
			resolveProperty((JSGetPropertyNode) parent, node);
		}
		else
		{
			resolveSymbol(node);
		}
	}

	@Override
	public void visit(JSStringNode node)
	{
		if (fDone || !atCaret(node))
		{
			return;
		}
		fDone = true;
		if (fNodeType == VCLASS)
		{
			addClassDefinitions(node, getWordAtCaret(node));
		}
		else if (node.getParent() instanceof JSFromClauseNode || isRequireArgument(node))
		{
			addModuleDefinition(node, node.getString(), null);
		}
	}

	private boolean atCaret(IParseNode node)
	{
		return node.getStartingOffset() <= fOffset && fOffset <= node.getEndingOffset() + 1;
	}

	/**
	 * Identifier: its declaration in scope; otherwise a global symbol in the project index.
	 */
	private void resolveSymbol(JSIdentifierNode node)
	{
		String name = node.getText();
		JSScope scope = fAst.getGlobals().getScopeAtOffset(fOffset);
		JSPropertyCollection symbol = scope.getSymbol(name);
		if (symbol != null)
		{
			for (JSNode value : symbol.getValues())
			{
				addValueDefinition(node, value, name);
			}
		}
		if (fHyperlinks.isEmpty())
		{
			addIndexDefinitions(node, Collections.singletonList(JSTypeUtil.getDefaultGlobalType()));
		}
	}

	/**
	 * Property a.b: this.b in a Vue component, a property of a local object or a static method of a
	 * local class, then by a's inferred type in this file's type table, its prototype or class
	 * methods, and the project index.
	 */
	private void resolveProperty(JSGetPropertyNode property, JSIdentifierNode node)
	{
		String name = node.getText();
		IParseNode lhs = property.getLeftHandSide();
		JSNode vueOptions = ParseUtil.getVueInstance(node);
		if (lhs instanceof JSThisNode && vueOptions instanceof JSObjectNode)
		{
			VueInstance vue = new VueInstance(((JSObjectNode) vueOptions).getProperties());
			JSNode value = vue.getAllDeclarations().get(name);
			if (value == null && "source.ux.html".equals(fDocument.getScope())) //$NON-NLS-1$
			{
				// A quick app page's methods are the top-level functions of its options
				value = vue.getMethods(true).get(name);
			}
			if (value != null)
			{
				addValueDefinition(node, value, name);
				return;
			}
		}
		JSPropertyCollection owner = getSymbolPath(lhs);
		if (owner != null)
		{
			addPropertyDefinitions(node, owner);
			for (JSNode value : owner.getValues())
			{
				if (value instanceof JSObjectNode && ((JSObjectNode) value).getProperties().containsKey(name))
				{
					addValueDefinition(node, ((JSObjectNode) value).getProperties().get(name), name);
				}
				else if (value instanceof JSClassNode)
				{
					addClassMethods(node, (JSClassNode) value, true);
				}
			}
		}
		if (!fHyperlinks.isEmpty())
		{
			return;
		}
		List<TypeElement> types = ParseUtil.getParentObjectTypes(fProject, fDocument, node, property, fOffset, true,
				(vueOptions != null) ? "Vue" : null); //$NON-NLS-1$
		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(fProject, fDocument);
		for (TypeElement type : types)
		{
			addPropertyDefinitions(node, fAst.getGlobals().getTypes().getPropertyCollection(type.getName()));
			if (fHyperlinks.isEmpty())
			{
				addPrototypeMembers(node, type.getName());
			}
			if (fHyperlinks.isEmpty())
			{
				List<String> names = helper.getTypeAncestorNames(fProject.getIndex(), type.getName());
				names.add(0, type.getName());
				addIndexDefinitions(node, names);
			}
		}
	}

	/**
	 * Member of a type defined in this file outside its constructor: a property of the constructor's
	 * prototype, or an instance method of the class.
	 */
	private void addPrototypeMembers(JSIdentifierNode node, String typeName)
	{
		JSPropertyCollection symbol = fAst.getGlobals().getLocalSymbol(typeName);
		if (symbol == null)
		{
			return;
		}
		addPropertyDefinitions(node, symbol.getProperty("prototype")); //$NON-NLS-1$
		for (JSNode value : symbol.getValues())
		{
			if (value instanceof JSClassNode)
			{
				addClassMethods(node, (JSClassNode) value, false);
			}
		}
	}

	/**
	 * The values of the property named as the link text of a symbol, a type or a prototype (none
	 * when that is null).
	 */
	private void addPropertyDefinitions(JSIdentifierNode node, JSPropertyCollection collection)
	{
		JSPropertyCollection member = (collection == null) ? null : collection.getProperty(node.getText());
		if (member != null)
		{
			for (JSNode value : member.getValues())
			{
				addValueDefinition(node, value, node.getText());
			}
		}
	}

	/**
	 * The static or the instance methods of a class named as the link text.
	 */
	private void addClassMethods(JSIdentifierNode node, JSClassNode classNode, boolean isStatic)
	{
		for (JSMethodNode method : classNode.getMethods(isStatic))
		{
			if (node.getText().equals(method.getMethodName()))
			{
				addValueDefinition(node, method, node.getText());
			}
		}
	}

	/**
	 * The symbol found from an identifier or an a.b.c chain; null when not found.
	 */
	private JSPropertyCollection getSymbolPath(IParseNode node)
	{
		if (node instanceof JSIdentifierNode)
		{
			return fAst.getGlobals().getScopeAtOffset(fOffset).getSymbol(node.getText());
		}
		if (node instanceof JSGetPropertyNode)
		{
			JSPropertyCollection owner = getSymbolPath(((JSGetPropertyNode) node).getLeftHandSide());
			return (owner == null) ? null : owner.getProperty(node.getLastChild().getText());
		}
		return null;
	}

	/**
	 * One value of a symbol: import or require() goes to the module file, anything else to the name
	 * declaring it in this file.
	 */
	private void addValueDefinition(IParseNode link, JSNode value, String name)
	{
		if (value instanceof JSImportDeclarationNode)
		{
			JSNode from = ((JSImportDeclarationNode) value).getFromNode();
			if (from != null && from.getFirstChild() instanceof JSStringNode)
			{
				addModuleDefinition(link, ((JSStringNode) from.getFirstChild()).getString(), getImportedName(value, name));
			}
			return;
		}
		if (isRequire(value) && ((JSInvokeNode) value).getArguments().getFirstChild() instanceof JSStringNode)
		{
			addModuleDefinition(link, ((JSStringNode) ((JSInvokeNode) value).getArguments().getFirstChild()).getString(), null);
			return;
		}
		IParseNode target = getDeclarationName(value);
		add(link, new File(fDocument.getURI()).getAbsolutePath(), target.getStartingOffset(), target.getEndingOffset() + 1);
	}

	/**
	 * The name imported as localName (a for b in {a as b}); its declaration is looked up in the
	 * module, else the start of the file is used.
	 */
	private static String getImportedName(JSNode importNode, String localName)
	{
		for (IParseNode child : importNode)
		{
			if (child instanceof JSImportSpecifierNode && localName.equals(child.getLastChild().getText()))
			{
				return child.getFirstChild().getText();
			}
		}
		return localName;
	}

	/**
	 * The name a value declares: the name of a named function/class/method, or the left side of a
	 * declaration, key-value pair or assignment; else the value itself.
	 */
	private static IParseNode getDeclarationName(IParseNode value)
	{
		if (value instanceof JSReturnNode)
		{
			// a computed property is recorded as its return statement: take the enclosing function
			value = ParseUtil.getContainerFunction((JSNode) value);
		}
		if (value instanceof JSMethodNode
				|| ((value instanceof JSFunctionNode || value instanceof JSClassNode) && value.getFirstChild() instanceof JSIdentifierNode))
		{
			return value.getFirstChild();
		}
		IParseNode parent = value.getParent();
		if (parent instanceof JSDeclarationNode)
		{
			return ((JSDeclarationNode) parent).getIdentifier();
		}
		if (parent instanceof JSNameValuePairNode)
		{
			return ((JSNameValuePairNode) parent).getName();
		}
		if (parent instanceof JSAssignmentNode)
		{
			IParseNode lhs = ((JSAssignmentNode) parent).getLeftHandSide();
			return (lhs instanceof JSGetPropertyNode) ? lhs.getLastChild() : lhs;
		}
		return value;
	}

	/**
	 * Files in the project index where one of types has a member named as the link text: to the
	 * declaration in that file (library files excluded).
	 */
	private void addIndexDefinitions(IParseNode link, List<String> types)
	{
		Index index = fProject.getIndex();
		if (index == null)
		{
			return;
		}
		for (Map.Entry<String, Map<String, TypeElement>> file : JSIndexCacher.getInstance().getProjectCache(index).entrySet())
		{
			File source = new File(URI.create(file.getKey()));
			for (String name : types)
			{
				TypeElement type = file.getValue().get(name);
				if (type != null && type.getProperty(link.getText()) != null
						&& !source.getName().endsWith("." + LanguageServer.FRAMEWORK_FILE_EXTENSIONS) && source.isFile()) //$NON-NLS-1$
				{
					addFile(link, source, findDeclaration(parse(source), link.getText()));
					break;
				}
			}
		}
	}

	/**
	 * The file a module path points to (./ ../ relative to this file, @/ relative to the source
	 * root); when name is not null, to that name's declaration in it.
	 */
	private void addModuleDefinition(IParseNode link, String path, String name)
	{
		String base;
		if (path.startsWith("@/")) //$NON-NLS-1$
		{
			base = fProject.getSourceLocation() + path.substring(1);
		}
		else if (path.startsWith(".")) //$NON-NLS-1$
		{
			base = new File(new File(fDocument.getURI()).getParentFile(), path).getPath();
		}
		else
		{
			return;
		}
		for (String suffix : MODULE_SUFFIXES)
		{
			File file = new File(base + suffix);
			if (file.isFile())
			{
				addFile(link, file, (name == null) ? null : findDeclaration(parse(file), name));
				return;
			}
		}
	}

	private void addFile(IParseNode link, File file, IParseNode target)
	{
		String path = file.getAbsoluteFile().toPath().normalize().toString();
		if (target == null)
		{
			add(link, path, 0, 0);
		}
		else
		{
			add(link, path, target.getStartingOffset(), target.getEndingOffset() + 1);
		}
	}

	private void add(IParseNode link, String filePath, int targetStart, int targetEnd)
	{
		Definition definition = new Definition();
		definition.filePath = filePath;
		definition.startOffset = link.getStartingOffset();
		definition.endOffset = link.getEndingOffset() + 1;
		definition.targetStartOffset = targetStart;
		definition.targetEndOffset = targetEnd;
		fHyperlinks.add(definition);
	}

	private static IParseNode parse(File file)
	{
		try
		{
			return new JSParser().parse(new JSParseState(new TextDocument(file).get())).getRootNode();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The first name node in the tree that declares name: function, class, method, variable,
	 * key-value pair, assignment.
	 */
	private static IParseNode findDeclaration(IParseNode node, String name)
	{
		if (node == null)
		{
			return null;
		}
		IParseNode declared = null;
		if (node instanceof JSFunctionNode || node instanceof JSClassNode)
		{
			declared = node.getFirstChild();
		}
		else if (node instanceof JSDeclarationNode)
		{
			declared = ((JSDeclarationNode) node).getIdentifier();
		}
		else if (node instanceof JSNameValuePairNode)
		{
			declared = ((JSNameValuePairNode) node).getName();
		}
		else if (node instanceof JSAssignmentNode)
		{
			declared = getDeclarationName(((JSAssignmentNode) node).getRightHandSide());
		}
		if (declared != null && name.equals(declared.getText()))
		{
			return declared;
		}
		for (IParseNode child : node.getChildren())
		{
			IParseNode result = findDeclaration(child, name);
			if (result != null)
			{
				return result;
			}
		}
		return null;
	}

	private static boolean isRequireArgument(IParseNode node)
	{
		return isRequire(node.getParent().getParent());
	}

	private static boolean isRequire(IParseNode node)
	{
		return node instanceof JSInvokeNode && "require".equals(String.valueOf(((JSInvokeNode) node).getExpression())); //$NON-NLS-1$
	}

	/**
	 * The whitespace-separated word at the caret in a string (a or b in 'a b').
	 */
	private String getWordAtCaret(JSStringNode node)
	{
		String text = node.getText();
		int caret = Math.max(0, Math.min(text.length(), fOffset - node.getStartingOffset()));
		int start = caret;
		while (start > 0 && isClassChar(text.charAt(start - 1)))
		{
			start--;
		}
		int end = caret;
		while (end < text.length() && isClassChar(text.charAt(end)))
		{
			end++;
		}
		return text.substring(start, end);
	}

	private static boolean isClassChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

	/**
	 * Definitions of a class name in this page's style blocks and the project's style files (.name
	 * selectors).
	 */
	private void addClassDefinitions(IParseNode link, String name)
	{
		if (name.isEmpty())
		{
			return;
		}
		Pattern selector = Pattern.compile("\\." + Pattern.quote(name) + "(?![\\w-])"); //$NON-NLS-1$ //$NON-NLS-2$
		String page = fDocument.get();
		int style = page.indexOf("<style"); //$NON-NLS-1$
		if (style >= 0)
		{
			addMatch(link, new File(fDocument.getURI()), page, selector, style);
		}
		Map<String, Set<String>> classes = CSSIndexQueryHelper.createIndexHelper(fProject, fDocument).getClasses(fProject.getIndex());
		if (classes.containsKey(name))
		{
			for (String path : classes.get(name))
			{
				File file = new File(fProject.getLocation(), path);
				if (file.isFile() && !file.toURI().equals(fDocument.getURI()))
				{
					addMatch(link, file, new TextDocument(file).get(), selector, 0);
				}
			}
		}
	}

	private void addMatch(IParseNode link, File file, String text, Pattern selector, int from)
	{
		Matcher matcher = selector.matcher(text);
		if (matcher.find(from))
		{
			add(link, file.getAbsolutePath(), matcher.start(), matcher.end());
		}
	}
}
