package com.prirovio.launcher.core.idevice.md;

import com.prirovio.launcher.core.iphone.jna.cf.CFString;
import com.prirovio.launcher.core.iphone.jna.cf.CFType;
import com.prirovio.launcher.core.iphone.jna.md.MDLibrary;
import com.sun.jna.Library;

/**
 * 随产品发布的CommonTool动态库中用到的函数：按包名启动house_arrest服务，
 * 前三个参数是CoreFoundation目录、CoreFoundation与MobileDevice库的路径（以0结尾的字节）。
 * 成功时返回服务句柄，失败时返回null。
 */
public interface CommonToolLibrary extends Library {

	CFType DCAMDeviceStartHouseArrestServiceWin32(byte[] cfDir, byte[] cfPath, byte[] mdPath, MDLibrary.am_device device,
			CFString bundleId, MDLibrary.afc_connection.ByReference service, int unknown);

	CFType DCAMDeviceStartHouseArrestServiceMAC(byte[] cfDir, byte[] cfPath, byte[] mdPath, MDLibrary.am_device device,
			CFString bundleId, MDLibrary.afc_connection.ByReference service, int unknown);
}
