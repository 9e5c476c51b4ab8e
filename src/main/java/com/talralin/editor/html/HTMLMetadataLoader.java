package com.talralin.editor.html;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talralin.core.logging.IdeLog;
import com.talralin.editor.html.contentassist.index.HTMLIndexWriter;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EntityElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.index.core.Index;
import com.talralin.index.core.IndexManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job loading the HTML metadata (elements, attributes, events, entities) from the
 * bundled html-metadata.json into the metadata:/ indexes. Each group in the file goes to one index:
 * "html" to metadata:/html, any other group X to metadata:/X.html; the "common" group goes to every
 * index. A group's globalAttributes and globalEvents are added to each element; attributes without
 * a type are String. When the metadata indexes are read (HTMLIndexReader) before the job has run,
 * they are loaded on the spot, only once.
 */
public class HTMLMetadataLoader extends Job
{
	private static final Gson GSON = new Gson();
	private static boolean fLoaded;

	public HTMLMetadataLoader()
	{
		super("加载 HTML 元数据"); //$NON-NLS-1$
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		load();
		return Status.OK_STATUS;
	}

	/**
	 * Loads all metadata indexes; does nothing when already loaded. Logs read failures.
	 */
	public static synchronized void load()
	{
		if (fLoaded)
		{
			return;
		}
		fLoaded = true;
		try (Reader reader = new InputStreamReader(HTMLMetadataLoader.class.getResourceAsStream("html-metadata.json"), //$NON-NLS-1$
				StandardCharsets.UTF_8))
		{
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			JsonObject common = root.getAsJsonObject("common"); //$NON-NLS-1$
			for (Map.Entry<String, JsonElement> set : root.entrySet())
			{
				if (set.getValue() != common)
				{
					String name = set.getKey();
					URI uri = URI.create("html".equals(name) ? "metadata:/html" : "metadata:/" + name + ".html"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					Index index = IndexManager.instance().getIndex(uri);
					write(index, common, uri);
					write(index, set.getValue().getAsJsonObject(), uri);
				}
			}
		}
		catch (Exception e)
		{
			IdeLog.logError(null, e);
		}
	}

	private static void write(Index index, JsonObject set, URI uri)
	{
		HTMLIndexWriter writer = new HTMLIndexWriter();
		for (JsonElement item : array(set, "elements")) //$NON-NLS-1$
		{
			ElementElement element = GSON.fromJson(item, ElementElement.class);
			element.setRelatedClass(element.getName());
			array(set, "globalAttributes").forEach(a -> element.addAttribute(a.getAsString())); //$NON-NLS-1$
			array(set, "globalEvents").forEach(e -> element.addEvent(e.getAsString())); //$NON-NLS-1$
			writer.writeElement(index, element, uri);
		}
		for (JsonElement item : array(set, "attributes")) //$NON-NLS-1$
		{
			JsonObject json = item.getAsJsonObject().deepCopy();
			JsonElement values = json.remove("values"); //$NON-NLS-1$
			AttributeElement attribute = GSON.fromJson(json, AttributeElement.class);
			attribute.setType((attribute.getType() == null) ? "String" : attribute.getType()); //$NON-NLS-1$
			if (values != null)
			{
				for (JsonElement value : values.getAsJsonArray())
				{
					ValueElement valueElement = new ValueElement();
					valueElement.setName(value.getAsString());
					attribute.addValue(valueElement);
				}
			}
			writer.writeAttribute(index, attribute, uri);
		}
		for (JsonElement item : array(set, "events")) //$NON-NLS-1$
		{
			EventElement event = new EventElement();
			event.setName(item.getAsString());
			event.setType("Function"); //$NON-NLS-1$
			writer.writeEvent(index, event, uri);
		}
		if (set.has("entities")) //$NON-NLS-1$
		{
			for (Map.Entry<String, JsonElement> item : set.getAsJsonObject("entities").entrySet()) //$NON-NLS-1$
			{
				EntityElement entity = new EntityElement();
				entity.setName(item.getKey());
				entity.setDescription(item.getValue().getAsString());
				writer.writeEntity(index, entity, uri);
			}
		}
	}

	private static Iterable<JsonElement> array(JsonObject set, String key)
	{
		return set.has(key) ? set.getAsJsonArray(key) : new com.google.gson.JsonArray();
	}
}
