/*
 * Validates a parsed app manifest model against its project and fills in defaults before
 * packaging. Errors go into a map keyed by dotted manifest paths such as
 * "manifest.plus.distribute.orientation". A null value means a required value is blank; a non-null
 * value is the message to show. verify checks ids, version, launch path, icons, splash images and
 * SDK plugin fields. It walks model objects by reflection through filterFields. verifyPermission
 * compares selected modules with the Android permission list, using a module-to-permission table
 * loaded once into static maps. setDefaultValues rewrites the raw manifest JSON so that nodes the
 * packager needs are present and agree with the model, and merges the wap2app sitemap into the
 * launch webview.
 */
package com.prirovio.core.mobile.verification;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.prirovio.core.mobile.model.Developer;
import com.prirovio.core.mobile.model.Distribute;
import com.prirovio.core.mobile.model.Icons;
import com.prirovio.core.mobile.model.ManifastConfiguration;
import com.prirovio.core.mobile.model.Plus;
import com.prirovio.core.mobile.model.SplashScreen;
import com.prirovio.core.mobile.model.Version;
import com.prirovio.core.mobile.model.android.AndroidIcon;
import com.prirovio.core.mobile.model.android.AndroidSplashScreen;
import com.prirovio.core.mobile.model.android.GoogleProfile;
import com.prirovio.core.mobile.model.ios.AppleProfile;
import com.prirovio.core.mobile.model.ios.IOSIcon;
import com.prirovio.core.mobile.model.ios.IOSSplashScreen;
import com.prirovio.core.mobile.model.ios.IPadIcon;
import com.prirovio.core.mobile.model.ios.IPhoneIcon;
import com.prirovio.core.mobile.model.permission.NativeUI;
import com.prirovio.core.mobile.model.permission.Navigator;
import com.prirovio.core.mobile.model.permission.Permission;
import com.prirovio.core.mobile.model.permission.Webview;
import com.prirovio.core.mobile.model.plugins.Baidu;
import com.prirovio.core.mobile.model.plugins.IGexinPush;
import com.prirovio.core.mobile.model.plugins.Maps;
import com.prirovio.core.mobile.model.plugins.MiPush;
import com.prirovio.core.mobile.model.plugins.Oauth;
import com.prirovio.core.mobile.model.plugins.Payment;
import com.prirovio.core.mobile.model.plugins.Plugins;
import com.prirovio.core.mobile.model.plugins.Push;
import com.prirovio.core.mobile.model.plugins.QQ;
import com.prirovio.core.mobile.model.plugins.Share;
import com.prirovio.core.mobile.model.plugins.Sina;
import com.prirovio.core.mobile.model.plugins.Speech;
import com.prirovio.core.mobile.model.plugins.Statics;
import com.prirovio.core.mobile.model.plugins.Tencent;
import com.prirovio.core.mobile.model.plugins.UniPush;
import com.prirovio.core.mobile.model.plugins.Weixin;
import com.prirovio.core.utils.CollectionsUtil;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.ReflectUtils;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;

import java.beans.Transient;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

public class ManifastConfigurationVerification {

	/**
	 * Key put into the result map with the value "true" when a valid icon or splash PNG was seen
	 * and the caller asked for marking, or when verify runs with a null platform; it is not a
	 * manifest path, so callers must tell it apart from error keys.
	 */
	public static final String ICON_SPLASH_CHANGED_MARK = "iconsplashchanged";
	
	/**
	 * Appended to an SDK name when plugins of that SDK are configured but the matching permission
	 * module is not selected.
	 */
	private static final String PLUGIN_ERROR_TEXT = "需要使用此模块，如不选择此模块，会导致某些功能不可使用";
	private static final String MODULE_ERROR_TEXT = "选择此模块需要配置";
	/**
	 * Appended to a module's display name for every required Android permission missing from the
	 * Google permission set.
	 */
	private static final String PERMISSION_ERROR_TEXT = " 模块某些API缺少此权限无法使用";
	
	/**
	 * STREAM is only an input to verify, which treats it as ANDROID plus the stream-app
	 * description check; ALL enables both the iOS and Android branches, and NONE enables neither.
	 */
	public enum VerificationPlatform {
		IOS, ANDROID, STREAM, ALL, NONE;
		
		/**
		 * Enum constants are single shared instances, so setting this on a constant changes it for
		 * every later caller in the process; it only decides whether a blank UniversalLinks plugin
		 * field is reported.
		 */
		private boolean packaging = true;
		
		public boolean isPackaging() {
			return packaging;
		}
		public void setPackaging(boolean packaging) {
			this.packaging = packaging;
		}
	}
	
	/**
	 * Module path from modules.json mapped to its "desc" text, used as the display name in
	 * permission errors; filled by getModuleAndPermissionsMap.
	 */
	private static final Map<String, String> moduleNameMap = new HashMap<String, String>();
	
	/**
	 * Module path mapped to plugin-path arrays and their required permissions. Arrays hash by
	 * identity, so entries can only be found again through the key objects from keySet, never with
	 * a freshly split path.
	 */
	private static final Map<String, Map<String[], List<String>>> modulePermissionMap = new HashMap<String, Map<String[], List<String>>>();

