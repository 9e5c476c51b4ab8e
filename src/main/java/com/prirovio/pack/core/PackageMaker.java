/*
 * Builds a mobile app package (a .wgt zip) or exports app code by copying a project's files into a
 * temp folder, rewriting its manifest.json, and zipping or copying the result. makePackage fills
 * the request's signing, device and ads settings into a copy of the manifest model, then calls
 * ManifastConfigurationVerification.setDefaultValues to get the JSON that is edited and written.
 * copyPackAgeResources copies the project and cleans that JSON. copyImageFiles and copyFile move
 * icons, splash images, certificates and keystores into a hidden .manifest folder and point the
 * JSON entries at the copied names. For uni-app vue projects, native plugins are checked and
 * copied one by one.
 */
package com.prirovio.pack.core;

import com.talralin.core.logging.IdeLog;
import com.talralin.core.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.prirovio.core.mobile.model.Distribute;
import com.prirovio.core.mobile.model.Icons;
import com.prirovio.core.mobile.model.ManifastConfiguration;
import com.prirovio.core.mobile.model.Plus;
import com.prirovio.core.mobile.model.SplashScreen;
import com.prirovio.core.mobile.model.android.AndroidIcon;
import com.prirovio.core.mobile.model.android.AndroidSplashScreen;
import com.prirovio.core.mobile.model.android.GoogleProfile;
import com.prirovio.core.mobile.model.ios.AppleProfile;
import com.prirovio.core.mobile.model.ios.IOSIcon;
import com.prirovio.core.mobile.model.ios.IOSSplashScreen;
import com.prirovio.core.mobile.model.ios.IPadIcon;
import com.prirovio.core.mobile.model.ios.IPadSplashScreen;
import com.prirovio.core.mobile.model.ios.IPhoneIcon;
import com.prirovio.core.mobile.model.ios.IPhoneSplashScreen;
import com.prirovio.core.mobile.model.plugins.IGexinICon;
import com.prirovio.core.mobile.model.plugins.IGexinPush;
import com.prirovio.core.mobile.model.plugins.IGexinPushICon;
import com.prirovio.core.mobile.model.plugins.IGexinSmallICon;
import com.prirovio.core.mobile.model.plugins.Plugins;
import com.prirovio.core.mobile.model.plugins.Push;
import com.prirovio.core.mobile.model.plugins.UniPush;
import com.prirovio.core.mobile.verification.ManifastConfigurationVerification;
import com.prirovio.core.utils.ReflectUtils;
import com.prirovio.core.utils.ZipUtils;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.launcher.tools.LauncherTools;
import com.prirovio.nview.IProjectProcessor;
import com.prirovio.nview.ProjectProcessors;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;

/**
 * Stateless holder of static entry points; the only shared state is the constant table and the
 * compiled file-name pattern, both read-only.
 */
public class PackageMaker {

	/**
	 * Hidden folder inside the app folder that receives copied signing files and images; the
	 * manifest entries for those files hold only the bare file names.
	 */
	protected static final String MANIFAST_DIR_NAME = ".manifest";
	/**
	 * Matches any character above 0xFF, so a full-width letter such as U+FF21 or any CJK ideograph
	 * triggers it, while Latin-1 letters do not.
	 */
	protected static final String chineseRegEx = "[^\\x00-\\xff]";
	/**
	 * Compiled once and shared by the copy filters; find() is used, so one such character anywhere
	 * in a name is enough.
	 */
	protected static final Pattern chinesePattern = Pattern.compile(chineseRegEx);

