/*
 * Acts as the static entry point of a language server: it maps editor scope names to language
 * handlers, runs completion, folding, outline, help, definition and comment requests through each
 * handler's processors, and keeps project indexes current. Language setup happens once in
 * initLanguages, which init runs after the transport starts and onEvent runs before it handles any
 * event; getLanguage needs that setup to have run. The shared static maps languages and
 * fLspLanguages let an LSP-backed language take over a scope from the built-in JS or HTML handler
 * when a plugin is installed, and hand it back when the plugin is removed. The device half handles
 * launch, debug and push requests: it looks up or creates an HMobileDeviceLauncher per device uuid
 * in the launchers map and passes it a Project built from the request.
 */
package com.prirovio.language;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.common.internal.commands.CommentActionKeyCommandHandler;
import com.talralin.editor.css.parsing.ast.CSSCommentNode;
import com.talralin.editor.css.parsing.ast.CSSFontFaceNode;
import com.talralin.editor.css.parsing.ast.CSSKeyFramesNode;
import com.talralin.editor.css.parsing.ast.CSSMediaNode;
import com.talralin.editor.css.parsing.ast.CSSPageNode;
import com.talralin.editor.css.parsing.ast.CSSRuleNode;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.parsing.ast.HTMLNode;
import com.talralin.editor.html.parsing.ast.HTMLTextNode;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.editor.js.parsing.ast.JSArgumentsNode;
import com.talralin.editor.js.parsing.ast.JSArrayNode;
import com.talralin.editor.js.parsing.ast.JSCommentNode;
import com.talralin.editor.js.parsing.ast.JSForNode;
import com.talralin.editor.js.parsing.ast.JSFunctionNode;
import com.talralin.editor.js.parsing.ast.JSGroupNode;
import com.talralin.editor.js.parsing.ast.JSObjectNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.editor.js.parsing.ast.JSStatementsNode;
import com.talralin.editor.js.parsing.ast.JSSwitchNode;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.IndexManager;
import com.talralin.index.core.IndexUrisJob;
import com.talralin.index.core.build.BuildContext;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.Range;
import com.talralin.parsing.util.ParseUtil;
import com.google.gson.annotations.Expose;
import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.Platform;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.language.css.CSSLanguage;
import com.prirovio.language.events.FileClosedEvent;
import com.prirovio.language.events.FileOpenEvent;
import com.prirovio.language.events.LanguageEvent;
import com.prirovio.language.events.PluginEvent;
import com.prirovio.language.events.RPCEvent;
import com.prirovio.language.html.HTMLLanguage;
import com.prirovio.language.js.JSLanguage;
import com.prirovio.language.rpc.IMsgConnection;
import com.prirovio.language.rpc.IRPCHandler;
import com.prirovio.language.rpc.RPC;
import com.prirovio.language.rpc.StdIO;
import com.prirovio.launcher.core.ADBExitListener;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.factory.LauncherFactory;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;
import com.prirovio.launcher.core.listener.DeviceStartupListener;
import com.prirovio.launcher.tools.LauncherTools;

