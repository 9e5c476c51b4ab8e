/*
 * Turns ScriptDoc XML into TypeElement models for content assist, and as an indexing participant
 * it parses a library's text and hands the resulting types to JSIndexCacher under the file's URI.
 * The public read parses a stream, and both it and index pass a dom4j Document to the private
 * read. That method walks each class element and builds members through readFunction and
 * readProperty. The children and split helpers are shared by all of them, for grouped child
 * elements and for |-separated type lists.
 */
package com.talralin.editor.js;

import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.editor.js.contentassist.model.EventElement;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.ParameterElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.contentassist.model.UserAgentElement;
import com.talralin.editor.js.contentassist.model.ValueElement;
import com.talralin.index.core.BuildContextType;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.Index;
import com.talralin.index.core.build.BuildContext;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.InputSource;

/**
 * Reads ScriptDoc-format XML (shared by the core metadata and *.sdocml libraries), and is the index
 * participant for *.sdocml libraries: a library's types go into the project's JS type cache under
 * the library file's URI.
 * <pre>
 * &lt;javascript&gt;
 *   &lt;class type="Window" superclass="Object"&gt; description,
 *     browsers/browser(platform, version), examples/example, constructors/constructor,
 *     properties/property(name, type, scope), methods/method(name, scope), events/event(name)
 * </pre>
 * Methods and constructors have parameters/parameter(name, type, usage; description,
 * values/value(name, description)) and return-types/return-type(type); multiple types are separated
 * by |. Members with scope="static" belong to type Class&lt;name&gt;. A class with internal="true"
 * is an internal type (such as the special lists' string types), not proposed as a class.
 */
public class ScriptDocReader implements IFileStoreIndexingParticipant
{
	public static List<TypeElement> read(InputStream stream) throws DocumentException
	{
		// Uses a SAXReader with default settings, unlike index, which blanks out external
		// entities; malformed input surfaces as DocumentException.
		return read(new SAXReader().read(stream));
	}

	private static List<TypeElement> read(Document document)
	{
		// Insertion order is kept, so the returned list follows first appearance. Two class
		// elements with the same type attribute merge into one TypeElement: the later description
		// and deprecated/internal flags are set over the earlier ones, while parents, user agents,
		// examples and members accumulate.
		Map<String, TypeElement> types = new LinkedHashMap<String, TypeElement>();
		for (Element element : document.getRootElement().elements("class")) //$NON-NLS-1$
		{
			String name = element.attributeValue("type"); //$NON-NLS-1$
			TypeElement type = getType(types, name);
			type.setDescription(element.elementTextTrim("description")); //$NON-NLS-1$
			type.setIsDeprecated(element.element("deprecated") != null); //$NON-NLS-1$
			type.setIsInternal("true".equals(element.attributeValue("internal"))); //$NON-NLS-1$ //$NON-NLS-2$
			// For example, superclass="Object|EventTarget" adds two parents; a missing attribute
			// adds none.
			for (String parent : split(element.attributeValue("superclass"))) //$NON-NLS-1$
			{
				type.addParentType(parent);
			}
			type.getUserAgents().addAll(readUserAgents(element));
			type.getExamples().addAll(readExamples(element));
			for (Element child : children(element, "constructors", "constructor")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// A constructor takes the class name as its function name and always gets the
				// class added as a return type, on top of any listed return-types; constructors
				// stay on the instance type whatever their scope.
				FunctionElement constructor = readFunction(child, name);
				constructor.addReturnType(name);
				type.getConstructors().add(constructor);
			}
			for (Element child : children(element, "properties", "property")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				PropertyElement property = readProperty(new PropertyElement(), child);
				for (String typeName : split(child.attributeValue("type"))) //$NON-NLS-1$
				{
					property.addType(typeName);
				}
				// A property with scope="static" goes to the Class<name> type instead of the
				// instance type.
				getOwner(types, type, child).addProperty(property);
			}
			for (Element child : children(element, "methods", "method")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// Methods are routed by scope like properties and keep their name attribute as the
				// function name.
				getOwner(types, type, child).addProperty(readFunction(child, child.attributeValue("name"))); //$NON-NLS-1$
			}
			for (Element child : children(element, "events", "event")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				EventElement event = new EventElement();
				event.setName(child.attributeValue("name")); //$NON-NLS-1$
				event.setDescription(child.elementTextTrim("description")); //$NON-NLS-1$
				type.getEvents().add(event);
			}
		}
		// The list also holds the Class<...> types made for static members, each placed where its
		// first static member was met, e.g. Window and then Class<Window>.
		return new ArrayList<TypeElement>(types.values());
	}

	/**
	 * Returns the entry already stored under name or registers a new one, so every lookup of a
	 * name shares one object.
	 */
	private static TypeElement getType(Map<String, TypeElement> types, String name)
	{
		return types.computeIfAbsent(name, k -> {
			TypeElement type = new TypeElement();
			type.setName(k);
			return type;
		});
	}

