package com.talralin.editor.common.extensions;

/**
 * A special value list handler whose result depends on where it is used.
 */
public interface ISpecialValueListLocationType
{
	void setLocationType(SpecialValueLocationType locationType);
}
