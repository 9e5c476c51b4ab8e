/*
 * Routes each Thrift request to a static LanguageServer operation (or to a PackageHandler) by
 * matching its service name, decoding the JSON body with Gson and writing results back as JSON
 * into the response. execute copies the request id, then walks a single if/else chain. Most
 * branches set status 200 only after their work succeeds. Unknown names and empty bodies return a
 * response whose status this method never set. Any Throwable that escapes a branch on the calling
 * thread replaces the reply with status 403 and "{}". setupAutoExit keeps and schedules an
 * AutoExitJob alongside request handling.
 */
package com.prirovio.language;

import com.talralin.parsing.lexer.Range;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.events.FileClosedEvent;
import com.prirovio.language.events.FileOpenEvent;
import com.prirovio.language.events.LanguageEvent;
import com.prirovio.language.events.PluginEvent;
import com.prirovio.language.events.RPCEvent;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.listener.DeviceStartupListener;
import com.prirovio.pack.core.PackageHandler;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import io.emmet.eclipse.EmmetRequest;
import io.emmet.eclipse.EmmetResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class RPCHandler implements com.prirovio.thrift.LanguageServer.Iface {

    /**
     * Set only by setupAutoExit; it stays null until that method is called.
     */
    private AutoExitJob fAutoExitJob;

    @Override
    public Response execute(Request request) throws TException {
        Response resp = new Response();
        try {
            // Copied before any branch runs, so both the normal return and the 403 fallback echo
            // the caller's id, unless the request itself is null.
            resp.requestId = request.uuid;
            String method = request.serviceName;
            System.out.println(method);
            // The data directory is recorded only when appData is non-empty and names an existing
            // path. Otherwise the directory is left unchanged, yet the reply is still 200.
            if ("server/env".equals(method)) {
            	try{
            		Gson gson =new Gson();
            		Environment env=gson.fromJson(request.jsonBody, Environment.class);
    				if(StringUtil.isNotEmpty(env.appData)){
    					File dataDir=new File(env.appData);
    					if(dataDir.exists()){
    						LanguageServer.appDataDir=env.appData;
    					}
    				}
    				resp.status = 200;
    				return resp;    				
        		}catch(Exception e){
        			e.printStackTrace();
        			return resp;
        		}
            }else if("fastapp/fetchurls".equals(method)){
            	try{
            		Gson gson =new Gson();
            		// Only projectPath is read from the body. The resulting map of lists is
            		// serialized as-is.
            		RemoteRequest params=gson.fromJson(request.jsonBody, RemoteRequest.class);
            		Map<String,List<FastAppParser.FetchUrl>> urls=FastAppParser.getFetchurls(params.projectPath);
            		resp.jsonBody=new Gson().toJson(urls);            		
        			resp.status=200;
    				return resp;            		
        		}catch(Exception e){
        			e.printStackTrace();
        			return resp;
        		}            	
            }else if ("textDocument/foldStruct".equals(method)) {
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
                    // The Expose-only Gson writes just the fields annotated with Expose on the
                    // fold structure. A new field there stays out of the reply until it is
                    // annotated.
                    resp.jsonBody = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            .toJson(LanguageServer.getFoldStruct(params));
                    resp.status = 200;
                }
            }else if ("textDocument/outline".equals(method)) {
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
                    resp.jsonBody = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            .toJson(LanguageServer.getOutline(params));
                    resp.status = 200;
                }
            } else if ("textDocument/supportOutline".equals(method)){
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
                    // The JSON is built by concatenation. A boolean's string form is a valid JSON
                    // literal, so a supported scope yields {"support":true}.
                    resp.jsonBody = "{\"support\":"+LanguageServer.isSupportOutline(params.scope) + "}";
                    resp.status = 200;
                }
            } else if ("textDocument/supportLanguage".equals(method)){
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
                    resp.jsonBody = "{\"support\":"+LanguageServer.isSupportLanguage(params.scope) + "}";
                    resp.status = 200;
                }
            } else if ("javascript/metadata".equals(method)){
				// No request body is read. The two metadata branches differ only in the argument,
				// "" here and "QuickApp" below.
				ICompletionProposal[] proposals = LanguageServer.loadJavascriptMetadata("");
				resp.jsonBody = new Gson().toJson(proposals);
				resp.status = 200;
			} else if ("javascript/quickappmetadata".equals(method)){
				ICompletionProposal[] proposals = LanguageServer.loadJavascriptMetadata("QuickApp");
				resp.jsonBody = new Gson().toJson(proposals);
				resp.status = 200;
			} else if ("textDocument/completion".equals(method)) {
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    CompletionRequest params = gson.fromJson(body, CompletionRequest.class);
                    // The scope string serves as both scope and location type. The completion
                    // range spans the whole document: it starts at 0 with length
                    // document.length().
                    TextDocument document = new TextDocument(params.contents);
                    document.setScope(params.scope);
                    document.setLocationType(params.scope);
                    document.setURI(new File(params.filePath).toURI());
                    Options option = new Options();
                    option.offset = params.offset;
                    option.prefix = params.prefix;
                    option.projectPath = params.projectPath;
                    option.projectNature = params.nature;
                    // The cast keeps only the low 16 bits of the sent value, so the client must
                    // send a single UTF-16 code unit.
                    option.activeChar = (char) params.activeChar;
                    option.range_start = 0;
                    option.range_length = document.length();
                    option.autoActivated = params.autoActivated;
                    option.px2remDecimalLength = params.px2remDecimalLength;
                    option.px2remEnabel = params.px2remEnabel;
                    option.px2upxDecimalLength = params.px2upxDecimalLength;
                    option.px2upxEnabel = params.px2upxEnabel;

                    // If Double.valueOf throws here, for example on non-numeric text, only the
                    // px2rem conversion is switched off. Completion still runs with its other
                    // options. The px2upx block below follows the same rule.
                    try {
						option.px2remProportion = Double.valueOf(params.px2remProportion);
					}
					catch (Throwable e) {
						option.px2remEnabel = false;
						e.printStackTrace();
					}
                    try {
						option.px2upxProportion = Double.valueOf(params.px2upxProportion);
					}
					catch (Throwable e) {
						option.px2upxEnabel = false;
						e.printStackTrace();
					}
                
                    // computeCompletions receives both document and option. The entries that
                    // follow read state back from them after the call, so they must stay after it.
                    ICompletionProposal[] proposals = LanguageServer.computeCompletions(document, option);
                    Map<String, Object> result = new HashMap<String, Object>();
                    result.put("completions", proposals);
                    result.put("locationType", document.getLocationType());
                    result.put("fullCompletions", document.showFullCompletions());
                    // This reports option.prefix as computeCompletions left it, which may differ
                    // from the prefix the client sent.
                    result.put("updatedPrefix", option.prefix);
                    resp.jsonBody = new Gson().toJson(result);
                    resp.status = 200;
                }
            } else if ("textDocument/getProposalInfo".equals(method)){
                String body = request.jsonBody;
                // The map starts empty. An empty body, a missing or non-numeric id, or an unknown
                // id each still yield status 200 with "{}".
                Map<String, String >result = new HashMap<String, String>();
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    Map params = gson.fromJson(body, Map.class);
                    if (params.containsKey("id")) {
                        Object value = params.get("id");
                        // Gson decodes every JSON number in a raw Map as Double, so an id of 42
                        // arrives as 42.0. That Double is the key used for the lookup.
                        if (value instanceof Double) {
                            Double id = (Double)value;
                            if (Completion.fAllCompletions.containsKey(id)) {
                                Completion c = Completion.fAllCompletions.get(id);
                                if (c != null) {
                                    if (c.info != null) {
                                        // Jsoup parses the proposal text as HTML, and every anchor
                                        // inside a code element is removed along with its text.
                                        // The whole parsed document, including the html and body
                                        // wrapper Jsoup adds, becomes the content.
                                        Document html = Jsoup.parse(c.info.getProposalInfo());
                                        Elements els = html.select("code a");
                                        if (els != null) {
                                            els.remove();
                                        }
                                        result.put("content", html.html());
                                    } else {
                                        // A known completion without info returns an empty content
                                        // string, unlike an unknown id, which returns no content
                                        // key at all.
                                        result.put("content", "");
                                    }
                                }
                            }
                        }
                    }
                }
                resp.jsonBody = new Gson().toJson(result);
                resp.status = 200;
            } else if ("workspace/openProjects".equals(method)){
            	String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    // The body must be a JSON array of strings. Anything else makes Gson throw,
                    // which ends in the 403 reply.
                    String[] result = gson.fromJson(body, String[].class);
                    LanguageServer.openProjects(result);
                    resp.status = 200;
                }
            } else if ("workspace/removeProjects".equals(method)){
            	String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                	System.out.println(body);
                    Gson gson = new Gson();
                    String[] result = gson.fromJson(body, String[].class);
                    LanguageServer.removeProjects(result);
                    resp.status = 200;
                }
            } else if ("textDocument/didChange".equals(method)) {
                // This branch never sets a status, so callers get the response's default status
                // even on success.
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
                    TextDocument document = new TextDocument(params.contents);
                    document.setScope(params.scope);
                    document.setURI(new File(params.filePath).toURI());
                    // With a project path, a fresh Project carrying the sent nature is built for
                    // every call. Without one, the project is looked up in ExternalFileProjects by
                    // the document's URI.
                    if (StringUtil.isNotEmpty(params.projectPath)) {
                        Project project = new Project(params.projectPath);
                        project.addNature(params.nature);
                        LanguageServer.didChange(document, project);
                    } else {
                        Project project = ExternalFileProjects.get(document.getURI());
                        LanguageServer.didChange(document, project);
                    }
                }
            } else if ("textDocument/didComment".equals(method)) {
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    CommentRequest params = gson.fromJson(body, CommentRequest.class);
                    TextDocument document = new TextDocument(params.contents);
                    document.setScope(params.scope);
                    document.setURI(new File(params.filePath).toURI());
                    // The selection offsets are passed straight through as start and end. No
                    // ordering check is made here.
                    Range select = new Range( params.selectionStart, params.selectionEnd);
                    CommentResult result = LanguageServer.didComment(document, select, new Project(params.projectPath));
                    resp.status = 200;
                    // Status is 200 even when there is no result. In that case jsonBody is left
                    // unset rather than "{}".
                    if (result != null) {
                        resp.jsonBody = new Gson().toJson(result);
                    }
                }
            } else if ("textDocument/emmet".equals(method)){
            	String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    EmmetRequest params = gson.fromJson(body, EmmetRequest.class);
                    // The client's Emmet request is passed through unchanged. A null result leaves
                    // jsonBody unset with status 200.
                    EmmetResponse result = LanguageServer.emmet(params);
                    resp.status = 200;
                    if (result != null) {
                    	String contents = new Gson().toJson(result);
                        resp.jsonBody = contents;
                    }
                }
            } else if("workspace/rebuildproject".equals(method)){
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                	System.out.println(body);
                    Gson gson = new Gson();
                    String[] result = gson.fromJson(body, String[].class);
                    LanguageServer.rebuildProjects(result);                    
                    // Returns an empty JSON object so the client always has a body to parse.
                    resp.jsonBody = "{}";
                    resp.status = 200;
                }
            } else if("project/libraries".equals(method)){
            	if (StringUtil.isNotEmpty(request.jsonBody)) {
            		Gson gson =new Gson();
            		LibraryRequest req=gson.fromJson(request.jsonBody, LibraryRequest.class);
            		Map<String, Boolean> result=LanguageServer.libraries(req);
            		resp.status=200;
            		resp.jsonBody=new Gson().toJson(result);
            	}
            } else if("project/addlibraries".equals(method)){
            	if (StringUtil.isNotEmpty(request.jsonBody)) {
            		Gson gson =new Gson();
            		LibraryRequest req=gson.fromJson(request.jsonBody, LibraryRequest.class);
            		// The add, remove and file-changed branches set neither status nor body.
            		LanguageServer.addLibraries(req);
            	}
            } else if("project/removelibraries".equals(method)){
            	if (StringUtil.isNotEmpty(request.jsonBody)) {
            		Gson gson =new Gson();
            		LibraryRequest req=gson.fromJson(request.jsonBody, LibraryRequest.class);
            		LanguageServer.removeLibraries(req);
            	}
            } else if("project/filechanged".equals(method)){
            	if (StringUtil.isNotEmpty(request.jsonBody)) {
            		Gson gson =new Gson();
            		FileChangeRequest req=gson.fromJson(request.jsonBody, FileChangeRequest.class);
            		LanguageServer.fileChanged(req);
            	}
            } else if("textDocument/gotoDefinition".equals(method)){
            	if (StringUtil.isNotEmpty(request.jsonBody)) {
            		Gson gson =new Gson();
            		GotoDefinitionRequest req=gson.fromJson(request.jsonBody, GotoDefinitionRequest.class);
            		// A null result is sent as "[]" so the client always receives a JSON array.
            		Definition[] result=LanguageServer.gotoDefinition(req);
            		resp.status=200;
            		if(result!=null){
                        resp.jsonBody=new Gson().toJson(result);
            		}else{
                		resp.jsonBody="[]";            			
            		}
            	}
            } else if("textDocument/openHelp".equals(method)){
            	if (StringUtil.isNotEmpty(request.jsonBody)) {
            		Gson gson =new Gson();
            		OpenHelpRequest req=gson.fromJson(request.jsonBody, OpenHelpRequest.class);
            		// A null help result is sent as "{}" rather than null.
            		Help result=LanguageServer.openHelp(req);
            		resp.status=200;
            		if(result!=null){
                        resp.jsonBody=new Gson().toJson(result);
            		}else{
                		resp.jsonBody="{}";            			
            		}
            	}
            } else if("file/getReferences".equals(method)){
            	if (StringUtil.isNotEmpty(request.jsonBody)) {
            		Gson gson =new Gson();
            		FileChangeRequest req=gson.fromJson(request.jsonBody, FileChangeRequest.class);
            		resp.status=200;
            		resp.jsonBody=new Gson().toJson(LanguageServer.getUXReferences(req));
            	}
            } else if ("server/close".equals(method)) {
                // The response is returned after doExit, with no status set here.
                LanguageServer.doExit();
            }  else if ("launcher/getMobileList".equals(method)){
                Gson gson =new Gson();
                resp.status=200;
                resp.jsonBody = gson.toJson(LanguageServer.getMobileList());
                String reqBody = request.jsonBody;
                // Startup runs on a separate thread, so this reply carries the device list as it
                // stood before the listener started. Because the work is on another thread, its
                // exceptions are only printed and never turn the reply into a 403. gson and
                // reqBody are captured as effectively final locals.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LauncherRequest req=gson.fromJson(reqBody, LauncherRequest.class);
                            LanguageServer.setADBAndPort(req);
                            DeviceStartupListener.startAndroidLauncher();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },"start new android listen").start();
            }else if ("launcher/getBaseVersion".equals(method)){
                Gson gson =new Gson();
                resp.status=200;
                resp.jsonBody = gson.toJson(LanguageServer.getBaseVersion());
            }else if ("launcher/runDevice".equals(method)){
            	// The launcher branches from here to pushResources decode the body and set no
            	// status. A null or empty body makes fromJson return null.
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	LanguageServer.launch(req);
            } else if("launcher/debugDevice".equals(method)){
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	LanguageServer.debugLaunch(req);
            } else if("launcher/weexDebug".equals(method)) {
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	LanguageServer.weexDebug(req);
            } else if("launcher/stopDevice".equals(method)){
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	LanguageServer.stopLaunch(req);
            } else if("launcher/setLaunchId".equals(method)){
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	// With a null req, reading uuid throws, and the outer catch answers 403.
            	LanguageServer.setLaunchId(req.uuid);            	
            } else if("launcher/setADBAndPort".equals(method)){
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	LanguageServer.setADBAndPort(req);            	
            } else if("launcher/startListeningDevice".equals(method)){
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	LanguageServer.startListeningDevice(req);            	
            } else if("launcher/pushResources".equals(method)){
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	LanguageServer.pushResources(req);            	
            } else if("launcher/testIP".equals(method)) {
            	Gson gson =new Gson();
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
            	String ip = "";
            	// Only OperateException is absorbed here, leaving native_ip as "" with status 200.
            	// Any other failure ends in the 403 reply.
            	try {
            		ip = LanguageServer.testIP(req);
            	}catch (OperateException e) {
					e.printStackTrace();
				}
              	resp.status=200;
              	HashMap<String,String> returnmap = new HashMap<String,String>();
              	returnmap.put("native_ip", ip);
            	resp.jsonBody =new Gson().toJson(returnmap);
            	
            } else if("launcher/getRemoteDebugObject".equals(method)) {
              	Gson gson =new Gson();
                resp.status=200;
                resp.jsonBody = gson.toJson(LanguageServer.getMobileRemoteDebugObjects());
            	// Unlike getMobileList, the listener setup runs on this thread after status and
            	// body are filled. If setADBAndPort or startAndroidLauncher throws, the outer
            	// catch overwrites both with 403 and "{}".
            	LauncherRequest req=gson.fromJson(request.jsonBody, LauncherRequest.class);
                LanguageServer.setADBAndPort(req);
            	DeviceStartupListener.startAndroidLauncher();           	
            } else if (method.startsWith("package/")) {
                PackageHandler handler = new PackageHandler();
                resp.jsonBody = handler.handleRequest(method, request.jsonBody);
                resp.status = 200;
            } else if ("workbench/onevent".equals(method)) {
                Gson gson =new Gson();
                // The body is decoded twice: first as RPCEvent, only to read type, then as the
                // concrete event class. A null body leaves event null, so reading its type throws
                // and ends in 403.
                RPCEvent event=gson.fromJson(request.jsonBody, RPCEvent.class);
                if("FileOpen".equals(event.type)){
                  FileOpenEvent openEvent=gson.fromJson(request.jsonBody, FileOpenEvent.class);
                  LanguageServer.onEvent(openEvent);
                }else if("FileClosed".equals(event.type)){
                  FileClosedEvent closedEvent=gson.fromJson(request.jsonBody, FileClosedEvent.class);
                  LanguageServer.onEvent(closedEvent);
                }else if("Language".equals(event.type)){
                  LanguageEvent langEvent=gson.fromJson(request.jsonBody, LanguageEvent.class);
                  LanguageServer.onEvent(langEvent);
                }else if("Plugin".equals(event.type)){
                  PluginEvent pluginEvent=gson.fromJson(request.jsonBody, PluginEvent.class);
                  LanguageServer.onEvent(pluginEvent);
                }
                // Unrecognised event types are ignored but still answered with 200 and "{}".
                resp.jsonBody = "{}";
                resp.status = 200;
            } else if ("textDocument/jsfuncdetail".equals(method)) {
                // Builds the same document and options as the completion branch, including the
                // px2rem and px2upx fallbacks. Only the function detail list is returned.
                String body = request.jsonBody;
                if (StringUtil.isNotEmpty(body)) {
                    Gson gson = new Gson();
                    CompletionRequest params = gson.fromJson(body, CompletionRequest.class);
                    TextDocument document = new TextDocument(params.contents);
                    document.setScope(params.scope);
                    document.setLocationType(params.scope);
                    document.setURI(new File(params.filePath).toURI());
                    Options option = new Options();
                    option.offset = params.offset;
                    option.prefix = params.prefix;
                    option.projectPath = params.projectPath;
                    option.projectNature = params.nature;
                    option.activeChar = (char) params.activeChar;
                    option.range_start = 0;
                    option.range_length = document.length();
                    option.autoActivated = params.autoActivated;
                    option.px2remDecimalLength = params.px2remDecimalLength;
                    option.px2remEnabel = params.px2remEnabel;
                    option.px2upxDecimalLength = params.px2upxDecimalLength;
                    option.px2upxEnabel = params.px2upxEnabel;

                    try {
						option.px2remProportion = Double.valueOf(params.px2remProportion);
					}
					catch (Throwable e) {
						option.px2remEnabel = false;
						e.printStackTrace();
					}
                    try {
						option.px2upxProportion = Double.valueOf(params.px2upxProportion);
					}
					catch (Throwable e) {
						option.px2upxEnabel = false;
						e.printStackTrace();
					}
                
					List<HashMap<String, Object>> funcDetail = LanguageServer.getFuncDetail(document, option);
                    Map<String, Object> result = new HashMap<String, Object>();
                    result.put("funcdetail", funcDetail);
                    resp.jsonBody = new Gson().toJson(result);
                    resp.status = 200;
                }
            }
            // Reached by every branch that finishes without throwing, whatever status it set.
            return resp;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after a Throwable was caught above.
        resp.status = 403;
        resp.jsonBody = "{}";
        return resp;
    }

    /**
     * System.exit sits in finally, so the JVM stops even if doExit throws.
     */
    private void closeServer() {
        try {
            LanguageServer.doExit();
        } finally {
            System.exit(0);
        }
    }

    @Override
    public int version() throws TException {
        return 20170821;
    }

    @Override
    public int ping() throws TException {
        // Always answers 0 and touches no server state.
        return 0;
    }

    /**
     * 开启自动退出功能
     *
     * @param autoExitJob 任务调度器
     */
    public void setupAutoExit(AutoExitJob autoExitJob) {
        fAutoExitJob = autoExitJob;
        // A second call replaces the stored job and schedules the new one. This method does not
        // cancel the job stored before.
        fAutoExitJob.schedule();
    }
}