import io.emmet.Emmet;
import io.emmet.eclipse.EclipseEmmet;
import io.emmet.eclipse.EmmetRequest;
import io.emmet.eclipse.EmmetResponse;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class LanguageServer {

    public static final String HOST = "127.0.0.1";

    public static final int DEFAULT_PORT = 9191;
    /**
     * upgradeIndexDB writes this value to the index database's .version file and compares it with
     * that file; any other stored value makes that method delete the whole database.
     */
    public static final int VERSION = 20170821; // used as indexdb version
    /**
     * Extension, without the dot, of the library description files under
     * getPredefinedLibrariesPath; libraries, addLibraries and removeLibraries all build or strip
     * file names with it.
     */
    public static String FRAMEWORK_FILE_EXTENSIONS = "sdocml";

    /**
     * Scope name to language handler. Several scopes share one instance. startLspServer and the
     * PluginEvent branch of onEvent can swap an entry between a built-in handler and an LSP-backed
     * one. Stays null until initLanguages runs.
     */
    private static Map<String, ILanguage> languages;
    /**
     * LSP-capable languages keyed by scope; a scope only uses one of them after startLspServer
     * puts it into languages.
     */
    private static Map<String, CommonLspLanguage> fLspLanguages; // lsp
                                                                 // languages
    private static Map<String, String> vscodeLanguageIdMap;

    public static String appDataDir;

    /**
     * Starts true, so getPluginPath reads the plugin.path property instead of deriving the folder
     * from installDir.
     */
    public static boolean DEBUG = true;

    public static int hostPort = 9292;

    /**
     * When blank, init skips launcher startup; getPluginPath appends /plugins to it when DEBUG is
     * off.
     */
    public static String installDir;

    public static String applicationPath;

    // 当前打开的项目 main project <projectId,file paths>
    public static Map<String, Set<String>> langProjects = new HashMap<String, Set<String>>();

    /**
     * Device launchers keyed by device uuid. launch, weexDebug and debugLaunch create an entry on
     * first use, setLaunchId replaces one, stopLaunch removes one, and fileChanged, pushResources
     * and testIP only read it.
     */
    public static Map<String, HMobileDeviceLauncher> launchers = new HashMap<String, HMobileDeviceLauncher>(); // 设备服务

    public static ITransportProtocol transport = null;

    public static String hostPid;

    /**
     * Guards initLanguages, so repeated calls from init and onEvent leave the maps as they were
     * first built.
     */
    private static boolean fInitedLanguages = false;

    /**
     * Kept so the PluginEvent branch of onEvent can put the built-in handler back for a scope when
     * an LSP plugin is removed; htmlLanguage serves the same purpose for PHP.
     */
    private static ILanguage jsLanguage;

    private static ILanguage htmlLanguage;

    private static ILanguage cssLanguage;

    /**
     * Set from the connection's notification handler, not by startNodeLanguangeServer itself, so
     * it stays null until the node process reports that it has started.
     */
    private static IMsgConnection fNodeMsgConnection;

    /**
     * Runs language setup, then schedules the first autosave after AutoSaveJob's gap, creates the
     * Emmet singleton, and starts device listening only when an install directory is known. Any
     * exception only prints its message, so a failure partway through leaves the later steps
     * undone.
     */
    public static void init() {
        try {
            initLanguages();
            AutoSaveJob autoSave = new AutoSaveJob();
            autoSave.schedule(AutoSaveJob.getSaveTimeGap());

            Emmet.getSingleton();
            if (StringUtil.isNotBlank(installDir)) {
                initLauncher();
            }

        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Starts the device listener only if a launcher folder exists under the install directory;
     * without that folder device support stays off.
     */
    public static void initLauncher() {
        File launcherDir = new File(LanguageServer.installDir, "plugins/launcher");
        if (launcherDir.exists()) {
            DeviceStartupListener listener = new DeviceStartupListener();
            listener.earlyStartup();
        }
    }

    // 初始化各种不同语言的server对象 (css, html, js)
    private static synchronized void initLanguages() {
        // Sets up all scope mappings once; the method is synchronized, so concurrent callers from
        // init and onEvent cannot build the maps twice. The node server is started first, but its
        // connection only arrives later through a notification.
        if (fInitedLanguages) {
            return;
        }

        if (languages == null) {
            languages = new HashMap<String, ILanguage>();
            vscodeLanguageIdMap = new HashMap<String, String>();
        }

        startNodeLanguangeServer();

        // js languages
        jsLanguage = new JSLanguage();
        languages.put("source.js", jsLanguage);
        languages.put("source.json", jsLanguage);
        languages.put("source.njs", jsLanguage);
        languages.put("source.ts", jsLanguage); // 默认ts使用js，如果安装ts插件，则忽略
        languages.put("source.tsx", jsLanguage);

        // html languages
        htmlLanguage = new HTMLLanguage();
        languages.put("text.html.basic", htmlLanguage);
        languages.put("source.nml", htmlLanguage);
        languages.put("source.ux.html", htmlLanguage);
        languages.put("source.vue.html", htmlLanguage);
        languages.put("source.wx.html", htmlLanguage);
        languages.put("source.php", htmlLanguage);
        languages.put("source.asp", htmlLanguage);

        // css languages
        cssLanguage = new CSSLanguage();
        languages.put("source.css", cssLanguage);
        languages.put("source.stylus", cssLanguage);
        languages.put("source.nss", cssLanguage);
        languages.put("source.css.less", cssLanguage);
        languages.put("source.css.scss", cssLanguage);

        vscodeLanguageIdMap.put("source.js", "javascript");
        vscodeLanguageIdMap.put("source.json", "json");
        vscodeLanguageIdMap.put("source.njs", "njs");
        vscodeLanguageIdMap.put("source.ts", "typescript");
        vscodeLanguageIdMap.put("source.tsx", "tsx");
        vscodeLanguageIdMap.put("text.html.basic", "html");
        vscodeLanguageIdMap.put("source.nml", "nml");
        vscodeLanguageIdMap.put("source.ux.html", "ux");
        vscodeLanguageIdMap.put("source.vue.html", "vue");
        vscodeLanguageIdMap.put("source.wx.html", "wxml");
        vscodeLanguageIdMap.put("source.css", "css");
        vscodeLanguageIdMap.put("source.nss", "nss");
        vscodeLanguageIdMap.put("source.css.less", "less");
        vscodeLanguageIdMap.put("source.css.scss", "scss");
        vscodeLanguageIdMap.put("source.php", "php");

        // lsp languages
        fLspLanguages = new HashMap<String, CommonLspLanguage>();
        // TypeScript and PHP get LSP candidates here, but their scopes keep pointing at jsLanguage
        // and htmlLanguage until startLspServer registers the LSP language in languages.
        TSLspLanguage ts = new TSLspLanguage(vscodeLangId("source.ts"));
        fLspLanguages.put("source.ts", ts);

        // The PHP entry wraps a factory. create builds a PHPLspLanguage for a language id,
        // isInstalled checks for a php-intellisense folder in the plugin path, and matches accepts
        // only paths ending in .php, which onEvent relies on when a file opens.
        fLspLanguages.put("source.php",
                new MultiCommonLspLanguage(vscodeLangId("source.php"), new MultiCommonLspLanguage.NewInstance() {

                    @Override
                    public CommonLspLanguage create(String langId) {
                        return new PHPLspLanguage(langId);
                    }

                    @Override
                    public boolean isInstalled() {
                        String pluginPath = getPluginPath();
                        File phpPlugin = new File(pluginPath, "php-intellisense");
                        if (phpPlugin.exists()) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean matches(String filePath) {
                        if (filePath != null && filePath.endsWith(".php")) {
                            return true;
                        }
                        return false;
                    }

                }));

        // Set last, so an exception above leaves the flag false and a later call runs the setup
        // again.
        fInitedLanguages = true;
    }

    /**
     * Spawns the node binary from getNodePath with the bundled script under ls/node-ls, wraps its
     * stdio in an RPC connection and starts listening. The connection is published through
     * setNodeMsgConnection only when the process sends NodeLanguageServerStarted. An IOException
     * while spawning only prints its trace and leaves the connection null.
     */
    private static void startNodeLanguangeServer() {
        try {
            String pluginPath = getPluginPath();
            String nodepath = getNodePath();
            StdIO stdio = new StdIO(nodepath, pluginPath + "/ls/node-ls/out/index.js");
            IMsgConnection conn = RPC.createMessageConnection(stdio, true);
            conn.onNotify("NodeLanguageServerStarted", new IRPCHandler() {
                @Override
                public Object handle(Object params) {
                    System.out.println(params);
                    setNodeMsgConnection(conn);
                    return null;
                }
            });
            conn.listen();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected static void setNodeMsgConnection(IMsgConnection conn) {
        fNodeMsgConnection = conn;
    }

    /**
     * Returns null until the node process has announced that it started.
     */
    public static IMsgConnection getNodeConnection() {
        return fNodeMsgConnection;
    }

    /**
     * Takes the part of the runtime name before the first '@'. A name like 1234@host gives 1234; a
     * part that is not a number gives null.
     */
    public static Integer getCurrentProcessId() {
        String segment = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        try {
            return Integer.valueOf(segment);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * With DEBUG false the result is installDir plus /plugins. With DEBUG true it is the
     * plugin.path property, which replaces the derived path entirely.
     */
    public static String getPluginPath() {
        String pluginPath;
        pluginPath = installDir + "/plugins";
        if (DEBUG) {
            pluginPath = Workbench.getPropertity("plugin.path");
        }
        return pluginPath;
    }

    /**
     * Appends node, a separator and node again to the plugin path, so a plugin path P gives
     * P/node/node where the separator is a slash.
     */
    public static String getNodePath() {
        String pluginPath = getPluginPath();
        return pluginPath + File.separatorChar + "node" + File.separatorChar + "node";
    }

    /**
     * Builds completions for the document. It resets the user completion ids, picks the language,
     * initializes the processor with a project built from the request's path and nature, and
     * filters the raw proposals by the typed prefix. Returns null when no language matches the
     * scope.
     */
    public static ICompletionProposal[] computeCompletions(TextDocument textDocument, Options option) {
        ICompletionProposal[] result = null;
        try {

            // Drops the completions registered since the last request, so ids start again at
            // USER_COMPLETION_BEGIN_ID for this request.
            for (double i = Completion.USER_COMPLETION_BEGIN_ID; i < Completion.increaseId; i++) {
                Completion.fAllCompletions.remove(i + 1);
            }
            Completion.increaseId = Completion.USER_COMPLETION_BEGIN_ID;

            // PHP files look up text.html.basic, so completions come from the HTML language even
            // after an LSP language has taken over the source.php entry; getContentProcessor still
            // receives the real scope.
            ILanguage lang = getLanguage(
                    textDocument.getScope().equals("source.php") ? "text.html.basic" : textDocument.getScope());
            if (lang == null) {
                return null;
            }
            IContentProcessor processor = lang.getContentProcessor(textDocument.getScope());

            Project project = ProjectBuilder.build(option.projectPath, textDocument.getURI());
            project.addNature(option.projectNature);

            processor.init(textDocument, project);

            result = processor.computeCompletions(option);

            // 过滤指定前缀的提示项
            String prefix = option.prefix;
            // The prefix is lowercased once here, so checkPrefix's case-sensitive branches only
            // match display strings that contain the prefix in lowercase.
            String prefixnocase = prefix.toLowerCase();
            // A HashSet drops proposals that compare equal and does not keep the processor's
            // order, which is why the match score is added to priority below.
            Collection<ICompletionProposal> proposals = new HashSet<ICompletionProposal>();

            if (result != null) {
                boolean isEmpty = StringUtil.isEmpty(prefix);
                for (ICompletionProposal proposal : result) {
                    // With no prefix, or for a Completion already marked filtered, the proposal is
                    // kept as it is, without a score.
                    if (isEmpty || (proposal instanceof Completion && ((Completion) proposal).filtered)) {
                        proposals.add(proposal);
                    } else {
                        String displayString = proposal.getDisplayString();
                        int index = checkPrefix(displayString, prefixnocase); // 加强版的过滤器，考察填充的次序和连续性
                        // A score of 0 means the characters were not found in order, so the
                        // proposal is dropped. Any other score is added to the Completion's
                        // priority: for example, an exact-case prefix hit adds 9680, while a
                        // scattered match adds at most 8999.
                        if (index != 0) {
                            // 把匹配得分加入priority中，便于后面排序，且确保符合前缀匹配的肯定比模糊匹配的排序靠前
                            if (proposal instanceof Completion) {
                                Completion c = (Completion) proposal;
                                c.priority += index;
                            }
                            proposals.add(proposal);
                        }
                    }
                }
            }
            try {
                result = proposals.toArray(new ICompletionProposal[0]);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            System.out.println("[COMPLETIONS：]" + result.length);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }
    
    
    
    
    /**
     * Sets up the language, project and processor the same way computeCompletions does, then asks
     * the processor for function details, with no prefix filtering. Returns null when the scope
     * has no language.
     */
    public static List<HashMap<String,Object>> getFuncDetail(TextDocument textDocument, Options option){
       
        ILanguage lang = getLanguage(
                textDocument.getScope().equals("source.php") ? "text.html.basic" : textDocument.getScope());
        if (lang == null) {
            return null;
        }
        IContentProcessor processor = lang.getContentProcessor(textDocument.getScope());

        Project project = ProjectBuilder.build(option.projectPath, textDocument.getURI());
        project.addNature(option.projectNature);

        System.out.println("projectpath:"+option.projectPath+",filepath:"+textDocument.getURI().toString()+",ProjectNature:"+option.projectNature);
        
        processor.init(textDocument, project);
        List<HashMap<String,Object>> funcDetail=new ArrayList<HashMap<String,Object>>();
        funcDetail=processor.getFuncDetail(option);
        return funcDetail;
        
    }

    /**
     * 增强的前缀过滤，按匹配方式、填充的次序和连续性计算匹配得分
     *
     * @param displayName
     * @param prefix
     * @return 匹配得分，0表示不匹配，可用来进行后期的提示项排序
     */
    private static int checkPrefix(String displayName, String prefix) {
        // 完全匹配优先级最高
        if (displayName.equals(prefix)) {
            // Scores fall into bands, each above the next: exact 9999, case-insensitive exact
            // 9990, prefix 9680, case-insensitive prefix 9630, contiguous substring below 9380,
            // and characters found in order but scattered, starting below 9000.
            return 9999;
        }
        if (displayName.toLowerCase().equals(prefix.toLowerCase())) { // 忽略大小写的完全匹配
            return 9990;
        }

        // 匹配前缀优先级次之（包括大小写）
        if (displayName.startsWith(prefix)) {
            return 9680;
        }
        if (displayName.toLowerCase().startsWith(prefix.toLowerCase())) {
            return 9630;
        }

        // 连续性匹配（包括大小写）
        int indexOf = displayName.indexOf(prefix);
        if (indexOf > -1) {
            // The further into the name the substring starts, the lower the score: 'str' in
            // 'substr' starts at index 3, giving 9380 - 4 = 9376.
            return 9380 - (indexOf + 1);
        } else {
            indexOf = displayName.toLowerCase().indexOf(prefix.toLowerCase());
            if (indexOf > -1) {
                // Case-insensitive hits lose twice as much per position: 'sel' in 'querySelector'
                // is only found after lowercasing, at index 5, giving 9380 - 2 * 6 = 9368.
                return 9380 - 2 * (indexOf + 1); // 忽略大小写的连续性匹配靠后展示
            }
        }

        // Each prefix character must appear after the previous match. Every hit subtracts its
        // 1-based position, and a hit found only after lowercasing subtracts one more. For 'gebi'
        // against 'getElementById': g at 1 gives 8999, e at 2 gives 8997, b found only lowercased
        // at 11 gives 8985, i found only lowercased at 13 gives 8971. A character that is not
        // found sets the score to 0 and stops the loop.
        int priority = 9000, from = 0;
        for (int i = 0; i < prefix.length(); i++) {
            indexOf = displayName.indexOf(prefix.charAt(i), from);
            if (indexOf > -1) {
                from = indexOf + 1;
                priority -= from;
            } else {
                indexOf = displayName.toLowerCase().indexOf(prefix.toLowerCase().charAt(i), from);
                if (indexOf > -1) {
                    from = indexOf + 1;
                    priority = priority - from - 1; // 忽略大小写的模糊匹配靠后展示
                } else {
                    priority = 0;
                    break;
                }
            }
        }

        return priority;
    }

    public static void openProject(Project project) {
    }

    /**
     * Returns null for a scope with no entry; the languages map exists only after initLanguages
     * has run.
     */
    public static ILanguage getLanguage(String scope) {
        return languages.get(scope);
    }

    /**
     * Removes every scope mapped to this exact instance, compared by identity. The keys are copied
     * to an array first so that entries can be removed inside the loop.
     */
    public static void removeLanguage(CommonLspLanguage lang) {
        if (languages == null) {
            return;
        }
        if (languages.containsValue(lang)) {
            Object[] keys = languages.keySet().toArray();
            for (Object key : keys) {
                if (languages.get(key) == lang) {
                    languages.remove(key);
                }
            }
            return;
        }
    }

    /**
     * Scopes without an entry, such as source.stylus or source.asp, map to text.
     */
    public static String vscodeLangId(String scope) {
        if (vscodeLanguageIdMap.containsKey(scope)) {
            return vscodeLanguageIdMap.get(scope);
        }
        return "text";
    }

    /**
     * The delayed job calls System.exit after 5000 ms, so the process still ends if the cleanup
     * below hangs. The cleanup stops ADB handling, saves every JS index cache and uninstalls each
     * registered language that is a CommonLspLanguage, then exits.
     */
    public synchronized static void doExit() {
        /*
         * 为了保证编辑器和language server同时退出。 保证message读取完毕再退出。
         */
        new Job("auto exit") {

            @Override
            protected IStatus run(IProgressMonitor arg0) {
                System.exit(0);
                return Status.OK_STATUS;
            }
        }.schedule(5000);
        System.out.println("------------------SERVER SESSION END-------------------");
        ADBExitListener.exit();
        JSIndexCacher.getInstance().saveALL();
        for (ILanguage l : languages.values()) {
            if (l instanceof CommonLspLanguage) {
                CommonLspLanguage c = (CommonLspLanguage) l;
                c.unInstall();
            }
        }
        System.exit(0);
    }

    /**
     * Rebuilds the index of each project folder that exists by removing the index and then
     * requesting it again; paths that do not exist are skipped.
     */
    public static void rebuildProjects(String[] result) {
        for (String path : result) {
            File project = new File(path);
            if (project.exists()) {
                IndexManager.instance().removeIndex(project.toURI());
                IndexManager.instance().getIndex(project.toURI());
            }
        }
    }

    /**
     * Only the first path is treated as the active project and indexed, in the background through
     * ensureProjectIndex. The other paths are ignored, and a null or empty array does nothing.
     */
    public static void openProjects(String[] result) {
        if (result != null && result.length > 0) {
            String activeProject = result[0];
            File project = new File(activeProject);
            if (project.exists()) {
                ensureProjectIndex(activeProject);
            }
        }

    }

    /**
     * Drops the index for each path without checking whether the folder still exists.
     */
    public static void removeProjects(String[] result) {
        for (String path : result) {
            File project = new File(path);
            IndexManager.instance().removeIndex(project.toURI());
        }
    }

    /**
     * Schedules a reindex of only this document within its project and passes the in-memory
     * document to the job.
     */
    public static void didChange(TextDocument document, Project project) {
        Set<URI> fileUris = new HashSet<URI>();
        fileUris.add(document.getURI());

        IndexUrisJob indexJob = new IndexUrisJob(project.getURI(), fileUris);
        indexJob.setCurrentDocument(document);
        indexJob.schedule();
    }

    /**
     * First schedules an index job for all changed files. Then, if any registered device launcher
     * is running this same project, it pushes each file to each of those launchers. For the
     * project kinds tested below, pushing also requires req.canPush; without it only indexing
     * happens.
     */
    public static void fileChanged(FileChangeRequest req) {
        String projectPath = req.projectPath;
        String[] files = req.files;
        Project project = new Project(projectPath);
        project.addNature(req.projectNatureId);
        URI projectURI = project.getLocationURI();
        // index files

        Set<URI> fileUris = new HashSet<URI>();
        Set<File> fileList = new HashSet<File>();
        for (String file : files) {
            File f = new File(file);
            fileList.add(f);
            fileUris.add(f.toURI());
        }
        IndexUrisJob urisIndex = new IndexUrisJob(projectURI, fileUris);
        urisIndex.schedule();

        if (project.isQuickApp() || project.isUniApp() || project.isUniAppVue()) {
            if (!req.canPush) {
                return;
            }
        }

        // With no launchers there is nothing to push to, so the method ends after indexing.
        Collection<HMobileDeviceLauncher> hLaunchers = null;
        if (launchers != null && !launchers.isEmpty()) {
            hLaunchers = launchers.values();
        }
        if (hLaunchers == null) {
            return;
        }
        Set<HMobileDeviceLauncher> list = new java.util.HashSet<HMobileDeviceLauncher>();
        for (HMobileDeviceLauncher launcher : hLaunchers) {
            if (launcher == null) {
                continue;
            }
            Mobile mobile = launcher.getMobile();
            if (mobile == null) {
                continue;
            }
            Project p = mobile.getProject();
            if (p == null) {
                continue;
            }
            URI mURI = p.getLocationURI();
            // Launchers are matched by project location URI. The launcher's own Project replaces
            // the one built from the request, which has no compile path. When several launchers
            // match, the last one matched supplies the project.
            if (mURI.equals(projectURI)) {
                list.add(launcher);
                project = p;// 为了解决当launch 设备进行重新 编译时找不到compilePath等问题
            }
        }

        if (list.isEmpty()) {
            return;
        }
        for (File file : fileList) {
            for (HMobileDeviceLauncher launcher : list) {
                launcher.resourceChanged(project, file);
            }
        }

        System.out.println("fileChanged::::::end");
    }

    /**
     * Lists every library description file in the libraries folder and reports whether the project
     * has it enabled. The name is the file name up to its last dot, so vue.2.x.sdocml becomes
     * vue.2.x. Returns an empty map when the folder is missing or cannot be listed.
     */
    public static Map<String, Boolean> libraries(LibraryRequest req) {
        Map<String, Boolean> results = new HashMap<String, Boolean>();
        File libPath = new File(getPredefinedLibrariesPath());

        if (libPath.isDirectory()) {
            File[] children = libPath.listFiles();
            if (children == null) {
                return results;
            }
            Project project = ProjectBuilder.build(req.projectPath, req.filePath);
            List<String> libraries = Arrays.asList(project.libraries());

            for (File child : children) {
                if (child.getName().endsWith("." + FRAMEWORK_FILE_EXTENSIONS)) {
                    String libName = child.getName().substring(0, child.getName().lastIndexOf("."));
                    results.put(libName, libraries.contains(libName));
                }
            }
        }
        return results;
    }

    /**
     * Removes the libraries from the project and drops each library file's entries from the JS
     * index cache, keyed by the file's URI string. Nothing happens when the libraries folder is
     * missing.
     */
    public static void removeLibraries(LibraryRequest req) {
        File libPath = new File(getPredefinedLibrariesPath());
        if (libPath.isDirectory()) {
            Project project = ProjectBuilder.build(req.projectPath, req.filePath);
            project.removeLibraries(req.libraries);
            for (String lib : req.libraries) {
                File file = new File(libPath, lib + "." + FRAMEWORK_FILE_EXTENSIONS);
                JSIndexCacher.getInstance().removeCache(project.getIndex(), file.toURI().toString());
            }
        }
    }

    /**
     * Index jobs in flight, keyed by project path plus the joined library file paths; a second
     * identical request is skipped while its job is running.
     */
    private static Map<String, Job> fAddLibsJobs = Collections.synchronizedMap(new HashMap<String, Job>());

    /**
     * Enables libraries for a project and indexes their description files in a background job. A
     * library is taken only if its file exists and it is either not yet enabled or has no index
     * entry, so asking again for a library that is already enabled and indexed does nothing. A
     * null or empty list returns at once.
     */
    public static void addLibraries(LibraryRequest req) {
        String projectPath = req.projectPath;
        String[] libraries = req.libraries;
        if (libraries == null || libraries.length == 0) {
            return;
        }

        File libPath = new File(getPredefinedLibrariesPath());
        Project project = ProjectBuilder.build(projectPath, req.filePath);
        List<String> aboutToIndexs = new ArrayList<String>();
        List<String> aboutToAdds = new ArrayList<String>();
        List<String> curLibraries = Arrays.asList(project.libraries());
        for (String lib : libraries) {
            File file = new File(libPath, lib + "." + FRAMEWORK_FILE_EXTENSIONS);
            if ((!curLibraries.contains(lib)
                    || !JSIndexCacher.getInstance().hasFileIndex(project.getIndex(), file.toURI().toString()))
                    && file.exists()) {
                aboutToIndexs.add(file.getAbsolutePath());
                aboutToAdds.add(lib);
            }

        }
        if (aboutToIndexs.isEmpty()) {
            return;
        }

        // The project is updated before the duplicate check, so a repeated request still records
        // the libraries even when its indexing is skipped.
        project.addLibraries(aboutToAdds.toArray(new String[0]));
        final String key = projectPath + "=>" + StringUtil.join(",", aboutToIndexs);
        if (fAddLibsJobs.containsKey(key)) {
            return;
        }
        // The job indexes each file into the project's index, using the indexing participant that
        // the JS language creates for that file. It removes its key in a finally block, even on
        // failure, so the same set can be requested again.
        Job libJob = new Job("addLibraries for" + projectPath) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    ILanguage lang = getLanguage("source.js");
                    for (String lib : aboutToIndexs) {
                        IFileStoreIndexingParticipant part = lang.createIndexingParticipant(lib);
                        if (part != null) {
                            BuildContext context = new BuildContext(project, new TextDocument(new File(lib)));

                            try {
                                part.index(context, project.getIndex(), new NullProgressMonitor());
                            } catch (CoreException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } finally {
                    fAddLibsJobs.remove(key);
                }

                return Status.OK_STATUS;
            }

        };
        libJob.schedule();
        fAddLibsJobs.put(key, libJob);
    }

    public static ICompletionProposal[] loadJavascriptMetadata(String scope) {
        return JSLanguage.loadMetadataCompletions(scope);
    }

    /**
     * Runs the comment toggle command on the JFace document held by the processor. Only processors
     * that are a CommonContentProcessor are supported; other processors and unknown scopes give
     * null. The selection passed on is one shorter than the range's length.
     */
    public static CommentResult didComment(TextDocument document, Range select, Project project) {
        ILanguage lang = getLanguage(document.getScope());
        if (lang == null) {
            return null;
        }

        CommentActionKeyCommandHandler handler = new CommentActionKeyCommandHandler();
        IContentProcessor processor = lang.getContentProcessor(document.getScope());
        if (processor instanceof CommonContentProcessor) {
            CommonContentProcessor p = (CommonContentProcessor) processor;
            p.init(document, project);
            IDocument jfaceDocument = p.getJFaceDocument();
            ITextSelection selection = new TextSelection(jfaceDocument, select.getStartingOffset(),
                    select.getLength() - 1);
            return handler.execute(jfaceDocument, selection, select.getStartingOffset(), document.getScope());
        }
        return null;
    }

    /**
     * Expands an abbreviation through the Eclipse Emmet adapter and returns its response
     * unchanged.
     */
    public static EmmetResponse emmet(EmmetRequest request) {
        EmmetResponse response = EclipseEmmet.expandAbbreviation(request);
        return response;
    }

    /**
     * The libraries folder under the plugin path; it follows getPluginPath, so its location
     * changes with DEBUG.
     */
    public static String getPredefinedLibrariesPath() {
        return getPluginPath() + "/ls/data/javascript/libraries";
    }

    /**
     * Always creates a fresh launcher for the uuid, replacing any earlier one, and points the
     * console at the same id.
     */
    public static void setLaunchId(String uuid) {
        HMobileDeviceLauncher launcher = new HMobileDeviceLauncher(uuid);
        if (launchers == null) {
            launchers = new HashMap<String, HMobileDeviceLauncher>();
        }
        launchers.put(uuid, launcher);
        ConsoleThreadStartup.id = uuid;
    }

    /**
     * Starts the app on a device. It applies ADB and simulator port settings, updates the node
     * path, decides whether a custom base package is used, builds the project, gets or creates the
     * launcher for the uuid and runs the device. Any error only prints a stack trace.
     */
    public static void launch(LauncherRequest req) {
        try {
            setADBAndPort(req);

            if (StringUtil.isNotBlank(req.nodePath)) {
                File nodeFile = new File(req.nodePath);
                if (nodeFile.exists()) {
                    String nodePath = nodeFile.getAbsolutePath();
                    // The shared node path is updated only when it is unset or differs from the
                    // new absolute path.
                    if (StringUtil.isBlank(LauncherTools.NODE_PATH) || !nodePath.equals(LauncherTools.NODE_PATH)) {
                        LauncherTools.NODE_PATH = nodePath;
                    }
                }
            }

            // The custom package flag is reset on each launch, so a path from an earlier request
            // does not carry over. It is set again only when the path for the current platform
            // exists.
            DefaultMobileManager.setCustom(false);
            String uuid = req.uuid;
            Platform platform = getPlatForm(req);
            Mobile mobile = LauncherCore.getMobile(platform, uuid);
            DefaultMobileManager.setCustom(false);
            if (StringUtil.isNotBlank(req.androidBasePath)) {
                File bFile = new File(req.androidBasePath);
                if (bFile.exists() && platform.equals(Platform.ANDROID)) {// 当前为安卓
                    DefaultMobileManager.setCustom(true);
                    DefaultMobileManager.setCustomPackageFile(bFile.getAbsolutePath());
                }
            }
            if (StringUtil.isNotBlank(req.iOSBasePath)) {
                File bFile = new File(req.iOSBasePath);
                if (bFile.exists() && (platform.equals(Platform.IPHONE) || platform.equals(Platform.IPAD))) {// 当前为ios
                    DefaultMobileManager.setCustom(true);
                    DefaultMobileManager.setCustomPackageFile(bFile.getAbsolutePath());
                }
            }
            Project project = getProject(req);
            // A project for which isUniAppVue is true and that has no appid gets the fixed appid
            // __UNI__temp__.
            if (project.isUniAppVue() && StringUtil.isBlank(project.getAppid())) {
                project.setAppid("__UNI__temp__");
            }
            HMobileDeviceLauncher launcher = null;
            if (launchers != null) {
                launcher = launchers.get(uuid);
            }
            if (launcher == null) {
                launcher = new HMobileDeviceLauncher(uuid);
                if (launchers == null) {
                    launchers = new HashMap<String, HMobileDeviceLauncher>();
                }
                launchers.put(uuid, launcher);
            }
            // When the device is no longer found, a notice goes to the launcher's console and the
            // console is closed; the launcher stays registered under the uuid.
            if (mobile == null) {
                launcher.printlnToConsole("此设备已断开连接，请确认", null);
                launcher.closeConsole();
                return;
            }

            mobile.setProject(project);
            launcher.runDevice(mobile, project);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the device and the launcher the same way launch does, then starts debugging through
     * the proxy settings in the request. Unlike launch, it does not touch the node path or the
     * custom package settings, and it leaves the console open when the device is gone.
     */
    public static void weexDebug(LauncherRequest req) {
        try {
            setADBAndPort(req);
            String uuid = req.uuid;
            Platform platform = getPlatForm(req);
            Mobile mobile = LauncherCore.getMobile(platform, uuid);
            Project project = getProject(req);
            if (project.isUniAppVue() && StringUtil.isBlank(project.getAppid())) {
                project.setAppid("__UNI__temp__");
            }
            HMobileDeviceLauncher launcher = null;
            if (launchers != null) {
                launcher = launchers.get(uuid);
            }
            if (launcher == null) {
                launcher = new HMobileDeviceLauncher(uuid);
                if (launchers == null) {
                    launchers = new HashMap<String, HMobileDeviceLauncher>();
                }
                launchers.put(uuid, launcher);
            }

            if (mobile == null) {
                launcher.printlnToConsole("此设备已断开连接，请确认", null);
                return;
            }

            mobile.setProject(project);
            launcher.weexDebug(mobile, project, req.proxyIp, req.proxyPort, req.proxyChannelId, req.ips);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows launch step for step but ends in debugDevice with the request's proxy info, and
     * leaves the console open when the device is missing.
     */
    public static void debugLaunch(LauncherRequest req) {
        try {
            setADBAndPort(req);

            if (StringUtil.isNotBlank(req.nodePath)) {
                File nodeFile = new File(req.nodePath);
                if (nodeFile.exists()) {
                    String nodePath = nodeFile.getAbsolutePath();
                    if (StringUtil.isBlank(LauncherTools.NODE_PATH) || !nodePath.equals(LauncherTools.NODE_PATH)) {
                        LauncherTools.NODE_PATH = nodePath;
                    }
                }
            }

            String uuid = req.uuid;
            Platform platform = getPlatForm(req);
            Mobile mobile = LauncherCore.getMobile(platform, uuid);
            DefaultMobileManager.setCustom(false);
            if (StringUtil.isNotBlank(req.androidBasePath)) {
                File bFile = new File(req.androidBasePath);
                if (bFile.exists() && platform.equals(Platform.ANDROID)) {// 当前为安卓
                    DefaultMobileManager.setCustom(true);
                    DefaultMobileManager.setCustomPackageFile(bFile.getAbsolutePath());
                }
            }
            if (StringUtil.isNotBlank(req.iOSBasePath)) {
                File bFile = new File(req.iOSBasePath);
                if (bFile.exists() && (platform.equals(Platform.IPHONE) || platform.equals(Platform.IPAD))) {// 当前为ios
                    DefaultMobileManager.setCustom(true);
                    DefaultMobileManager.setCustomPackageFile(bFile.getAbsolutePath());
                }
            }

            Project project = getProject(req);
            if (project.isUniAppVue() && StringUtil.isBlank(project.getAppid())) {
                project.setAppid("__UNI__temp__");
            }
            HMobileDeviceLauncher launcher = null;
            if (launchers != null) {
                launcher = launchers.get(uuid);
            }
            if (launcher == null) {
                launcher = new HMobileDeviceLauncher(uuid);
                if (launchers == null) {
                    launchers = new HashMap<String, HMobileDeviceLauncher>();
                }
                launchers.put(uuid, launcher);
            }

            if (mobile == null) {
                launcher.printlnToConsole("此设备已断开连接，请确认", null);
                return;
            }

            mobile.setProject(project);

            launcher.debugDevice(mobile, project, req.proxyinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches case-insensitive substrings in the order android, iphone, ipad, simulator, and
     * defaults to Android. The order matters: a name such as iPhone Simulator yields IPHONE, never
     * IOS_SIMULATOR.
     */
    private static Platform getPlatForm(LauncherRequest req) {
        Platform platform = Platform.ANDROID;
        if (req.platform.toLowerCase().contains("android")) {
            platform = Platform.ANDROID;
        } else if (req.platform.toLowerCase().contains("iphone")) {
            platform = Platform.IPHONE;
        } else if (req.platform.toLowerCase().contains("ipad")) {
            platform = Platform.IPAD;
        } else if (req.platform.toLowerCase().contains("simulator")) {
            platform = Platform.IOS_SIMULATOR;
        }
        return platform;
    }

    /**
     * Builds a new Project from the request's path, nature, appid, name, compile path, page path
     * and page query; it is not taken from any existing launcher.
     */
    private static Project getProject(LauncherRequest req) {
        String projectPath = req.projectPath;

        Project project = new Project(projectPath);
        project.addNature(req.projectNatureId);
        project.setAppid(req.appid);
        project.setAppName(req.appName);
        project.setCompilePath(req.compilePath);
        project.setPagePath(req.pagePath);
        project.setPageQuery(req.pageQuery);
        return project;
    }

    /**
     * Pushes changed resources only when the launcher for the uuid has a device whose project has
     * the same location as the request's project. The changed files, page path and query are set
     * on the device's project, while the project built from the request decides the project kind.
     */
    public static void pushResources(LauncherRequest req) {
        HMobileDeviceLauncher launcher = null;
        if (launchers != null) {
            launcher = launchers.get(req.uuid);
        }
        if (launcher == null) {
            return;
        }
        Mobile mobile = launcher.getMobile();
        if (mobile == null) {
            return;
        }
        Project p = mobile.getProject();
        if (p == null) {
            return;
        }
        URI mURI = p.getLocationURI();
        Project project = getProject(req);
        if (!project.getLocationURI().equals(mURI)) {
            return;
        }
        if (project.isUniAppVue() && StringUtil.isBlank(project.getAppid())) {
            project.setAppid("__UNI__temp__");
        }
        p.setCompileFiles(req.changeFiles);
        p.setPagePath(req.pagePath);
        p.setPageQuery(req.pageQuery);

        try {
            System.out.println("pushPackage::::::begin");
            // Only a project for which isUniAppVue is true, with at least one changed file, pushes
            // just those files; every other case pushes the whole package.
            boolean justRefreshPage =
                    project.isUniAppVue() && req.changeFiles.length > 0;
            if (justRefreshPage) {
                launcher.pushResources(req.changeFiles);
            } else {
                launcher.pushPackage(null, true);
            }
            if (project.isQuickApp() || project.isUniApp() || project.isUniAppVue()) {
                // 需要重启，否则只刷新页面
                if (!justRefreshPage || req.changeType == 1) {
                    // A full package push always restarts the app. After a file-only push,
                    // changeType 1 still forces a restart; any other value writes a refresh file
                    // for the changed files instead.
                    launcher.restartApp(false);
                } else {
                    launcher.wirteRefreshFile("", req.changeFiles);
                }
            }
            System.out.println("pushPackage::::::end");
        } catch (OperateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no launcher is registered for the uuid or the device is not
     * found; otherwise the launcher tests the request's IP list against that device.
     */
    public static String testIP(LauncherRequest req) throws OperateException {
        HMobileDeviceLauncher launcher = null;
        if (launchers != null) {
            launcher = launchers.get(req.uuid);
        }
        if (launcher == null) {
            return ("");
        }
        Platform platform = getPlatForm(req);
        Mobile mobile = LauncherCore.getMobile(platform, req.uuid);
        if (mobile == null) {
            launcher.printlnToConsole("此设备已断开连接，请确认", null);
            return "";
        }
        return launcher.testIP(req.ips, mobile);
    }

    /**
     * A blank or nonexistent ADB path clears the custom path to an empty string; an existing one
     * is stored only when its absolute form differs from the current value. The simulator port is
     * trimmed and parsed, so ' 7001 ' becomes 7001, and it is applied only when it is positive and
     * differs from the current port. A non-numeric port prints a trace and leaves the current one.
     * A null request changes nothing.
     */
    public static void setADBAndPort(LauncherRequest req) {
        try {
            if (req == null) {
                return;
            }
            if (StringUtil.isNotBlank(req.adbPath)) {
                File cFile = new File(req.adbPath);
                if (cFile.exists()) {
                    String adbPath = cFile.getAbsolutePath();
                    if (!adbPath.equals(LauncherTools.getCustomADBPath())) {
                        LauncherTools.setCustomADBPath(req.adbPath);
                    }
                } else {
                    LauncherTools.setCustomADBPath("");
                }
            } else {
                LauncherTools.setCustomADBPath("");
            }

            if (StringUtil.isNotBlank(req.androidSimulatorPort)) {
                try {
                    int port = Integer.valueOf(req.androidSimulatorPort.trim());
                    if (port > 0 && !LauncherCore.ANDROID_SIM_PORT.equals("" + port)) {
                        LauncherCore.setAndroidSimPort(port);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the request's ADB and port settings, then starts a new device listener; errors only
     * print a trace.
     */
    public static void startListeningDevice(LauncherRequest req) {
        try {
            setADBAndPort(req);

            DeviceStartupListener listener = new DeviceStartupListener();
            listener.earlyStartup();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the device's run through the mobile manager. The finally block removes the launcher
     * entry for the uuid whether or not the device was found and whether or not stopping failed.
     */
    public static void stopLaunch(LauncherRequest req) {
        String uuid = req.uuid;
        try {
            Platform platform = getPlatForm(req);
            Mobile mobile = LauncherCore.getMobile(platform, uuid);
            if (mobile == null) {
                return;
            }
            DefaultMobileManager.getInstance().stoped(mobile.getProject(), mobile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            launchers.remove(uuid);
        }

    }

    /**
     * Loads the package paths only when either stored base version is blank, then reports both
     * versions under the keys android and ios.
     */
    public static Map<String, String> getBaseVersion() {
        if (StringUtil.isBlank(LauncherTools.ANDROID_BASE_VERSION)
                || StringUtil.isBlank(LauncherTools.IPHONE_BASE_VERSION)) {
            LauncherTools.initPackagePath();
        }
        Map<String, String> versions = new HashMap<String, String>();
        versions.put("android", LauncherTools.ANDROID_BASE_VERSION);
        versions.put("ios", LauncherTools.IPHONE_BASE_VERSION);

        return versions;
    }

    /**
     * Decides which device needs the binding key. If the current device is in the list, it is
     * marked true and every other device is marked false. Otherwise only the first device is
     * marked true and the others keep their flags. An empty list is returned unchanged.
     */
    public static List<Mobile> getMobileList() {
        List<Mobile> mobiles = LauncherCore.getMachineList();
        try {
            Mobile preMobile = DefaultMobileManager.getCurrentMobile();
            if (mobiles.size() <= 0) {
                return mobiles;
            }
            if (preMobile != null && mobiles.contains(preMobile)) {
                boolean isBinding = false;
                for (Mobile mobile : mobiles) {
                    if (mobile == null) {
                        continue;
                    }
                    if (isBinding) {
                        mobile.setNeedBindingKey(false);
                        continue;
                    }
                    if (mobile.equals(preMobile)) {
                        mobile.setNeedBindingKey(true);
                        isBinding = true;
                    } else {
                        mobile.setNeedBindingKey(false);
                    }
                }
            } else {
                Mobile mobile = mobiles.get(0);
                if (mobile != null) {
                    mobile.setNeedBindingKey(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mobiles;
    }

    /**
     * Collects remote debug targets per device. If the current device is an Android device in the
     * list, it is queried first and removed from the list, so it comes first in the result and is
     * not repeated. Other Android devices are each queried through their own launcher. iPhone
     * targets come from a single query, made only when iPhone devices exist; each iPhone device
     * gets that whole map if its uuid is a key, else an empty map. Devices on other platforms are
     * left out.
     */
    public static List<RemoteDebugObjectUI> getMobileRemoteDebugObjects() {
        List<RemoteDebugObjectUI> remoteDebugObjectUIs = new ArrayList<RemoteDebugObjectUI>();
        List<Mobile> mobiles = LauncherCore.getMachineList();
        Mobile currentMobile = DefaultMobileManager.getCurrentMobile();
        try {
            List<Mobile> iOSMobiles = LauncherCore.getMachineList(Platform.IPHONE);

            Map<String, List<RemoteDebugObject>> iPhoneRemoteDebugObjects = null;
            if (iOSMobiles != null && iOSMobiles.size() > 0) {
                ILauncher iPhoneLauncher = LauncherFactory.buildLauncher(Platform.IPHONE);
                iPhoneRemoteDebugObjects = iPhoneLauncher.getRemoteDebugUrls(null);
            }

            Map<String, List<RemoteDebugObject>> remoteDebugObjects;
            ILauncher mobileLauncher;
            ILauncher launcher;

            if (currentMobile != null && mobiles.contains(currentMobile)) {
                if (currentMobile.getPlatform() == Platform.ANDROID) {
                    mobileLauncher = LauncherFactory.buildLauncher(currentMobile.getPlatform());
                    remoteDebugObjects = mobileLauncher.getRemoteDebugUrls(currentMobile);
                    remoteDebugObjectUIs.add(new RemoteDebugObjectUI(currentMobile, remoteDebugObjects));
                    mobiles.remove(currentMobile);
                } else {
                    Platform other = currentMobile.getPlatform();
                    Platform iphonePlatform = Platform.IPHONE;
                    if (other == iphonePlatform) {

                    }

                }

            }

            for (Mobile mobile : mobiles) {
                // A failure for one device prints a trace, and the loop moves on to the next
                // device.
                try {
                    if (mobile.getPlatform() == Platform.ANDROID) {
                        launcher = LauncherFactory.buildLauncher(mobile.getPlatform());
                        remoteDebugObjects = launcher.getRemoteDebugUrls(mobile);
                        remoteDebugObjectUIs.add(new RemoteDebugObjectUI(mobile, remoteDebugObjects));
                    } else if (mobile.getPlatform() == Platform.IPHONE) {
                        String uuid = mobile.getUuid();
                        if (iPhoneRemoteDebugObjects != null && iPhoneRemoteDebugObjects.containsKey(uuid)) {
                            remoteDebugObjectUIs.add(new RemoteDebugObjectUI(mobile, iPhoneRemoteDebugObjects));
                        } else {
                            remoteDebugObjectUIs.add(new RemoteDebugObjectUI(mobile, new HashMap<>()));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return remoteDebugObjectUIs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remoteDebugObjectUIs;
    }

    /**
     * Returns the changed files as paths relative to the project. When the project index has page
     * references, it also returns every page file linked to a changed page, followed recursively.
     * Page files end in .ux when isQuickApp is true and in .nml otherwise. Without an index or
     * references, only the changed files are returned; an empty request gives an empty list.
     */
    public static List<String> getUXReferences(FileChangeRequest req) {
        String[] files = req.files;

        List<String> list = new ArrayList<String>();
        if (files.length < 1) {
            return list;
        }
        Set<String> fileSet = new HashSet<String>();
        Collections.addAll(fileSet, files);

        Project project = new Project(req.projectPath);
        project.addNature(req.projectNatureId);

        HTMLIndexQueryHelper query = HTMLIndexQueryHelper.createIndexHelper(project, null);
        IndexManager indexManager = IndexManager.instance();
        String projectPath = project.getLocation();
        if (!indexManager.isExistsUri(project.getLocationURI())) {
            addFilesToList(list, fileSet, projectPath);
            return list;
        }
        Map<String, Set<String>> references =
                query.getUxPageReferences(indexManager.getIndex(project.getLocationURI()));
        if (references == null || references.isEmpty()) {
            addFilesToList(list, fileSet, projectPath);
            return list;
        }
        String uxExtend = ".nml";
        if (project.isQuickApp()) {
            uxExtend = ".ux";
        }

        for (String fpath : fileSet) {
            addFileToList(list, projectPath, fpath);
            getUXFileFromReferences(list, references, uxExtend, fpath, false);
        }
        return list;
    }

    private static void addFilesToList(List<String> list, Set<String> fileSet, String projectPath) {
        for (String fpath : fileSet) {
            addFileToList(list, projectPath, fpath);
        }
    }

    private static void addFileToList(List<String> list, String projectPath, String fpath) {
        if (StringUtil.isBlank(fpath)) {
            return;
        }
        // The relative path is made by deleting the project path text from the absolute path, so
        // /p/app/pages/a.ux with project path /p/app gives /pages/a.ux.
        list.add(new File(fpath).getAbsolutePath().replace(projectPath, ""));
    }

    /**
     * Depth-first walk over the references map, whose keys are file URI strings and whose values
     * are paths linked to that file; only paths with the page extension are followed. A path
     * already in the list is not visited again, which also ends cycles. The first call passes
     * needAdd false because the caller has already added that file.
     */
    private static void getUXFileFromReferences(List<String> list, Map<String, Set<String>> references,
            String uxExtend, String fpath, boolean needAdd) {
        if (StringUtil.isBlank(fpath)) {
            return;
        }
        if (!fpath.toLowerCase().endsWith(uxExtend)) {
            return;
        }
        if (list.contains(fpath)) {
            return;
        }
        if (needAdd) {
            list.add(fpath);
        }
        Set<String> set = references.get(new File(fpath).toURI().toString());
        if (set == null || set.isEmpty()) {
            return;
        }
        for (String rPath : set) {
            if (StringUtil.isBlank(rPath)) {
                continue;
            }
            if (!rPath.toLowerCase().endsWith(uxExtend)) {
                continue;
            }
            if (list.contains(rPath)) {
                continue;
            }
            getUXFileFromReferences(list, references, uxExtend, rPath, true);
        }
    }

    /**
     * Builds an in-memory document from the request and a project, which is a NullProject when no
     * project path is given. It then initializes the processor for the scope and asks it for help
     * at the offset. Returns null when the scope has no language or no processor.
     */
    public static Help openHelp(OpenHelpRequest req) {
        ILanguage lang = getLanguage(req.scope);
        if (lang == null) {
            return null;
        }
        IContentProcessor detector = lang.getContentProcessor(req.scope);
        if (detector == null) {
            return null;
        }
        TextDocument doc = new TextDocument(req.contents);
        doc.setURI(new File(req.filePath).toURI());
        doc.setScope(req.scope);
        Project project = null;
        if (StringUtil.isNotBlank(req.projectPath)) {
            project = new Project(new File(req.projectPath).toURI());
            project.addNature(req.nature);
        } else {
            project = new NullProject();
        }
        detector.init(doc, project);
        return detector.openHelp(doc, req.offset, project);
    }

    /**
     * Works like openHelp but through the language's hyperlink detector. Here the project always
     * comes from ProjectBuilder, and the detector is not initialized first.
     */
    public static Definition[] gotoDefinition(GotoDefinitionRequest req) {
        ILanguage lang = getLanguage(req.scope);
        if (lang == null) {
            return null;
        }
        IHyperlinkDetector detector = lang.getHyperlinkDetector(req.scope);
        if (detector == null) {
            return null;
        }
        TextDocument doc = new TextDocument(req.contents);
        doc.setURI(new File(req.filePath).toURI());
        doc.setScope(req.scope);
        Project project = ProjectBuilder.build(req.projectPath, req.filePath);
        project.addNature(req.nature);
        return detector.gotoDefinitions(doc, req.offset, project);
    }

    /**
     * One fold range in line numbers, nested to match the syntax tree; getFoldStruct builds these
     * and returns the top-level list.
     */
    public static class FoldingStruct {
        FoldingStruct parent;
        @Expose
        int startline;
        @Expose
        int endline;
        @Expose
        List<FoldingStruct> children;

        /**
         * Creates the list on first use, so a range with no nested ranges keeps children null.
         */
        public void addChild(FoldingStruct child) {
            if (children == null) {
                children = new ArrayList<FoldingStruct>();
            }
            children.add(child);
        }
    }

    public static Object getFoldStruct(ReconcilerRequest params) {
        ILanguage lang = getLanguage(params.scope);
        if (lang == null) {
            return null;
        }
        IDocument document = new Document(params.contents);
        IParseRootNode root = lang.createAST(document.get());
        if (root != null) {
            // A one-element array, so the anonymous visitor can move the current node. Its first
            // element is a root that is never returned itself; only its children are.
            FoldingStruct[] current = new FoldingStruct[1];
            current[0] = new FoldingStruct();
            ParseUtil.treeApply(root, new ParseUtil.IASTVisitor() {

                @Override
                public boolean exitNode(IParseNode node) {
                    if (isFoldable(node)) {
                        try {
                            int startLine = document.getLineOfOffset(node.getStartingOffset());
                            int endLine = document.getLineOfOffset(node.getEndingOffset());
                            if (endLine > startLine) {
                                // Pops only under the same test that enterNode used to push, so
                                // each push is matched by exactly one pop and current ends back on
                                // the root.
                                current[0] = current[0].parent;
                            }
                        } catch (BadLocationException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                @Override
                public boolean enterNode(IParseNode node) {
                    if (isFoldable(node)) {
                        try {
                            int startLine = document.getLineOfOffset(node.getStartingOffset());
                            int endLine = document.getLineOfOffset(node.getEndingOffset());
                            // Single-line nodes are not pushed, so their foldable children attach
                            // to the nearest multi-line ancestor instead.
                            if (endLine > startLine) {
                                FoldingStruct child = new FoldingStruct();
                                child.startline = startLine;
                                child.endline = endLine;
                                child.parent = current[0];
                                current[0].addChild(child);
                                current[0] = child;
                            }
                        } catch (BadLocationException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                // Decides which node types can fold. Statement blocks directly under a function or
                // a for loop are excluded, because the function or loop node itself is already
                // foldable. Every HTML node except a text node counts.
                private boolean isFoldable(IParseNode child) {
                    // css
                    if (child instanceof CSSCommentNode || child instanceof CSSRuleNode
                            || child instanceof CSSMediaNode || child instanceof CSSPageNode
                            || child instanceof CSSFontFaceNode || child instanceof CSSKeyFramesNode) {
                        return true;
                        // js
                    }
                    if (child instanceof JSCommentNode || child instanceof JSFunctionNode
                            || child instanceof JSObjectNode || child instanceof JSSwitchNode
                            || (child instanceof JSStatementsNode
                                    && !(child.getParent() instanceof JSFunctionNode)
                                    && !(child.getParent() instanceof JSForNode))
                            || child instanceof JSArrayNode || child instanceof JSGroupNode
                            || child instanceof JSArgumentsNode || child instanceof JSParametersNode
                            || child instanceof JSForNode) {
                        return true;
                        // js end
                        // html
                    }
                    if (child instanceof HTMLNode) {
                        if (!(child instanceof HTMLTextNode)) {
                            return true;
                        }

                    }
                    // html end
                    return false;
                }
            });
            return current[0].children;
        }
        return null;
    }

    public static class OutlineItem {

        public OutlineItem parent;

        @Expose
        public String name;
        // 文档中开始坐标
        @Expose
        public int startoffset = -1;
        // 文档中结束坐标
        @Expose
        public int endoffset = -1;
        // 对于function这类结构，并不包含实际的模块执行体范围，只显示文档定义（即name）处的坐标，这里显示范围的开始坐标
        @Expose
        public int range_start = -1;
        @Expose
        public int range_end = -1;

        @Expose
        public Completion.Type type;

        @Expose
        public List<OutlineItem> children;

        /**
         * Null children are ignored, and the list is created on the first add, so a leaf keeps
         * children null.
         */
        public void addChild(OutlineItem child) {
            if (child == null) {
                return;
            }
            if (children == null) {
                children = new ArrayList<OutlineItem>();
            }
            children.add(child);
        }
    }

    /**
     * Wraps the contents in a document with the request's scope and file URI and lets the language
     * build the outline, passing null as the second argument. Returns null for an unknown scope.
     */
    public static Object getOutline(ReconcilerRequest params) {
        ILanguage lang = getLanguage(params.scope);
        if (lang == null) {
            return null;
        }

        TextDocument document = new TextDocument(params.contents);
        document.setScope(params.scope);
        File file = new File(params.filePath);
        document.setURI(file.toURI());

        return lang.getOutlineItems(document, null);
    }

    /**
     * True whenever a language is mapped to the scope, using the same test as isSupportLanguage;
     * an empty scope gives false.
     */
    public static boolean isSupportOutline(String scope) {
        if (StringUtil.isNotEmpty(scope)) {
            ILanguage lang = getLanguage(scope);
            if (lang != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean isSupportLanguage(String scope) {
        if (StringUtil.isNotEmpty(scope)) {
            ILanguage lang = getLanguage(scope);
            if (lang != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Handles editor events, first making sure languages are set up. Opening a file in a project
     * adds the Vue libraries for .vue and .nvue files, starts any multi-file LSP language that
     * claims the file, and indexes the project in the background. Closing a file with no project
     * drops its index when it was opened as an external file project. Plugin events install or
     * remove an LSP language, and language events start one.
     */
    public static void onEvent(RPCEvent event) {
        initLanguages();
        if (event instanceof FileOpenEvent) {
            FileOpenEvent openEvent = (FileOpenEvent) event;
            if (StringUtil.isNotEmpty(openEvent.projectPath) && StringUtil.isNotEmpty(openEvent.filePath)) {
                if (openEvent.filePath.endsWith(".vue") || openEvent.filePath.endsWith(".nvue")) {
                    LibraryRequest req = new LibraryRequest();
                    req.projectPath = openEvent.projectPath;
                    req.libraries = new String[] { "vue.2.x", "vuex.3.x", "vuerouter.3.x", };
                    addLibraries(req);
                }

                for (Map.Entry<String, CommonLspLanguage> lang : fLspLanguages.entrySet()) {
                    if (lang.getValue() instanceof MultiCommonLspLanguage) {
                        MultiCommonLspLanguage multiLang = (MultiCommonLspLanguage) lang.getValue();
                        // onFileOpen decides from the file path whether this language now needs
                        // its server; startLspServer then does nothing unless the language reports
                        // itself installed.
                        if (multiLang.onFileOpen(openEvent.filePath, openEvent.projectPath)) {
                            startLspServer(lang.getKey());
                        }
                    }
                }
                ensureProjectIndex(openEvent.projectPath);

                return;
            }
        } else if (event instanceof FileClosedEvent) {
            FileClosedEvent closedEvent = (FileClosedEvent) event;
            if (StringUtil.isEmpty(closedEvent.projectPath)) {
                URI proUri = new File(closedEvent.filePath).toURI();
                // The file path itself serves as the project path when the index is dropped.
                if (ExternalFileProjects.contains(proUri)) {
                    removeProjects(new String[] { closedEvent.filePath });
                }
            }
        } else if (event instanceof PluginEvent) {
            PluginEvent pEvent = (PluginEvent) event;
            ILanguage fallbackLang = null;
            List<String> langIds = new ArrayList<String>();
            // Only these two plugin names map to scopes; any other plugin leaves langIds empty and
            // changes nothing.
            if ("typescript-server".equals(pEvent.plugin)) {
                langIds.add("source.ts");
                fallbackLang = jsLanguage;
            } else if ("php-intellisense".equals(pEvent.plugin)) {
                langIds.add("source.php");
                fallbackLang = htmlLanguage;
            }

            for (String langId : langIds) {
                CommonLspLanguage lang = fLspLanguages.get(langId);
                // Operator 1 marks the language installed and starts it, but only if it was not
                // installed yet. Operator -1 uninstalls it and points the scope back at the
                // built-in handler. Any other operator value does nothing.
                if (pEvent.operator == 1 && !lang.isInstalled()) {
                    lang.setInstalled(true);
                    startLspServer(langId);
                } else if (pEvent.operator == -1) {
                    lang.setInstalled(false);
                    lang.unInstall();
                    if (fallbackLang != null) {
                        languages.put(langId, fallbackLang);
                    }
                }
            }
            return;
        } else if (event instanceof LanguageEvent) {
            LanguageEvent langEvent = (LanguageEvent) event;
            if (fLspLanguages.containsKey(langEvent.language)) {
                startLspServer(langEvent.language);
            }
        }
    }

    /**
     * Starts the server on a new thread named after the scope, and only for a known, installed
     * language. Holding the language's lock makes concurrent starts of the same language wait, and
     * the check inside skips the start when the scope already maps to a language whose server is
     * running. On success the LSP language replaces the scope's entry in languages.
     */
    private static void startLspServer(String langName) {
        final CommonLspLanguage lang = fLspLanguages.get(langName);
        if (lang != null && lang.isInstalled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lang) {
                            if (languages.containsKey(langName)) {
                                ILanguage existingLang = languages.get(langName);
                                if (existingLang instanceof CommonLspLanguage) {
                                    CommonLspLanguage lspLang = (CommonLspLanguage) existingLang;
                                    if (lspLang.isServerStarted("")) {
                                        return;
                                    }
                                }
                            }

                            lang.startLSPServer("");
                            languages.put(langName, lang);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "start lang server for " + langName).start();
        }
    }

    /**
     * Loads or builds the project index on a new thread, so the caller does not wait; a project
     * that does not exist is skipped.
     */
    protected static void ensureProjectIndex(final String projectPath) {
        final Project project = new Project(projectPath);

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (project.exists()) {
                    IndexManager.instance().getIndex(project.getURI());
                }
            }

        }).start();
    }

    /**
     * Runs init on a new thread after a 50 ms pause; an interrupt during the pause only prints a
     * trace, and init still runs.
     */
    public static void onTransportStarted() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                init();
            }

        }).start();
    }

    /**
     * On Windows, a given folder that does not exist is replaced by a fixed folder under the
     * user's AppData Roaming directory. A blank value is stored as given.
     */
    public static void setAppData(String appdata) {
        if (StringUtil.isNotEmpty(appdata)) {
            File homeDir = new File(appdata);
            if (!homeDir.exists() && PlatformUtil.isWindows()) {
                appdata = System.getProperty("user.home")
                        + File.separatorChar + "AppData" + File.separatorChar
                        + "Roaming" + File.separatorChar + "HBuilder X";
            }
        }
        appDataDir = appdata;

    }

    /**
     * Keeps the index database only when its .version file holds exactly VERSION as text. A
     * missing or unreadable file, or any other content, deletes the whole indexdb folder under the
     * user.appdata property and then writes VERSION to .version. When the folder does not exist,
     * nothing is done.
     */
    public static void upgradeIndexDB() {
        String location = System.getProperty("user.appdata");
        location += File.separatorChar + "indexdb";
        File dbDir = new File(location);
        if (dbDir.exists()) {
            File verFile = new File(dbDir, ".version");
            if (verFile.exists()) {
                String ver = "";
                try {
                    ver = FileUtils.readFileToString(verFile);
                } catch (IOException e) {
                }
                if (String.valueOf(VERSION).equals(ver)) {
                    return;
                }
            }

            try {
                FileUtils.deleteDirectory(dbDir);
                FileUtils.writeStringToFile(verFile, String.valueOf(VERSION));
            } catch (IOException e) {

            }
        }
    }

}
