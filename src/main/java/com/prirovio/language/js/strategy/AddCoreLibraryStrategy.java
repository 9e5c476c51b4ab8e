/*
 * Collects completion proposals from the core library index, choosing their kinds with the bit
 * mask given to the constructor. With the CLASS bit set, each non-internal indexed type becomes a
 * property-shaped proposal named by its class type. If CLASS is the only bit, the work stops
 * there. Otherwise the core globals that pass isVisibleFilter are added as functions, constructors
 * or plain properties, according to the remaining bits.
 */
package com.prirovio.language.js.strategy;

import com.talralin.build.util.AssistHelper;
import com.talralin.core.util.CollectionsUtil;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.inferencing.JSTypeUtil;
import com.prirovio.language.js.LocationInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Core-Library
 * 
 */
public class AddCoreLibraryStrategy extends CommonStrategy {

    /**
     * Type
     */
    public static final int CLASS = 1, CONSTRUCTOR = 16, PROPERTY = 256, FUNCTION = 4096, ALL = CLASS | CONSTRUCTOR | PROPERTY|FUNCTION; 

    /**
     * Bit mask built from CLASS (1), CONSTRUCTOR (16), PROPERTY (256) and FUNCTION (4096). ALL
     * sets all four bits: 1|16|256|4096 = 4369.
     */
    private int fType;
    public AddCoreLibraryStrategy(int type) {
        fType = type;
    }

    @Override
    protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
        AssistHelper.checkState();
        if ((fType & CLASS) == CLASS) {
            List<TypeElement> types = indexHelper.getTypes();
            if (!CollectionsUtil.isEmpty(types)) {
                for (TypeElement type : types) {
                    if (type.isInternal()) {
                        continue;
                    }
                    // getClassType may return null. A null name passes the prefix test below, so
                    // that type is still proposed.
                    String typeName = JSTypeUtil.getClassType(type.getName());
                    if (typeName != null && typeName.startsWith("plus.")) {
                        continue;
                    }
                    // A type is offered as a PropertyElement whose type is the full indexed name
                    // and whose name is the class type. This lets createCompletion handle it like
                    // any global property.
                    PropertyElement prop = new PropertyElement();
                    prop.addType(type.getName());
                    prop.setName(JSTypeUtil.getClassType(type.getName()));
                    prop.setDescription(type.getDescription());
                    prop.setIsDeprecated(type.isDeprecated());
                    result.add(createCompletion(prop));
                }
            }
            
            // Inside this branch fType already contains CLASS, so this is true only when fType
            // equals CLASS exactly. In that case no globals are gathered.
            if ((fType | CLASS) == CLASS) {
                return;
            }
        }
        
        Collection<PropertyElement> globals = indexHelper.getCoreGlobals(getProject(), getURI().toString());
        if (!CollectionsUtil.isEmpty(globals)) {
            for (PropertyElement property : CollectionsUtil.filter(globals,
                    isVisibleFilter)) {
            	// The three tests are independent. With ALL, a constructor function matches both
            	// the FUNCTION and the CONSTRUCTOR test and is added once for each.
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
        AssistHelper.checkState();
        List<FunctionElement> types = indexHelper.getFunctions(getProject().getIndex(), "Window".toLowerCase(), location.activeNode.getText(), true);
        
        List<String> typeNames = new ArrayList<String>();
        typeNames.add("window");

        indexHelper.getFunctions(getProject().getIndex(), typeNames);
        for (FunctionElement element : types) {
        }
		return null;
	}

}
