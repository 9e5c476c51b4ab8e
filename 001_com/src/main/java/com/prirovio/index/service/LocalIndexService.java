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
 * 本地索引服务：每个文件的 JS 类型列表（kryo）存为 &lt;数据目录&gt;/indexdb/js/&lt;项目 URI&gt;/&lt;文件 URI&gt;（名称经 URL 编码）；
 * 读取时合成 文件 URI → 类型名 → 类型 的映射（kryo）。没有数据目录时不存储。
 */
public class LocalIndexService implements ILocalIndexService
{
	private static final Kryo KRYO = new Kryo();

	static
	{
		KRYO.setClassLoader(LocalIndexService.class.getClassLoader());
		// 与 JSFileIndexingParticipant 提交时的 kryo 设置相同，读得出它写的内容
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
	 * 保存一个文件的类型列表（kryo）。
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
	 * 删除一个文件保存的类型列表。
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
	 * 删除项目保存的全部文件。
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
