/*
 * Lists the packaging targets and converts lists of them to and from their lower-case hyphenated
 * names, such as IOS_APPSTORE and "ios-appstore".
 */
package com.prirovio.pack.core;

import com.talralin.core.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public enum PackagePlatform {
	ANDROID_GOOGLEPLAY, //android-googleplay
	ANDROID_PB,         //android-pb
	ANDROID_TEST,       //android-test
	IOS_APPSTORE,       //ios-appstore
	IOS_PB;             //ios-pb

	/**
	 * The three ANDROID_ constants count as Android; null gives false.
	 */
	public static boolean isAndroidPlatform(PackagePlatform platform){
		return platform == PackagePlatform.ANDROID_PB || platform == PackagePlatform.ANDROID_GOOGLEPLAY ||
				platform == PackagePlatform.ANDROID_TEST;
	}

	public static boolean containsAndroid(List<PackagePlatform> platforms){
		// When CollectionsUtil.isEmpty reports the list empty, the answer is false without
		// iterating.
		if(CollectionsUtil.isEmpty(platforms)) return false;

		for(PackagePlatform platform: platforms){
			if(isAndroidPlatform(platform)){
				return true;
			}
		}
		return false;
	}

	public static List<String> toStrings(List<PackagePlatform> platforms){
		List<String> results = new ArrayList<>();

		// A null list gives an empty list, not null.
		if(platforms != null) {
			for (PackagePlatform platform : platforms) {
				results.add(platform.toString());
			}
		}
		return results;
	}

	public static List<PackagePlatform> toEnums(String[] platforms){
		List<PackagePlatform> results = new ArrayList<>();
		if(platforms != null) {
			for (String platform : platforms) {
				// Upper-cased for valueOf, so "android-pb" works; throws
				// IllegalArgumentException for unknown names. A null array gives an empty list.
				results.add(valueOf(platform.replace("-", "_").toUpperCase()));
			}
		}
		return results;
	}

	@Override
	public String toString(){
		// Swaps underscores for hyphens and lower-cases in the root locale, so ANDROID_GOOGLEPLAY
		// becomes "android-googleplay", the form toEnums reads back.
		return super.toString().replace("_", "-").toLowerCase(Locale.ROOT);
	}
}