	private static TypeElement getOwner(Map<String, TypeElement> types, TypeElement type, Element member)
	{
		if (!"static".equals(member.attributeValue("scope"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return type;
		}
		// For a static member of Math this is Class<Math>; it is given Function as a parent each
		// time a static member is routed to it.
		TypeElement owner = getType(types, "Class<" + type.getName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		owner.addParentType("Function"); //$NON-NLS-1$
		return owner;
	}

	private static PropertyElement readProperty(PropertyElement property, Element element)
	{
		// Fills the shared fields into the element passed in and returns that same object, which
		// lets readFunction pass a FunctionElement and cast the result back.
		property.setName(element.attributeValue("name")); //$NON-NLS-1$
		property.setDescription(element.elementTextTrim("description")); //$NON-NLS-1$
		property.setIsDeprecated(element.element("deprecated") != null); //$NON-NLS-1$
		property.getUserAgents().addAll(readUserAgents(element));
		property.getExamples().addAll(readExamples(element));
		property.getValues().addAll(readValues(element));
		return property;
	}

	private static FunctionElement readFunction(Element element, String name)
	{
		FunctionElement function = (FunctionElement) readProperty(new FunctionElement(), element);
		// Overrides the name readProperty took from the name attribute; constructors get the class
		// name here.
		function.setName(name);
		for (Element child : children(element, "parameters", "parameter")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			ParameterElement parameter = new ParameterElement();
			parameter.setName(child.attributeValue("name")); //$NON-NLS-1$
			// A parameter without a usage attribute counts as "required".
			parameter.setUsage(child.attributeValue("usage", "required")); //$NON-NLS-1$ //$NON-NLS-2$
			parameter.setDescription(child.elementTextTrim("description")); //$NON-NLS-1$
			for (String typeName : split(child.attributeValue("type"))) //$NON-NLS-1$
			{
				parameter.addType(typeName);
			}
			for (ValueElement value : readValues(child))
			{
				parameter.addValue(value);
			}
			function.addParameter(parameter);
		}
		for (Element child : children(element, "return-types", "return-type")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Each type attribute is added as written, without splitting on |.
			function.addReturnType(child.attributeValue("type")); //$NON-NLS-1$
		}
		return function;
	}

	private static List<UserAgentElement> readUserAgents(Element element)
	{
		List<UserAgentElement> result = new ArrayList<UserAgentElement>();
		for (Element child : children(element, "browsers", "browser")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			UserAgentElement userAgent = new UserAgentElement();
			userAgent.setPlatform(child.attributeValue("platform")); //$NON-NLS-1$
			userAgent.setVersion(child.attributeValue("version")); //$NON-NLS-1$
			result.add(userAgent);
		}
		return result;
	}

	private static List<String> readExamples(Element element)
	{
		List<String> result = new ArrayList<String>();
		for (Element child : children(element, "examples", "example")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Example text is trimmed of surrounding whitespace.
			result.add(child.getTextTrim());
		}
		return result;
	}

	private static List<ValueElement> readValues(Element element)
	{
		List<ValueElement> result = new ArrayList<ValueElement>();
		for (Element child : children(element, "values", "value")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			ValueElement value = new ValueElement();
			value.setName(child.attributeValue("name")); //$NON-NLS-1$
			// Value descriptions come from an attribute, while other descriptions are read from a
			// child element.
			value.setDescription(child.attributeValue("description")); //$NON-NLS-1$
			result.add(value);
		}
		return result;
	}

	private static List<Element> children(Element element, String group, String name)
	{
		// Only the first group element is used; when it is absent, an empty list is returned, so
		// callers loop zero times.
		Element parent = element.element(group);
		return (parent == null) ? new ArrayList<Element>() : parent.elements(name);
	}

	private static List<String> split(String types)
	{
		List<String> result = new ArrayList<String>();
		if (types != null)
		{
			// For example " String | |Number" yields [String, Number]: blank pieces are dropped
			// and the rest are trimmed.
			for (String type : types.split("\\|")) //$NON-NLS-1$
			{
				if (!type.trim().isEmpty())
				{
					result.add(type.trim());
				}
			}
		}
		return result;
	}

	@Override
	public boolean isEnableType(BuildContextType contextType)
	{
		// Takes part only in JS builds and in builds of every type.
		return contextType == BuildContextType.JS || contextType == BuildContextType.ALL;
	}

	/**
	 * Reads a library file, storing it in the project's JS type cache under the file's URI.
	 */
	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException
	{
		try
		{
			SAXReader reader = new SAXReader();
			// Every external entity or DTD the document references resolves to empty input, so
			// parsing reads nothing beyond the file's own text.
			reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(""))); //$NON-NLS-1$
			List<TypeElement> types = read(reader.read(new StringReader(context.getContents())));
			// The document URI string is the cache key, so indexing the same file again uses the
			// same key.
			JSIndexCacher.getInstance().addIndexCache(index, context.getDocument().getURI().toString(), types);
		}
		catch (DocumentException e)
		{
			// Parse failures become an ERROR status with plugin id js, keeping the original
			// exception as cause.
			throw new CoreException(new Status(IStatus.ERROR, "js", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	@Override
	public int getPriority()
	{
		return 0;
	}
}