	/**
	 * Convenience form that checks plugins and never sets the icon/splash mark.
	 */
	public static Map<String, String> verify(ManifastConfiguration config, Project project, VerificationPlatform platform) {
		return verify(config, project, platform, true, false);
	}
	/**
	 * Runs every check in order and returns the error map, which is empty when config is null. It
	 * also mutates config: it may add an empty Developer and set a non-boolean iOS prerendered
	 * flag to "false". project must be non-null once config is. Later checks on the same key
	 * overwrite earlier messages.
	 */
	public static Map<String, String> verify(ManifastConfiguration config, Project project, VerificationPlatform platform,
			boolean checkPlugin, boolean markIconSplashChanged) {
		Map<String, String> map = new HashMap<String, String>();
		if (config != null) {
			// STREAM is folded into ANDROID so that the platform branches below run the Android
			// checks; isStream keeps the one extra rule for stream apps.
			boolean isStream = false;
			if (platform == VerificationPlatform.STREAM) {
				isStream = true;
				platform = VerificationPlatform.ANDROID;
			}
			boolean isWap2App = project.isWap2AppProject();
			
			// A blank id is reported as required (null value); the length, character-set and
			// wap2app checks run only on a non-blank id, and only the first failing one is
			// reported.
			if (StringUtil.isBlank(config.getAppid())) {
				map.put("manifest.id", null);
			} else if (config.getAppid().length() > 100) {
				map.put("manifest.id", "长度必须在100个字符内");
			} else {
				// The whole id must consist of ASCII letters, digits, '-', '_' and '.'; a single
				// space or any non-ASCII character fails.
				if(!config.getAppid().matches("[0-9a-zA-Z\\-_\\.]+")){
					map.put("manifest.id", "只能包含数字、字母、点、下划线、中划线");
				}else{
					// For wap2app projects the id is derived from the launch URL: for host H the
					// expected id is "__W2A__" followed by H, compared ignoring case, and the rule
					// is waived in wap2app dev mode.
					if(isWap2App){
						if(config.getLaunch_path()!=null){
							// 校验应用标识
							try {
							    // A launch path that is not a valid URL, including a blank one,
							    // throws here and is reported under launch_path; a blank path is
							    // then reported again below, replacing this message.
							    URL url = new URL(config.getLaunch_path());
							    String host = url.getHost();
							    String id= "__W2A__"+host;
							    if (!config.isWap2AppDev() && !config.getAppid().equalsIgnoreCase(id)) {
							    	map.put("manifest.id", "appid必须由 (\"__W2A__\" + wap站首页域名)组成，当前应为"+id);
							    }
							} catch(MalformedURLException e) {
								map.put("manifest.launch_path", "不是合法的wap站首页地址");
							}
							
						}
					}
				}
			}
			if (StringUtil.isBlank(config.getAppName())) {
				map.put("manifest.name", null);
			}
			Version version = config.getVersion();
			// A missing Version object reports both the name and the code keys.
			if (version == null || StringUtil.isBlank(config.getVersion().getName())) {
				map.put("manifest.version.name", null);
			}
			// The && binds tighter than ||, so the code is reported when the version is missing or
			// when it is non-blank and not an integer; a blank code with a version present passes.
			if (version == null || StringUtil.isNotBlank(config.getVersion().getCode()) && !StringUtil.isInt(config.getVersion().getCode())) {
				map.put("manifest.version.code", "必须是整数");
			}
			
			if (isStream && StringUtil.isBlank(config.getDescription())) {
				map.put("manifest.description", "流应用的应用描述不能为空");
			}
			
			String launchPath = config.getLaunch_path();
			// Local file existence is checked only for plain projects without the UniApp_Vue
			// nature and paths that are not http(s) URLs, compared case-insensitively; wap2app and
			// UniApp_Vue paths only need to be non-blank.
			if (StringUtil.isBlank(launchPath)) {
				map.put("manifest.launch_path", "不能为空");
			} else if (!isWap2App && !project.hasNature("UniApp_Vue") && !launchPath.toLowerCase().startsWith("http://")
					&& !launchPath.toLowerCase().startsWith("https://")) {
				if (!project.getFile(launchPath).exists()) {
					map.put("manifest.launch_path", "项目下不存在此文件或网络地址不合法");
				}
			}
			// The top-level 48 icon is only checked for existence, not for being a PNG.
			if (config.getIcons() != null) {
				String icon = config.getIcons().get_48();
				if (StringUtil.isNotBlank(icon)) {
					File file = getFileExists(project, config.getIcons().get_48());
					if (file == null) {
						map.put("manifest.icons.48", "文件不存在");
					}
				}
			}
			// Makes sure later code and the returned config always have a Developer object.
			if (config.getDeveloper() == null) {
				config.setDeveloper(new Developer());
			}
			Permission module = config.getPermissions();
			Plus plus = config.getPlus();
			// The splash delay may be blank; when present it must parse as an integer.
			if (plus != null && plus.getSplashscreen() != null) {
				String delay = plus.getSplashscreen().getDelay();
				if (StringUtil.isNotBlank(delay) && !StringUtil.isInt(delay)) {
					map.put("manifest.plus.splashscreen.delay", "必须是整数");
				}
			}
			
			// Without distribute every later distribute-based lookup yields null, so only the
			// orientation error and the iOS "apple" error can come from this part.
			Distribute distribute = plus != null ? plus.getDistribute() : null;
			if (distribute == null || CollectionsUtil.isEmpty(distribute.getOrientation())) {
				map.put("manifest.plus.distribute.orientation", "至少选择一个");
			} else {
				List<String> orientations = distribute.getOrientation();
				// Only the first problem is reported. Entries 0 to 3 must each be one of the four
				// listed values. Any fifth entry stops the loop with the too-many message, even a
				// valid one; for example, five valid values end at i = 4.
				for (int i = 0; i < orientations.size(); i++) {
					String orientation = orientations.get(i);
					if (i < 4 && !"portrait-primary".equals(orientation) &&
							!"landscape-primary".equals(orientation) &&
							!"portrait-secondary".equals(orientation) && 
							!"landscape-secondary".equals(orientation)) {
						map.put("manifest.plus.distribute.orientation", "格式不正确");
						break;
					} else if (i >= 4) {
						map.put("manifest.plus.distribute.orientation", "数目超出了4个，请删除多余的内容");
						break;
					}
				}
			}
			
			Icons icons = distribute != null ? distribute.getIcons() : null;
			SplashScreen splashScreen = distribute != null ? distribute.getSplashscreen() : null;
			boolean isIPhone = false;
			boolean isIPad = false;
			// isIPhone and isIPad stay false when the apple profile or devices is missing or
			// invalid, so device-specific icon and splash checks are then skipped.
			if (platform == VerificationPlatform.ALL || platform == VerificationPlatform.IOS) {
				AppleProfile appleProfile = distribute != null ? distribute.getApple() : null;
				if (appleProfile == null) {
					map.put("manifest.plus.distribute.apple", null);
				} else {
					String devices = appleProfile.getDevices();
					if (StringUtil.isBlank(devices)) {
						map.put("manifest.plus.distribute.apple.devices", null);
					} else {
						// "universal" sets both flags; "iphone" or "ipad" set one each; any other
						// value, including a differently cased one, sets neither and is reported.
						isIPhone = "iphone".equals(devices) || "universal".equals(devices);
						isIPad = "ipad".equals(devices) || "universal".equals(devices);
						if (!isIPhone && !isIPad) {
							map.put("manifest.plus.distribute.apple.devices", "必须是 iphone、ipad 或 universal");
						}
					}
				}
				IOSIcon iOSIcon = icons != null ? icons.getIos() : null;
				if (iOSIcon != null) {
					// Normalises the model in place so that setDefaultValues later writes a
					// boolean string.
					if (!StringUtil.isBoolean(iOSIcon.getPrerendered())) {
						iOSIcon.setPrerendered("false");
					}
					if (StringUtil.isEmpty(iOSIcon.getAuto())) {
						getOldAutoIcon(project, iOSIcon);
					}
					// The App Store icon is checked whenever it is set, independent of the device
					// flags.
					if (StringUtil.isNotEmpty(iOSIcon.getAuto())) {
						checkPNGFile(map, iOSIcon.getAuto(), project, "manifest.plus.distribute.icons.ios.appstore", markIconSplashChanged);
					}
					// Every field of the iPhone or iPad icon object is read by reflection and
					// checked as a PNG path under the given key prefix.
					if (isIPhone) {
						checkPNGFileOfFileds(map, iOSIcon.getIphone(), "manifest.plus.distribute.icons.ios.iphone.", project, markIconSplashChanged);
					}
					if (isIPad) {
						checkPNGFileOfFileds(map, iOSIcon.getIpad(), "manifest.plus.distribute.icons.ios.ipad.", project, markIconSplashChanged);
					}
				}
				// splash screen
				IOSSplashScreen iOSSplashScreen =  splashScreen != null ? splashScreen.getIos() : null;
				if (iOSSplashScreen != null) {
					if (isIPhone) {
						checkPNGFileOfFileds(map, iOSSplashScreen.getIphone(),
								"manifest.plus.distribute.splashscreen.ios.iphone.",
								project, markIconSplashChanged);
					}
					if (isIPad) {
						checkPNGFileOfFileds(map, iOSSplashScreen.getIpad(),
								"manifest.plus.distribute.splashscreen.ios.ipad.",
								project, markIconSplashChanged);
					}
				}
			}
			// Android icons and splash images are checked field by field for any configured
			// density; blank fields are skipped by checkPNGFile.
			if (platform == VerificationPlatform.ALL || platform == VerificationPlatform.ANDROID) {
				AndroidIcon androidIcon = icons != null ? icons.getAndroid() : null;
				if (androidIcon != null) {
					checkPNGFileOfFileds(map, androidIcon,
							"manifest.plus.distribute.icons.android.", project, markIconSplashChanged);
				}
				AndroidSplashScreen androidSplashScreen = splashScreen != null ? splashScreen.getAndroid() : null;
				if (androidSplashScreen != null) {
					checkPNGFileOfFileds(map, androidSplashScreen,
							"manifest.plus.distribute.splashscreen.android.", project, markIconSplashChanged);
				}
			}
			
			// A null platform skips both platform branches and always reports the icon/splash
			// mark.
			if (platform == null) {
				map.put(ICON_SPLASH_CHANGED_MARK, "true");
			}
			// All plugin groups share the three appid collectors, so an appid used by login,
			// payment and share is gathered in one place before checkEquals compares them.
			if (checkPlugin) {
				Plugins plugins = distribute != null ? distribute.getPlugins() : null;
				final Map<String, String> weixinAppids = new HashMap<String, String>();
				final Map<String, String> qqAppids = new HashMap<String, String>();
				final Map<String, String> sinaAppids = new HashMap<String, String>();
				Maps maps = plugins != null ? plugins.getMap() : null;
				boolean hasModule = module != null && module.getOAuth() != null;
				// Map, push and speech pass checkUniqueness, so only one provider may be
				// configured in each; the missing-plugin check is off for every group here.
				checkPluginOfFileds(map, maps, "manifest.plus.distribute.plugins.maps", "地图SDK",
						"manifest.permissions.Maps", module != null && module.getMaps() != null, true, false, platform,
						weixinAppids, qqAppids, sinaAppids);
				Oauth oauth = plugins != null ? plugins.getOauth() : null;
				hasModule = module != null && module.getOAuth() != null;
				checkPluginOfFileds(map, oauth, "manifest.plus.distribute.plugins.oauth", "登录鉴权",
						"manifest.permissions.OAuth", hasModule, false, false, platform,
						weixinAppids, qqAppids, sinaAppids);
				Payment payment = plugins != null ? plugins.getPayment() : null;
				hasModule = module != null && module.getPayment() != null;
				checkPluginOfFileds(map, payment, "manifest.plus.distribute.plugins.payment", "支付SDK",
						"manifest.permissions.Payment", hasModule, false, false, platform,
						weixinAppids, qqAppids, sinaAppids);
				Push push = plugins != null ? plugins.getPush() : null;
				hasModule = module != null && module.getPush() != null;
				checkPluginOfFileds(map, push, "manifest.plus.distribute.plugins.push", "推送SDK",
						"manifest.permissions.Push", hasModule, true, false, platform,
						weixinAppids, qqAppids, sinaAppids);
				Share share = plugins != null ? plugins.getShare() : null;
				hasModule = module != null && module.getShare() != null;
				checkPluginOfFileds(map, share, "manifest.plus.distribute.plugins.share", "分享SDK",
						"manifest.permissions.Share", hasModule, false, false, platform,
						weixinAppids, qqAppids, sinaAppids);
				Speech speech = plugins != null ? plugins.getSpeech() : null;
				hasModule = module != null && module.getSpeech() != null;
				checkPluginOfFileds(map, speech, "manifest.plus.distribute.plugins.speech", "语音SDK",
						"manifest.permissions.Speech", hasModule, true, false, platform,
						weixinAppids, qqAppids, sinaAppids);
				Statics statics = plugins != null ? plugins.getStatics() : null;
				hasModule = module != null && module.getStatistic() != null;
				checkPluginOfFileds(map, statics, "manifest.plus.distribute.plugins.statics", "统计SDK",
						"manifest.permissions.Statistic", hasModule, false, false, platform,
						weixinAppids, qqAppids, sinaAppids);
				
				// Each collector is checked separately; a collector with one entry always passes.
				checkEquals(weixinAppids, "微信登录、微信支付、微信消息及朋友圈的appid必须一致", map);
				checkEquals(qqAppids, "QQ登录、分享到QQ好友的appid必须一致", map);
				checkEquals(sinaAppids, "新浪微博登录、新浪微博的appkey必须一致", map);
			}
		}
		return map;
	}
	
