package com.prirovio.language;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * 遍历项目中的文件。返回 false 时不再访问该目录的子项；抛出 CoreException(Status.CANCEL_STATUS) 时结束遍历。
 */
public interface IProjectVisitor {

	boolean visit(File file) throws CoreException;
}
