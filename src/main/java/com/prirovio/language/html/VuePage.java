/*
 * Wraps one parsed HTML-like document to find the Vue instance options (the object literals
 * holding data, methods and the like) that apply to the whole page or to a template position in
 * it. parse builds the HTML tree with nested languages parsed, and the instance methods walk that
 * tree: script blocks yield option objects, keyed by SFC_EL for single-file components or by the
 * keys the instance finder produces. Offset-based lookups start from the node at the cursor and
 * climb through its ancestors. On pages that are not SFCs, an element's "#id" is matched against
 * the indexed Vue instances of this document, then of indexed JavaScript files tied to it, which
 * are read with fEncoding and parsed on demand. A small hand-written parser turns v-for attribute
 * text into JSVueForNode trees whose positions are shifted to document offsets.
 */
package com.prirovio.language.html;

import beaver.Scanner;
import beaver.Symbol;

import com.talralin.core.IFilter;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.parsing.HTMLParseRootNode;
import com.talralin.editor.html.parsing.HTMLParseState;
import com.talralin.editor.html.parsing.HTMLParser;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.html.parsing.ast.HTMLSpecialNode;
import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.parsing.JSFlexScanner;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.JSParser;
import com.talralin.editor.js.parsing.ast.JSAssignmentNode;
import com.talralin.editor.js.parsing.ast.JSConstructNode;
import com.talralin.editor.js.parsing.ast.JSExportDeclarationNode;
import com.talralin.editor.js.parsing.ast.JSGetPropertyNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.lexer.JSTokenType;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseNodeAttribute;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.util.ParseUtil;
import com.prirovio.core.utils.FileUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.JSVueForNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("restriction")
public class VuePage {
    private HTMLParseRootNode fRootNode;
    private Project fProject;
    private TextDocument fDocument;
    /**
     * Fixed at construction: true for documents whose isVue() holds or whose scope is
     * "source.ux.html". It selects the export-based lookup under SFC_EL instead of the instance
     * finder.
     */
    private boolean fSFC;

    /**
     * Kind tag held in fNodeType, which starts as DEFAULT and is changed only through setNodeType.
     */
    public enum SpecialNodeType {
        DEFAULT,VCLASS;
    }

    /**
     * Private, so instances come only from parse, which always passes a non-null
     * HTMLParseRootNode.
     */
    private VuePage(Project project, TextDocument document, HTMLParseRootNode htmlroot) {
        fRootNode = htmlroot;
        fProject = project;
        fDocument = document;
        fSFC = document.isVue() || "source.ux.html".equals(document.getScope());
    }

    public boolean isSFC() {
        return fSFC;
    }

    /**
     * Returns null when the parser's root is not an HTMLParseRootNode or when any exception is
     * thrown (its stack trace is printed), so callers must check for null.
     */
    public static VuePage parse(Project project, TextDocument document) {
        try {
            HTMLParser htmlparser = new HTMLParser();
            HTMLParseState htmlstate = new HTMLParseState(document.get());
            // Nested languages are parsed so that a script block's first child can be a JS parse
            // root, which getVueOptionObjects checks for.
            htmlstate.setParseNestedLanguage(true);
            IParseRootNode htmlroot = htmlparser.parse(htmlstate).getRootNode();
            if (!(htmlroot instanceof HTMLParseRootNode)) {
                return null;
            }
            return new VuePage(project, document, (HTMLParseRootNode) htmlroot);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Contains Vue's instance options(i.e. data. methods and so on )*/
    public Map<String, JSObjectNode> getVueOptionObjects() {
        final Map<String, JSObjectNode> objects = new HashMap<String, JSObjectNode>();
        ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
            public boolean include(IParseNode item) {
                if (item instanceof HTMLSpecialNode) {
                    HTMLSpecialNode script = (HTMLSpecialNode) item;
                    IParseNode root = script.getFirstChild();
                    if (root instanceof JSParseRootNode) {
                        JSParseRootNode rootNode = (JSParseRootNode) root;
                        // Uses this page's SFC mode. With putAll, a key found in a later script
                        // replaces the same key from an earlier one. The filter returns false
                        // after collecting from such a script and true for every other node.
                        objects.putAll(getVueInstanceOptions(rootNode,isSFC()));
                        return false;
                    }
                }
                return true;
            }
        }, false);
        return objects;
    }