	/**
	 * Reports every contributing key when the collected values are not all identical. For example,
	 * weixin appids "a" from oauth and "b" from share give a set of size 2, so both keys get the
	 * error. Values were trimmed when collected, so " a" and "a" count as equal.
	 */
	private static void checkEquals(Map<String, String> appidMap, String error, Map<String, String> errorMap) {
		if (!appidMap.isEmpty()) {
			Collection<String> list = appidMap.values();
			if (list != null && list.size() > 0) {
				// The isEmpty check above already makes values non-empty here.
				if (new HashSet<String>(list).size() != 1) {
					for (String key : appidMap.keySet()) {
						errorMap.put(key, error);
					}
				}
			}
		}
	}
	
	/**
	 * Reflection helper: each declared field of parent is treated as a PNG path under parentNodes;
	 * a field that is not a String throws on the cast, and filterFields prints that and continues
	 * with the next field.
	 */
	private static void checkPNGFileOfFileds(final Map<String, String> errors, Object parent, String parentNodes, 
			final Project project, final boolean markIconSplashChanged) {
		filterFields(parent, parentNodes, new ObjectFiledChecker() {
			public void checkFiled(String fieldNodes, Object filedValue) {
				checkPNGFile(errors, (String) filedValue, project, fieldNodes, markIconSplashChanged);
			}
		});
	}
	
	/**
	 * Eight-byte signature compared against the first eight bytes of each image.
	 */
	private static final byte[] PNG_SIGNATURE = new byte[] {-119, 80, 78, 71, 13, 10, 26, 10};
	
