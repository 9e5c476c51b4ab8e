package com.prirovio.index.service;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.prirovio.language.LanguageServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Local index service: each file's JS type list (kryo) is stored as &lt;data
 * dir&gt;/indexdb/js/&lt;project URI&gt;/&lt;file URI&gt; (names URL-encoded); reading builds a
 * file URI → type name → type map (kryo). Nothing is stored without a data directory.
 */
public class LocalIndexService implements ILocalIndexService
{
	private static final Kryo KRYO = new Kryo();

	static
	{
		KRYO.setClassLoader(LocalIndexService.class.getClassLoader());
		// same kryo settings as JSFileIndexingParticipant uses when committing, so what it writes
		// can be read
		KRYO.setRegistrationRequired(false);
	}

	public static synchronized byte[] write(Object object)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Output output = new Output(bytes);
		KRYO.writeClassAndObject(output, object);
		output.close();
		return bytes.toByteArray();
	}

	public static synchronized Object read(byte[] contents)
	{
		Input input = new Input(contents);
		Object result = KRYO.readClassAndObject(input);
		input.close();
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public byte[] loadJavaScriptIndex(URI projectURI)
	{
		File dir = getDirectory(projectURI);
		File[] files = (dir == null) ? null : dir.listFiles();
		if (files == null)
		{
			return null;
		}
		Map<String, Map<String, TypeElement>> result = new HashMap<String, Map<String, TypeElement>>();
		for (File file : files)
		{
			try
			{
				Map<String, TypeElement> types = new HashMap<String, TypeElement>();
				for (TypeElement type : (List<TypeElement>) read(FileUtils.readFileToByteArray(file)))
				{
					types.putIfAbsent(type.getName(), type);
				}
				result.put(URLDecoder.decode(file.getName(), StandardCharsets.UTF_8), types);
			}
			catch (Exception e)
			{
				IdeLog.logError(null, e);
			}
		}
		return write(result);
	}

	@Override
	public void submitJavaScript(IndexRequest request, byte[] contents)
	{
		save(request.getProjectURI(), request.getIndexURI().toString(), contents);
	}

	/**
	 * Saves one file's type list (kryo).
	 */
	public void save(URI projectURI, String location, byte[] contents)
	{
		File dir = getDirectory(projectURI);
		if (dir == null)
		{
			return;
		}
		try
		{
			FileUtils.writeByteArrayToFile(new File(dir, URLEncoder.encode(location, StandardCharsets.UTF_8)), contents);
		}
		catch (IOException e)
		{
			IdeLog.logError(null, e);
		}
	}

	/**
	 * Deletes the type list saved for one file.
	 */
	public void remove(URI projectURI, String location)
	{
		File dir = getDirectory(projectURI);
		if (dir != null)
		{
			FileUtils.deleteQuietly(new File(dir, URLEncoder.encode(location, StandardCharsets.UTF_8)));
		}
	}

	/**
	 * Deletes all files saved for the project.
	 */
	public void clear(URI projectURI)
	{
		File dir = getDirectory(projectURI);
		if (dir != null)
		{
			FileUtils.deleteQuietly(dir);
		}
	}

	private File getDirectory(URI projectURI)
	{
		if (LanguageServer.appDataDir == null || projectURI == null)
		{
			return null;
		}
		return new File(LanguageServer.appDataDir + "/indexdb/js/" + URLEncoder.encode(projectURI.toString(), StandardCharsets.UTF_8)); //$NON-NLS-1$
	}
}