    /**
     * The offset is used only on non-SFC pages. With offset -1 or on an SFC page, the option
     * object is whatever getVueOptionObjects holds under SFC_EL, and a missing entry passes null
     * to setVueOption.
     */
    public VueInstance getVueInstance(int offset) {
        VueInstance instance = new VueInstance(this);
        if(!isSFC() && (offset != -1)) {
            JSObjectNode option = getVueOptionObject(offset);
            instance.setVueOption(option);
        }else{
            Map<String,JSObjectNode> options = getVueOptionObjects();
            JSObjectNode option = options.get(SFC_EL);
            instance.setVueOption(option);
        }
        return instance;
    }

    /**
     * Resolves the option object for a cursor offset and returns null when none is found. It first
     * gathers candidate JavaScript files from the HTML index, then climbs from the node at the
     * offset through its ancestors. The first element whose "#id" is a Vue instance key, here or
     * in a referenced file, settles the result.
     */
    public JSObjectNode getVueOptionObject(int offset) {
        IParseNode activeElNode = getActiveHTMLNode(offset);
        HTMLIndexQueryHelper indexHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());

        Map<String,Set<String>> refs = indexHelper.getJSReferences(getProject());
        String docPath = getProject().getRelativeDocumentPath(getDocument().getURI()).toString();
        Set<String> javascriptRefs = new HashSet<String>();
        // Keeps every reference key whose document set contains this document's project-relative
        // path. Those files are searched when an id is not an instance of this document itself.
        if(CollectionsUtil.isNotEmpty(refs)) {
            for (Map.Entry<String,Set<String>> entry : refs.entrySet()) {
                if(entry.getValue().contains(docPath)) {
                    javascriptRefs.add(entry.getKey());
                }
            }
        }

        JSIndexQueryHelper jsHelper = JSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
        // Vue instance keys indexed for this document, compared below against "#" plus an element
        // id.
        Collection<String> instances = jsHelper.getVueInstances(getProject().getIndex(), getDocument().getURI());

