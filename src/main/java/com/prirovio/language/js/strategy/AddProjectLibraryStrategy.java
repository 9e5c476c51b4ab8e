/*
 * Collects completion proposals from the project's own index, with proposal kinds chosen by the
 * constructor's bit mask. With the CLASS bit set, each non-internal project type whose class name
 * is non-empty and contains no "." or "/" becomes a property-shaped proposal. If CLASS is the only
 * bit, it stops there. Otherwise the project globals for this document that pass isVisibleFilter
 * are added as functions, constructors or properties, according to the remaining bits.
 */
package com.prirovio.language.js.strategy;

import com.talralin.build.util.AssistHelper;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.prirovio.language.js.LocationInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddProjectLibraryStrategy extends CommonStrategy {

    /**
     * Type
     */
    public static final int CLASS = 1, CONSTRUCTOR = 16, PROPERTY = 256, FUNCTION = 4096, ALL = CLASS | CONSTRUCTOR | PROPERTY|FUNCTION; 

    /**
     * Bit mask built from CLASS, CONSTRUCTOR, PROPERTY and FUNCTION. Each set bit enables one kind
     * of proposal.
     */
    private int fType;
    public AddProjectLibraryStrategy(int type) {
        fType = type;
    }

    @Override
    protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
        AssistHelper.checkState();
        
        if ((fType & CLASS) == CLASS) {
            List<TypeElement> types = indexHelper.getTypes(getIndex());
            if (!CollectionsUtil.isEmpty(types)) {
                for (TypeElement type : types) {
                    if (type.isInternal()) {
                        continue;
                    }
                    String typeName = JSTypeUtil.getClassType(type.getName());
                    // Qualified or path-like names such as a.B or lib/x are skipped, as are empty
                    // ones. Only simple class names are offered.
                    if(StringUtil.isEmpty(typeName) || typeName.contains(".") || typeName.contains("/")) {
                    	continue;
                    }
                    PropertyElement prop = new PropertyElement();
                    prop.addType(type.getName());
                    prop.setName(typeName);
                    prop.setDescription(type.getDescription());
                    prop.setIsDeprecated(type.isDeprecated());
                    result.add(createCompletion(prop));
                }
            }
            
            // CLASS is already set inside this branch, so this is true only when fType equals
            // CLASS exactly. Globals are then not queried.
            if ((fType | CLASS) == CLASS) {
                return;
            }
        }
        
        // Globals are looked up for this project and the current document's URI.
        Collection<PropertyElement> projectGlobals = indexHelper.getGlobals(getIndex(), getProject(), getURI().toString());
        if (!CollectionsUtil.isEmpty(projectGlobals)) {
            for (PropertyElement property : CollectionsUtil.filter(projectGlobals,
                    isVisibleFilter)) {
            	// The tests are independent. With both FUNCTION and CONSTRUCTOR set, a constructor
            	// function is added twice.
            	if ((fType & FUNCTION) == FUNCTION && property instanceof FunctionElement) {
                    result.add(createCompletion(property));
                }
            	if ((fType & CONSTRUCTOR) == CONSTRUCTOR && property instanceof FunctionElement && ((FunctionElement) property).isConstructor()) { // 构造函数
                    result.add(createCompletion(property));
                }
            	if ((fType & PROPERTY) == PROPERTY && !(property instanceof FunctionElement)) {
            		result.add(createCompletion(property));
            	}
            }
        }
    }

	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {
		return null;
	}
	
    
}
