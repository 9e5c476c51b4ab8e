/*
 * Supplies HTML content-assist data for Vue component libraries. init reads six bundled pairs of
 * tag and attribute JSON files from the plugin's data directory into a static map keyed by short
 * name. getFrameWorks picks entries by the project's package.json dependencies, and loads any
 * other dependency's own pair named under its "vetur" key. getElements, getElement, getAttributes
 * and getAttribute turn the chosen Tag and Attr records into editor model objects. They rebuild
 * the framework list on every call, and init must have run first.
 */
package com.prirovio.language.html;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.google.gson.Gson;
import com.prirovio.core.utils.CollectionsUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class VueTagProvider {
	/**
	 * One component tag from a tags JSON file; attributes holds attribute names, which getElements
	 * copies onto the element model.
	 */
	public static class Tag{
		public String name;
		public List<String> attributes;
		public String description;
	}
	/**
	 * One attribute entry; isEvent entries become EventElement in getAttributes, the rest become
	 * AttributeElement with each option as a value.
	 */
	public static class Attr{
		public String name;
		public String description;
		public List<String> options;
		public boolean isEvent;
	}
	/**
	 * Keys in attrs are either a bare attribute name or "tag/attribute", and getAttributes tries
	 * the tag-qualified form first.
	 */
	public static class VueFrameWork{
		private Map<String, Tag> tags;
		private Map<String, Attr> attrs;
		public Map<String, Tag> getTags() {
			return tags;
		}
		public void setTags(Map<String, Tag> tags) {
			this.tags = tags;
		}
		public Map<String, Attr> getAttrs() {
			return attrs;
		}
		public void setAttrs(Map<String, Attr> attrs) {
			this.attrs = attrs;
		}		
	}
	
	
	
	/**
	 * Maps each short name to its loaded framework; it stays null until init finds the data
	 * directory, so getFrameWork depends on a successful init.
	 */
	private static Map<String, VueFrameWork> fFrameworks;
	private static Gson jsonHelper = new Gson();
	/**
	 * Each pair loads independently: a pair that fails is simply absent from the map, so its
	 * dependency later resolves to null and getFrameWorks drops it.
	 */
	public static void init() {
		String pluginPath = LanguageServer.getPluginPath();
		String vueDirPath = pluginPath+"/ls/data/vue/";
		File vueDir = new File(vueDirPath);
		if(!vueDir.exists()) {
			System.err.println("can't not load builtin vue framework tags");
			return;
		}
		fFrameworks = new HashMap<String, VueFrameWork>();
		VueFrameWork f = loadFramework(vueDirPath+"element-helper-json/element-tags.json",vueDirPath+"element-helper-json/element-attributes.json");
		if(f!=null) fFrameworks.put("element", f);
		f = loadFramework(vueDirPath+"vue-onsenui-helper-json/vue-onsenui-tags.json",vueDirPath+"vue-onsenui-helper-json/vue-onsenui-attributes.json");
		if(f!=null) fFrameworks.put("onsen", f);
		f = loadFramework(vueDirPath+"bootstrap-vue-helper-json/tags.json",vueDirPath+"bootstrap-vue-helper-json/attributes.json");
		if(f!=null) fFrameworks.put("bootstrap", f);
		f = loadFramework(vueDirPath+"buefy-helper-json/tags.json",vueDirPath+"buefy-helper-json/attributes.json");
		if(f!=null) fFrameworks.put("buefy", f);
		f = loadFramework(vueDirPath+"vuetify-helper-json/tags.json",vueDirPath+"vuetify-helper-json/attributes.json");
		if(f!=null) fFrameworks.put("vuetify", f);
		f = loadFramework(vueDirPath+"gridsome-helper-json/gridsome-tags.json",vueDirPath+"gridsome-helper-json/gridsome-attributes.json");
		if(f!=null) fFrameworks.put("gridsome", f);
	}
	
	public static VueFrameWork getFrameWork(String name) {
		return fFrameworks.get(name);
	}
	/**
	 * Returns null when either file cannot be read or parsed; if the tag file fails, the attribute file
	 * is never opened. Empty JSON leaves tags or attrs null, which callers check for. Entries
	 * whose value is not a JSON object are skipped.
	 */
	private static VueFrameWork loadFramework(String tagJsonFile, String attrJsonFile) {
		try {
			VueFrameWork frameWork = new VueFrameWork();
			
			String contents = FileUtils.readFileToString(new File(tagJsonFile));
			// Gson parses a JSON object into a Map with nested objects as Maps and arrays as
			// Lists, which is what the instanceof checks and list casts below rely on; a malformed
			// file raises a runtime exception handled by the catch.
			Map<?,?> tags  = jsonHelper.fromJson(contents, Map.class);
			if(CollectionsUtil.isNotEmpty(tags)) {
				Map<String, Tag> allTags = new HashMap<>();				
				for(Object key : tags.keySet()){
					String tagName = key.toString();
					Object obj = tags.get(key);
					if(obj instanceof Map) {
						Tag tag = new Tag();
						tag.name = tagName;
						Map<?,?> properties = (Map<?, ?>) obj;
						// These casts are unchecked: a description that is not a string throws
						// ClassCastException, and the catch turns it into a null framework.
						tag.description = (String) properties.get("description");
						tag.attributes = (List<String>) properties.get("attributes");
						allTags.put(tag.name, tag);
					}
					
				}
				frameWork.setTags(allTags);
			}
			
			String attrContents = FileUtils.readFileToString(new File(attrJsonFile));
			Map<?,?> attrs  = jsonHelper.fromJson(attrContents, Map.class);
			if(CollectionsUtil.isNotEmpty(attrs)) {
				Map<String, Attr> allAttrs = new HashMap<>();				
				for(Object key : attrs.keySet()){
					String attrName = key.toString();
					Object obj = attrs.get(key);
					if(obj instanceof Map) {
						Attr attr = new Attr();
						attr.name = attrName;
						Map<?,?> properties = (Map<?, ?>) obj;
						attr.description = (String) properties.get("description");
						attr.options = (List<String>) properties.get("options");
						// For example, {"type":"method"} gives true; a missing type or any other
						// value gives false.
						attr.isEvent = properties.containsKey("type") && "method".equals(properties.get("type"));
						allAttrs.put(attr.name, attr);
					}
				}
				frameWork.setAttrs(allAttrs);
			}
			return frameWork;
		} catch (IOException | RuntimeException e) {
			System.err.println("load vue framework "+tagJsonFile+" with error:"+e.getMessage());
			return null;
		}
	}
	
	/**
	 * Order follows the dependency map's keys; for example, dependencies {"vuetify":…, "my-lib":…}
	 * give the bundled vuetify entry, then whatever my-lib declares under "vetur", or nothing if
	 * it declares none.
	 */
	public static List<VueFrameWork> getFrameWorks(Project project){
		List<VueFrameWork> frameworks = new ArrayList<>();
		Map<?,?> pkgInfos = project.getPkgInfo();
		if(pkgInfos!=null && pkgInfos.containsKey("dependencies")) {		
			Map<?,?> dependencies = (Map<?, ?>) pkgInfos.get("dependencies");
			Set<?> keySet = dependencies.keySet();
			for(Object key : keySet) {
				String keyStr = (String) key;
				if("element-ui".equals(keyStr)) {
					frameworks.add(VueTagProvider.getFrameWork("element"));
				}else if("vue-onsenui".equals(keyStr)) {
					frameworks.add(VueTagProvider.getFrameWork("onsen"));
				}else if("bootstrap-vue".equals(keyStr)) {
					frameworks.add(VueTagProvider.getFrameWork("bootstrap"));
				}else if("buefy".equals(keyStr)) {
					frameworks.add(VueTagProvider.getFrameWork("buefy"));
				}else if("vuetify".equals(keyStr)) {
					frameworks.add(VueTagProvider.getFrameWork("vuetify"));
				}else if("gridsome".equals(keyStr)) {
					frameworks.add(VueTagProvider.getFrameWork("gridsome"));
				}else{
					// Dependencies without a bundled entry are read from disk again on every call.
					Map<?,?> modulePkgInfo = project.getPkgInfo(keyStr);
					VueFrameWork f = loadFramework(modulePkgInfo,keyStr,project);
					if(f!=null) frameworks.add(f);
				}				
			}
		}
		// Removes bundled names that were never loaded or whose files failed to load.
		frameworks.removeIf(fw -> fw == null);
		return frameworks;
	}	
		
	/**
	 * Both "tags" and "attributes" must be present. The paths resolve against the URI of the
	 * dependency's package.json, so for dependency "x" the value "dist/tags.json" becomes
	 * node_modules/x/dist/tags.json beside it.
	 */
	private static VueFrameWork loadFramework(Map<?, ?> pkgInfos,String name, Project project) {
		if(pkgInfos==null) return null;		
		if(pkgInfos.containsKey("vetur")){
			Map<?,?> veturInfo = (Map<?,?>) pkgInfos.get("vetur");
			if(veturInfo.containsKey("tags") && veturInfo.containsKey("attributes")) {
				String tagsPath = (String) veturInfo.get("tags");
				String attrsPath = (String) veturInfo.get("attributes");
				File file = project.getFile("node_modules/"+name+"/package.json");
				tagsPath = new File(file.toURI().resolve(tagsPath)).getAbsolutePath();
				attrsPath = new File(file.toURI().resolve(attrsPath)).getAbsolutePath();
				return loadFramework(tagsPath,attrsPath);
			}
		}
		return null;		
	}
	
	
	/**
	 * Yields one model object for each framework that knows each attribute of the element, so a
	 * name defined in two frameworks appears twice. For element my-tag and attribute size, key
	 * "my-tag/size" is tried before "size". A null element gives an empty list.
	 */
	public static Collection<Object> getAttributes(Project project, ElementElement element) {
		List<Object> attrElements = new ArrayList<Object>();
		if(element==null) return attrElements;
		
		List<VueFrameWork> frameworks = VueTagProvider.getFrameWorks(project);
		String elementName = element.getName();
		List<String> attrs = element.getAttributes();
		if(frameworks==null) return attrElements;
		
		for(VueFrameWork framework : frameworks) {
			Map<String, Attr> _attrs = framework.getAttrs();
			if(_attrs==null) continue;
			for(String attr : attrs) {
				Attr _attr = null;
				if(_attrs.containsKey(elementName+"/"+attr)) {
					_attr = _attrs.get(elementName+"/"+attr);
				}else if(_attrs.containsKey(attr)) {
					_attr = _attrs.get(attr);
				}
				if(_attr != null) {
					if(_attr.isEvent) {
						EventElement eventEl = new EventElement();
						eventEl.setDescription(_attr.description);
						eventEl.setName(attr);
						eventEl.setElement(elementName);
						attrElements.add(eventEl);
					}else {
						AttributeElement attrEl = new AttributeElement(attr);
						attrEl.setDescription(_attr.description);
						attrEl.setElement(elementName);
						if(_attr.options!=null) {
							for(String val : _attr.options) {
								ValueElement valEl = new ValueElement();
								valEl.setName(val);
								attrEl.addValue(valEl);
							}
						}
						attrElements.add(attrEl);
					}
				}				
			}
		}
			
		return attrElements;
	}
	/**
	 * Linear search over a freshly built list; the first match wins, so when frameworks share a
	 * tag name the earlier framework's element is returned. elementName must be non-null.
	 */
	public static ElementElement getElement(Project project, String elementName) {
		Collection<ElementElement> elements = getElements(project);
		if(elements!=null) {
			for(ElementElement el : elements) {
				if(elementName.equals(el.getName())) return el;
			}
		}
		return null;
	}
	/**
	 * Tags from every matched framework are concatenated without removing duplicates.
	 */
	public static Collection<ElementElement> getElements(Project project){
		List<VueFrameWork> frameworks = VueTagProvider.getFrameWorks(project);
		List<ElementElement> elements = new ArrayList<>();
		if(CollectionsUtil.isNotEmpty(frameworks)) {
			for(VueFrameWork framework : frameworks) {
				Map<String, Tag> tags = framework.getTags();
				if(tags!=null) {
					Collection<Tag> _tags = tags.values();
					for(Tag tag : _tags) {
						ElementElement el = new ElementElement();
						el.setName(tag.name);
						el.setDescription(tag.description);
						el.setRelatedClass(tag.name);
						if(tag.attributes!=null) {
							for(String attr : tag.attributes) {
								el.addAttribute(attr);
							}
						}
						elements.add(el);
					}
				}					
			}
		}
		// The slot-scope entry is appended every time, even when no framework matched, so the
		// result is never empty.
		ElementElement slot_scope = new ElementElement();
		slot_scope.setName("slot-scope");
		slot_scope.setDescription("作用域插槽");
		elements.add(slot_scope);
		return elements;
	}
	/**
	 * Only non-event attributes can be returned, because events come back as EventElement and are
	 * skipped. An unknown element gives a null element, hence an empty attribute list and a null
	 * result.
	 */
	public static AttributeElement getAttribute(Project project, String elementName, String attributeName) {
		if(StringUtil.isEmpty(elementName) || StringUtil.isEmpty(attributeName)) return null;
		
		ElementElement el = getElement(project, elementName);
		Collection<Object> attrs = getAttributes(project, el);
		for(Object attrObj : attrs) {
			if(attrObj instanceof AttributeElement) {
				AttributeElement attr = (AttributeElement)attrObj;
				if(attributeName.equals(attr.getName())) return attr;
			}
		}
		
		return null;
	}
}
