/*
 * Answers content-assist queries about HTML elements, attributes, events, entities, CSS classes
 * and IDs, and resource references by reading metadata indexes through one HTMLIndexReader.
 * getIndex picks the metadata index, "metadata:/html" by default, and the two factory methods
 * return anonymous subclasses that override it to pick a Vue, app-type or scope-specific index.
 * Most lookups that take a project index query it first and fall back to the metadata index only
 * when it yields nothing. Several value lists are cached in static fields on first use, so all
 * instances share them whatever index each reads. getFileReference classifies a file by extension
 * against two of those cached lists, then reads the JS or CSS reference map from the project's own
 * index.
 */
package com.talralin.editor.html.contentassist;

import com.talralin.core.util.CollectionsUtil;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.index.IReferIndexQueryHelper;
import com.talralin.editor.html.contentassist.index.HTMLIndexReader;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EntityElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.index.core.Index;
import com.talralin.index.core.IndexManager;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTMLIndexQueryHelper implements IReferIndexQueryHelper
{

	/**
	 * Metadata attribute names whose value entries hold font names, file extensions or colors;
	 * getValueStringList reads the values of each one.
	 */
	protected static final String FONTVALUEATTRIBUTE = "_DC_FontStringValue"; //$NON-NLS-1$
	protected static final String IMAGEURIEXTENDATTRIBUTE = "_DC_ImageURIStringValue"; //$NON-NLS-1$
	protected static final String MULTIMEDIAEXTENDATTRIBUTE = "_DC_MultimediaStringValue"; //$NON-NLS-1$
	protected static final String JSURIEXTENDATTRIBUTE = "_DC_JSURIStringValue"; //$NON-NLS-1$
	protected static final String CSSURIEXTENDATTRIBUTE = "_DC_CSSURIStringValue"; //$NON-NLS-1$
	protected static final String COLORSTRINGATTRIBUTE = "_DC_ColorStringValue"; //$NON-NLS-1$

	/**
	 * Filled on first call to the matching getter and never cleared; being static, the first
	 * instance to fill one fixes its content for every helper, including Vue and project-specific
	 * ones.
	 */
	protected static String[] jsExtends = null;
	protected static String[] cssExtends = null;
	protected static String[] multiMediaExtends = null;
	/**
	 * Unlike its neighbours this cache is per instance, so each helper builds its own image
	 * extension list.
	 */
	protected String[] imageExtends = null;
	protected static String[] fontValues = null;

	protected static String[] colorValues = null;

	/**
	 * Called afresh by each lookup method, so the factories' overrides decide which metadata index
	 * every query reads.
	 */
	public Index getIndex()
	{
		URI key = URI.create("metadata:/html"); //$NON-NLS-1$
		IndexManager indexManager = getIndexManager();
		return indexManager.getIndex(key);
	}

	/**
	 * getIndexManager
	 * 
	 * @return
	 */
	protected static IndexManager getIndexManager()
	{
		return IndexManager.instance();
	}

	/**
	 * Stateless from this class's view; every query passes the index to read explicitly.
	 */
	private HTMLIndexReader _reader;

	/**
	 * HTMLIndexQueryHelper
	 */
	private HTMLIndexQueryHelper()
	{
		_reader = new HTMLIndexReader();
	}

	private static HTMLIndexQueryHelper fVueIndexHelper;

	/**
	 * Returns the same instance on every later call; its getIndex always reads
	 * "metadata:/vue.html".
	 */
	public static HTMLIndexQueryHelper createVueIndexHelper()
	{
		if (fVueIndexHelper != null)
		{
			return fVueIndexHelper;
		}
		fVueIndexHelper = new HTMLIndexQueryHelper()
		{
			@Override
			public Index getIndex()
			{
				URI key = URI.create("metadata:/vue.html"); //$NON-NLS-1$
				IndexManager indexManager = getIndexManager();
				return indexManager.getIndex(key);
			}
		};
		return fVueIndexHelper;
	}

	/**
	 * Builds a new helper per call; pro and doc are captured and re-examined on every getIndex
	 * call rather than resolved once.
	 */
	public static HTMLIndexQueryHelper createIndexHelper(Project pro, TextDocument doc)
	{
		return new HTMLIndexQueryHelper()
		{

			@Override
			public Index getIndex()
			{
				// Checks run in a fixed order and the first match wins: a project with both
				// QuickApp and MiniApp natures gets "metadata:/QuickApp.html".
				if (pro != null)
				{
					if (pro.hasNature("QuickApp")) //$NON-NLS-1$
					{
						// Quick App
						URI key = URI.create("metadata:/QuickApp.html"); //$NON-NLS-1$
						IndexManager indexManager = getIndexManager();
						return indexManager.getIndex(key);
					}
					if (pro.hasNature("MiniApp")) //$NON-NLS-1$
					{
						// Mini App
						URI key = URI.create("metadata:/Wx.html"); //$NON-NLS-1$
						IndexManager indexManager = getIndexManager();
						return indexManager.getIndex(key);
					}
					// The Uni index is used only without the App nature; a file ending in neither
					// ".vue" nor ".nvue" falls through to the scope checks below.
					if (!pro.hasNature("App") && pro.hasNature("UniApp_Vue") && doc != null) //$NON-NLS-1$ //$NON-NLS-2$
					{
						// UniApp
						if (doc.getFileName().endsWith(".vue")) //$NON-NLS-1$
						{
							URI key = URI.create("metadata:/Uni.html"); //$NON-NLS-1$
							IndexManager indexManager = getIndexManager();
							return indexManager.getIndex(key);
						}
						else if (doc.getFileName().endsWith(".nvue"))
						{
							URI key = URI.create("metadata:/Uni.nvue.html"); //$NON-NLS-1$
							IndexManager indexManager = getIndexManager();
							return indexManager.getIndex(key);
						}
					}

					// Other
					if (doc != null)
					{
						// These two scopes map to the QuickApp index even when the project lacks
						// the QuickApp nature.
						if ("source.nml".equals(doc.getScope()) || "source.ux.html".equals(doc.getScope()))
						{
							URI key = URI.create("metadata:/QuickApp.html"); //$NON-NLS-1$
							IndexManager indexManager = getIndexManager();
							return indexManager.getIndex(key);
						}
						String scheme = IndexManager.getScheme(doc.getScope());
						if (scheme != null)
						{
							// A scope whose scheme is "foo" gives the key "metadata:/foo.html".
							URI key = URI.create("metadata:/" + scheme + ".html"); //$NON-NLS-1$ //$NON-NLS-2$
							IndexManager indexManager = getIndexManager();
							return indexManager.getIndex(key);
						}
					}
				}

				// Reached for a null project, a null document, or when nothing above matched.
				return super.getIndex();
			}

		};
	}

	/**
	 * 
	 * @param name name of attribute
	 * @return list of attribute entries of attribute name allowed in any context
	 */
	public List<AttributeElement> getAttribute(Index projectIndex, String name)
	{
		// Arrays.asList(name) with a null name gives a one-element list holding null, which passes
		// the emptiness check below.
		return getAttribute(projectIndex, Arrays.asList(name));
	}

	/**
	 * 
	 * @param projectIndex
	 * @param attrNames
	 * @return
	 */
	public List<AttributeElement> getAttribute(Index projectIndex, List<String> attrNames)
	{
		if (CollectionsUtil.isEmpty(attrNames))
		{
			return Collections.emptyList();
		}
		if (projectIndex != null)
		{
			// Project results replace metadata results entirely; the two are never merged.
			List<AttributeElement> attrs = _reader.getAttributes(projectIndex, attrNames);
			if (CollectionsUtil.isNotEmpty(attrs))
			{
				return attrs;
			}
		}
		// Metadata index of this helper, used only when no project index is given or it yielded
		// nothing.
		List<AttributeElement> attrs = getAttribute(attrNames);
		if (!attrs.isEmpty())
		{
			return attrs;
		}
		return Collections.emptyList();
	}

	/**
	 * @param name
	 * @return
	 */
	public List<AttributeElement> getAttribute(String name)
	{
		return getAttribute(Arrays.asList(name));
	}

	/**
	 * getAttribute
	 * 
	 * @param attrNames
	 * @return
	 */
	public List<AttributeElement> getAttribute(List<String> attrNames)
	{
		if (CollectionsUtil.isNotEmpty(attrNames))
		{
			return _reader.getAttributes(getIndex(), attrNames);
		}
		else
		{
			return Collections.emptyList();
		}
	}

	/**
	 * 
	 * @param elementName
	 * @param attributeName
	 * @return attribute entry of attribute name allowed in context of element name
	 */
	public AttributeElement getAttribute(Index projectIndex, String elementName, String attributeName)
	{
		AttributeElement result = null;

		// Returns null when either name is empty, the element is unknown in both indexes, or the
		// element lists no attributes.
		if (StringUtil.isNotEmpty(elementName) && StringUtil.isNotEmpty(attributeName))
		{
			// Metadata is tried first; getElement(Index, String) then tries the project index and
			// the metadata index again.
			ElementElement element = getElement(elementName);
			if (element == null)
			{
				if (projectIndex == null)
				{
					return result;
				}
				element = getElement(projectIndex, elementName);
				if (element == null)
				{
					return result;
				}
			}
			List<String> attributes = element.getAttributes();
			if (attributes == null)
			{
				return result;
			}
			// A global entry is returned only when the element declares this name, whereas an
			// element-specific entry is returned regardless.
			boolean haAttribute = attributes.contains(attributeName);

			AttributeElement defaultAttribute = null;
			AttributeElement candidateAttribute = null;
			Collection<AttributeElement> attrs = CollectionsUtil.union(this.getAttributes(projectIndex, element),
					this.getAttributes(element));
			// Later matches overwrite earlier ones, so the last element-specific and the last
			// global entry are the ones kept.
			for (AttributeElement attribute : attrs)
			{
				if (!attributeName.equals(attribute.getName()))
				{
					// If they are not same, do nothing
					continue;
				}

				String elementRef = attribute.getElement();
				if (elementRef == null || elementRef.length() <= 0)
				{
					// If no ref element for attribute
					defaultAttribute = attribute;
					continue;
				}

				if (elementName.equals(elementRef))
				{
					candidateAttribute = attribute;
					continue;
				}

			}

			// Element-specific beats global: for element "a" and attribute "href", an entry owned
			// by "a" wins; with only a global "href" entry it is returned only if "a" lists
			// "href", otherwise null.
			if (candidateAttribute != null)
			{
				result = candidateAttribute;
				return result;
			}
			if (defaultAttribute != null && haAttribute)
			{
				result = defaultAttribute;
			}

			return result;
		}
		else
		{
			return result;
		}

	}

	/**
	 * 
	 * @param elementName
	 * @param attributeName
	 * @return attribute entry of attribute name allowed in context of element name
	 */
	public AttributeElement getAttribute(String elementName, String attributeName)
	{
		AttributeElement result = null;

		// Metadata-only variant; the attribute name itself is not checked for emptiness.
		if (elementName != null && elementName.length() > 0)
		{
			ElementElement element = getElement(elementName);
			if (element == null)
			{
				return result;
			}
			List<String> attributes = element.getAttributes();
			if (attributes == null)
			{
				return result;
			}
			boolean haAttribute = attributes.contains(attributeName);

			AttributeElement defaultAttribute = null;
			AttributeElement candidateAttribute = null;
			// Candidates are fetched by name through the reader, so the loop only sorts them into
			// element-specific and global.
			for (AttributeElement attribute : getAttribute(attributeName))
			{

				String elementRef = attribute.getElement();
				if (elementRef == null || elementRef.length() <= 0)
				{
					// If no ref element for attribute
					defaultAttribute = attribute;
					continue;
				}

				if (elementName.equals(elementRef))
				{
					candidateAttribute = attribute;
					continue;
				}

			}

			if (candidateAttribute != null)
			{
				result = candidateAttribute;
				return result;
			}
			if (defaultAttribute != null && haAttribute)
			{
				result = defaultAttribute;
			}

			return result;
		}
		else
		{
			return result;
		}

	}

	protected static List<AttributeElement> attributeElementList = null;

	/**
	 * 
	 * @return list of all attribute entries, global and non-global
	 */
	public List<AttributeElement> getAttributes()
	{
		// Re-read from the index on every call and stored in the shared static field, replacing
		// the previous list.
		attributeElementList = _reader.getAttributes(getIndex());
		return attributeElementList;
	}

	/**
	 * 
	 * @param projectIndex
	 * @param element
	 * @return list of attributes for the given elements
	 */
	public List<AttributeElement> getAttributes(Index projectIndex, ElementElement element)
	{
		// element must be non-null when projectIndex is non-null, since its attribute list is
		// dereferenced.
		List<AttributeElement> result = new ArrayList<AttributeElement>();
		if (projectIndex != null)
		{
			for (AttributeElement attr : _reader.getAttributes(projectIndex, element.getAttributes()))
			{
				// Only project entries bound to this element by name are kept; global project
				// entries are dropped.
				if (element.getName().equals(attr.getElement()))
				{
					result.add(attr);
				}
			}
		}
		// An empty project result falls back to the metadata attributes of the element.
		if (result.isEmpty())
		{
			result.addAll(getAttributes(element));
		}
		return result;
	}

	/**
	 * 
	 * @param element
	 * @return list of attributes for the given elements
	 */
	public List<AttributeElement> getAttributes(ElementElement element)
	{
		List<AttributeElement> result = Collections.emptyList();
		if (element == null)
		{
			return result;
		}
		List<AttributeElement> attributes = _reader.getAttributes(getIndex(), element.getAttributes());
		if (attributes == null || attributes.isEmpty())
		{
			return result;
		}
		String elementName = element.getName();
		// Deduplicates by attribute name: an entry of the same kind, both global or both
		// element-bound, replaces the earlier one; an element-bound entry replaces a global one; a
		// global entry never replaces an element-bound one.
		Map<String, AttributeElement> attributeMap = new HashMap<String, AttributeElement>();
		for (AttributeElement attribute : attributes)
		{
			String attributeName = attribute.getName();
			String owningElement = attribute.getElement();
			// Entries bound to another element are dropped; a null or empty owner counts as
			// global.
			boolean validAttribute = owningElement == null || owningElement.length() == 0
					|| owningElement.equals(elementName);
			if (validAttribute)
			{
				AttributeElement previousAttribute = attributeMap.get(attributeName);
				if (previousAttribute == null)
				{
					attributeMap.put(attributeName, attribute);
				}
				else
				{
					boolean currentHasElement = !StringUtil.isEmpty(owningElement);
					boolean previousHasElement = !StringUtil.isEmpty(previousAttribute.getElement());
					if ((currentHasElement && previousHasElement) || (!currentHasElement && !previousHasElement))
					{
						attributeMap.put(attributeName, attribute);
						continue;
					}
					// Reached only when exactly one of the two is element-bound; if the current
					// one is global, nothing is stored. Example: "href" owned by "a" then a global
					// "href" keeps the one owned by "a".
					if (currentHasElement)
					{
						// Overriding value that does not have owning element with one that does
						attributeMap.put(attributeName, attribute);
						continue;
					}
				}
			}
		}
		// Built from HashMap values, so the order does not follow the reader's order.
		result = new ArrayList<AttributeElement>(attributeMap.values());
		return result;
	}

	public Map<String, String> getClasses(Index index)
	{
		// Flat name-to-value map for the key "css.class"; getClassList reads the same key as sets.
		return _reader.getValues(index, "css.class"); //$NON-NLS-1$
	}

	public Map<String, Set<String>> getClassList(Index index)
	{
		return _reader.getSetValues(index, "css.class"); //$NON-NLS-1$
	}

	public Map<String, String> getTplStrs(Index index)
	{
		return _reader.getValues(index, "html.string.tpl"); //$NON-NLS-1$
	}

	@Override
	public Map<String, Set<String>> getCSSReferences(Index index)
	{
		return _reader.getSetValues(index, "html.resource.css"); //$NON-NLS-1$
	}

	public Map<String, Set<String>> getUxPageReferences(Index index)
	{
		return _reader.getSetValues(index, "html.resource.ux"); //$NON-NLS-1$
	}

	/**
	 * 
	 * @param name element name
	 * @return element entry corresponding to element name
	 */
	public ElementElement getElement(String name)
	{
		if (name != null && name.length() > 0)
		{
			// When several entries share a name, the first one the reader returns is used.
			List<ElementElement> elements = _reader.getElements(getIndex(), name);
			if (!elements.isEmpty())
			{
				return elements.get(0);
			}
		}
		return null;
	}

	/**
	 * 
	 * @param name element name
	 * @return element entry corresponding to element name
	 */
	public ElementElement getElement(Index projectIndex, String name)
	{
		// The project index is tried first, then the metadata index; null when neither knows the
		// name.
		if (StringUtil.isEmpty(name))
		{
			return null;
		}
		if (projectIndex != null)
		{
			List<ElementElement> elements = _reader.getElements(projectIndex, name);
			if (!elements.isEmpty())
			{
				return elements.get(0);
			}
		}
		ElementElement ee = getElement(name);
		if (ee != null)
		{
			return ee;
		}

		return null;
	}

	/**
	 * Instance field overwritten by either getElements variant on every call.
	 */
	protected List<ElementElement> elementElementList = null;

	/**
	 * 
	 * @return list of all element entries
	 */
	public List<ElementElement> getElements()
	{
		elementElementList = _reader.getElements(getIndex());
		return elementElementList;
	}

	/**
	 * 
	 * @return list of all element entry of this index
	 */
	public List<ElementElement> getElements(Index index)
	{
		elementElementList = _reader.getElements(index);
		return elementElementList;
	}

	protected static List<EntityElement> entityElementList = null;

	/**
	 * 
	 * @return the list of all entity entries
	 */
	public List<EntityElement> getEntities()
	{
		// Cached statically after the first read, so later helpers get that list even if their
		// getIndex points elsewhere; a null result from the reader is re-read next time.
		if (entityElementList != null)
		{
			return entityElementList;
		}
		else
		{
			entityElementList = _reader.getEntities(getIndex());
			return entityElementList;
		}
	}

	protected static List<EventElement> eventElementList = null;

	/**
	 * 
	 * @return list of all event entries
	 */
	public List<EventElement> getEvents()
	{
		// Not cached; reads the metadata index on each call.
		return _reader.getEvents(getIndex());

	}

	/**
	 * 
	 * @param projectIndex
	 * @param element
	 * @return list of applicable events to element
	 */
	public List<EventElement> getEvents(Index projectIndex, ElementElement element)
	{
		// Unlike the attribute variant, project events are not filtered by owning element; element
		// must be non-null when projectIndex is non-null.
		List<EventElement> events = new ArrayList<EventElement>();
		if (projectIndex != null)
		{
			events.addAll(_reader.getEvents(projectIndex, element.getEvents()));
		}
		if (CollectionsUtil.isEmpty(events))
		{
			events.addAll(this.getEvents(element));
		}
		return events;
	}

	/**
	 * 
	 * @param element
	 * @return list of applicable events to element
	 */
	public List<EventElement> getEvents(ElementElement element)
	{
		// Applies the same per-name deduplication as getAttributes(ElementElement), but uses
		// isBlank, so a whitespace-only owner counts as global.
		List<EventElement> result = new ArrayList<EventElement>();
		if (element != null)
		{
			List<String> names = element.getEvents();

			List<EventElement> eventElements = _reader.getEvents(getIndex(), names);
			if (eventElements == null || eventElements.isEmpty())
			{
				return Collections.emptyList();
			}
			String elementName = element.getName();
			Map<String, EventElement> eventMap = new HashMap<String, EventElement>();
			for (EventElement eventElement : eventElements)
			{
				// Null entries from the reader are skipped.
				if (eventElement == null)
				{
					continue;
				}
				String eventElementOwner = eventElement.getElement();
				boolean isElementEvent = StringUtil.isBlank(eventElementOwner)
						|| eventElementOwner.equals(elementName);
				if (isElementEvent)
				{
					String eventName = eventElement.getName();
					EventElement mapEvent = eventMap.get(eventName);
					if (mapEvent == null)
					{
						eventMap.put(eventName, eventElement);
					}
					else
					{
						String mapEventElement = mapEvent.getElement();
						boolean eoHasElement = StringUtil.isNotBlank(eventElementOwner);
						boolean meHasElemet = StringUtil.isNotBlank(mapEventElement);
						if ((eoHasElement && meHasElemet) || (!eoHasElement && !meHasElemet))
						{
							eventMap.put(eventName, eventElement);
						}
						else if (eoHasElement)
						{
							eventMap.put(eventName, eventElement);
						}
					}
					result.add(eventElement);

				}
			}
			// The returned list holds one event per name from the map, in hash order.
			result = new ArrayList<EventElement>(eventMap.values());
		}
		return result;
	}

	/**
	 * 
	 * @param elementName
	 * @return list of applicable events to element
	 */
	public List<EventElement> getEvents(String elementName)
	{
		// An unknown or empty element name gives a null element and so an empty list.
		return this.getEvents(getElement(elementName));
	}

	public Map<String, String> getIDs(Index index)
	{
		return _reader.getValues(index, "css.identifier"); //$NON-NLS-1$
	}

	public Map<String, Set<String>> getIDList(Index index)
	{
		return _reader.getSetValues(index, "css.identifier"); //$NON-NLS-1$
	}

	@Override
	public Map<String, Set<String>> getJSReferences(Index index)
	{
		// A null index yields an empty map here; the other value getters pass the index to the
		// reader as given.
		if (index == null)
		{
			return Collections.emptyMap();
		}
		return _reader.getSetValues(index, "html.resource.js"); //$NON-NLS-1$
	}

	/**
	 * getFontAttributeValueList
	 * 
	 * @return
	 */
	public String[] getFontAttributeValueList()
	{
		// Once built, the array is kept even if empty, so an index that lacked this attribute at
		// first call is not consulted again.
		if (fontValues == null)
		{
			fontValues = getValueStringList(HTMLIndexQueryHelper.FONTVALUEATTRIBUTE);
		}
		return fontValues;
	}

	/**
	 * getColorAttributeValueList
	 * 
	 * @return
	 */
	public String[] getColorAttributeValueList()
	{
		if (colorValues == null)
		{
			// Shared static cache, built from the metadata index of whichever helper calls first.
			colorValues = getValueStringList(HTMLIndexQueryHelper.COLORSTRINGATTRIBUTE);
		}
		return colorValues;
	}

	/**
	 * getImageExtendValueList.
	 * 
	 * @return
	 */
	public String[] getImageExtendValueList()
	{
		if (imageExtends == null)
		{
			imageExtends = getValueStringList(HTMLIndexQueryHelper.IMAGEURIEXTENDATTRIBUTE);
		}
		return imageExtends;
	}

	/**
	 * getMultiMediaExtendValueList
	 * 
	 * @return
	 */
	public String[] getMultiMediaExtendValueList()
	{
		if (multiMediaExtends == null)
		{
			multiMediaExtends = getValueStringList(HTMLIndexQueryHelper.MULTIMEDIAEXTENDATTRIBUTE);
		}
		return multiMediaExtends;
	}

	/**
	 * getJSUriExtendValueList
	 * 
	 * @return
	 */
	public String[] getJSUriExtendValueList()
	{
		if (jsExtends == null)
		{
			jsExtends = getValueStringList(HTMLIndexQueryHelper.JSURIEXTENDATTRIBUTE);
		}
		return jsExtends;
	}

	/**
	 * getCSSUriExtendValueList
	 * 
	 * @return
	 */
	public String[] getCSSUriExtendValueList()
	{
		if (cssExtends == null)
		{
			cssExtends = getValueStringList(HTMLIndexQueryHelper.CSSURIEXTENDATTRIBUTE);
		}
		return cssExtends;
	}

	private String[] getValueStringList(String attribute)
	{
		// Collects the lowercased, non-blank value names of every entry with this attribute name;
		// duplicates are kept. Example: values "PNG", " ", "jpg" give ["png", "jpg"].
		List<AttributeElement> list = getAttribute(attribute);
		List<String> nameList = new ArrayList<String>();
		for (AttributeElement attributeElement : list)
		{
			List<ValueElement> listValue = attributeElement.getValues();
			for (ValueElement valueElement : listValue)
			{
				if (StringUtil.isNotBlank(valueElement.getName()))
				{
					nameList.add(valueElement.getName().toLowerCase());
				}
			}
		}
		String[] values = new String[nameList.size()];
		return nameList.toArray(values);
	}

	/**
	 * 
	 * @see com.talralin.editor.common.index.IReferIndexQueryHelper#getFileReference(com.prirovio.language.Project,
	 *      java.lang.String)
	 */
	@Override
	public Set<String> getFileReference(Project project, String reFerenceFile)
	{
		// An empty path or a null project gives an empty set before any index is touched.
		if (StringUtil.isEmpty(reFerenceFile) || project == null)
		{
			return Collections.emptySet();
		}
		File file = new File(reFerenceFile);
		URI uri = null;
		try
		{
			uri = file.toURI();
		}
		catch (Exception e)
		{
			// A conversion failure is printed and handled as a missing URI.
			e.printStackTrace();
		}
		if (uri == null)
		{
			return Collections.emptySet();
		}
		IndexManager indexManager = IndexManager.instance();
		// The project must have its own index; otherwise there is nothing to look up.
		if (!indexManager.isExistsUri(project.getLocationURI()))
		{
			return Collections.emptySet();
		}

		String fname = file.getName();
		// Takes the text after the last dot; with no dot, lastIndexOf is -1, so the whole name is
		// used: "main.min.js" gives "js", "Makefile" gives "Makefile". The extension is not
		// lowercased here, while the lists are.
		int index = fname.lastIndexOf("."); //$NON-NLS-1$
		String extend = fname.substring(index + 1);
		String[] cssExtends = this.getCSSUriExtendValueList();
		String[] jsExtends = this.getJSUriExtendValueList();
		boolean isJS = false;
		boolean isCSS = false;
		if (StringUtil.contains(jsExtends, extend))
		{
			isJS = true;
		}
		if (StringUtil.contains(cssExtends, extend))
		{
			isCSS = true;
		}

		// The maps are keyed by the file's URI string; if an extension is in both lists, the CSS
		// result overwrites the JS one.
		Set<String> results = null;
		if (isJS)
		{
			Map<String, Set<String>> jsRefs = this.getJSReferences(indexManager.getIndex(project.getLocationURI()));
			if (jsRefs != null)
			{
				results = jsRefs.get(uri.toString());
			}
		}
		if (isCSS)
		{
			Map<String, Set<String>> cssRefs = this.getCSSReferences(indexManager.getIndex(project.getLocationURI()));
			if (cssRefs != null)
			{
				results = cssRefs.get(uri.toString());
			}
		}
		if (results == null)
		{
			return Collections.emptySet();
		}
		return results;
	}

	@Override
	public Map<String, Set<String>> getJSReferences(Project project)
	{
		// Resolves the project's own index through the singleton manager and reads its JS
		// reference map.
		IndexManager indexManager = IndexManager.instance();
		return getJSReferences(indexManager.getIndex(project.getLocationURI()));
	}

	@Override
	public Map<String, Set<String>> getCSSReferences(Project project)
	{
		// Same as the JS variant, reading the CSS reference map.
		IndexManager indexManager = IndexManager.instance();
		return getCSSReferences(indexManager.getIndex(project.getLocationURI()));
	}

}
