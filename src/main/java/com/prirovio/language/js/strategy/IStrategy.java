package com.prirovio.language.js.strategy;

import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.LocationInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A completion strategy. compute returns proposals for the given location info and offset, and
 * getDependStrategies lists the strategies this one relies on.
 */
public interface IStrategy
{

	void init(Options options, TextDocument document, Project project);

	void setIndexHelper(JSIndexQueryHelper queryHelper);

	Collection<ICompletionProposal> compute(LocationInfo locationInfo, int location);

	IStrategy[] getDependStrategies();

	/**
	 * 获取方法的详细列表，同一方法，如果因为参数不一样，多次定义，会放到列表里面
	 * 
	 * @param locationInfo
	 * @param offset
	 * @return array, item:<br>
	 *         key: name  - 模块名<br>
	 *         key: method  - 函数名<br>
	 *         key: args  - 参数<br>
	 *         key: file  - 参数<br>
	 *         key: desc  - 描述<br>
	 */
	List<HashMap<String, Object>> getFuncDetail(LocationInfo locationInfo, int offset);
}
