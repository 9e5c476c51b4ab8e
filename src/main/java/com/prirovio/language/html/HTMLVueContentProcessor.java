/*
 * Adds Vue template support to ordinary HTML pages, active only when the project has the "vue.2.x"
 * library. With Vue enabled, it claims "__html_template" partitions and treats v-, : and @
 * attributes as its own. It reports component support but lists no component names. Completions
 * and attribute values come straight from the Vue page superclass.
 */
package com.prirovio.language.html;

import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Options;
import com.prirovio.language.Project;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class HTMLVueContentProcessor extends VuePageContentProcessor {

	@Override
	public ITypedRegion matches(Project project, IDocument document, Options option) {
		if(this.isEnableVuejs()){
			try {
				int offset = option.offset;
				ITypedRegion region = document.getPartition(offset);
				// A missing partition means there is nothing to claim, so null is returned.
				if(region == null){
					return null;
				}
				if("__html_template".equals(region.getType())){
					return region;
				}

			} catch (BadLocationException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}	

	@Override
	public boolean hasAttrubute(String nodeName, String activeAttributeName, IRange activeRange) {
		if(activeAttributeName == null){
			return false;
		}
		if(this.isEnableVuejs()){
			// Vue directive and binding forms are claimed; for example ":title" and "@click"
			// return true, while "class" returns false.
			if(activeAttributeName.startsWith("v-") || activeAttributeName.startsWith(":")|| activeAttributeName.startsWith("@")){
	        	return true;
	        }
		}
		return false;
	}

	@Override
	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion partition, Options option) {
	
		return super.computeCompletions(project, document, partition, option);
	}

	@Override
	public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange, String nodeName, String activeAttributeName, Options option) {
	
		return super.computeAttrubuteValues(project, document, activeRange, nodeName, activeAttributeName, option);
	}
	
	@Override
	public boolean supportComponents() {
		return this.isEnableVuejs();
	}

	@Override
	public Set<String> getComponents() {
		// Always empty, even when supportComponents returns true.
		return Collections.emptySet();
	}
	
	private boolean isEnableVuejs(){
		// Depends on the project held by the superclass, so that project must be set before any of
		// these methods is called.
		return this.getProject().hasLibrary("vue.2.x");
	}


}
