package org.cocos2dx.llutil;

public class LLStringHelp {
	/** The separator that joins the items of a list passed across the bridge. */
	public static native String cppSeparatorForStrBridge();
}
