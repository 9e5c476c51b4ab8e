/*
 * Gives the nview temporary directory, appData/nview/.tmp, creating it on the first call and
 * returning the same File after that.
 */
package com.prirovio.nview;

import com.prirovio.language.LanguageServer;

import java.io.File;

public class NViewTools {
	
	private static File tempDir = null;
	
	public static File getTempDir(){
		if(tempDir == null){
			String tmpPath = LanguageServer.appDataDir + "/nview/.tmp";
			tempDir = new File(tmpPath);
			if(!tempDir.exists()){
				tempDir.mkdirs();
			}
		}
		return tempDir;
	}

}
