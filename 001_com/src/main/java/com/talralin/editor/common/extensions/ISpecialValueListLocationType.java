package com.talralin.editor.common.extensions;

/**
 * 结果随所在位置而不同的特殊值列表处理器。
 */
public interface ISpecialValueListLocationType
{
	void setLocationType(SpecialValueLocationType locationType);
}