	/**
	 * Returns the final .wgt file; any validation failure throws an Exception whose message is
	 * meant for the user, and the temp work folder is removed in every case.
	 */
	public static File makePackage(PackageMakeRequest request) throws Exception{
		// The Project wrapper must get its nature, compile path and appid before isWap2AppProject
		// and isUniAppVue are asked, since those drive which folders are read later.
		Project project = new Project(request.project);
		project.addNature(request.nature);
		project.setCompilePath(request.compilePath);
		project.setAppid(request.manifast.getAppid());
		// Wap2app packaging needs the launcher folder; one init attempt is made, and if it is
		// still null the build stops before any file is touched.
		if(project.isWap2AppProject()) {
			if(LauncherTools.LAUNCHER_DIR == null) {
				LanguageServer.initLauncher();
			}
			if(LauncherTools.LAUNCHER_DIR == null) {
				throw new Exception("请先下载真机运行插件然后在重新打包！");
			}
		}
		// The requested platform names become enum values that gate the iOS, Android and
		// native-plugin sections below.
		List<PackagePlatform> phoneModules = PackagePlatform.toEnums(request.platforms);
		String appid = request.manifast.getAppid();
		ManifastConfiguration appConfig = request.manifast;

		// A blank node path leaves the launcher's current setting untouched.
		if (StringUtil.isNotBlank(request.nodePath)) {
			LauncherTools.setNodePath(request.nodePath);
		}

		// Guarantees a Plus object exists before setAdid and the distribute lookups below; only an
		// existing Plus gets a fresh Distribute when its own is missing.
		if (appConfig.getPlus() == null) {
			appConfig.setPlus(new Plus());
		} else if (appConfig.getPlus().getDistribute() == null) {
			appConfig.getPlus().setDistribute(new Distribute());
		}

		// Runs before the Gson copy below, so the added permissions end up in the copied model and
		// in the JSON built from it.
		if (request.adsOpened) {
			addAdsPermissions(appConfig);
		}

		// The ad id is always overwritten, even with null, when the request carries none.
		appConfig.getPlus().setAdid(request.adid);

		// Both iOS targets get the bundle id and device family; only the App Store target also
		// receives the certificate, its password and the provisioning profile.
		if (phoneModules.contains(PackagePlatform.IOS_APPSTORE) || phoneModules.contains(PackagePlatform.IOS_PB)) {
			AppleProfile appleProfile = appConfig.getPlus().getDistribute().getApple();
			if (appleProfile == null) {
				appleProfile = new AppleProfile();
				appConfig.getPlus().getDistribute().setApple(appleProfile);
			}
			appleProfile.setAppid(request.iosAppID);
			if (phoneModules.contains(PackagePlatform.IOS_APPSTORE)) {
				appleProfile.setPassword(request.iosCertPassword);
				appleProfile.setMobileprovision(request.iosProfile);
				appleProfile.setP12(request.iosCert);
			}
			// iPhone only gives iphone, iPad only gives ipad, both gives universal; with neither
			// flag set, any devices value already in the manifest stays as it is.
			if (request.iphoneEnable && !request.ipadEnable) {
				appleProfile.setDevices("iphone");
			} else if (!request.iphoneEnable && request.ipadEnable) {
				appleProfile.setDevices("ipad");
			} else if (request.iphoneEnable && request.ipadEnable) {
				appleProfile.setDevices("universal");
			}
		}

		// Creates the Google profile when missing so the package name always lands; the Play
		// target gets full keystore credentials, the test target only a fixed keystore marker.
		if (PackagePlatform.containsAndroid(phoneModules)) {
			GoogleProfile googleProfile = appConfig.getPlus().getDistribute().getGoogle();
			if (googleProfile == null) {
				googleProfile = new GoogleProfile();
				appConfig.getPlus().getDistribute().setGoogle(googleProfile);
			}

			googleProfile.setPackagename(request.androidPackageName);
			// Play settings win when both Android targets are requested, because the else-if never
			// reaches the test branch then.
			if (phoneModules.contains(PackagePlatform.ANDROID_GOOGLEPLAY)) {
				googleProfile.setAliasname(request.androidCertAlias);
				googleProfile.setPassword(request.androidCertPassword);
				googleProfile.setKeystore(request.androidCert);
			} else if (phoneModules.contains(PackagePlatform.ANDROID_TEST)) {
				googleProfile.setKeystore("html5plus://test");
			}

		}

		// Request flags are read once here; debugMode goes to setDefaultValues and needConfusion
		// to copyPackAgeResources.
		boolean debugMode = request.debug;
		boolean needConfusion = request.needConfusion;
		 // createGSON
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		// Serializing and parsing again yields a new model graph, so the edits below never reach
		// request.manifast; disabling HTML escaping keeps characters such as < and = literal in
		// strings like the permission entries.
		String configJson = gson.toJson(appConfig);
		appConfig = gson.fromJson(configJson, ManifastConfiguration.class);

		// A uni-app vue project is packaged from its compiled output folder rather than from its
		// source location.
		File projectDir = new File(project.getLocationURI());
		if (project.isUniAppVue()) {
			projectDir = new File(project.getCompilePath());
		}
		IdeLog.logTrace(null, MessageFormat.format("开始ZIP项目: {0}", projectDir));
		// The folder name carries the current time in milliseconds to keep builds apart; a
		// leftover folder with the same name is wiped first.
		File tmp = new File(System.getProperty("java.io.tmpdir") + "/.tmp" + System.currentTimeMillis());
		File zip = null;
		try {
			if (tmp.exists()) {
				FileUtils.deleteQuietly(tmp);
			}
			tmp.mkdirs();

			// The JsonObject returned here is the manifest that is edited below and finally
			// written; the model object is still used to read the file paths to copy.
			JsonObject appConfigJson = ManifastConfigurationVerification.setDefaultValues(appConfig,
					new File(projectDir, "manifest.json"), project,
					ManifastConfigurationVerification.VerificationPlatform.ALL, false, true, debugMode);

			// Files land in tmp/<appid>/, and the whole tmp folder is what gets zipped, so the
			// archive holds that appid folder.
			File appidDir = new File(tmp, appid);
			// Created after copyPackAgeResources, so its leading dot does not get it filtered out
			// of the copy.
			appidDir = copyPackAgeResources(project, needConfusion, projectDir, appidDir, appConfigJson);
			// This folder is the destination for every copyFile and copyImageFiles call that
			// follows.
			File manifastDir = new File(appidDir, MANIFAST_DIR_NAME);
			manifastDir.mkdirs();

			// Read from the copied model; the matching JSON nodes are looked up by the same key
			// path when a file is copied.
			Icons icons = appConfig.getPlus().getDistribute().getIcons();
			SplashScreen splashScreen = appConfig.getPlus().getDistribute().getSplashscreen();

			// 拷贝apple下的证书、描述文件
			if (phoneModules.contains(PackagePlatform.IOS_APPSTORE) || phoneModules.contains(PackagePlatform.IOS_PB)) {
				// Each certificate file is copied under a fixed base name plus its own extension,
				// and the JSON value becomes that name; a blank or missing source leaves the JSON
				// value unchanged.
				AppleProfile appleProfile = appConfig.getPlus().getDistribute().getApple();
				if (appleProfile != null) {
					JsonObject appleProfileJson = appConfigJson.getAsJsonObject("plus").getAsJsonObject("distribute")
							.getAsJsonObject("apple");
					// For example, a profile at certs/dev.MobileProvision becomes
					// .manifest/apple-mobileprovision.mobileprovision.
					String filname = copyFile(project, appleProfile.getMobileprovision(), "apple-mobileprovision",
							manifastDir);
					if (filname != null) {
						appleProfileJson.addProperty("mobileprovision", filname);
					}
					filname = copyFile(project, appleProfile.getP12(), "apple-private", manifastDir);
					if (filname != null) {
						appleProfileJson.addProperty("p12", filname);
					}
				}

				// The iOS auto icon is stored as the appstore entry, while iPhone and iPad icon
				// sets go through the reflective copy with their own prefixes.
				if (icons != null) {
					IOSIcon iosicon = icons.getIos();
					if (iosicon != null) {
						String auto = iosicon.getAuto();
						// An empty auto value skips only this copy; the iPhone and iPad sets are
						// still processed.
						if (auto != null && !"".equals(auto)) {
							JsonObject iOSIconJson = appConfigJson.getAsJsonObject("plus").getAsJsonObject("distribute")
									.getAsJsonObject("icons").getAsJsonObject("ios");
							String filname = copyFile(project, auto, "appstore", manifastDir);
							if (filname != null) {
								iOSIconJson.addProperty("appstore", filname);
							}
						}

						// The prefixes differ per device and per image kind, so two sets that use
						// the same field names cannot overwrite each other's copies.
						IPhoneIcon iPhoneIcon = iosicon.getIphone();
						if (iPhoneIcon != null) {
							JsonObject iPhoneIconJson = appConfigJson.getAsJsonObject("plus")
									.getAsJsonObject("distribute").getAsJsonObject("icons").getAsJsonObject("ios")
									.getAsJsonObject("iphone");
							copyImageFiles(project, manifastDir, iPhoneIcon, iPhoneIconJson, "icon-iphone-");

						}

						IPadIcon iPadIcon = iosicon.getIpad();
						if (iPadIcon != null) {
							JsonObject ipadIconJson = appConfigJson.getAsJsonObject("plus")
									.getAsJsonObject("distribute").getAsJsonObject("icons").getAsJsonObject("ios")
									.getAsJsonObject("ipad");
							copyImageFiles(project, manifastDir, iPadIcon, ipadIconJson, "icon-ipad-");
						}
					}
				}

				// Splash images follow the same pattern as the icons, with splash- prefixes.
				if (splashScreen != null) {
					IOSSplashScreen iosSplashScreen = splashScreen.getIos();
					if (iosSplashScreen != null) {
						IPhoneSplashScreen iPhoneSplashScreen = iosSplashScreen.getIphone();
						if (iPhoneSplashScreen != null) {
							JsonObject iPhoneSplashScreenJson = appConfigJson.getAsJsonObject("plus")
									.getAsJsonObject("distribute").getAsJsonObject("splashscreen")
									.getAsJsonObject("ios").getAsJsonObject("iphone");
							copyImageFiles(project, manifastDir, iPhoneSplashScreen, iPhoneSplashScreenJson,
									"splash-iphone-");
						}

						IPadSplashScreen iPadSplashScreen = iosSplashScreen.getIpad();
						if (iPadSplashScreen != null) {
							JsonObject ipadSplashScreenJson = appConfigJson.getAsJsonObject("plus")
									.getAsJsonObject("distribute").getAsJsonObject("splashscreen")
									.getAsJsonObject("ios").getAsJsonObject("ipad");
							copyImageFiles(project, manifastDir, iPadSplashScreen, ipadSplashScreenJson,
									"splash-ipad-");
						}

					}
				}
			}

			// android
			if (PackagePlatform.containsAndroid(phoneModules)) {
				// 拷贝google keystore文件

				GoogleProfile googleProfile = appConfig.getPlus().getDistribute().getGoogle();
				// Only the keystore file is copied for Android; alias and password stay as plain
				// values in the JSON.
				if (googleProfile != null) {
					JsonObject googleProfileJson = appConfigJson.getAsJsonObject("plus").getAsJsonObject("distribute")
							.getAsJsonObject("google");

					// Keeps the source extension, so a keystore named release.KEYSTORE becomes
					// google-keystore.keystore.
					String filname = copyFile(project, googleProfile.getKeystore(), "google-keystore", manifastDir);
					if (filname != null) {
						googleProfileJson.addProperty("keystore", filname);
					}
				}

				// Android icon and splash sets copy every non-empty image field of the object.
				if (icons != null) {
					AndroidIcon androidIcon = icons.getAndroid();
					if (androidIcon != null) {
						JsonObject androidIconJson = appConfigJson.getAsJsonObject("plus").getAsJsonObject("distribute")
								.getAsJsonObject("icons").getAsJsonObject("android");
						copyImageFiles(project, manifastDir, androidIcon, androidIconJson, "icon-android-");
					}
				}

				if (splashScreen != null) {
					AndroidSplashScreen androidSplashScreen = splashScreen.getAndroid();
					if (androidSplashScreen != null) {
						JsonObject androidSplashScreenJson = appConfigJson.getAsJsonObject("plus")
								.getAsJsonObject("distribute").getAsJsonObject("splashscreen")
								.getAsJsonObject("android");
						copyImageFiles(project, manifastDir, androidSplashScreen, androidSplashScreenJson,
								"splash-android-");
					}
				}
			}

			// plugins
			Plugins plugins = appConfig.getPlus().getDistribute().getPlugins();
			// The igexin and unipush sections share the icon types but use distinct prefixes, so
			// both can be present without file name clashes.
			if (plugins != null) {
				Push push = plugins.getPush();
				if (push != null) {
					// Each null level ends that branch quietly; the unipush branch below still
					// runs.
					IGexinPush gexinPush = push.getIgexin();
					if (gexinPush != null) {
						IGexinICon gexinICon = gexinPush.getIcons();
						if (gexinICon != null) {
							IGexinPushICon gexinPushICon = gexinICon.getPush();
							if (gexinPushICon != null) {
								JsonObject gexinPushIConObject = appConfigJson.getAsJsonObject("plus")
										.getAsJsonObject("distribute").getAsJsonObject("plugins")
										.getAsJsonObject("push").getAsJsonObject("igexin").getAsJsonObject("icons")
										.getAsJsonObject("push");
								copyImageFiles(project, manifastDir, gexinPushICon, gexinPushIConObject,
										"icon-igexin-push-");
							}

							IGexinSmallICon gexinSmallICon = gexinICon.getSmall();
							if (gexinSmallICon != null) {
								JsonObject gexinSmallIConObject = appConfigJson.getAsJsonObject("plus")
										.getAsJsonObject("distribute").getAsJsonObject("plugins")
										.getAsJsonObject("push").getAsJsonObject("igexin").getAsJsonObject("icons")
										.getAsJsonObject("small");
								copyImageFiles(project, manifastDir, gexinSmallICon, gexinSmallIConObject,
										"icon-igexin-small-");
							}
						}
					}

					// Same steps as igexin, on the unipush JSON path.
					UniPush uniPush = push.getUnipush();
					if (uniPush != null) {
						IGexinICon gexinICon = uniPush.getIcons();
						if (gexinICon != null) {
							IGexinPushICon gexinPushICon = gexinICon.getPush();
							if (gexinPushICon != null) {
								JsonObject gexinPushIConObject = appConfigJson.getAsJsonObject("plus")
										.getAsJsonObject("distribute").getAsJsonObject("plugins")
										.getAsJsonObject("push").getAsJsonObject("unipush").getAsJsonObject("icons")
										.getAsJsonObject("push");
								copyImageFiles(project, manifastDir, gexinPushICon, gexinPushIConObject,
										"icon-unipush-push-");
							}

							IGexinSmallICon gexinSmallICon = gexinICon.getSmall();
							if (gexinSmallICon != null) {
								JsonObject gexinSmallIConObject = appConfigJson.getAsJsonObject("plus")
										.getAsJsonObject("distribute").getAsJsonObject("plugins")
										.getAsJsonObject("push").getAsJsonObject("unipush").getAsJsonObject("icons")
										.getAsJsonObject("small");
								copyImageFiles(project, manifastDir, gexinSmallICon, gexinSmallIConObject,
										"icon-unipush-small-");
							}
						}
					}
				}

			}

			//处理云打包需要删除不需要的原生插件问题
			if(project.isUniAppVue()) {
				// Native plugins are handled only for uni-app vue projects; copyPackAgeResources
				// always skips the project's nativeplugins folder, so this block is the only way
				// plugin files reach the package.
				JsonObject plusObject = appConfigJson.getAsJsonObject("plus");
				JsonObject nativePluginsObject = plusObject.getAsJsonObject("nativePlugins");
				if(nativePluginsObject != null) {
					//处理云平台打包插件是否合规的问题
					Set<String> keys = nativePluginsObject.keySet();
					// pluginDirList holds plugin folders to copy; copyFileList holds absolute
					// paths the copy filter accepts, shared by all plugins.
					List<File> pluginDirList = new ArrayList<File>();
					List<String> copyFileList = new ArrayList<String>();
					// Each key of plus.nativePlugins is a plugin id; any failed check throws and
					// stops the whole build.
					for (String pluginId : keys) {
						JsonObject pluginIdObject = nativePluginsObject.getAsJsonObject(pluginId);
						if(pluginIdObject == null) {
							throw new Exception("插件[" + pluginId + "]不合法：manifest.json配置错误，不符合插件配置规范");
						}

						// The id stands in for the display name used in error messages unless
						// __plugin_info__ provides one.
						String pluginName = pluginId;
						boolean isCloud = false;
						// __plugin_info__ is removed from the JSON so it never reaches the written
						// manifest; it supplies the display name and the cloud flag, and a missing
						// name or isCloud inside it fails the get calls.
						if(pluginIdObject.has("__plugin_info__")) {
							JsonObject pluginInfoObject = pluginIdObject.remove("__plugin_info__").getAsJsonObject();
							if(pluginInfoObject != null) {
								pluginName = pluginInfoObject.get("name").getAsString();
								isCloud = pluginInfoObject.get("isCloud").getAsBoolean();
							}
						}

						//非云插件进行检查、合法化处理
						File projectNativePluginDir = project.getFile("nativeplugins/" + pluginId);
						// Cloud plugins skip every check below; when the project still has a local
						// folder for one without a package.json, all its top-level entries are
						// whitelisted and the folder is copied.
						File packageFile = project.getFile("nativeplugins/" + pluginId + "/package.json");

						// A cloud plugin with no local folder, or one that has a package.json,
						// adds nothing and is not copied.
						if(isCloud){
							if(projectNativePluginDir.exists() && projectNativePluginDir.isDirectory()) {
								if (!packageFile.exists()) {
									File[] files = projectNativePluginDir.listFiles();
									if (files.length < 0) {
										continue;
									}
									for (File file : files) {
										copyFileList.add(file.getAbsolutePath());
									}
									pluginDirList.add(projectNativePluginDir);
								}
							}
							continue;
						}

						// A local plugin must have its folder, a package.json, and at least one of
						// ios or android.
						if(!projectNativePluginDir.exists() || !projectNativePluginDir.isDirectory()) {
							throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：该插件在nativePlugins目录下不存在");
						}

						if(!packageFile.exists()) {
							throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json不存在");
						}

						//检查android、ios文件
						File iOSDir = new File(projectNativePluginDir, "ios");
						// This checks that at least one platform folder exists; the per-platform
						// checks further down require the folder for each platform that is both
						// requested and declared.
						File androidDir = new File(projectNativePluginDir, "android");
						// With only an android folder, for example, an iOS build still passes here
						// and fails below if package.json declares an ios section.
						if(!iOSDir.exists() && !androidDir.exists()) {
							throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：ios或android目录不存在");
						}

						//检查package.json	
						String text = FileUtils.readFileToString(packageFile);
						// Lenient parsing accepts relaxed syntax such as comments or unquoted
						// names; the parsed tree is later written back as strict JSON.
						if(StringUtil.isBlank(text)) {
							throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json内容为空");
						}
						// getAsJsonObject throws when the top level is not an object, so such a
						// file fails before the null check.
						JsonReader reader = new JsonReader(new StringReader(text));
						reader.setLenient(true);
						JsonParser jp = new JsonParser();
						JsonElement jsonElement = jp.parse(reader);
						JsonObject json = jsonElement.getAsJsonObject();
						if(json == null) {
							throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json内容不是合法的json");
						}

						// All plugin metadata must sit under _dp_nativeplugin; its ios and android
						// sections are each optional.
						JsonObject dpNativePluginObject = json.getAsJsonObject("_dp_nativeplugin");
						if(dpNativePluginObject == null) {
							throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中不存在_dp_nativeplugin节点");
						}

						// A platform section is checked only when that platform is being built; a
						// section for an unrequested platform is ignored.
						JsonObject iosObject = dpNativePluginObject.getAsJsonObject("ios");
						JsonObject androidObject = dpNativePluginObject.getAsJsonObject("android");
						// A declared and requested platform without its folder fails here, before
						// its plugin list is examined.
						if ((phoneModules.contains(PackagePlatform.IOS_APPSTORE) || phoneModules.contains(PackagePlatform.IOS_PB)) 
								&& iosObject != null && !iOSDir.exists()) {
							throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：ios目录不存在");
						}
						if(PackagePlatform.containsAndroid(phoneModules)
								&& androidObject != null && !androidDir.exists()) {
							throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：android目录不存在");
						}
						// Every entry in ios.plugins needs type module or component, a non-blank
						// name and a non-blank class; the loop moves on only when class is
						// present, otherwise it throws.
						if ((phoneModules.contains(PackagePlatform.IOS_APPSTORE) || phoneModules.contains(PackagePlatform.IOS_PB)) && iosObject != null) {
							JsonArray pluginsArray = iosObject.getAsJsonArray("plugins");
							if(pluginsArray == null || pluginsArray.size() < 1) {
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.plugins节点不存在或内容为空");
							}
							// An empty array is rejected above, so this loop always runs at least
							// once for a checked platform.
							for (JsonElement pluginElement : pluginsArray) {
								JsonObject pluginObject = pluginElement.getAsJsonObject();
								if(pluginObject == null) {
									throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.plugins节点下存在为空的对象");
								}
								JsonElement pluginTypeElement = pluginObject.get("type");
								if(pluginTypeElement == null) {
									throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.plugins节点下存在type为空的对象");
								}
								String pluginType = pluginTypeElement.getAsString();
								if(StringUtil.isBlank(pluginType) ||
										(!pluginType.equals("module") && !pluginType.equals("component"))) {
									throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.plugins节点下存在type值不合法的对象，type必须为module或component");
								}
								JsonElement pluginNameElement = pluginObject.get("name");
								if(pluginNameElement == null || StringUtil.isBlank(pluginNameElement.getAsString())) {
									throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.plugins节点下存在name为空的对象");
								}
								JsonElement pluginClassElement = pluginObject.get("class");
								if(pluginClassElement != null && !StringUtil.isBlank(pluginClassElement.getAsString())) {
									continue;
								}
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.plugins节点下存在class为空的对象");
							}
							//TODO 检测原生插件文件
							JsonElement integrateTypeElement = iosObject.get("integrateType");
							// integrateType must be framework or library; when it is valid, the
							// whole ios folder is whitelisted for copying.
							if(integrateTypeElement == null) {
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.integrateType节点不存在或内容为空");
							}
							String integrateType = integrateTypeElement.getAsString();
							if(StringUtil.isBlank(integrateType)) {
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.integrateType节点内容为空");
							}
							// Adding the folder path lets the filter accept the folder and
							// everything beneath it.
							if(integrateType.equals("framework") || integrateType.equals("library")) {
								copyFileList.add(iOSDir.getAbsolutePath());
							} else {
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.ios.integrateType节点值不合法，integrateType必须为framework或library");
							}
						}

						// The Android checks mirror the iOS ones, with aar or jar as the allowed
						// integrateType.
						if(PackagePlatform.containsAndroid(phoneModules) && androidObject != null) {
							JsonArray pluginsArray = androidObject.getAsJsonArray("plugins");
							if(pluginsArray == null || pluginsArray.size() < 1) {
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.plugins节点不存在或内容为空");
							}
							for (JsonElement pluginElement : pluginsArray) {
								JsonObject pluginObject = pluginElement.getAsJsonObject();
								if(pluginObject == null) {
									throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.plugins节点下存在为空的对象");
								}
								JsonElement pluginTypeElement = pluginObject.get("type");
								if(pluginTypeElement == null) {
									throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.plugins节点下存在type为空的对象");
								}
								String pluginType = pluginTypeElement.getAsString();
								if(StringUtil.isBlank(pluginType) ||
										(!pluginType.equals("module") && !pluginType.equals("component"))) {
									throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.plugins节点下存在type值不合法的对象，type必须为module或component");
								}
								JsonElement pluginNameElement = pluginObject.get("name");
								if(pluginNameElement == null || StringUtil.isBlank(pluginNameElement.getAsString())) {
									throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.plugins节点下存在name为空的对象");
								}
								JsonElement pluginClassElement = pluginObject.get("class");
								if(pluginClassElement != null && !StringUtil.isBlank(pluginClassElement.getAsString())) {
									continue;
								}
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.plugins节点下存在class为空的对象");
							}
							//TODO 检测原生插件文件
							JsonElement integrateTypeElement = androidObject.get("integrateType");
							// The integrateType entry must exist and be non-blank before its value
							// is compared.
							if(integrateTypeElement == null) {
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.integrateType节点不存在或内容为空");
							}
							String integrateType = integrateTypeElement.getAsString();
							if(StringUtil.isBlank(integrateType)) {
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.integrateType节点内容为空");
							}
							// A valid type whitelists the whole android folder; anything else
							// throws with the allowed values.
							if(integrateType.equals("aar") || integrateType.equals("jar")) {
								copyFileList.add(androidDir.getAbsolutePath());
							} else {
								throw new Exception("插件[" + pluginName + "(" + pluginId + ")]不合法：package.json中_dp_nativeplugin.android.integrateType节点值不合法，integrateType必须为aar或jar");
							}
						}

						// The normalized package.json is written straight into the package; since
						// only the platform folders are whitelisted, the later folder copy does
						// not overwrite it.
						String jsonText = gson.toJson(json);
						// Created ahead of the bulk copy so the package.json can be written before
						// the platform folders arrive.
						File pd = new File(appidDir, "nativeplugins/" + pluginId);
						if(!pd.exists() || !pd.isDirectory()) {
							pd.mkdirs();
						}

						// Keeps the source file's name, which is package.json by construction.
						FileUtils.write(new File(pd, packageFile.getName()), jsonText, "utf-8");
						// Only plugins that passed every check reach this point and get queued.
						pluginDirList.add(projectNativePluginDir);
					}
					
					// Copies each queued plugin folder into <appid>/nativeplugins/<folder name>,
					// keeping only whitelisted paths.
					if(pluginDirList.size() > 0) {
						File appidNativePluginsDir = new File(appidDir, "nativeplugins");
						if(!appidNativePluginsDir.exists() || !appidNativePluginsDir.isDirectory()) {
							appidNativePluginsDir.mkdirs();
						}
						for (File pluginDir : pluginDirList) {
							String pluginName = pluginDir.getName();
							File appidPlguin = new File(appidNativePluginsDir, pluginName);
							if(!appidPlguin.exists() || !appidPlguin.isDirectory()) {
								appidPlguin.mkdirs();
							}
							// copyDirectory applies the filter at every level, so a rejected
							// folder is not entered at all.
							FileUtils.copyDirectory(pluginDir, appidPlguin, new FileFilter() {
								
								@Override
								public boolean accept(File file) {
									String filePath = file.getAbsolutePath();
									for (String copyFile : copyFileList) {
										// The separator suffix stops prefix clashes: with /p/ios
										// whitelisted, /p/ios/a.framework is accepted but
										// /p/ios-extra is not.
										if(filePath.equals(copyFile) || filePath.startsWith(copyFile + File.separator)) {
											return true;
										}
									}
									return false;
								}
							});
						}
					}
				}
			}
			
			// Writing happens after every edit above, so copied file names, removed plugin info
			// and cleanup from copyPackAgeResources all appear in the packaged manifest.
			configJson = gson.toJson(appConfigJson);
			FileUtils.write(new File(appidDir, "manifest.json"), configJson, "utf-8");//$NON-NLS-1$ //$NON-NLS-2$

			// File.createTempFile needs a prefix of at least three characters, so a shorter appid
			// makes this throw.
			zip = File.createTempFile(appid, ".wgt");//$NON-NLS-1$

			// Zips the tmp root, so the archive contains the appid folder and its contents.
			ZipUtils.zip(tmp.getAbsolutePath(), zip.getAbsolutePath());
			// The limit is in megabytes; 40 is the floor, and the request can only raise it.
			long limitSize = 40L;
			if(request.wgtLimitSize > limitSize) {
				limitSize = request.wgtLimitSize;
			}
			System.err.println("limitSize::::::" + limitSize);
			// Compares kilobytes with megabytes times 1024; at 40 the cap is 40960 KB, and integer
			// division drops any partial kilobyte.
			if (zip.length() / 1024 > limitSize * 1024) {
				String limitMsg = "App包大小不可超过40M，请清除项目下无用文件再重试；如需超限打包，请联系contact@vendor.example";
				if(StringUtil.isNotBlank(request.wgtLimitMsg)) {
					limitMsg = request.wgtLimitMsg;
				}
				throw new Exception(limitMsg);
			}

			// Any earlier appid.wgt in the temp folder is deleted so the rename can succeed; when
			// the rename still fails, the randomly named file is returned.
			File result = new File(zip.getParent(), appid + ".wgt");
			result.delete();
			// On success the returned File points at the renamed path rather than the old temp
			// name.
			if (zip.renameTo(result)) {
				zip = result;
			}

			IdeLog.logError(zip.getAbsolutePath());
		} finally {
			// Runs on success and failure alike; only the work folder is removed, never the zip.
			if (tmp.exists()) {
				FileUtils.deleteQuietly(tmp);
			}
		}

		return zip;
	}

