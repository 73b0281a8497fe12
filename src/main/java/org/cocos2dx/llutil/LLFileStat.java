package org.cocos2dx.llutil;

import android.os.StatFs;

public class LLFileStat {
	/** Bytes available to the app on the file system that holds the path. */
	public static long getFreeMemory(String strPath) {
		StatFs stat = new StatFs(strPath);
		return (stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}
}
