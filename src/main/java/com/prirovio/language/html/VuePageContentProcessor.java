/*
 * Handles completion in Vue HTML documents. Region matching, directive attributes and component
 * support only take effect when the document scope is "source.vue.html". For :class and
 * v-bind:class values, the value text is located as a template expression, and class names come
 * from the "ClassString" special-list handler when the cursor sits where a class name belongs.
 * Other attributes and positions go to the superclass. Component names come from parsing the page
 * as a VuePage and reading its instance options.
 */
package com.prirovio.language.html;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.common.extensions.ISpecialValueListLocationType;
import com.talralin.editor.common.extensions.SpecialValueLocationType;
import com.talralin.editor.js.contentassist.LocationType;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSConditionalNode;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.Options;
import com.prirovio.language.Project;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

@SuppressWarnings("restriction")
public class VuePageContentProcessor extends AbstractNestedContentProcessor implements INestedContentProcessor {
    @Override
    public ITypedRegion matches(Project project, IDocument document, Options option) {
        // Any other scope returns null, so no region is matched for it.
        if ("source.vue.html".equals(getDocument().getScope())) {
            return super.matches(project, document, option);
        }
        return null;
    }

    @Override
    public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region,
            Options option) {
        return super.computeCompletions(project, document, region, option);
    }

    @Override
    public boolean hasAttrubute(String elementName, String attributeName, IRange activeRange) {
        // Other scopes and empty names answer false. Plain names such as class also answer false
        // here.
        if ("source.vue.html".equals(getDocument().getScope()) && StringUtil.isNotEmpty((attributeName))) {
            // In Vue HTML, directive names and their : and @ shorthands count as attributes.
            if (attributeName.startsWith("v-") || attributeName.startsWith(":") || attributeName.startsWith("@")) {

                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected String getForDirectiveName() {
        // VuePage.getForBlockNodes takes a directive name of this kind as its forAttrName.
        return "v-for";
    }

    @Override
    public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange,
            String elementName, String attributeName, Options option) {
        Collection<ICompletionProposal> results = new HashSet<ICompletionProposal>();
        // Characters that do not trigger completion yield an empty array.
        if (!isValidActivateChars(option.activeChar)) {
            return results.toArray(new ICompletionProposal[0]);
        }

        if (":class".equals(attributeName) || "v-bind:class".equals(attributeName)) {
            try {

                // The whole attribute value is read. Its start offset is passed along so that
                // nodes in the parsed expression can be matched to document offsets.
                int offset = option.offset;
                int start = activeRange.getStartingOffset();
                String expr = document.get(start, activeRange.getLength());
                com.prirovio.language.js.LocationInfo info = getTemplateLocation(expr,offset,start);

                // A null location skips both branches below, so the empty results array is
                // returned without asking the superclass.
                if(info != null) {
                    boolean computeClassList = false;
                    // Any property position inside an object literal is offered class names.
                    if(info.type == LocationType.IN_OBJECT_LITERAL_PROPERTY) {
                        computeClassList = true;
                    }
                    else if(info.activeNode instanceof JSStringNode) {
                        // This handles a conditional used directly as the bound value, such as
                        // cond ? 'a' : 'b', or as an array element.
                        if (info.activeNode.getParent() instanceof JSConditionalNode) {
                            JSConditionalNode cNode = (JSConditionalNode) info.activeNode.getParent();
                            if (isBindClassExpress(cNode)) {
                                computeClassList = true;
                            }
                        } else if (info.activeNode.getParent() instanceof JSNameValuePairNode
                                && info.activeNode.getParent().getFirstChild() == info.activeNode) {
                            JSNameValuePairNode pairNode = (JSNameValuePairNode) info.activeNode.getParent();
                            if (pairNode.getParent() instanceof JSObjectNode) {
                                JSObjectNode object = (JSObjectNode) pairNode.getParent();
                                if (isBindClassExpress(object)) {
                                    computeClassList = true;
                                }
                            }
                        } else if(isBindClassExpress((JSNode) info.activeNode)) {
                            computeClassList = true;
                        }
                    }

                    if(computeClassList) {
                        // If no "ClassString" handler is registered, nothing is proposed and the
                        // empty array is returned.
                        ISpecialListHandler handler = HTMLContentProcessor.SPEC_MAPS.get("ClassString");
                        if (handler != null) {
                            if (handler instanceof ISpecialValueListLocationType) {
                                ((ISpecialValueListLocationType) handler).setLocationType(SpecialValueLocationType.IN_HTML);
                            }
                            // With the end one below the start, the range is empty at the cursor,
                            // so proposals insert without replacing.
                            IRange replaceRange = new Range(offset, offset-1);
                            // An identifier node is itself a range, so the whole identifier is
                            // replaced.
                            if(info.activeNode instanceof JSIdentifierNode) {
                                replaceRange = (JSIdentifierNode)info.activeNode;
                            }
                            else if(info.activeNode instanceof JSStringNode) {
                                // Only the text between the quotes is replaced, not the quote
                                // characters.
                                replaceRange = new Range(info.activeNode.getStartingOffset()+1,info.activeNode.getEndingOffset()-1);
                            }
                            handler.init(getDocument(), getProject());
                            // results is a HashSet, so duplicate proposals collapse.
                            handler.doComputeSpecialProposals(offset, replaceRange, (Set) results, true);
                            // The prefix runs from the start of the replace range to the cursor.
                            // With a string 'btn' whose quotes sit at 10 and 14 and the cursor at
                            // 13, the range starts at 11 and the prefix is the two characters
                            // "bt". With the empty cursor range, the prefix is empty.
                            option.prefix = document.get(replaceRange.getStartingOffset(), offset - replaceRange.getStartingOffset());
                        }
                    }else{
                        // Positions that are not class positions inside a class binding, such as a
                        // condition or an object value, are handled by the superclass.
                        return super.computeAttrubuteValues(project, document, activeRange, elementName,
                                attributeName, option);
                    }
                }
            } catch (BadLocationException e) {
                // A bad range only prints the trace, and the empty results array is returned.
                e.printStackTrace();
            }
        } else {
            // Attributes other than the two class bindings go straight to the superclass.
            return super.computeAttrubuteValues(project, document, activeRange, elementName, attributeName, option);
        }
        return results.toArray(new ICompletionProposal[0]);
    }

    /**
     * Returns true when the node is a direct argument of the "__vue__call" wrapper, or an element
     * of an array that is. This covers :class="'a'", :class="['a', b]" and :class="{a: x}".
     */
    private boolean isBindClassExpress(JSNode node) {
        // Only one array level is stepped over, so a string inside a nested array is not matched.
        JSNode parent = node;
        if (parent.getParent() instanceof JSArrayNode) {
            parent = (JSNode) parent.getParent();
        }
        if (parent.getParent() instanceof JSArgumentsNode && parent.getParent().getParent() instanceof JSInvokeNode) {
            JSInvokeNode invokeNode = (JSInvokeNode) parent.getParent().getParent();
            // The test expects the value to be wrapped as __vue__call(...), which is how
            // VuePage.parseTemplateExpr builds its source. For the 'a' in ['a', b], the string's
            // parent is the array, and the array's parent is the arguments of that call.
            if ("__vue__call".equals(invokeNode.getExpression().getText()))
                return true;
        }
        return false;
    }

    @Override
    public boolean supportComponents() {
        // This uses the same scope test as matches and hasAttrubute.
        return "source.vue.html".equals(getDocument().getScope());
    }

    @Override
    public Set<String> getComponents() {
        Set<String> result = new HashSet<String>();
        // The page is parsed again on every call. A failed parse returns the empty set.
        VuePage page = VuePage.parse(getProject(), getDocument());
        if (page != null) {
            // With no cursor, the options stored under VuePage.SFC_EL are always read, even for a
            // page that is not SFC. When those options are missing, the instance has no option
            // object.
            VueInstance vue = page.getVueInstance();
            Collection<String> comps = vue.getComponents();
            result.addAll(comps);

            for(String comp : comps) {
                // Each component is also added under the name convertComponentName gives it, so
                // either spelling matches.
                result.add(VueInstance.convertComponentName(comp));
            }
            // The original names and their converted forms share one set, so a name that converts
            // to itself appears once.
            return result;
        }
        return result;

    }
}