        if (activeElNode != null) {
            for (IParseNode activeNode = activeElNode; activeNode != null; activeNode = activeNode.getParent()) {
                if (activeNode instanceof HTMLElementNode) {
                    HTMLElementNode element = (HTMLElementNode) activeNode;
                    String id = element.getID();
                    if (StringUtil.isNotEmpty(id)) {
                        String key  = "#"+id;
                        // A match here ends the whole search: if getVueOptionObjects lacks the
                        // key, null is returned and outer elements are not tried.
                        if (instances.contains(key)) {
                            Map<String, JSObjectNode> options = getVueOptionObjects();
                            if (options.containsKey(key)) {
                                return options.get(key);
                            }
                            return null;
                        }

                        if(!javascriptRefs.isEmpty()) {
                            // find in javascript file
                            for(String ref : javascriptRefs) {
                                File refFile = new File(FileUtil.ajust(ref));
                                // Referenced paths that do not exist on disk are skipped.
                                if(!refFile.exists()) {
                                    continue;
                                }

                                Collection<String> refInstances = jsHelper.getVueInstances(getProject().getIndex(), refFile.toURI());
                                if(refInstances.contains(key)) {
                                    // let's start to parse reference's content
                                    try {
                                        JSParser parser = new JSParser();
                                        // Read with fEncoding, which is utf-8 unless setEncoding
                                        // changed it, then parsed as JavaScript and analysed in
                                        // non-SFC mode.
                                        String source = FileUtils.readFileToString(refFile, fEncoding);
                                        JSParseState state = new JSParseState(source, 0, true, true);
                                        IParseRootNode rootNode = parser.parse(state).getRootNode();
                                        if(rootNode == null) {
                                            continue;
                                        }

                                        if(!(rootNode instanceof JSParseRootNode)) {
                                            continue;
                                        }

                                        JSParseRootNode jsRoot = (JSParseRootNode) rootNode;
                                        jsRoot.setURI(refFile.toURI());
                                        Map<String, JSObjectNode> options = getVueInstanceOptions(jsRoot,false);
                                        // The first readable referenced file whose index lists the
                                        // key decides, and a missing option returns null. A read
                                        // or parse failure falls into the empty catch, and the
                                        // loop moves on to the next file.
                                        if(!options.containsKey(key)) {
                                            return null;
                                        }

                                        return options.get(key);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private IParseNode getActiveHTMLNode(int offset) {
    	// A one-element array lets the anonymous filter hand its result back. The method returns
    	// null when no node contains the offset.
    	final IParseNode[] activeElNode = new IParseNode[1];
        // set active pos parameter for recursive treeApply
        final int curPos = offset;
        ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
            public boolean include(IParseNode item) {
                // Both branches return true, so the whole tree is walked. Each containing node
                // overwrites the slot, so the result is the last containing node in treeApply's
                // visiting order.
                if (item.contains(curPos)) {
                	activeElNode[0] = item;
                    return true;
                }
                return true;
            }
        }, false);
        return activeElNode[0];
    }

    /**
     * Returns the list of parse nodes of its v-for attribute associating with the HTML element
     * node where current cursor location is.
     */
    public List<JSVueForNode> getForBlockNodes(String forAttrName,int offset) {
        List<JSVueForNode> forNodes = new ArrayList<JSVueForNode>();
        IParseNode activeElNode = getActiveHTMLNode(offset);

        if(activeElNode != null) {
            // Each ancestor element, from the innermost outward, whose attribute value parses adds
            // one node. Nested loops therefore give a list ordered from inner to outer.
            for (IParseNode activeNode = activeElNode; activeNode != null; activeNode = activeNode.getParent()) {
                if (activeNode instanceof HTMLElementNode) {
                    HTMLElementNode forNode = (HTMLElementNode) activeNode;
                    String forExprString = forNode.getAttributeValue(forAttrName);
                    IParseNodeAttribute attr = forNode.getAttribute(forAttrName);
                    //Remove double quota,and use to comptute the proposal's offset
                    int startingOffset = 0;
                    if(attr != null) {
                        // Example: a value range starting at 40 (the opening quote) gives 41, the
                        // first character of the expression.
                        startingOffset = attr.getValueRange().getStartingOffset()+1;
                    }

                    if(forExprString != null &&  forExprString.startsWith("{{") && forExprString.endsWith("}}")){
                        // syntax : v-for='{{item in items}}'
                        forExprString = forExprString.substring(2, forExprString.length()-2);
                        // Example: "{{item in items}}" becomes "item in items", and the 41 from
                        // above becomes 43, so positions still match the document.
                        startingOffset += 2;
                    }

                    if(StringUtil.isNotBlank(forExprString)) {
                        try {
                            JSVueForNode node = parseForNode(forExprString);
                            if(node != null) {
                                // The node gets a fresh root whose parent is the element.
                                // addOffset then moves the node's positions, which the scanner
                                // counted from the start of the expression string, to document
                                // positions.
                                JSParseRootNode rootNode = new JSParseRootNode();
                                rootNode.setParent(forNode);
                                rootNode.addChild(node);
                                rootNode.setLocation(node.getStart(), node.getEnd());
                                //Add offset for the indentifier nodes of the for node
                                ParseUtil.addOffset(rootNode, startingOffset,false);
                                forNodes.add(node);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Scanner.Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return forNodes;
    }

    /**
     * Recursive-descent parser over JSFlexScanner tokens for v-for text such as "item in items",
     * "item, index in list" or "(item, index) in obj.list". The current token lives in token, and
     * each helper leaves it at a known position for the next.
     */
    private static class ForNodeParser {
        private JSFlexScanner fScanner;
        private Symbol token;
        /**
         * On a scanner error the trace is printed and token keeps its previous value.
         */
        void advance()
        {
            try {
                token = fScanner.nextToken();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Scanner.Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Any error, including the RuntimeException thrown for malformed text, is printed and
         * turned into a null result.
         */
        public JSVueForNode parse(String forExprString) {
            try {
                fScanner = new JSFlexScanner();
                fScanner.setSource(forExprString);
                advance();
                JSVueForNode fornode = matchForNode();
                return fornode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private JSVueForNode matchForNode() {
            // token ids: 1 identifier, 4 left parenthesis, 33 comma, 0 end of input
            switch (token.getId()) {
                case 1:
                    JSNode item = new JSIdentifierNode(token);
                    advance();
                    // After the first identifier, a comma means more loop variables follow, and
                    // they are collected up to "in". ensure then checks that current token without
                    // advancing.
                    if (token.getId() == 33) {
                        JSParametersNode params = matchVforParamsNode(item);
                        Symbol in = ensure(JSTokenType.IN);
                        JSNode list = matchListNode();
                        return new JSVueForNode(in, params, list);
                    } else {
                        // Any other token except end of input must itself be "in", giving a single
                        // loop variable as in "item in items". A lone identifier such as "items"
                        // yields a node holding only the list part.
                        if (token.getId() != 0) {
                            JSParametersNode params = new JSParametersNode(item);
                            Symbol in = ensure(JSTokenType.IN);
                            JSNode list = matchListNode();
                            return new JSVueForNode(in, params, list);
                        }
                        return new JSVueForNode(null, null, item);
                    }
                case 4:
                    Symbol lparen = token;
                    // For "(item, index) in list", matchParamsNode stops on the closing
                    // parenthesis, so eat must advance once to reach "in".
                    JSParametersNode params = matchParamsNode();
                    @SuppressWarnings("unused")
                    Symbol rparen = token;
                    Symbol in = eat(JSTokenType.IN);
                    JSNode list = matchListNode();
                    return new JSVueForNode(in, params, list);
                default:
                    throw new RuntimeException("Parse error! error token : " + token.toString());
            }
        }

        /**
         * Unlike eat, this checks the current token without advancing, and throws when it is not
         * of the given type.
         */
        private Symbol ensure(JSTokenType type) {
            if (token.getId() != type.getIndex())
                throw new RuntimeException("Parse error!Expect " + type.getName() + ",but the token is " + token.value);
            return token;
        }

        private JSNode matchListNode() {
            // list node = list of property get; token 54 is the dot
            JSNode list = new JSIdentifierNode(eat(JSTokenType.IDENTIFIER));
            advance();
            while (token.getId() != 0) {
                if (token.getId() == 54) {
                    Symbol dot = token;
                    list = new JSGetPropertyNode(list, dot, new JSIdentifierNode(eat(JSTokenType.IDENTIFIER)));
                }
                advance();
            }
            return list;
        }

        /**
         * Advances first, then requires the new token to be of the given type and returns it.
         */
        private Symbol eat(JSTokenType type) {
            advance();
            if (token.getId() != type.getIndex())
                throw new RuntimeException("Parse error!Expect " + type.getName() + ",but the token is " + token.value);
            return token;
        }

        private JSParametersNode matchParamsNode() {
            // Entered with token on the left parenthesis. Each round takes one identifier, then
            // needs a right parenthesis to stop or a comma to go on, so "()" or "(a b)" throw.
            // Leaves token on the right parenthesis.
            List<JSNode> params = new ArrayList<JSNode>();
            do {
                if (token.getId() == 0) {
                    throw new RuntimeException("Parse error!Expect " + JSTokenType.RPAREN.getName()
                            + ",but the token is EOF!");
                }

                params.add(new JSIdentifierNode(eat(JSTokenType.IDENTIFIER)));
                advance();
                // 35 is the right parenthesis
                if (token.getId() == 35) {
                    break;
                } else if (token.getId() == 33) {
                    continue;
                } else {
                    throw new RuntimeException("Parse error!Expect " + JSTokenType.COMMA.getName() + " or )!");
                }
            } while (true);

            return new JSParametersNode(params.toArray(new JSNode[0]));
        }

        private JSParametersNode matchVforParamsNode(JSNode item) {
            // Entered with token on the comma after item, which is already the first parameter.
            // Ends on "in" and leaves token there for ensure. Example: "item, index, key in obj"
            // gives three parameters.
            List<JSNode> params = new ArrayList<JSNode>();
            params.add(item);
            do {
                if (token.getId() == 0) {
                    throw new RuntimeException("Parse error!Expect " + JSTokenType.IN.getName()
                            + ",but the token is EOF!\"");
                }

                params.add(new JSIdentifierNode(eat(JSTokenType.IDENTIFIER)));
                advance();
                // 57 is the "in" keyword
                if (token.getId() == 57) {
                    break;
                } else if (token.getId() == 33) {
                    continue;
                } else {
                    throw new RuntimeException("Parse error!Expect " + JSTokenType.COMMA.getName() + " or in !\"");
                }
            } while (true);

            return new JSParametersNode(params.toArray(new JSNode[0]));
        }

    }

    protected JSVueForNode parseForNode(String forExprString) throws IOException, Scanner.Exception {
        // A new ForNodeParser per call, since the parser keeps scanner and token state. Malformed
        // text gives null here rather than an exception.
        ForNodeParser parser = new ForNodeParser();
        return parser.parse(forExprString);
    }

    private Project getProject() {
        return this.fProject;
    }

    private TextDocument getDocument() {
        return this.fDocument;
    }

    public Collection<String> getIdentifiers() {
        final Collection<String> result = new HashSet<String>();
        // Gathers the text of every JS identifier node reachable from the HTML root. The set drops
        // duplicate names.
        ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
            @Override
            public boolean include(IParseNode item) {
                if(item instanceof JSIdentifierNode) {
                    result.add(item.getText());
                }
                return true;
            }
        },false);

        return result;
    }

    /**
     * In SFC mode, returns at most one entry, under SFC_EL: the first top-level child that is
     * either an export declaration resolving to an object literal or an assignment whose left side
     * prints as "module.exports" with an object literal on the right. Otherwise
     * JSVueInstanceFinder supplies the map, whose keys getVueOptionObject compares with "#" plus
     * an element id.
     */
    public static Map<String, JSObjectNode> getVueInstanceOptions(IParseNode node,boolean isSFC) {
        Map<String, JSObjectNode> objects = new HashMap<String, JSObjectNode>();
        if(isSFC) {
            IParseNode container = node;
            // A node that is not a JS root is replaced by its root node, so only top-level
            // statements are searched.
            if (!(node instanceof JSParseRootNode)) {
                container = node.getRootNode();
            }

            JSExportDeclarationNode exportNode;
            for (IParseNode child : container) {
                if (child instanceof JSExportDeclarationNode) {
                    exportNode = (JSExportDeclarationNode) child;
                    IParseNode eNode = exportNode.getFirstChild();
                    eNode  = com.talralin.editor.js.contentassist.ParseUtil.getEqualsExpressNode(eNode);
                    if (eNode instanceof JSObjectNode) {
                        objects.put(SFC_EL, (JSObjectNode) eNode);
                        return objects;
                    }
                }
                else if (child instanceof JSAssignmentNode) {
                    JSAssignmentNode assignNode = (JSAssignmentNode) child;

                    if ("module.exports".equals(assignNode.getLeftHandSide().toString()))
                    {
                        IParseNode eNode = assignNode.getRightHandSide();
                        if (eNode instanceof JSObjectNode) {
                            objects.put(SFC_EL, (JSObjectNode) eNode);
                            return objects;
                        }
                    }
                }
            }
        }else {
            JSVueInstanceFinder finder = new JSVueInstanceFinder();
            // The node must be a JSParseRootNode or another JSNode, or the cast throws.
            if (node instanceof JSParseRootNode) {
                finder.visit((JSParseRootNode) node);
            } else {
                finder.visit((JSNode) node);
            }

            objects.putAll(finder.getVueOptions());
        }
        return objects;
    }

    /**
     * Parses a template expression wrapped as a call and asks JSContentProcessor for the location
     * at offset-1. Returns null when the root is null or any exception occurs.
     */
    public static com.prirovio.language.js.LocationInfo parseTemplateExpr(String template_expr,int offset,int startingOffset) {
        JSParser parser = new JSParser();
        //Add "(" ahead and ")" rear to avoid the javascript syntax error
        String callPrefix = "__vue__call(";
        String source = callPrefix + template_expr + ")";
        //Make both side to keep the offset
        JSParseState state = new JSParseState(source,startingOffset-callPrefix.length(),false,false);

        try {
            IParseRootNode rootNode = parser.parse(state).getRootNode();
            JSContentProcessor jsProcessor = new JSContentProcessor();
            if (rootNode == null) {
                return null;
            }
            com.prirovio.language.js.LocationInfo info = jsProcessor.getLocation((JSParseRootNode)rootNode, offset-1);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SFC mode is taken from the root itself.
     */
    public static Map<String, JSNode> getVueOptions(JSParseRootNode root) {
        return getVueOptions(root,root.isSFC());
    }

    /**
     * A construct node is always analysed with the instance finder.
     */
    public static Map<String, JSNode> getVueOptions(JSConstructNode newVue) {
        return getVueOptions(newVue,false);
    }

    /**
     * Flattens every option object into one map of declarations via
     * VueInstance.getAllDeclarations. When a name appears in more than one object, the entry
     * visited last in the HashMap's iteration order wins.
     */
    private static Map<String, JSNode> getVueOptions(IParseNode container,boolean sfc) {
        Map<String, JSNode> result = new HashMap<String, JSNode>();

        Map<String, JSObjectNode> objects = getVueInstanceOptions(container, sfc);
        for(JSObjectNode objectNode : objects.values()) {
            Map<String, JSNode> propertiesNode = objectNode.getProperties();
            VueInstance instance = new VueInstance(propertiesNode);
            result.putAll(instance.getAllDeclarations());
        }

        return result;
    }

    /**
     * Returns the Vue instance holding the page's instance options (i.e. data, methods and so on).
     */
    public VueInstance getVueInstance() {
        return getVueInstance(-1);
    }

    /**
     * Charset for reading referenced JavaScript files in getVueOptionObject. It must be set before
     * that call to take effect.
     */
    private String fEncoding = "utf-8";

    public void setEncoding(String encoding) {
        this.fEncoding = encoding;
    }

    /**
     * Map key under which an SFC's single exported option object is stored and later looked up by
     * getVueInstance.
     */
    public static final String SFC_EL= "__sfc__";

    private SpecialNodeType fNodeType = SpecialNodeType.DEFAULT;

    public void setNodeType(SpecialNodeType type) {
        this.fNodeType = type;
    }

    public SpecialNodeType nodeType() {
        return this.fNodeType;
    }
}
