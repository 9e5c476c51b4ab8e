/*
 * Reads the bundled css-metadata.json once into a cached Metadata object that content assist and
 * the indexer query through the static getMetadata(). The background job's run() triggers that
 * same synchronized load. Whichever comes first, the job or an early query, does the parsing, and
 * every later call returns the cached object. Properties carry types, sub-property names and
 * values; the four element lists share one parser.
 */
package com.talralin.editor.css;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talralin.core.logging.IdeLog;
import com.talralin.editor.css.contentassist.model.BaseElement;
import com.talralin.editor.css.contentassist.model.ElementElement;
import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.editor.css.contentassist.model.SpecificationElement;
import com.talralin.editor.css.contentassist.model.ValueElement;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job loading the CSS metadata (properties, elements, pseudo-classes, pseudo-elements,
 * at-rules) from the bundled css-metadata.json into memory. The job family is the class name.
 * Queries made before the job runs load it on the spot through getMetadata(), only once.
 */
public class CSSMetadataLoader extends Job
{
	/**
	 * The loaded metadata. Properties are indexed by name, in file order.
	 */
	public static class Metadata
	{
		/**
		 * A duplicate property name replaces the earlier entry but keeps the first entry's
		 * position, since LinkedHashMap keeps insertion order when a key is put again.
		 */
		public final Map<String, PropertyElement> properties = new LinkedHashMap<String, PropertyElement>();
		public final List<ElementElement> elements = new ArrayList<ElementElement>();
		public final List<ElementElement> pseudoClasses = new ArrayList<ElementElement>();
		public final List<ElementElement> pseudoElements = new ArrayList<ElementElement>();
		public final List<ElementElement> atRules = new ArrayList<ElementElement>();
		public final List<String> mediaKeywords = new ArrayList<String>();
	}

	/**
	 * Guarded by the class lock of getMetadata(); null until the first load ends, and never reset
	 * after that.
	 */
	private static Metadata fMetadata;

	public CSSMetadataLoader()
	{
		super("加载 CSS 元数据"); //$NON-NLS-1$
	}

	/**
	 * True when a job of the same kind is queued or running.
	 */
	public boolean existsSameJobs()
	{
		// Counts every job whose belongsTo() accepts the class's simple name, so it includes this
		// instance when it is itself scheduled or running.
		return Job.getJobManager().find(CSSMetadataLoader.class.getSimpleName()).length > 0;
	}

	@Override
	public boolean belongsTo(Object family)
	{
		return CSSMetadataLoader.class.getSimpleName().equals(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		// The monitor is not consulted, and the status is OK even when loading failed, because the
		// failure is only logged.
		getMetadata();
		return Status.OK_STATUS;
	}

	/**
	 * The metadata; empty metadata, with a log entry, when the resource cannot be read.
	 */
	public static synchronized Metadata getMetadata()
	{
		if (fMetadata != null)
		{
			return fMetadata;
		}
		Metadata result = new Metadata();
		// A missing resource gives a null stream, which makes the reader's constructor throw; that
		// ends in the catch below like any parse error.
		try (Reader reader = new InputStreamReader(CSSMetadataLoader.class.getResourceAsStream("css-metadata.json"), //$NON-NLS-1$
				StandardCharsets.UTF_8))
		{
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			// getAsJsonArray returns null for an absent top-level key, so a missing section key
			// throws when the loop starts and stops the load there.
			for (JsonElement item : root.getAsJsonArray("properties")) //$NON-NLS-1$
			{
				JsonObject json = item.getAsJsonObject();
				PropertyElement property = fill(new PropertyElement(), json);
				property.setExample(getString(json, "example")); //$NON-NLS-1$
				property.getTypes().addAll(getStrings(json, "types")); //$NON-NLS-1$
				property.getSubs().addAll(getStrings(json, "subs")); //$NON-NLS-1$
				for (String name : getStrings(json, "values")) //$NON-NLS-1$
				{
					ValueElement value = new ValueElement();
					value.setName(name);
					property.getValues().add(value);
				}
				result.properties.put(property.getName(), property);
			}
			addElements(root, "elements", result.elements); //$NON-NLS-1$
			addElements(root, "pseudoClasses", result.pseudoClasses); //$NON-NLS-1$
			addElements(root, "pseudoElements", result.pseudoElements); //$NON-NLS-1$
			addElements(root, "atRules", result.atRules); //$NON-NLS-1$
			result.mediaKeywords.addAll(getStrings(root, "mediaKeywords")); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			// Entries added before the exception stay in result, so a failure part way through
			// leaves partly filled metadata.
			IdeLog.logError(null, e);
		}
		// Stored even after a failure, so the read is never retried.
		fMetadata = result;
		return fMetadata;
	}

	private static void addElements(JsonObject root, String key, List<ElementElement> list)
	{
		for (JsonElement item : root.getAsJsonArray(key))
		{
			ElementElement element = fill(new ElementElement(), item.getAsJsonObject());
			element.setExample(getString(item.getAsJsonObject(), "example")); //$NON-NLS-1$
			list.add(element);
		}
	}

	private static <T extends BaseElement> T fill(T element, JsonObject json)
	{
		element.setName(getString(json, "name")); //$NON-NLS-1$
		element.setDescription(getString(json, "description")); //$NON-NLS-1$
		for (String spec : getStrings(json, "specs")) //$NON-NLS-1$
		{
			element.getSpecifications().add(new SpecificationElement(spec));
		}
		return element;
	}

	private static String getString(JsonObject json, String key)
	{
		// An absent key gives null; a key present with a JSON null value throws, because JsonNull
		// does not support getAsString.
		return json.has(key) ? json.get(key).getAsString() : null;
	}

	private static List<String> getStrings(JsonObject json, String key)
	{
		List<String> result = new ArrayList<String>();
		// An absent key gives an empty list; a value that is not an array throws a
		// ClassCastException.
		JsonArray array = json.getAsJsonArray(key);
		if (array != null)
		{
			for (JsonElement item : array)
			{
				result.add(item.getAsString());
			}
		}
		return result;
	}
}
