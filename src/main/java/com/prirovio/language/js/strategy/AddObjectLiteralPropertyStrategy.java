/*
 * Completes property names inside an object or JSON literal. Starting at the active node, it
 * climbs to the nearest object node below the parse root and infers the types the literal is
 * expected to have. It then proposes every visible property of each inferred type. Each proposal's
 * snippet, selection offset and trigger flag are adjusted by context: a string key in a JSON
 * document, a key that already has a colon and value, or a node inside a method.
 */
package com.prirovio.language.js.strategy;

import com.talralin.build.util.AssistHelper;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.contentassist.ParseUtil;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.ValueElement;
import com.talralin.editor.js.inferencing.JSCurrentNodeTypeInferrer;
import com.talralin.editor.js.inferencing.JSScope;
import com.talralin.editor.js.parsing.ast.JSMethodNode;
import com.talralin.editor.js.parsing.ast.JSNameValuePairNode;
import com.talralin.editor.js.parsing.ast.JSNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 完成JSON/对象的属性
 * 
 */
public class AddObjectLiteralPropertyStrategy extends CommonStrategy {
    @Override
    protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
        AssistHelper.checkState();
        // Only JS AST nodes can be walked upward and passed to type inference.
        if (location.activeNode == null || !(location.activeNode instanceof JSNode)) {
            return;
        }

        JSNode tNode = null;
        tNode = (JSNode) location.activeNode;
        // 向上查找最近的对象节点
        while (!(tNode.getParent() instanceof JSParseRootNode)) {
            // The loop condition is checked first. If no object node turns up, the walk ends on
            // the ancestor directly under the parse root, and that node is used for inference.
            if (tNode instanceof JSObjectNode) {
                break;
            }
            tNode = (JSNode) tNode.getParent();
        }
        List<String> types = getLiteralPropertyType(tNode, offset);
        
        //VUE.JS支持
        if(types.contains("ComponentOptions")) {
            getDocument().addLocationType("vue.property.js");
        }

        //每个属性生成一个Completion
        for (String type : types) {
            Collection<PropertyElement> properties = indexHelper.getTypeProperties(getIndex(), type);
            for (PropertyElement property : CollectionsUtil.filter(properties, isVisibleFilter)) {
                Completion c = createCompletion(property);

                // The cursor is in a quoted key, so the insertion has to fit inside or around the
                // quotes.
                if (location.activeNode instanceof JSStringNode) {
                    // In JSON documents, String-typed properties get the string-value snippet.
                    // Every string key also gets a selection offset placed past the inserted name.
                    if (getDocument().getLocationType().startsWith("source.json")) {
                        if (property.getTypeNames().contains("String") || property.getTypeNames().contains("string")) {
                            c.applySnippetId = "_json_object_string.js";
                        }

                        // Example: displayName "name" (length 4) in a string starting at offset 10
                        // gives 4 + 10 + 2 = 16.
                        c.selectionOffset = c.displayName.length() + location.activeNode.getStartingOffset() + 2;
                    } else {
                        // In plain JS, a quoted key gets just the name, with no snippet and no
                        // follow-up assist.
                        c.applySnippetId = "";
                        c.triggerAssist = false;
                    }
                }


                // 获取":"后结束offset
                if (location.activeNode.getParent() instanceof JSNameValuePairNode) {
                    JSNameValuePairNode nameValueNode = (JSNameValuePairNode) location.activeNode.getParent();
                    
                    // Applies only when the pair already has a colon and a value, and that value
                    // ends after the active node. In other words, the key of an existing pair is
                    // being edited.
                    if (nameValueNode.getValue() != null && nameValueNode.getColon() != null && (nameValueNode.getValue().getEndingOffset() > location.activeNode.getEndingOffset())) {
                        // Length of the text between the key's end and the value's start. Example:
                        // key ending at 20 and value starting at 24 gives 24 - 21 = 3 characters,
                        // read from offset 21.
                        int gapLen = nameValueNode.getValue().getStartingOffset() - (location.activeNode.getEndingOffset() + 1);
                        String space = getDocument().get(location.activeNode.getEndingOffset() + 1, gapLen);
                        // 判空/是否是":"
                        if (":".equals(space.trim())) {
                            c.applySnippetId = "";
                            c.triggerAssist = false;
                            c.selectionOffset = -1;
                        } else if (StringUtil.isNotBlank(space) && "_json_object_string.js".equals(c.applySnippetId)) {
                            c.applySnippetId = "_json_object_string_with_comma.js";
                        }
                    }
                } else if (location.activeNode.getParent() instanceof JSMethodNode) {
                    c.applySnippetId = "";
                    c.triggerAssist = false;
                }

                result.add(c);
            }
        }
    }

    /**
     * Infers the literal's expected types using the scope at the node's start and a current-node
     * type inferrer. It returns the type names that key the inference result, or an empty list
     * when there are none. It never returns null.
     */
    protected List<String> getLiteralPropertyType(JSNode targetNode, int offset) {
        AssistHelper.checkState();
        JSScope scope = ParseUtil.getScopeAtOffset(targetNode, targetNode.getStart());
        JSCurrentNodeTypeInferrer advanceInferrer = new JSCurrentNodeTypeInferrer(scope, getProject(), getDocument(), indexHelper, targetNode);
        Map<String, List<ValueElement>> results = ParseUtil.getLiteralPropertyType(targetNode, advanceInferrer, getIndex(), indexHelper);

        List<String> types = new ArrayList<String>();

        if (CollectionsUtil.isNotEmpty(results)) {
            types.addAll(results.keySet());
        }

        return types;
    }

	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {
		return null;
	}
}