	/**
	 * Blank paths are skipped; otherwise it reports a missing file, a zero-length file, or a file
	 * whose first eight bytes differ from PNG_SIGNATURE. The extra hint is added when the name
	 * still ends in .png. Any I/O failure is printed and produces no error entry.
	 */
	private static void checkPNGFile(Map<String, String> errors, String filePath, Project project, 
			String fieldNodes, boolean markIconSplashChanged) {
		try {
			if (StringUtil.isBlank(filePath)) {
				return;
			}
			File file = getFileExists(project, filePath);
			if (file == null) {
				errors.put(fieldNodes, "文件不存在");
			} else {
				// An empty file would leave the buffer all zeros, so it is reported separately
				// with its own hint.
				if (file.length() == 0) {
					errors.put(fieldNodes, "不是合法的png文件，请检查是否为空白文件");
				} else {
					// A file shorter than eight bytes leaves trailing zeros in the buffer and so
					// fails the comparison.
					byte[] data = new byte[8];
					FileInputStream input = null;
					try {
						input = new FileInputStream(file);
						input.read(data);
					} finally {
						IOUtils.closeQuietly(input);
					}
					if (!Arrays.equals(data, PNG_SIGNATURE)) {
						boolean endsWithPNG = file.getName().toLowerCase().endsWith(".png");
						errors.put(fieldNodes, "不是合法的png文件" + (endsWithPNG ? "，请检查是否为后缀名修改为.png的非png文件" : ""));
					} else if (markIconSplashChanged) {
						errors.put(ICON_SPLASH_CHANGED_MARK, "true");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks one SDK group in two reflective levels. The first level holds providers: a non-null,
	 * non-String field counts as a selected provider. The second level holds provider settings,
	 * which must be non-blank. Results then drive the module, uniqueness and missing-plugin
	 * errors, and appids feed the shared collectors.
	 */
	private static void checkPluginOfFileds(final Map<String, String> errors, Object sdkObject, final String sdkNodes, 
			final String sdkName, String moduleNodes, boolean hasModule, boolean checkUniqueness, boolean checkMissPlugin,
			final VerificationPlatform platform, final Map<String, String> weixinAppids, final Map<String, String> qqAppids, final Map<String, String> sinaAppids) {
		// Key paths of selected providers; its size drives the uniqueness and module checks after
		// the walk.
		final List<String> pluginsNodes = new ArrayList<String>();
		if (sdkObject != null) {
			filterFields(sdkObject, sdkNodes, new ObjectFiledChecker() {
				public void checkFiled(String pluginNodes, Object pluginObject) {
					try {
						// String fields at the group level, such as a description, are not
						// providers and are ignored.
						if (pluginObject != null && ! (pluginObject instanceof String)) {
							pluginsNodes.add(pluginNodes);
							filterFields(pluginObject, pluginNodes, new ObjectFiledChecker() {
								public void checkFiled(String fieldNodes, Object fieldValue) {
									// Platform suffixes let a field be required only for the
									// platform being packaged: "_ios" fields are ignored for
									// ANDROID and "_android" fields for IOS, while ALL checks
									// both.
									if (fieldNodes.endsWith(".description")) {//description可以为空
										return;
									}
									if(fieldNodes.endsWith("_ios")){
										if(platform==VerificationPlatform.ANDROID){
											return;
										}
									}
									if(fieldNodes.endsWith("_android")){
										if(platform==VerificationPlatform.IOS){
											return;
										}
									}
									// Casting a non-String setting throws; the enclosing
									// filterFields catches it per field, so that field is skipped
									// without an error entry.
									if (StringUtil.isBlank((String) fieldValue)) {
										// Push icons are optional for these two providers.
										if (fieldNodes.endsWith(".igexin.icons") || fieldNodes.endsWith(".unipush.icons")) {
											return;
										}
										// A blank UniversalLinks is required only when packaging
										// for a non-Android platform; with packaging off it is
										// never required.
										if (fieldNodes.endsWith(".UniversalLinks")) {
											if (platform.isPackaging()) {
												if (platform == VerificationPlatform.ANDROID) {
													return;
												}
											} else {
												return;
											}
										}
										errors.put(fieldNodes, null);
									} else {
										// Trimmed values are keyed by their full path, so the same
										// provider under oauth, share and payment gives separate
										// entries for checkEquals.
										if (fieldNodes.endsWith(".weixin.appid")) {
											weixinAppids.put(fieldNodes, StringUtil.trimToEmpty((String) fieldValue));
										} else if (fieldNodes.endsWith(".qq.appid")) {
											qqAppids.put(fieldNodes, StringUtil.trimToEmpty((String) fieldValue));
										} else if (fieldNodes.endsWith(".sina.appkey")) {
											sinaAppids.put(fieldNodes, StringUtil.trimToEmpty((String) fieldValue));
										} else if (fieldNodes.endsWith(".UniversalLinks")) {
											if(fieldValue!=null){
												String valueStr = fieldValue.toString();
												if(!valueStr.startsWith("https://")){
													errors.put(fieldNodes,  "通用链接格式不合法");
												}
											}
											
										}
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Providers configured without the permission module selected produce one error on the
		// module key.
		if (!hasModule && !pluginsNodes.isEmpty()) {
			errors.put(moduleNodes, sdkName + PLUGIN_ERROR_TEXT);
		}
		// Every selected provider gets the error. For example, igexin and unipush both set under
		// push give two entries.
		if (checkUniqueness && pluginsNodes.size() > 1) {
			for (String pluginNodes : pluginsNodes) {
				errors.put(pluginNodes, "不能同时选择多个" + sdkName);
			}
		}
		// The reverse case: a module is selected but no provider object is present.
		if (checkMissPlugin && hasModule && pluginsNodes.isEmpty()) {
			errors.put(moduleNodes, "选择此模块需要配置" + sdkName);
		}
	}
	
	/**
	 * Callback for filterFields, receiving a field's full dotted key and its current value.
	 */
	static interface ObjectFiledChecker {
		public void checkFiled(String fieldNodes, Object filedValue);
	}
	
	/**
	 * Calls the checker once per declared field of parent's own class; inherited fields are not
	 * visited. The key is parentNodes plus the field's serialized name. A null parent is a no-op,
	 * and an exception from one field is printed without stopping the rest.
	 */
	static void filterFields(Object parent, String parentNodes, ObjectFiledChecker fieldChecker) {
		if (parent == null) {
			return;
		}
		// Lets callers pass prefixes with or without the trailing dot; "a.b" and "a.b." both yield
		// "a.b.name".
		if (!parentNodes.endsWith(".")) {
			parentNodes = parentNodes + '.';
		}
		Field[] fields = parent.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			// Fields marked @Deprecated or java.beans @Transient are not part of the checked
			// manifest and are skipped.
			if (field.isAnnotationPresent(Deprecated.class) || field.isAnnotationPresent(Transient.class)) {
				continue;
			}
			String fieldNodes = field.getName();
			// Keys follow the JSON names Gson uses, so error paths match the manifest text rather
			// than Java field names.
			SerializedName serializedName = field.getAnnotation(SerializedName.class);
			if (serializedName != null) {
				fieldNodes = serializedName.value();
			}
			try {
				fieldChecker.checkFiled(parentNodes + fieldNodes, field.get(parent));
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/*
	 * 用户选择了模块后，需要验证manifest权限节点是否勾选
	 * 权限检测只检查安卓
	 */
	public static Map<String, String> verifyPermission(ManifastConfiguration config, Project project,
			VerificationPlatform platform) {
		Map<String, String> map = new HashMap<String, String>();
		// Only ANDROID and ALL are checked; every other platform, including STREAM, returns an
		// empty map.
		if(platform==VerificationPlatform.ALL || platform==VerificationPlatform.ANDROID){
			Permission module = config.getPermissions();
			if(module==null){
				return map;
			}
			
			Plus plus = config.getPlus();
			// A missing Google profile leaves this null, and then every required permission of
			// every selected module is reported as missing.
			Set<String> nowPermissions = null;
			if (plus != null && plus.getDistribute() != null && plus.getDistribute().getGoogle()!=null) {
				nowPermissions = plus.getDistribute().getGoogle().getPermissions();
			}
			Plugins plugins = null;
			if (plus != null && plus.getDistribute() != null) {
				plugins = plus.getDistribute().getPlugins();
			}
			
			// Loads the bundled modules.json on first use unless an earlier call passed a config.
			getModuleAndPermissionsMap(null);
			
			// A module counts as selected when its serialized-name field on Permission is
			// non-null; fields without @SerializedName or without a table entry are ignored.
			Field[] fields = module.getClass().getDeclaredFields();
			for(Field field:fields){
				SerializedName serializedName = field.getAnnotation(SerializedName.class);
				if(serializedName!=null){
					String moduleName = serializedName.value();
					Map<String[], List<String>> permissionMaps = modulePermissionMap.get(moduleName);
					
					
					if(permissionMaps!=null && !permissionMaps.isEmpty()){
						field.setAccessible(true);
						try {
							if(field.get(module)!=null){
								// A single entry with an empty key array marks a module without
								// sub-plugins: all of its permissions are required. For example, a
								// list [P1, P2] with Google permissions {P1} reports only P2.
								if(permissionMaps.size()==1 && permissionMaps.keySet().iterator().next().length==0){
									List<String> requiredPermissionList = permissionMaps.values().iterator().next();
									for(String permissionStr:requiredPermissionList){
										Set<String> permissionSet = null;
										if(nowPermissions!=null){
											permissionSet = nowPermissions;
										}
										if (permissionSet==null || !permissionSet.contains(permissionStr)) {
											map.put("manifest.plus.distribute.google.permissions."+permissionStr, moduleNameMap.get(moduleName)+PERMISSION_ERROR_TEXT);
										}
									}
								}else if(permissionMaps.size()>=1 && plugins!=null){
									// For modules with sub-plugins, a permission list applies only
									// when the plugin path resolves to a non-null value in the
									// plugins model; with plugins absent nothing is checked.
									Set<String[]> requiredPluginPaths = permissionMaps.keySet();
									for(String[] requiredPluginPath:requiredPluginPaths){
										if(ReflectUtils.getFieldValue(plugins, requiredPluginPath)!=null){
											// Works only because requiredPluginPath is the very
											// key object from keySet; arrays are looked up by
											// identity.
											List<String> permissionList = permissionMaps.get(requiredPluginPath);
											for(String permissionStr:permissionList){
												Set<String> permissionSet = null;
												if(nowPermissions!=null){
													permissionSet = nowPermissions;
												}
												if (permissionSet==null || !permissionSet.contains(permissionStr)) {
													map.put("manifest.plus.distribute.google.permissions."+permissionStr, moduleNameMap.get(moduleName)+PERMISSION_ERROR_TEXT);
												}
											}
										}
									}
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			return map;
		}
		
		return map;
	}
	

	// 首次调用时从配置中加载模块与权限的映射
	public static Map<String, Map<String[], List<String>>> getModuleAndPermissionsMap(JSONObject jsonConfig){
		// The mapping loads once. Calls with null before the first load read the bundled
		// modules.json, and
		// once it holds entries, later configs are ignored. moduleNameMap is filled in the same
		// pass.
		if(modulePermissionMap.isEmpty()){
			// A failure partway through keeps entries already loaded, and since the map is then
			// non-empty no reload is tried. A failure before any module with permissions leaves it
			// empty, so the next call loads again.
			try {
				if(jsonConfig==null){
					jsonConfig = new JSONObject(ManifastConfigurationVerification.class.getResourceAsStream("modules.json"));
				}
				// Expected shape: modules.list is an array of objects with "path", "desc",
				// optional "hassub" and optional "permissions".
				JSONArray listJsonArray = jsonConfig.optJSONObject("modules").optJSONArray("list");
				for(int i=0;i<listJsonArray.size();i++){
					JSONObject listJsonObject = listJsonArray.getJSONObject(i);
					String moduleName = listJsonObject.optString("path");
					boolean hasSub = listJsonObject.optBoolean("hassub");
					// Every module gets a display name, even one without a permissions entry.
					moduleNameMap.put(moduleName, listJsonObject.optString("desc"));//module short name
					
					if(listJsonObject.has("permissions")){
						JSONArray permissions = listJsonObject.optJSONArray("permissions");
						Map<String[], List<String>> permissionsMap = new HashMap<String[], List<String>>();
						// With hassub, permissions holds objects pairing a dotted pluginpath with
						// subpermissions; "push.igexin" becomes the key array ["push", "igexin"]
						// for ReflectUtils.getFieldValue.
						if(hasSub){
							for(int y=0;y<permissions.size();y++){
								JSONObject permissionsJsonObject = permissions.getJSONObject(y);
								String pluginpath = permissionsJsonObject.optString("pluginpath");
								JSONArray subpermissions = permissionsJsonObject.optJSONArray("subpermissions");
								permissionsMap.put(pluginpath.split("\\."), Arrays.asList((String[]) subpermissions.toArray(new String[subpermissions.size()])));
							}
							modulePermissionMap.put(moduleName, permissionsMap);
						}else{
							// Without hassub, the flat permission list goes under an empty key
							// array, which verifyPermission recognises as module-wide.
							permissionsMap.put(new String[]{}, Arrays.asList((String[]) permissions.toArray(new String[permissions.size()])));
							modulePermissionMap.put(moduleName, permissionsMap);
						}
					}
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return modulePermissionMap;
	}
	
	/**
	 * Returns the "desc" text for a module path, loading the table first if needed; unknown paths
	 * give null.
	 */
	public static String getModuleShowName(String moduleName){
		getModuleAndPermissionsMap(null);
		return moduleNameMap.get(moduleName);
	}

	/**
	 * Same as the full form with debugMode off.
	 */
	public static JsonObject setDefaultValues(ManifastConfiguration config, File configFile,
			Project project, VerificationPlatform platform, boolean needAddDebug, boolean needDefaultSplash) throws IOException {
		return setDefaultValues(config, configFile, project, platform, needAddDebug, needDefaultSplash, false);
	}
	/**
	 * Returns the manifest JSON read from configFile, extended with defaults, and updates config
	 * to match. Nodes missing from the JSON are filled from the model through
	 * addDefaultObjectToParent, and selected properties are written explicitly. plus, its
	 * distribute and, for iOS builds, the apple profile must be non-null, because they are
	 * dereferenced without checks.
	 */
	public static JsonObject setDefaultValues(ManifastConfiguration config, File configFile,
			Project project, VerificationPlatform platform, boolean needAddDebug, boolean needDefaultSplash, boolean debugMode) throws IOException {
		String text = FileUtils.readFileToString(configFile, "UTF-8");
		JsonReader reader = new JsonReader((new StringReader(text)));
	    // Lenient parsing accepts manifest text that strict JSON would reject, such as comments or
	    // unquoted names.
	    reader.setLenient(true);
		JsonElement jsonElement = new JsonParser().parse(reader);
		Gson gson = new Gson();
		JsonObject json = jsonElement.getAsJsonObject();
		// A missing permissions model replaces the "permissions" node with a default Permission
		// and sets the same object on config so the two stay consistent.
		if (config.getPermissions() == null) {
			Permission permissions = new Permission();
			json.add("permissions", gson.toJsonTree(permissions));
			config.setPermissions(permissions);
		} else {
			// When the model has a UI entry, the NativeUI, Navigator and Webview sub-nodes are
			// filled with defaults if the model lacks them.
			Permission permissions = config.getPermissions();
			if (permissions.getUi() != null) {
				JsonObject permissionsObject = json.getAsJsonObject("permissions");
				if (permissions.getNativeUI() == null) {
					addDefaultObjectToParent(gson, permissionsObject, "NativeUI", new NativeUI());
				}
				if (permissions.getNavigator() == null) {
					addDefaultObjectToParent(gson, permissionsObject, "Navigator", new Navigator());
				}
				if (permissions.getWebview() == null) {
					addDefaultObjectToParent(gson, permissionsObject, "Webview", new Webview());
				}
			}
		}
		JsonObject iconsJson = null;
		File file = null;
		// An existing icons node is kept. The 48 icon is resolved to an absolute path in both JSON
		// and model when the file exists, and otherwise left as written.
		if (config.getIcons() != null) {
			iconsJson = addDefaultObjectToParent(gson, json, "icons", config.getIcons());
			file = getFileExists(project, config.getIcons().get_48());
			if (file != null) {
				iconsJson.addProperty("48", file.getAbsolutePath());
				config.getIcons().set_48(file.getAbsolutePath());
				file = null;
			}
		}
		config.getDeveloper();
		Plus plus = config.getPlus();
		// Existing plus JSON wins over the serialized model; the explicit writes that follow
		// override single properties.
		JsonObject plusJson = addDefaultObjectToParent(gson, json, "plus", plus);
		
		// add adid
		if(plus.getAdid()!=null && !plus.getAdid().isEmpty()){
			plusJson.addProperty("adid", plus.getAdid());
		}
		
		// wap2app
		try {
			// Any failure while building the wap2app webview settings is printed and the remaining
			// defaults are still applied.
			if(project.isWap2AppProject()){
				//wap2app添加secondwebview设置为__W2A_CONTEXT_
				Map<String, Object> secondwebview;
				// The second webview keeps user settings except launch_path and id, which are
				// forced; mode defaults to "behind" only when unset or blank.
				if(plus.getSecondwebview() != null){
					secondwebview = plus.getSecondwebview();
				}else{
					secondwebview = new HashMap<String, Object>();
				}
				//如果没有设置mode模式，则默认为behind
				if(secondwebview.get("mode") == null || StringUtil.isBlank(secondwebview.get("mode").toString()))
					secondwebview.put("mode", "behind");
				secondwebview.put("launch_path","_www/client_index.html"); // 固定为wap2app的首页地址
				secondwebview.put("id","__W2A_CONTEXT_");
				// The JSON node is written before mergeLaunchWebView runs, so a tab bar in the
				// sitemap can then change its mode to "parent".
				plusJson.add("secondwebview", gson.toJsonTree(secondwebview));
				plus.setSecondwebview(secondwebview);
				
				// 合并sitemap配置
				mergeLaunchWebView(project,plusJson,config.getAppid());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Copied only when set, so a blank model value never overwrites the JSON.
		if (StringUtil.isNotBlank(plus.getRamcachemode())) {
			plusJson.addProperty("ramcachemode", plus.getRamcachemode());
		}
		// autoclose is always written from the model, even when the JSON node already existed.
		if (plus.getSplashscreen() != null) {
			JsonObject splashscreenJson = addDefaultObjectToParent(gson, plusJson, "splashscreen", plus.getSplashscreen());
			boolean autoclose = plus.getSplashscreen().getAutoclose();
			splashscreenJson.addProperty("autoclose", autoclose);
		}
		JsonObject distributeJson = addDefaultObjectToParent(gson, plusJson, "distribute", plus.getDistribute());
		// debug is written when it is true in the model or the caller asks for it; otherwise an
		// existing JSON value stays.
		if (plus.getDistribute().isDebug() || needAddDebug) {
			distributeJson.addProperty("debug", plus.getDistribute().isDebug());
		}
		
		// Debug builds force debug and syncDebug on and add a Console permission node, replacing
		// any existing one. The permission is added only when the JSON has a permissions node.
		if (debugMode) {
			distributeJson.remove("debug");
			distributeJson.addProperty("debug", true);
			distributeJson.addProperty("syncDebug", true);
			
			// 添加Console权限配置
			JsonObject permissionsObject = json.getAsJsonObject("permissions");
			if(permissionsObject!=null){
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("description", "调试输出日志");
				permissionsObject.add("Console", jsonObject);
			}
			
		}
		// When the JSON lacks orientation, the model list is reset to the single value
		// "portrait-primary" and written back; this needs a non-null orientation list in the
		// model.
		if (!distributeJson.has("orientation")) {
			plus.getDistribute().getOrientation().clear();
			plus.getDistribute().getOrientation().add("portrait-primary");
			distributeJson.add("orientation", gson.toJsonTree(plus.getDistribute().getOrientation()));
		}
		Icons icons = plus.getDistribute().getIcons();
		// Creates distribute.icons from the model when absent; platform blocks below add ios and
		// android children to it.
		JsonObject iconsJson2 = addDefaultObjectToParent(gson, distributeJson, "icons", icons);
		SplashScreen splashScreen =  plus.getDistribute().getSplashscreen();
		
		//ios add IOSIcon
		boolean isIPhone = false;
		boolean isIPad = false;
		if (platform == VerificationPlatform.ALL || platform == VerificationPlatform.IOS) {
			AppleProfile appleProfile = plus.getDistribute().getApple();
			JsonObject appleProfileJson = addDefaultObjectToParent(gson, distributeJson, "apple", plus.getDistribute().getApple());
			// Signing values always come from the model and overwrite whatever the apple JSON node
			// held.
			appleProfileJson.addProperty("appid", appleProfile.getAppid());
			appleProfileJson.addProperty("password", appleProfile.getPassword());
			appleProfileJson.addProperty("mobileprovision", appleProfile.getMobileprovision());
			appleProfileJson.addProperty("p12", appleProfile.getP12());
			// Debug builds add one plist command enabling file sharing.
			if (debugMode) {
				List<String> list = new ArrayList<String>();
				list.add("Add :UIFileSharingEnabled bool true");
				appleProfileJson.add("plistcmds", gson.toJsonTree(list));
			}
			
			// The same device flags as in verify decide which device icon sets are written below.
			String devices = appleProfile.getDevices();
			isIPhone = "iphone".equals(devices) || "universal".equals(devices);
			isIPad = "ipad".equals(devices) || "universal".equals(devices);
			appleProfileJson.addProperty("devices", devices);
			// The iOS icon node is written only when icons and getIos() are set.
			if (icons != null && icons.getIos() != null) {
				IOSIcon iOSIcon = icons.getIos();
				// prerendered is normalised to "false" unless it is already a boolean string, and
				// then written.
				JsonObject iOSIconJson = addDefaultObjectToParent(gson, iconsJson2, "ios", iOSIcon);
				if (!StringUtil.isBoolean(iOSIcon.getPrerendered())) {
					iOSIcon.setPrerendered("false");
				}
				iOSIconJson.addProperty("prerendered", iOSIcon.getPrerendered());
				String appstore = iOSIcon.getAuto();
				StringUtil.isEmpty(appstore);
				// The model's auto icon is written under "appstore" and the "auto" key is dropped,
				// so the output uses only the appstore name.
				iOSIconJson.addProperty("appstore", iOSIcon.getAuto());
				iOSIconJson.remove("auto");
				// Device icon nodes are replaced from the model only for the devices selected;
				// nodes for other devices stay as they were.
				if (isIPhone) {
					IPhoneIcon iPhoneIcon = iOSIcon.getIphone();
					iOSIconJson.add("iphone", gson.toJsonTree(iPhoneIcon));
				}
				if (isIPad) {
					IPadIcon iPadIcon = iOSIcon.getIpad();
					iOSIconJson.add("ipad", gson.toJsonTree(iPadIcon));
				}
			}
			if (splashScreen != null) {
				addDefaultObjectToParent(gson, distributeJson, "splashscreen", splashScreen);
			}
		}
		
		//android add AndroidIcon
		if (platform == VerificationPlatform.ALL || platform == VerificationPlatform.ANDROID) {
			// The Google profile is written from the model when present, or a default profile is
			// added. In both cases custompermissions is set to true.
			GoogleProfile googleProfile = config.getPlus().getDistribute().getGoogle();
			if (googleProfile != null) {
				JsonObject googleProfileJson = addDefaultObjectToParent(gson, distributeJson, "google", googleProfile);
				googleProfileJson.addProperty("packagename", googleProfile.getPackagename());
				googleProfileJson.addProperty("password", googleProfile.getPassword());
				googleProfileJson.addProperty("aliasname", googleProfile.getAliasname());
				googleProfileJson.addProperty("keystore", googleProfile.getKeystore());
				googleProfileJson.addProperty("custompermissions", true);
			} else {
				JsonObject googleProfileJson = addDefaultObjectToParent(gson, distributeJson, "google", new GoogleProfile());
				googleProfileJson.addProperty("custompermissions", true);
			}
			// Requires an Android icon model whenever icons is set. Each of hdpi to xxxhdpi is
			// resolved to an absolute path, or replaced by a bundled default image when blank or
			// missing: icon72, icon96, icon144 and icon192 in that order.
			if (icons != null) {
				AndroidIcon androidIcon = icons.getAndroid();
				JsonObject androidIconJson = addDefaultObjectToParent(gson, iconsJson2, "android", androidIcon);
				
				// hdpi ~ xxxhdpi未配置时使用默认图标
				String defaultAndroidIcoonPng = "icons/android/icon72.png";
				// For example, a blank hdpi makes getFileExists return null, so both JSON and
				// model get the default path ending in icons/android/icon72.png.
				file = getFileExists(project, androidIcon.getHdpi());
				if (file != null) {
					androidIconJson.addProperty("hdpi", file.getAbsolutePath());
					androidIcon.setHdpi(file.getAbsolutePath());
					file = null;
				}else {
					defaultAndroidIcoonPng = "icons/android/icon72.png";
					androidIconJson.addProperty("hdpi", getDefaultFilePath(defaultAndroidIcoonPng));
					androidIcon.setHdpi(getDefaultFilePath(defaultAndroidIcoonPng));
				}
				
				file = getFileExists(project, androidIcon.getXhdpi());
				if (file != null) {
					androidIconJson.addProperty("xhdpi", file.getAbsolutePath());
					androidIcon.setXhdpi(file.getAbsolutePath());
					file = null;
				}else {
					defaultAndroidIcoonPng = "icons/android/icon96.png";
					androidIconJson.addProperty("xhdpi", getDefaultFilePath(defaultAndroidIcoonPng));
					androidIcon.setXhdpi(getDefaultFilePath(defaultAndroidIcoonPng));
				}
				
				file = getFileExists(project, androidIcon.getXxhdpi());
				if (file != null) {
					androidIconJson.addProperty("xxhdpi", file.getAbsolutePath());
					androidIcon.setXxhdpi(file.getAbsolutePath());
					file = null;
				}else {
					defaultAndroidIcoonPng = "icons/android/icon144.png";
					androidIconJson.addProperty("xxhdpi", getDefaultFilePath(defaultAndroidIcoonPng));
					androidIcon.setXxhdpi(getDefaultFilePath(defaultAndroidIcoonPng));
				}
				
				file = getFileExists(project, androidIcon.getXxxhdpi());
				if (file != null) {
					androidIconJson.addProperty("xxxhdpi", file.getAbsolutePath());
					androidIcon.setXxxhdpi(file.getAbsolutePath());
					file = null;
				}else {
					defaultAndroidIcoonPng = "icons/android/icon192.png";
					androidIconJson.addProperty("xxxhdpi", getDefaultFilePath(defaultAndroidIcoonPng));
					androidIcon.setXxxhdpi(getDefaultFilePath(defaultAndroidIcoonPng));
				}
			}
			// add AndroidSplashScreen
			if (splashScreen != null) {
				// The splash node is added only if absent; an iOS build may already have added it
				// above.
				JsonObject splashScreenJson = addDefaultObjectToParent(gson, distributeJson, "splashscreen", splashScreen);
				AndroidSplashScreen androidSplashScreen = splashScreen.getAndroid();
				
				//删去android模块中的ldpi、mdpi节点
				JsonObject androidSplashScreenJson = null;
				if(splashScreenJson!=null){
					androidSplashScreenJson = splashScreenJson.getAsJsonObject("android");
				}
				
				// Any mdpi and ldpi entries are dropped from both model and JSON, but only when
				// the Android splash node exists and is non-empty.
				if (androidSplashScreen != null && androidSplashScreenJson!=null && !androidSplashScreenJson.keySet().isEmpty()) {
					androidSplashScreen.setMdpi(null);
					androidSplashScreen.setLdpi(null);
					androidSplashScreenJson.remove("mdpi");
					androidSplashScreenJson.remove("ldpi");
				}
			}
		}
		// Each plugin group below is normalised and removed from both JSON and model when it has
		// no usable provider.
		Plugins plugins = plus.getDistribute().getPlugins();
		if (plugins != null) {
			JsonObject pluginsJson = addDefaultObjectToParent(gson, distributeJson, "plugins", plugins);
			// The statics node gets a default description, and is removed entirely when the umeng
			// provider is absent.
			Statics statics = plugins.getStatics();
			if (statics != null) {
				JsonObject staticsJson = addDefaultObjectToParent(gson, pluginsJson, "statics", statics);
				if (StringUtil.isBlank(statics.getDescription())) {
					statics.setDescription("管理统计能力");
				}
				staticsJson.addProperty("description", statics.getDescription());
				
				if (statics.getUmeng() == null) {
					pluginsJson.remove("statics");
					plugins.setStatics(null);
				}
			}

			Speech speech = plugins.getSpeech();
			if (speech != null) {
				// Speech stays only with an ifly provider, or a baidu provider whose apikey, appid
				// and secretkey are all non-blank.
				if (speech.getIfly() == null && (speech.getBaidu() == null || StringUtil.isBlank(speech.getBaidu().getApikey())
						|| StringUtil.isBlank(speech.getBaidu().getAppid()) || StringUtil.isBlank(speech.getBaidu().getSecretkey()))) {
					pluginsJson.remove("speech");
					plugins.setSpeech(null);
				}
			}
			Share share = plugins.getShare();
			if (share != null) {
				Sina sina = share.getSina();
				Tencent tencent = share.getTencent();
				Weixin weixin = share.getWeixin();
				QQ qq = share.getQq();
				
				// Share is dropped when it has no provider. Otherwise each provider is dropped
				// when a required key is blank: sina and tencent need appkey, appsecret and
				// redirect_uri, weixin needs appkey, and qq needs appid.
				if((sina == null && tencent == null && weixin == null && qq == null)){
					pluginsJson.remove("share");
					plugins.setShare(null);
				} else {
					JsonObject shareJson = addDefaultObjectToParent(gson, pluginsJson, "share", share);
					if (sina != null && (StringUtil.isBlank(sina.getAppkey()) || StringUtil.isBlank(sina.getAppsecret())
							|| StringUtil.isBlank(sina.getRedirect_uri()))) {
						shareJson.remove("sina");
						share.setSina(null);
					}
					if (tencent != null && (StringUtil.isBlank(tencent.getAppkey())
							|| StringUtil.isBlank(tencent.getAppsecret()) || StringUtil.isBlank(tencent.getRedirect_uri()))) {
						shareJson.remove("tencent");
						share.setTencent(null);
					}
					if (weixin != null && StringUtil.isBlank(weixin.getAppkey())) {
						shareJson.remove("weixin");
						share.setWeixin(null);
					}
					if (qq != null && StringUtil.isBlank(qq.getAppid())) {
						shareJson.remove("qq");
						share.setQq(null);
					}
				}
			}
			// Push gets cover "false" when cover is not a boolean string and a default
			// description, and is removed when igexin, unipush and mipush are all absent.
			Push push = plugins.getPush();
			if (push != null) {
				JsonObject pushJson = addDefaultObjectToParent(gson, pluginsJson, "push", push);
				if (!StringUtil.isBoolean(push.getCover())) {
					pushJson.addProperty("cover", "false");
					push.setCover("false");
				}
				if (StringUtil.isBlank(push.getDescription())) {
					push.setDescription("管理消息推送能力");
				}
				pushJson.addProperty("description", push.getDescription());
				IGexinPush iGexinPush = push.getIgexin();
				UniPush uniPush = push.getUnipush();
				MiPush miPush = push.getMipush();
				if (iGexinPush == null && miPush == null && uniPush == null) {
					pluginsJson.remove("push");
					plugins.setPush(null);
				}
				
			}
			
			// The map group gets a default description and is removed when the baidumap provider
			// is absent.
			Maps map = plugins.getMap();
			if (map!=null) {
				JsonObject mapJson = addDefaultObjectToParent(gson, pluginsJson, "map", map);
				if (StringUtil.isBlank(map.getDescription())) {
					map.setDescription("管理地图能力");
				}
				mapJson.addProperty("description", map.getDescription());
				Baidu baidumap = map.getBaidumap();
				if (baidumap == null) {
					pluginsJson.remove("map");
					plugins.setMap(null);
				}
			}
			
		}
		
		return json;
	}

	private static void getOldAutoIcon(Project project, IOSIcon iOSIcon) {
		
	}
	
	/**
	 * 合并sitemap中launchwebview的webviewParameter配置到plus中
	 */
	public static void mergeLaunchWebView(Project project, JsonObject plusJson, String appid) {
		// Reads sitemap.json from the project and applies the global statusbar style to plus. It
		// then finds the first page whose webviewId equals appid and merges that page's tabBar,
		// statusbar and titleNView into plus.launchwebview. Returns quietly when the file or any
		// needed node is missing; JSON errors are printed.
		try {
			File file = project.getFile("sitemap.json");
			if (file == null || !file.exists()) {
				return;
			}
			JsonElement jsonElement = new JsonParser().parse(IOUtil.read(new FileInputStream(file)));
			if (jsonElement == null) {
				return;
			}
			JsonObject sitemapJsonObject = jsonElement.getAsJsonObject();
			if (sitemapJsonObject == null) {
				return;
			}
			
			// The global webviewParameter is applied before the page lookup, so its statusbar
			// style reaches plus even when no page matches appid.
			JsonObject globalObject = sitemapJsonObject.getAsJsonObject("global");
			JsonElement globalWebviewParameterElement = null;
			String key = "webviewParameter";
			if (globalObject != null) {
				globalWebviewParameterElement = globalObject.get(key);
			}
			JsonObject globalWebviewParameterObject = null;
			if (globalWebviewParameterElement != null) {
				globalWebviewParameterObject = globalWebviewParameterElement.getAsJsonObject();
			}
			if (globalWebviewParameterObject != null) {
				mergeStyle(plusJson, globalWebviewParameterObject);
			}
			
			JsonArray jsonArray = sitemapJsonObject.getAsJsonArray("pages");
			if (jsonArray == null) {
				return;
			}
			JsonObject jsonObject = null;
			// Only the first page whose non-blank webviewId equals appid is used; the match is
			// case-sensitive.
			for (int i = 0;i < jsonArray.size();i++) {
				JsonElement jsonElement2 = jsonArray.get(i);
				if (jsonElement2 != null) {
					JsonObject object = jsonElement2.getAsJsonObject();
					JsonElement webviewId = object.get("webviewId");
					if (webviewId != null) {
						String webviewIdValue = webviewId.getAsString();
						if (StringUtil.isNotBlank(webviewIdValue) && webviewIdValue.equals(appid)) {
							jsonObject = object;
							break;
						}
					}
				}
			}
			if (jsonObject == null) {
				return;
			}
			
			String launchwebviewKey = "launchwebview";
			JsonElement launchwebview = plusJson.get(launchwebviewKey);
			JsonObject launchwebviewObject = null;
			// A new launchwebview object is only attached to plus once one of the merges below
			// changes it.
			if (launchwebview == null) {
				launchwebviewObject = new JsonObject();
			} else {
				launchwebviewObject = launchwebview.getAsJsonObject();
			}
			
			key = "webviewParameter";
			JsonElement webviewParameterElement = jsonObject.get(key);
			JsonObject webviewParameterObject = null;
			if (webviewParameterElement != null) {
				webviewParameterObject = webviewParameterElement.getAsJsonObject();
			}
			if (webviewParameterObject == null) {
				return;
			}
			
			// Records whether launchwebview is already attached, so it is added at most once.
			boolean b = false;
			
			// A positive tab bar height sets the launch webview insets and switches the second
			// webview to "parent" mode, creating the second webview if plus has none.
			if (mergeTabBar(webviewParameterObject, launchwebviewObject)) {
				plusJson.add(launchwebviewKey, launchwebviewObject);
				String key2 = "secondwebview";
				JsonElement parent = plusJson.get("secondwebview");
				JsonObject object = null;
				if (parent == null) {
					object = new JsonObject();
					plusJson.add(key2, object);
				} else {
					object = parent.getAsJsonObject();
				}
				object.remove("mode");
				object.addProperty("mode", "parent");
				b = true;
			}
			
			// A page statusbar alone is enough to attach launchwebview.
			if (mergeStatusbar(webviewParameterObject, launchwebviewObject)) {
				if (!b) {
					plusJson.add(launchwebviewKey, launchwebviewObject);
					b = true;
				}
			}
			
			// Without a page titleNView nothing more is merged; launchwebview stays as attached
			// above, or unattached.
			key = "titleNView";
			JsonElement jElement = webviewParameterObject.get(key);
			if (jElement == null) {
				return;
			}
			
			if (!b) {
				plusJson.add(launchwebviewKey, launchwebviewObject);
			}
			
			// Without a global titleNView to merge, the page value is copied as it is. A
			// non-object value, such as false, removes the key from launchwebview.
			if (globalObject == null) {
				launchwebviewObject.remove(key);
				if (jElement.isJsonObject()) {
					launchwebviewObject.add(key, jElement);
				}
				return;
			}
			if (globalWebviewParameterElement == null) {
				launchwebviewObject.remove(key);
				if (jElement.isJsonObject()) {
					launchwebviewObject.add(key, jElement);
				}
				return;
			}
			
			JsonElement globalTitle = globalWebviewParameterObject.get(key);
			if (globalTitle == null) {
				launchwebviewObject.remove(key);
				if (jElement.isJsonObject()) {
					launchwebviewObject.add(key, jElement);
				}
				return;
			}
			
			// Global titleNView fields fill gaps in the page object before it is copied; page
			// values win on conflicts.
			mergeTitleNviewObject(jElement, globalTitle);
			launchwebviewObject.remove(key);
			if (jElement.isJsonObject()) {
				launchwebviewObject.add(key, jElement);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true after writing top and bottom insets derived from tabBar.height; it returns
	 * false without changes when the height is missing, blank or not positive, or when the page
	 * sets both top and bottom. A parse failure such as "3rem" is caught and also gives false.
	 */
	private static boolean mergeTabBar(JsonObject webviewParameterObject, JsonObject launchwebviewObject) {
		try {
			String key = "tabBar";
			JsonElement element = webviewParameterObject.get(key);
			if (element == null) {
				return false;
			}
			JsonObject tabBarObject = element.getAsJsonObject();
			element = tabBarObject.get("height");
			if (element == null) {
				return false;
			}
			
			String height = element.getAsString();
			if (StringUtil.isBlank(height)) {
				return false;
			}
			// Only a "px" suffix is removed; "50px" and "50" both give 50.
			height = height.replace("px", "");
			int h = Integer.valueOf(height);
			if (h <= 0) {
				return false;
			}
			
			if (webviewParameterObject != null) {
				JsonElement elementTop = webviewParameterObject.get("top");
				JsonElement elementBottom = webviewParameterObject.get("bottom");
				
				String topStr = "";
				String bottomStr = "";
				
				if (elementTop != null) {
					topStr = elementTop.getAsString();
				}
				
				if (elementBottom != null) {
					bottomStr = elementBottom.getAsString();
				}
				
				//webviewParameter同时配置了top和bottom时不处理
				if (StringUtil.isNotBlank(topStr)) {
					if (StringUtil.isNotBlank(bottomStr)) {
						return false;
					}
				}
			}
			
			int top = 0;
			int bottom = 0;
			boolean isPosition = false;
			// position "top" puts the height on top and bottom 0; anything else puts it on the
			// bottom. For example, height "50px" with no position writes top "0px" and bottom
			// "50px".
			element = tabBarObject.get("position");
			if (element != null) {
				String position = element.getAsString();
				if (StringUtil.isNotBlank(position)) {
					if (position.equals("top")) {
						isPosition = true;
						top = h;
					}
				}
			}
			
			if (!isPosition) {
				bottom = h;
			}
			launchwebviewObject.remove("top");
			launchwebviewObject.remove("bottom");
			launchwebviewObject.addProperty("top", top + "px");
			launchwebviewObject.addProperty("bottom", bottom + "px");
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies global statusbar.style into plus.statusbar.style, creating the statusbar object if
	 * plus has none; other statusbar keys in plus stay as they are.
	 */
	public static void mergeStyle(JsonObject plusJson, JsonObject globalWebviewParameterObject) {
		if (globalWebviewParameterObject == null) {
			return;
		}
		
		String key = "statusbar";
		JsonElement jsonElement = globalWebviewParameterObject.get(key);
		if (jsonElement == null) {
			return;
		}
		
		JsonObject statusObject = jsonElement.getAsJsonObject();
		key = "style";
		JsonElement style = statusObject.get(key);
		if (style == null) {
			return;
		}
		
		JsonElement statusbar = plusJson.get("statusbar");
		JsonObject object = null;
		if (statusbar == null) {
			object = new JsonObject();
			plusJson.add("statusbar", object);
		} else {
			object = statusbar.getAsJsonObject();
		}
		
		object.remove(key);
		object.add(key, style);
	}
	
	/**
	 * Returns true whenever the page has a statusbar key. An object value replaces launchwebview's
	 * statusbar; any other value only removes it.
	 */
	public static boolean mergeStatusbar(JsonObject webviewParameterObject, JsonObject launchwebviewObject) {
		String key = "statusbar";
		JsonElement statusbar = webviewParameterObject.get(key);
		if (statusbar != null) {
			launchwebviewObject.remove(key);
			if (statusbar.isJsonObject()) {
				launchwebviewObject.add(key, statusbar);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Recursively fills pagesElement with keys from globalElement that it lacks, recursing only
	 * where both sides hold objects; existing page values are never overwritten. For example,
	 * global {color: X, buttons: {a: 1}} and page {buttons: {b: 2}} give page {buttons: {b: 2, a:
	 * 1}, color: X}.
	 */
	public static void mergeTitleNviewObject(JsonElement pagesElement, JsonElement globalElement) {
		try {
			if (pagesElement.isJsonObject()) {
				JsonObject object = pagesElement.getAsJsonObject();
				JsonObject globalObject = globalElement.getAsJsonObject();
				Set<Map.Entry<String, JsonElement>> set = globalObject.entrySet();
				for (Map.Entry<String, JsonElement> entry : set) {
					if (entry == null) {
						continue;
					}
					String key = entry.getKey();
					JsonElement jElement = entry.getValue();
					if (jElement == null) {
						continue;
					}
					if (!object.has(key)) {
						object.add(key, jElement);
						continue;
					}
					JsonElement e = object.get(key);
					if (e.isJsonObject()) {
						mergeTitleNviewObject(e, jElement);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the Gson tree of object under name only when the key is absent, then returns the child.
	 * The existing or new node must be a JSON object, so callers can add properties to it.
	 */
	private static JsonObject addDefaultObjectToParent(Gson gson, JsonObject parent, String name, Object object) {
		if (!parent.has(name)) {
			parent.add(name, gson.toJsonTree(object));
		}
		return parent.getAsJsonObject(name);
	}

	/**
	 * Base directory for bundled default images: installDir plus "/plugins/ls" when set, otherwise
	 * the class-path root.
	 */
	private static String getDefaultFilePath(String name) {
		String path = null;
		if (StringUtil.isBlank(LanguageServer.installDir)) {
			path = ManifastConfigurationVerification.class.getResource("/").toString();
			if (path.startsWith("file:/")) {
				// Strips the URL scheme. With a drive letter, 6 characters go, so
				// "file:/C:/ws/ls/bin/" becomes "C:/ws/ls/bin/"; otherwise 5 go, so
				// "file:/opt/ls/" becomes "/opt/ls/".
				path = path.substring(path.matches("file:/[A-Za-z]:/.*") ? 6 : 5);
			}
			// A trailing "/bin/" is cut, so "C:/ws/ls/bin/" becomes "C:/ws/ls" and the result is
			// "C:/ws/ls/icons/android/icon72.png".
			if (path.endsWith("/bin/")) {
				path = path.substring(0, path.length() - 5);
			}
		} else {
			path = LanguageServer.installDir + "/plugins/ls";
		}
		return path + "/" + name;
	}
	
	/**
	 * Resolves a path first against the project, then as a plain file path, absolute or relative
	 * to the working directory. Returns null for a blank path or when neither file exists.
	 */
	public static File getFileExists(Project project, String pathStr) {
		if (StringUtil.isBlank(pathStr)) {
			return null;
		}
		File file = project.getFile(pathStr);
		if (!file.exists()) {
			file = new File(pathStr);
		}
		if (file != null && file.exists()) {
			return file;
		}
		return null;
	}
}
