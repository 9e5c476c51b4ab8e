package com.prirovio.language.js;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.js.JSMetadataLoader;
import com.talralin.editor.js.ScriptDocReader;
import com.talralin.editor.js.contentassist.index.JSFileIndexingParticipant;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.JSParser;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSClassNode;
import com.talralin.editor.js.parsing.ast.JSDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSMethodNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.IndexManager;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;
import com.prirovio.language.IContentProcessor;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.JSCompletionInfo;
import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.LanguageServer.OutlineItem;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Language entry for JavaScript (and JSON, njs, and TypeScript without its own server): content
 * processor, indexing, hyperlinks, AST for folding and the outline.
 */
public class JSLanguage implements ILanguage {

	public JSLanguage() {
		JSParser.register();
		IndexManager.instance().registerIndexingParticipant("js", this);
		new JSMetadataLoader().schedule();
	}

	@Override
	public IContentProcessor getContentProcessor(String scope) {
		return new JSContentProcessor();
	}

	/**
	 * A ScriptDoc library (*.sdocml) is read as XML; anything else is parsed as JavaScript.
	 */
	@Override
	public IFileStoreIndexingParticipant createIndexingParticipant(String name) {
		if (name.endsWith("." + LanguageServer.FRAMEWORK_FILE_EXTENSIONS)) {
			return new ScriptDocReader();
		}
		return new JSFileIndexingParticipant();
	}

	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		return new JSHyperlinkDetector();
	}

	@Override
	public IParseRootNode createAST(String source) {
		return parse(source, 0);
	}

	/**
	 * Functions (declared, or assigned as in `Foo.prototype.bar = function`), classes, methods,
	 * variables and object-literal properties, nested as in the code.
	 * Offsets are shifted by the range start, so a script block keeps its place in the page.
	 */
	@Override
	public List<OutlineItem> getOutlineItems(TextDocument document, IRange range) {
		List<OutlineItem> result = new ArrayList<OutlineItem>();
		IParseRootNode root = parse(document.get(), range == null ? 0 : range.getStartingOffset());
		if (root != null) {
			OutlineItem top = new OutlineItem();
			for (IParseNode child : root.getChildren()) {
				collect(child, top);
			}
			if (top.children != null) {
				result.addAll(top.children);
			}
		}
		return result;
	}

	/**
	 * Metadata completions for the client: the types of the core set ("") or the quick-app set
	 * ("QuickApp") as classes, and the members of its global type. Waits for the metadata loader
	 * when the metadata is not loaded yet.
	 */
	public static ICompletionProposal[] loadMetadataCompletions(String nature) {
		if (!JSIndexCacher.getInstance().isExistCache(JSMetadataLoader.METADATA_KEY)) {
			Job[] jobs = Job.getJobManager().find(JSMetadataLoader.class.getSimpleName());
			Job loader = (jobs.length > 0) ? jobs[0] : new JSMetadataLoader();
			if (jobs.length == 0) {
				loader.schedule();
			}
			try {
				loader.join();
			} catch (InterruptedException e) {
				IdeLog.logError(e);
				Thread.currentThread().interrupt();
				return new ICompletionProposal[0];
			}
		}
		Map<String, TypeElement> types = JSIndexCacher.getInstance().getCacher().get(JSMetadataLoader.METADATA_KEY)
				.get("QuickApp".equals(nature) ? JSMetadataLoader.QUICKAPP : JSMetadataLoader.CORE);
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		for (TypeElement type : (types == null) ? new ArrayList<TypeElement>() : types.values()) {
			// Class<X> holds X's static members; X itself is listed.
			if (type.isInternal() || type.getName().startsWith("Class<")) {
				continue;
			}
			if (JSTypeUtil.getDefaultGlobalType().equals(type.getName())) {
				for (PropertyElement property : type.getProperties()) {
					Completion completion = Completion.create(property instanceof FunctionElement ? Completion.Type.FUNCTION
							: Completion.Type.ATTRIBUTE, property.getName(), property.getDescription(), null, -1, -1);
					completion.info = new JSCompletionInfo(property);
					result.add(completion);
				}
			} else {
				result.add(Completion.create(Completion.Type.CLASS, type.getName(), type.getDescription(), null, -1, -1));
			}
		}
		return result.toArray(new ICompletionProposal[result.size()]);
	}

	private IParseRootNode parse(String source, int startOffset) {
		try {
			return new JSParser().parse(new JSParseState(source, startOffset, true, true)).getRootNode();
		} catch (Exception e) {
			IdeLog.logError(e);
			return null;
		}
	}

	/**
	 * Adds the outline item of node, if it has one, under parent and walks its children under that
	 * item; other nodes pass their children on to parent.
	 */
	private void collect(IParseNode node, OutlineItem parent) {
		OutlineItem item = null;
		if (node instanceof JSMethodNode) {
			item = createItem(((JSMethodNode) node).getMethodName(), node.getFirstChild(), node, Completion.Type.FUNCTION);
		} else if (node instanceof JSFunctionNode) {
			IParseNode name = node.getFirstChild();
			// Functions that are values are named by their declaration, property or assignment.
			IParseNode owner = node.getParent();
			if (name instanceof JSIdentifierNode && !(owner instanceof JSDeclarationNode)
					&& !(owner instanceof JSNameValuePairNode) && !(owner instanceof JSAssignmentNode)) {
				item = createItem(name.getText(), name, node, Completion.Type.FUNCTION);
			}
		} else if (node instanceof JSClassNode) {
			IParseNode name = node.getFirstChild();
			if (name instanceof JSIdentifierNode) {
				item = createItem(name.getText(), name, node, Completion.Type.CLASS);
			}
		} else if (node instanceof JSDeclarationNode) {
			IParseNode name = ((JSDeclarationNode) node).getIdentifier();
			if (name instanceof JSIdentifierNode) {
				item = createItem(name.getText(), name, node, getType(((JSDeclarationNode) node).getValue()));
			}
		} else if (node instanceof JSAssignmentNode && ((JSAssignmentNode) node).getRightHandSide() instanceof JSFunctionNode) {
			IParseNode left = ((JSAssignmentNode) node).getLeftHandSide();
			item = createItem(left.toString(), left, node, Completion.Type.FUNCTION);
		} else if (node instanceof JSNameValuePairNode && !(node.getFirstChild() instanceof JSMethodNode)) {
			IParseNode name = node.getFirstChild();
			String text = (name instanceof JSStringNode) ? ((JSStringNode) name).getString() : name.getText();
			item = createItem(text, name, node, getType(((JSNameValuePairNode) node).getValue()));
		}
		parent.addChild(item);
		for (IParseNode child : node.getChildren()) {
			collect(child, item != null ? item : parent);
		}
	}

	private Completion.Type getType(IParseNode value) {
		if (value instanceof JSFunctionNode) {
			return Completion.Type.FUNCTION;
		}
		return (value instanceof JSClassNode) ? Completion.Type.CLASS : Completion.Type.ATTRIBUTE;
	}

	/**
	 * The name's offsets go to startoffset/endoffset, the whole construct's to
	 * range_start/range_end.
	 */
	private OutlineItem createItem(String name, IParseNode nameNode, IParseNode node, Completion.Type type) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		OutlineItem item = new OutlineItem();
		item.name = name;
		item.startoffset = nameNode.getStartingOffset();
		item.endoffset = nameNode.getEndingOffset();
		item.range_start = node.getStartingOffset();
		item.range_end = node.getEndingOffset();
		item.type = type;
		return item;
	}
}