	/**
	 * Copies a processed project with a cleaned manifest into exportCodeDir; returns null for a
	 * blank directory and throws on any copy or parse failure.
	 */
	public static File export(ExportAppRequest request) throws Exception {

		String exportCodeDir = request.exportCodeDir;
		exportCodeDir = exportCodeDir.trim();
		// The value is trimmed first, so a path of only spaces counts as blank.
		if (StringUtil.isBlank(exportCodeDir)) {
			return null;
		}
		boolean needConfusion = request.needConfusion;

		if (StringUtil.isNotBlank(request.nodePath)) {
			LauncherTools.setNodePath(request.nodePath);
		}

		// The target folder is created when missing; existing content there is merged with, not
		// cleared.
		File exportCodeDirFile = new File(exportCodeDir);
		if (!exportCodeDirFile.exists() || !exportCodeDirFile.isDirectory()) {
			exportCodeDirFile.mkdirs();
		}
		File tempDir = null;
		try {
			// Uses a fixed .export folder under the system temp directory; only this appid's
			// subfolder is cleared beforehand, while the finally block removes the whole .export
			// folder.
			tempDir = new File(System.getProperty("java.io.tmpdir") + "/.export");
			// A failed delete is only printed, and mkdirs then reuses whatever is left.
			File tempAppidDir = new File(tempDir, request.appid);
			if (tempAppidDir.exists()) {
				try {
					FileUtils.deleteDirectory(tempAppidDir);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			tempAppidDir.mkdirs();
			// Same Project setup as makePackage; the nature and compile path must be set before
			// isUniAppVue is asked.
			Project project = new Project(request.project);
			project.addNature(request.nature);
			project.setCompilePath(request.compilePath);
			project.setAppid(request.appid);
			File projectDir = new File(request.project);
			// A uni-app vue project exports from its compiled output, just as in makePackage.
			if (project.isUniAppVue()) {
				projectDir = new File(project.getCompilePath());
			}

			// The manifest is read straight from disk here, so no request settings are merged in.
			File f = new File(projectDir, "manifest.json");
			Gson gs = new Gson();
			ManifastConfiguration appconfig = gs.fromJson(FileUtils.readFileToString(f, "UTF-8"),
					ManifastConfiguration.class);
			// The JSON returned here is what gets cleaned and written below.
			JsonObject appConfigJson = ManifastConfigurationVerification.setDefaultValues(appconfig, f, project,
					ManifastConfigurationVerification.VerificationPlatform.ALL, true, true);

			// The returned folder is ignored because it is the same tempAppidDir passed in.
			copyPackAgeResources(project, needConfusion, projectDir, tempAppidDir, appConfigJson);

			// Export drops the whole distribute section, so signing, icon and splash settings
			// never reach the exported manifest.
			if (appConfigJson.has("plus")) {
				appConfigJson.getAsJsonObject("plus").remove("distribute");
			}

			// HTML escaping is off so characters such as < and = stay literal in the written file.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();

			String configJson = gson.toJson(appConfigJson);
			FileUtils.write(new File(tempAppidDir, "manifest.json"), configJson, "utf-8");// $NON-NLS-1$ //$NON-NLS-2$

			// Copying from the temp folder means the target only receives files after the manifest
			// is final.
			FileUtils.copyDirectory(tempAppidDir, exportCodeDirFile);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// Runs even when tempDir was never assigned; a delete failure is only printed and
				// does not hide the result.
				FileUtils.deleteDirectory(tempDir);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return exportCodeDirFile;
	}

	/**
	 * For each declared field of the image object, copies the file it names into manifastDir and
	 * points the same JSON key at the copy; empty fields are skipped.
	 */
	private static void copyImageFiles(Project project, File manifastDir, Object imageObject, JsonObject imageJson,
			String prefix) throws IOException {

		// Only fields declared on the object's own class are read, not inherited ones.
		Field[] fields = imageObject.getClass().getDeclaredFields();
		String filname = null;
		try {

			for (Field field : fields) {
				field.setAccessible(true);
				String fieldName = field.getName();
				// The Gson serialized name is used as the JSON key and file suffix, matching the
				// keys Gson wrote into imageJson.
				SerializedName serializedName = field.getAnnotation(SerializedName.class);
				if (serializedName != null) {
					fieldName = serializedName.value();
				}

				// Each field is cast to String, so every declared field of the image class must be
				// a String.
				String value = (String) field.get(imageObject);
				if (StringUtil.isNotEmpty(value)) {
					// For example, with prefix icon-android-, a field serialized as x holding
					// img/a.PNG is copied to icon-android-x.png, and imageJson.x becomes
					// icon-android-x.png.
					filname = copyFile(project, value, prefix + fieldName, manifastDir);
					if (filname != null) {
						imageJson.addProperty(fieldName, filname);
					}
				}
			}

		} catch (SecurityException e) {
			IdeLog.logError(null, e);
		} catch (IllegalArgumentException e) {
			IdeLog.logError(null, e);
		} catch (IllegalAccessException e) {
			IdeLog.logError(null, e);
		}

	}

	/**
	 * Error checking on file names is always enabled through this overload.
	 */
	private static File copyPackAgeResources(Project project, boolean needConfusion, File sourceFile, File targetDir,
			JsonObject appConfigJson) throws IOException, CoreException {
		return copyPackAgeResources(project, needConfusion, true, sourceFile, targetDir, appConfigJson);
	}

	/**
	 * Copies sourceFile into targetDir while skipping hidden and excluded files, overlays compiled
	 * output for non-uni-app-vue projects, then removes build-only keys from appConfigJson and
	 * returns targetDir.
	 */
	private static File copyPackAgeResources(Project project, boolean needConfusion, boolean checkError,
			File sourceFile, File targetDir, JsonObject appConfigJson) throws IOException, CoreException {

		// unpackage, node_modules and nativeplugins at the source root are always excluded;
		// manifest unpackage entries add paths relative to the same root.
		Set<File> unpackageFiles = new HashSet<File>();
		unpackageFiles.add(new File(sourceFile, "unpackage"));
		unpackageFiles.add(new File(sourceFile, "node_modules"));
		unpackageFiles.add(new File(sourceFile, "nativeplugins"));
		// A malformed unpackage value is only printed and the default exclusions still apply;
		// non-string array items are ignored.
		if (appConfigJson.has("unpackage")) {
			try {
				JsonArray array = appConfigJson.getAsJsonArray("unpackage");
				if (array != null && array.size() > 0) {
					for (JsonElement jsonElement : array) {
						if (jsonElement.isJsonPrimitive()) {
							unpackageFiles.add(new File(sourceFile, jsonElement.getAsString()));
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The trailing separator lets the replace below turn absolute paths into paths relative to
		// the root.
		String pPath = sourceFile.getAbsolutePath() + File.separator;
		// A rejected folder is not descended into, so excluding a folder excludes its whole tree.
		FileUtils.copyDirectory(sourceFile, targetDir, new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String fName = pathname.getName();
				// With checkError on, a visible, non-excluded name containing a character above
				// 0xFF aborts the copy with IllegalArgumentException, before any filter decision
				// is made.
				if (checkError && !fName.startsWith(".") && !unpackageFiles.contains(pathname)
						&& PackageMaker.chinesePattern.matcher(fName).find()) {
					throw new IllegalArgumentException(
							"App打包时，项目中文件名不能含有中文或全角字符，请确认。\r\n" + "   文件路径："
									+ pathname.getAbsolutePath().replace(sourceFile.getAbsolutePath(), ""));
				}

				// Only a root-level appstream.json is dropped; the appstream@ backup rule is also
				// matched on the root-relative path.
				String fPath = pathname.getAbsolutePath();
				fPath = fPath.replace(pPath, "");
				if ("appstream.json".equals(fPath)
						|| (fPath.startsWith("appstream@") && fPath.endsWith(".bak.json"))) {
					return false;
				}

				// The excluded set holds absolute files, so a node_modules folder deeper than the
				// root is still copied.
				if (unpackageFiles.contains(pathname)) {
					return false;
				}
				if ("manifest.json.encrypted".equalsIgnoreCase(fName)) {
					return false;
				}

				if (fName.startsWith(".")) {
					return false;
				}
				return true;
			}
		});

		// For projects other than uni-app vue, compiled output is copied over the source copy, and
		// then the processors rewrite targetDir in place.
		if (!project.isUniAppVue()) {
			String compilePath = project.getCompilePath();
			if (StringUtil.isNotBlank(compilePath)) {
				File compilefile = new File(compilePath);
				if (compilefile.exists() && compilefile.isDirectory()) {
					// This overlay has no exclusion set; it applies only the name check, the
					// encrypted-manifest rule and the hidden-file rule.
					FileUtils.copyDirectory(compilefile, targetDir, new FileFilter() {

						@Override
						public boolean accept(File pathname) {
							String fName = pathname.getName();
							// The reported path is relative to the compile folder, so users can
							// find the file there.
							if (checkError && !fName.startsWith(".") && PackageMaker.chinesePattern.matcher(fName).find()) {
								throw new IllegalArgumentException(
										"App打包时，项目中文件名不能含有中文或全角字符，请确认。\r\n" + "   文件路径："
												+ pathname.getAbsolutePath().replace(compilefile.getAbsolutePath(), ""));
							}
							if ("manifest.json.encrypted".equalsIgnoreCase(fName)) {
								return false;
							}

							if (fName.startsWith(".")) {
								return false;
							}
							return true;
						}
					});
				}
			}
			// Source and target are both targetDir, so processing works on the copied files and
			// never on the project.
			ProjectProcessors.processorProject(project, targetDir, targetDir, true,
					IProjectProcessor.Profile.PRODUCTION);
		}

		// These removals change the JSON the caller writes later; unpackage is removed only after
		// it was read above for the exclusions.
		if (!needConfusion) {
			if (appConfigJson.has("plus")) {
				appConfigJson.getAsJsonObject("plus").remove("confusion");
			}
		}
		// Runs for every caller, so these keys never appear in a packaged or exported manifest.
		appConfigJson.remove("dependencies");
		appConfigJson.remove("unpackage");
		appConfigJson.remove("@wap2app_dev");
		return targetDir;
	}

	/**
	 * Copies the file named by fileStr into dir as fileName plus a lowercase extension and returns
	 * that new name, or null when the path is blank or no file exists.
	 */
	private static String copyFile(Project project, String fileStr, String fileName, File dir) throws IOException {
		if (StringUtil.isNotBlank(fileStr)) {
			// Project-relative paths are tried first, then the raw path, so relative manifest
			// paths resolve against the project.
			File file = getAbsoluteFileFormProjectOrSystemt(project, fileStr);
			if (file.exists()) {
				String name = file.getName().toLowerCase();
				int index = 0;
				// Android nine-patch images keep their full .9.png ending; lastIndexOf alone would
				// keep only .png.
				if (name.endsWith(".9.png")) {
					fileName += ".9.png";
				} else {
					// An extensionless source adds nothing, so fileName stays as given; an
					// existing file of that name in dir is overwritten.
					index = name.lastIndexOf(".");
					fileName += (index >= 0 ? name.substring(index) : "");
				}
				FileUtils.copyFile(file, new File(dir, fileName));
				return fileName;
			}
		}
		return null;
	}

	/**
	 * Returns the project-relative file when the project exists and that file exists; otherwise
	 * returns the raw path as a File, which may not exist, and null only for a blank path.
	 */
	private static File getAbsoluteFileFormProjectOrSystemt(Project projcet, String pathStr) {
		if (StringUtil.isBlank(pathStr)) {
			return null;
		}

		// A missing project file skips the project lookup, so every path is then taken as given.
		if (projcet != null && projcet.getProjectFile().exists()) {
			File file = projcet.getFile(pathStr);
			if (file.exists()) {
				return file;
			}
		}

		// A relative path here resolves against the process working directory.
		File result = new File(pathStr);
		return result;
	}

	/**
	 * Android manifest permission and feature lines merged into the Google permission set when ads
	 * are enabled; they are stored as raw XML strings.
	 */
	private static final String[] Default_Permissions = { "<uses-permission android:name=\"android.permission.RECORD_AUDIO\"/>",
			"<uses-permission android:name=\"android.permission.MODIFY_AUDIO_SETTINGS\"/>",
			"<uses-permission android:name=\"android.permission.CAMERA\"/>",
			"<uses-permission android:name=\"android.permission.FLASHLIGHT\"/>",
			"<uses-feature android:name=\"android.hardware.camera.autofocus\"/>",
			"<uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\"/>",
			"<uses-feature android:name=\"android.hardware.camera\"/>",
			"<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>",
			"<uses-permission android:name=\"android.permission.VIBRATE\"/>",
			"<uses-permission android:name=\"android.permission.CALL_PHONE\"/>",
			"<uses-permission android:name=\"android.permission.INTERNET\"/>",
			"<uses-permission android:name=\"android.permission.ACCESS_COARSE_LOCATION\"/>",
			"<uses-permission android:name=\"android.permission.ACCESS_FINE_LOCATION\"/>",
			"<uses-permission android:name=\"android.permission.ACCESS_WIFI_STATE\"/>",
			"<uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\"/>",
			"<uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\"/>",
			"<uses-permission android:name=\"android.permission.READ_PHONE_STATE\"/>",
			"<uses-permission android:name=\"android.permission.READ_LOGS\"/>",
			"<uses-permission android:name=\"android.permission.MOUNT_UNMOUNT_FILESYSTEMS\"/>",
			"<uses-permission android:name=\"android.permission.WRITE_SETTINGS\"/>" };

	/**
	 * Failures are only logged, so a build with ads enabled goes on without these permissions if
	 * the lookup or cast fails.
	 */
	private static void addAdsPermissions(ManifastConfiguration appConfig) {
		try {
			// Gets the set found along plus.distribute.google.permissions on the model; the cast
			// is unchecked, so a field of another type surfaces as a ClassCastException caught
			// below.
			Set<String> permissions = (Set<String>) ReflectUtils
					.newInstanceField(appConfig, "plus.distribute.google.permissions".split("\\."));
			List<String> defaultPermissions = Arrays.asList(Default_Permissions);
			// addAll on a Set never duplicates entries, so the containsAll check only spares the
			// call when every line is already present.
			if (!permissions.containsAll(defaultPermissions)) {
				permissions.addAll(defaultPermissions);
			}
		} catch (Exception e) {
			// Logged without rethrowing, so makePackage continues packaging as normal.
			IdeLog.logError(e);
		}

	}
}
