package com.talralin.editor.css.contentassist;

import com.talralin.editor.css.CSSMetadataLoader;
import com.talralin.editor.css.contentassist.index.CSSFileIndexingParticipant;
import com.talralin.editor.css.contentassist.model.ElementElement;
import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.index.core.Index;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Queries of the CSS metadata and the project index: properties, sub-properties, elements,
 * pseudo-classes, at-rules, and the project's class names, ids and colors.
 */
public class CSSIndexQueryHelper
{
	private Project fProject;

	private CSSIndexQueryHelper(Project project)
	{
		fProject = project;
	}

	public static CSSIndexQueryHelper createIndexHelper(Project project, TextDocument document)
	{
		return new CSSIndexQueryHelper(project);
	}

	public List<PropertyElement> getProperties()
	{
		return new ArrayList<PropertyElement>(CSSMetadataLoader.getMetadata().properties.values());
	}

	public PropertyElement getProperty(String name)
	{
		return (name == null) ? null : CSSMetadataLoader.getMetadata().properties.get(name);
	}

	/**
	 * Sub-properties of a shorthand property; sub-property names missing from the metadata are
	 * skipped.
	 */
	public List<PropertyElement> getSubProperties(PropertyElement property)
	{
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		for (String sub : property.getSubs())
		{
			PropertyElement element = getProperty(sub);
			if (element != null)
			{
				result.add(element);
			}
		}
		return result;
	}

	public List<ElementElement> getElements()
	{
		return CSSMetadataLoader.getMetadata().elements;
	}

	public List<ElementElement> getPseudoClasses()
	{
		return CSSMetadataLoader.getMetadata().pseudoClasses;
	}

	public List<ElementElement> getPseudoElements()
	{
		return CSSMetadataLoader.getMetadata().pseudoElements;
	}

	public List<ElementElement> getAtRules()
	{
		return CSSMetadataLoader.getMetadata().atRules;
	}

	public List<String> getMediaKeywords()
	{
		return CSSMetadataLoader.getMetadata().mediaKeywords;
	}

	/**
	 * Index of the current project; null when there is no project.
	 */
	public Index getProjectIndex()
	{
		return (fProject == null) ? null : fProject.getIndex();
	}

	/**
	 * Class names in the project's styles → the files defining them (project-relative paths).
	 */
	public Map<String, Set<String>> getClasses(Index index)
	{
		return getNames(index, CSSFileIndexingParticipant.CLASS);
	}

	/**
	 * Ids in the project's styles → the files defining them (project-relative paths).
	 */
	public Map<String, Set<String>> getIDs(Index index)
	{
		return getNames(index, CSSFileIndexingParticipant.IDENTIFIER);
	}

	/**
	 * Color values used in the project's CSS.
	 */
	public Set<String> getColors(Index index)
	{
		if (index == null)
		{
			return Collections.emptySet();
		}
		Set<String> result = new LinkedHashSet<String>();
		for (String value : index.getEntries(CSSFileIndexingParticipant.COLOR, null))
		{
			Collections.addAll(result, value.split("\n")); //$NON-NLS-1$
		}
		return result;
	}

	private Map<String, Set<String>> getNames(Index index, String key)
	{
		Map<String, Set<String>> result = new TreeMap<String, Set<String>>();
		if (index == null)
		{
			return result;
		}
		for (String value : index.getEntries(key, null))
		{
			String[] lines = value.split("\n"); //$NON-NLS-1$
			for (int i = 1; i < lines.length; i++)
			{
				result.computeIfAbsent(lines[i], k -> new LinkedHashSet<String>()).add(lines[0]);
			}
		}
		return result;
	}
}
