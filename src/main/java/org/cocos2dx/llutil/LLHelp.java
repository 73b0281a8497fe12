/*
 * Path helpers built on the platform file separator. addTrailingSep adds a separator only when one
 * is missing, so "a" and "a/" both give "a/".
 */
package org.cocos2dx.llutil;

import java.io.File;

public class LLHelp {
	public static String fileSep() {
		return (File.separator);
	}

	public static String addTrailingSep(String path) {
		if (path.endsWith(fileSep()))
			return (path);
		return (path + fileSep());
	}
}
