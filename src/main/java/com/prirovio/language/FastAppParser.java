/*
 * Collects absolute http and https string literals from an app's page scripts, grouped by page.
 * getFetchurls reads manifest.json, takes the keys of its router.pages object, and passes each
 * key, resolved as a directory under the project, to fetchUrls. fetchUrls parses every .js file
 * there and walks its syntax tree. The map from page key to entries is returned and also printed
 * to stdout as indented JSON. A missing directory, manifest, router or pages object leaves the map
 * empty.
 */
package com.prirovio.language;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.js.parsing.JSParseState;
import com.talralin.editor.js.parsing.JSParser;
import com.talralin.editor.js.parsing.ast.JSBinaryArithmeticOperatorNode;
import com.talralin.editor.js.parsing.ast.JSInvokeNode;
import com.talralin.editor.js.parsing.ast.JSParseRootNode;
import com.talralin.editor.js.parsing.ast.JSStringNode;
import com.talralin.editor.js.parsing.ast.JSTreeWalker;
import com.talralin.parsing.ParseResult;
import com.talralin.parsing.ast.IParseNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.Document;

/**
 * 快速遍历应用源码的工具类
 * 1.遍历每一个页面
 * 2.获取每页引用的fetchUrl
 * */
public class FastAppParser {
	
	/**
	 * One collected record. Gson writes isStatic under "static" and time under "_time", and time
	 * always holds the byte length of the source script.
	 */
	static class FetchUrl {
		String url ;
		@SerializedName("static")
		Integer isStatic ;
		@SerializedName("_time")
		long time ;
	}

	public static Map<String,List<FetchUrl>> getFetchurls (String projectPath) throws Exception {
		Map<String,List<FetchUrl>> result = new HashMap<String,List<FetchUrl>> ();
		File appDir = new File(projectPath) ;
		if (appDir.exists()) {
			File manifestFile = new File (appDir,"manifest.json") ;
			if (manifestFile.exists()) {
				String json = FileUtils.readFileToString(manifestFile) ;			
				@SuppressWarnings("unchecked")
				Map<String,Object> manifestMap = new Gson().fromJson(json, Map.class);
				Object router = manifestMap.get("router");
				if (router!=null && (router instanceof Map)) {
					@SuppressWarnings("unchecked")
					Map<String,Object> pagesMap = (Map<String,Object>)router;
					Object pages = pagesMap.get("pages");
					if (pages!=null && (pages instanceof Map)) {
						@SuppressWarnings("unchecked")
						Map<String,Object> pageList = (Map<String,Object>)pages;
						for (String pagepath : pageList.keySet()) {
							List<FetchUrl> urls = fetchUrls (new File(appDir,pagepath)) ;
							result.put(pagepath, urls) ;
						}
					}
				}
			}			
		}
		System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(result));
		return result ;
	}
	
	/**
	 * Scans only the direct children of the directory. Anything thrown, including a parse failure,
	 * is printed, and the entries gathered so far are returned.
	 */
	private static List<FetchUrl> fetchUrls(File file) {
		List<FetchUrl> result = new ArrayList<>();
		try {
			if (file.exists()) {
				for (File child:file.listFiles()) {
					if (child.getName().endsWith(".js")) {
						//fetchUrl of this file 
						FetchUrl furl = new FetchUrl() ;
						// Each script contributes one entry with url and isStatic left null,
						// marking that the file was scanned.
						furl.time = child.length();
						result.add(furl);
						//parse javascript for fetchUrl						
						String js_text = FileUtils.readFileToString(child) ;
						new Document(js_text);
						JSParser parser = new JSParser();
						JSParseState parseState = new JSParseState(js_text);
						ParseResult presult = parser.parse(parseState);
						JSParseRootNode rootNode = (JSParseRootNode)presult.getRootNode();					
						JSTreeWalker walker = new JSTreeWalker(){
							@Override
							public void visit(JSStringNode node){
								JSStringNode urlstr = (JSStringNode)node;
								String text = urlstr.getString();
								if (StringUtil.isNotEmpty(text)) {
									if (text.startsWith("http://") || text.startsWith("https://")) {
										IParseNode statementNode = node.getContainingStatementNode();
										// The literal counts only when it is its containing
										// statement or that statement's first child.
										if (statementNode.getFirstChild() == node || statementNode == node) {
											// A statement that is the literal itself is a fixed
											// URL, stored with isStatic 1 unless it ends in a
											// listed media or document extension, so a string
											// ending in .png is dropped.
											if (statementNode instanceof JSStringNode){
												urlstr = (JSStringNode)statementNode;
												FetchUrl furl = new FetchUrl() ;
												furl.url = urlstr.getString();
												furl.isStatic = 1 ;
												furl.time = child.length();
												if (!furl.url.endsWith(".png") &&
														!furl.url.endsWith(".jpg")&&
														!furl.url.endsWith(".gif") &&
														!furl.url.endsWith(".jpeg")&&
														!furl.url.endsWith(".pdf") &&
														!furl.url.endsWith(".mp4")) {
													result.add(furl);
												}												
											} else if (statementNode instanceof JSBinaryArithmeticOperatorNode){
												FetchUrl furl = new FetchUrl() ;
												furl.url = statementNode.toString();
												furl.isStatic = 0;
												furl.time = child.length();
												result.add(furl); 
											}
										}								
									}
								}
								super.visit(node);
							}
							@Override
							public void visit(JSInvokeNode node) {
								super.visit(node);
							}
						};
						rootNode.accept(walker);						
					}
				}
				return result ;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result ;
	}
	
	public static void main(String[] args) throws Exception {
		getFetchurls ("D:\\test\\resource\\com.iqiyi.mix") ;
	}
	
}
