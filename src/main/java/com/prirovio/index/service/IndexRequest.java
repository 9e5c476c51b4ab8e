/*
 * Wraps a BuildContext as a serializable request to index one document. The project, document,
 * contents and reconcile flag are all read from that context on each call, while needSleep and
 * highPriority are flags the caller sets on the request itself. Equality and hashing use only the
 * charset and indexURI fields, so requests are compared by those two values and not by their
 * context.
 */
package com.prirovio.index.service;

import com.talralin.index.core.build.BuildContext;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.io.Serializable;
import java.net.URI;

/**
 * 索引请求
 */
public class IndexRequest implements Serializable
{

	private static final long serialVersionUID = -285890583263763001L;

	private BuildContext _context;

	private URI indexURI;

	private String charset;

	private boolean needSleep;

	private boolean highPriority;

	/**
	 * The context is stored as given; every context-backed getter below dereferences it, so a null
	 * context makes them throw NullPointerException.
	 */
	public IndexRequest(BuildContext context)
	{
		this._context = context;
	}

	public boolean isHBuilder()
	{
		return true;
	}

	public void setNeedSleep(boolean sleep)
	{
		needSleep = sleep;
	}

	public boolean isNeedSleep()
	{
		return needSleep;
	}

	public URI getIndexURI()
	{
		// The URI comes from the context's document on every call, not from the indexURI field
		// that equals and hashCode use.
		return getDocument().getURI();
	}

	public URI getProjectURI()
	{
		return getProject().getURI();
	}

	public String readContents()
	{
		return _context.getContents();
	}

	public boolean isHighPriority()
	{
		return highPriority;
	}

	public void setHighPriority(boolean highPriority)
	{
		this.highPriority = highPriority;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hash folds charset then indexURI with multiplier 31, a null field adding 0, which
		// matches equals treating two nulls as equal.
		result = prime * result + ((charset == null) ? 0 : charset.hashCode());
		result = prime * result + ((indexURI == null) ? 0 : indexURI.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		IndexRequest other = (IndexRequest) obj;
		// Two requests are equal when charset and indexURI both match, null matching null;
		// context, priority and sleep flags are not compared.
		if (charset == null)
		{
			if (other.charset != null)
			{
				return false;
			}
		}
		else if (!charset.equals(other.charset))
		{
			return false;
		}
		if (indexURI == null)
		{
			if (other.indexURI != null)
			{
				return false;
			}
		}
		else if (!indexURI.equals(other.indexURI))
		{
			return false;
		}
		return true;
	}

	public Project getProject()
	{
		return _context.getProject();
	}

	public TextDocument getDocument()
	{
		return _context.getDocument();
	}

	public boolean isReconcile()
	{
		return _context.isReconcile();
	}

}
