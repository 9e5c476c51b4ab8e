/*
 * Connects an editor language to an external language server over JSON-RPC streams, to provide
 * completion, signature help and go-to-definition. startLSPServer takes streams from getTransport
 * and wraps them in an LSP whose background thread dispatches incoming messages. It then sends
 * initialize with the client capabilities and, when a result comes back, sends initialized. The
 * content processor and hyperlink detector turn an editor offset into a zero-based line and
 * character, resend the document text through ensureDocumentOpen, and issue one blocking request
 * whose reply they map back to editor offsets. Requests and replies meet in a map keyed by request
 * id, where the caller waits up to 5000 ms for the reader thread to deliver the response.
 */
package com.prirovio.language;

import com.talralin.index.core.BuildContextType;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.Index;
import com.talralin.index.core.build.BuildContext;
import com.talralin.parsing.ast.IParseRootNode;
import com.talralin.parsing.lexer.IRange;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prirovio.core.utils.FileUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.css.CSSContentProcessor;
import com.prirovio.language.lsp.LinkSupportDefinitionCapabilities;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.CodeActionCapabilities;
import org.eclipse.lsp4j.CodeActionKindCapabilities;
import org.eclipse.lsp4j.CodeActionLiteralSupportCapabilities;
import org.eclipse.lsp4j.CodeLensCapabilities;
import org.eclipse.lsp4j.ColorProviderCapabilities;
import org.eclipse.lsp4j.CompletionCapabilities;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemCapabilities;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DocumentHighlightCapabilities;
import org.eclipse.lsp4j.DocumentLinkCapabilities;
import org.eclipse.lsp4j.DocumentSymbolCapabilities;
import org.eclipse.lsp4j.ExecuteCommandCapabilities;
import org.eclipse.lsp4j.FormattingCapabilities;
import org.eclipse.lsp4j.HoverCapabilities;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.RangeFormattingCapabilities;
import org.eclipse.lsp4j.ReferencesCapabilities;
import org.eclipse.lsp4j.RenameCapabilities;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.SignatureHelpCapabilities;
import org.eclipse.lsp4j.SymbolCapabilities;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.SymbolKindCapabilities;
import org.eclipse.lsp4j.SynchronizationCapabilities;
import org.eclipse.lsp4j.TextDocumentClientCapabilities;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceClientCapabilities;
import org.eclipse.lsp4j.WorkspaceEditCapabilities;
import org.eclipse.lsp4j.jsonrpc.JsonRpcException;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageProducer;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.IdentifiableMessage;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage;
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

/**
 * 单服务共用
 */
public class CommonLspLanguage implements ILanguage {

	static final Logger LOG = Logger.getLogger(CommonLspLanguage.class.getName());
	public static final String NODE_PLUGIN = "node"; //$NON-NLS-1$
	/**
	 * Capabilities from the initialize reply; stays null if startLSPServer got no result.
	 */
	private ServerCapabilities fServerCapabilities;
	/**
	 * Set once startLSPServer builds the connection, before initialize is sent; every feature
	 * below checks it for null and does nothing when it is unset.
	 */
	private LSP fLanguageServer;
	/**
	 * Language id given to the constructor; stamped onto the sliced documents built for ranged
	 * completion and signature help.
	 */
	protected String fLangId;

	/**
	 * Receives what the server sends unasked: each notification and server-to-client request is
	 * printed to standard output as its method name followed by its params as JSON, and nothing is
	 * sent back.
	 */
	private static class LanguageClient {
		public void invokeRpc(String method, Object params) {
			System.out.println(method);
			System.out.println(new Gson().toJson(params));
		}
	}

	/**
	 * Gson target for a serialized response envelope: only its result member is read, so
	 * completion can pull the Either out of the full JSON text.
	 */
	public static class CompletionResult {

		Either<List<CompletionItem>, CompletionList> result;

		public Either<List<CompletionItem>, CompletionList> getResult() {
			return result;
		}

		public void setResult(Either<List<CompletionItem>, CompletionList> result) {
			this.result = result;
		}
	}

	/**
	 * Pair of streams to the server: input is read by the reader thread, output carries client
	 * messages to the server.
	 */
	protected static class Transport {
		public InputStream input;
		public OutputStream output;
	}

	/**
	 * One JSON-RPC connection. Writes go out on the caller's thread through fWriter, reads come in
	 * on the listening thread, and the two meet in fRequestLocks, which is only touched while
	 * synchronized on itself.
	 */
	public static class LSP {

		/**
		 * Starts at 0 and is incremented before use, so the first request id is "1"; being atomic,
		 * concurrent callers never share an id.
		 */
		private final AtomicInteger nextRequestId = new AtomicInteger();

		/**
		 * Maps a request id to either the placeholder a caller is waiting on or the response that
		 * arrived before the caller registered; request removes the entry when it returns.
		 */
		private Map<String, ResponseMessage> fRequestLocks = new HashMap<>();

		private LanguageClient fClient;

		StreamMessageProducer fReader;

		private StreamMessageConsumer fWriter;

		MessageConsumer fMessageConsumer;

		private MessageJsonHandler fJsonHandler;

		public LSP(LanguageClient client, InputStream input, OutputStream output) {
			fClient = client;
			// One JSON handler with no extra method types serves both directions, and its Gson is
			// reused below to convert results into lsp4j types.
			fJsonHandler = new MessageJsonHandler(java.util.Collections.emptyMap());
			fReader = new StreamMessageProducer(input, fJsonHandler);
			fWriter = new StreamMessageConsumer(output, fJsonHandler);

			// Routes each parsed message by its type; it runs on the listening thread, so
			// handleResponse is what wakes callers blocked in request.
			fMessageConsumer = new MessageConsumer() {
				@Override
				public void consume(Message message) {
					if (message instanceof NotificationMessage) {
						handleNotification((NotificationMessage) message);
					} else if (message instanceof ResponseMessage) {
						handleResponse((ResponseMessage) message);
					} else if (message instanceof RequestMessage) {
						handleRequest((RequestMessage) message);
					}
				}
			};
		}

		/**
		 * Starts the read loop on a new named thread so the caller returns at once; it must run
		 * before any request, or replies are never read and each request waits out its timeout.
		 */
		public void listening() {
			new Thread(new Runnable() {
				public void run() {
					fReader.listen(fMessageConsumer);
				}
			}, "Thread for lsp").start();
		}

		/**
		 * Stores the response under its id in all cases. If a caller already placed a placeholder
		 * there, that placeholder is taken out and notified after the map lock is released; if
		 * not, request finds the stored response on its own check and returns it without waiting.
		 * Because request checks the map while holding the placeholder's monitor, this notify
		 * cannot slip in between that check and the wait.
		 */
		protected void handleResponse(ResponseMessage responseMessage) {
			ResponseMessage lock = null;
			synchronized (fRequestLocks) {
				if (fRequestLocks.containsKey(responseMessage.getId())) {
					lock = fRequestLocks.get(responseMessage.getId());
				}
				fRequestLocks.put(responseMessage.getId(), responseMessage);
			}

			if (lock != null) {
				synchronized (lock) {
					lock.notifyAll();
				}
			}

		}

		/**
		 * Server notifications are passed straight to the client, which only prints them.
		 */
		protected void handleNotification(NotificationMessage notificationMessage) {
			fClient.invokeRpc(notificationMessage.getMethod(), notificationMessage.getParams());
		}

		protected void handleRequest(RequestMessage requestMessage) {
			fClient.invokeRpc(requestMessage.getMethod(), requestMessage.getParams());
		}

		/**
		 * Written at once with no id, so no entry is made in fRequestLocks and nothing waits for a
		 * reply.
		 */
		public void notify(String method, Object params) {
			NotificationMessage notify = createNotificationMessage(method, params);
			fWriter.consume(notify);
		}

		/**
		 * Returns the whole response envelope as a JSON string, with id and result or error, not
		 * just the result; null if the wait is interrupted. completion relies on this shape.
		 */
		private String invoke(String method, Object params) {
			RequestMessage reqMsg = createRequestMessage(method, params);
			try {
				ResponseMessage resp = request(reqMsg);

				return fJsonHandler.serialize(resp);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Converts the untyped result by round-tripping it through JSON with the handler's Gson. A
		 * missing or null result becomes the text null, which Gson turns back into null; that is
		 * how a timed-out initialize ends up as a null return.
		 */
		public <T> T getObject(String method, Object params, Class<T> clazz) {
			RequestMessage reqMsg = createRequestMessage(method, params);
			try {
				ResponseMessage resp = request(reqMsg);
				Object result = resp.getResult();
				String body = fJsonHandler.getGson().toJson(result);

				T t = fJsonHandler.getGson().fromJson(body, clazz);

				return t;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Like getObject, but accepts either a JSON array or a single object. Parsing is first
		 * tried against a hand-built List of clazz; if the body is one object, such as a lone
		 * Location for a definition, Gson throws JsonSyntaxException and the object is parsed
		 * alone and wrapped in a one-element list. A null result parses to null, so callers must
		 * check for null as well as empty.
		 */
		public <T> List<T> getList(String method, Object params, Class<T> clazz) {
			RequestMessage reqMsg = createRequestMessage(method, params);
			List<T> list = new ArrayList<T>();
			try {
				ResponseMessage resp = request(reqMsg);
				Object result = resp.getResult();
				String body = fJsonHandler.getGson().toJson(result);
				// Gson needs a ParameterizedType to keep the element class; a raw List would
				// produce generic maps instead of clazz objects.
				ParameterizedType type = new ParameterizedType() {

					@Override
					public Type[] getActualTypeArguments() {
						return new Type[] { clazz };
					}

					@Override
					public Type getOwnerType() {
						return null;
					}

					@Override
					public Type getRawType() {
						return List.class;
					}
				};

				try {
					list = fJsonHandler.getGson().fromJson(body, type);
				} catch (JsonSyntaxException e) {
					// list still holds the empty ArrayList here, since the failed assignment never
					// took place.
					T one = fJsonHandler.getGson().fromJson(body, clazz);
					list.add(one);
				}
				return list;

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Sends first and registers afterwards, so the reply can arrive before registration; the
		 * containsKey check covers that case and returns the early response at once. Otherwise a
		 * fresh placeholder is stored under the id and the caller waits on it.
		 */
		public ResponseMessage request(RequestMessage request) throws InterruptedException {
			fWriter.consume(request);
			ResponseMessage resp = new ResponseMessage();
			synchronized (fRequestLocks) {
				if (fRequestLocks.containsKey(request.getId())) {
					return fRequestLocks.remove(request.getId());
				}
				fRequestLocks.put(request.getId(), resp);
			}

			synchronized (resp) {
				// This waits only while the placeholder is still stored under the id, for a notify
				// or for 5000 ms. After a timeout, the entry removed below is the placeholder
				// itself, with no result.
				boolean waiting;
				synchronized (fRequestLocks) {
					// Checked under the map lock because handleResponse swaps the entry while
					// holding it; a response already swapped in means no wait at all.
					waiting = fRequestLocks.get(request.getId()) == resp;
				}
				if (waiting) {
					resp.wait(5000);
				}

			}
			return fRequestLocks.remove(request.getId());
		}

		/**
		 * Sets the protocol version explicitly; notifications carry no id.
		 */
		protected NotificationMessage createNotificationMessage(String method, Object parameter) {
			NotificationMessage notificationMessage = new NotificationMessage();
			notificationMessage.setJsonrpc("2.0");
			notificationMessage.setMethod(method);
			notificationMessage.setParams(parameter);
			return notificationMessage;
		}

		/**
		 * Each call takes a new id from nextRequestId as a decimal string, which is also the key
		 * handleResponse looks up.
		 */
		protected RequestMessage createRequestMessage(String method, Object parameter) {
			RequestMessage requestMessage = new RequestMessage();
			requestMessage.setId(String.valueOf(nextRequestId.incrementAndGet()));
			requestMessage.setMethod(method);
			requestMessage.setParams(parameter);
			return requestMessage;
		}

		/**
		 * Parses the serialized envelope into CompletionResult with the handler's Gson, whose
		 * lsp4j adapters choose between a plain item list and a CompletionList. Returns null when
		 * the request was interrupted or the reply has no result.
		 */
		public Either<List<CompletionItem>, CompletionList> completion(CompletionParams params) {
			String jsonContent = invoke("textDocument/completion", params);
			CompletionResult result = fJsonHandler.getGson().fromJson(jsonContent, CompletionResult.class);

			if (result != null) {
				return result.getResult();
			}
			return null;
		}
		
		
		
		/**
		 * Flattens a signatureHelp reply into one map per signature, with returnTypes holding a
		 * string and parametersInfo a list of encoded strings. For source.ts and source.tsx the
		 * return type is the text after the last colon, so "f(a: number): string" gives " string",
		 * leading space kept. A missing key throws JSONException, which is caught, and the
		 * signatures gathered so far are returned.
		 */
		public List<HashMap<String,Object>> signatureHelp(TextDocumentPositionParams params , String scope) {
			String jsonContent = invoke("textDocument/signatureHelp", params);
			List<HashMap<String,Object>> results = new ArrayList<HashMap<String,Object>>();
			
			 JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonContent);
				JSONObject resultObject = jsonObject.getJSONObject("result");
				JSONArray signatures = resultObject.getJSONArray("signatures");
				for (int i = 0; i < signatures.length(); i++) {
					JSONObject signature = signatures.getJSONObject(i);
					String label = signature.getString("label");  //label
					String returnType =  "";
					if (scope.equals("source.ts") || scope.equals("source.tsx")) {
						String [] symbols = label.split(":");
						if(symbols.length != 0)
						{
							returnType = symbols[symbols.length-1];
						}
					}
					JSONArray parameters = signature.getJSONArray("parameters");  //parameters
					HashMap<String,Object> funcInfo = new HashMap<String,Object>();
					List<String> parametersInfo = new ArrayList<String>(); 
					for (int j = 0; j < parameters.length(); j++) {
						JSONObject parameter = parameters.getJSONObject(j);
						String paraLabel = parameter.getString("label");
						// Parameter labels are split on single spaces. For TypeScript, "a: number"
						// gives name "a:" with the colon kept and type "number"; for source.php,
						// "int $x" gives type "int" and name "$x", taken as everything after the
						// first space. Other scopes leave both empty.
						String [] labels = paraLabel.split(" ");
						String parameterType = "" , parameterName = "";
						if(labels.length != 0)
						{
							if (scope.equals("source.ts") || scope.equals("source.tsx")) {
								parameterType = labels[1];
								parameterName = labels[0];
							}else if (scope.equals("source.php")) {
								parameterType = labels[0];
								parameterName = paraLabel.substring(parameterType.length()+1);
							}
						}
						String parameterDesc = "";
						// Only the p and b tags, opening and closing, are removed; any other
						// markup passes through.
						if (parameter.has("documentation"))
						{
							parameterDesc = parameter.getString("documentation");
							parameterDesc = parameterDesc.replaceAll("<p>", "");
							parameterDesc = parameterDesc.replaceAll("</p>", "");
							parameterDesc = parameterDesc.replaceAll("<b>", "");
							parameterDesc = parameterDesc.replaceAll("</b>", "");
						}		
						// Each parameter is encoded as name~~~type~~~description. The map entries
						// are written after this loop, so a signature with no parameters still
						// carries its return type and an empty parameter list.
						parametersInfo.add(parameterName + "~~~" + parameterType + "~~~" + parameterDesc);
					}
					funcInfo.put("parametersInfo", parametersInfo);
					funcInfo.put("returnTypes", returnType);
					results.add(funcInfo);
				}
				return results;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return results;
		}
	}

	/**
	 * Defaults to true and is replaced by supportsWorkspaceFolders once initialize returns a
	 * result.
	 */
	private boolean fInitiallySupportsWorkspaceFolders = true;
	/**
	 * Holds the last CompletionList's incomplete flag; as a field, it carries over to later
	 * replies that are a bare item list.
	 */
	private boolean isIncomplete;
	/**
	 * Document URI string to the last version sent; shared by every feature of this instance.
	 */
	private Map<String, Integer> docVersions = new HashMap<String, Integer>();
	private boolean fInstalled = false;

	/**
	 * 构造函数
	 */
	public CommonLspLanguage(String langId) {
		// fLangId is assigned before checkInstalled so an overriding checkInstalled can already
		// read it.
		fLangId = langId;
		checkInstalled();
	}

	/**
	 * Marks the language as not installed; unless overridden, startLSPServer therefore always
	 * throws, and an earlier setInstalled(true) is undone when startLSPServer runs this check.
	 */
	protected void checkInstalled() {
		fInstalled = false;
	}
	
	public String getPluginPath() {
		return LanguageServer.getPluginPath();
	}

	/**
	 * Order matters: the connection and its reader thread exist before initialize is sent, and
	 * initialized goes out only after initialize produced a result. If initialize times out or is
	 * interrupted, res is null, capabilities stay null, no initialized notification is sent, and
	 * fLanguageServer is still set.
	 */
	public void startLSPServer(String projectPath) throws Exception {
		checkInstalled();
		if (!isInstalled()) {
			throw new IllegalArgumentException("插件路径不存在");
		}
		// getTransport throws in this class, so only a subclass that overrides it gets past this
		// point.
		Transport trans = getTransport();
		fLanguageServer = createLSP(new LanguageClient(), trans.input, trans.output);

		InitializeParams initParams = new InitializeParams();
		initParams.setProcessId(LanguageServer.getCurrentProcessId());

		WorkspaceClientCapabilities workspaceClientCapabilities = new WorkspaceClientCapabilities();
		workspaceClientCapabilities.setApplyEdit(Boolean.TRUE);
		workspaceClientCapabilities.setExecuteCommand(new ExecuteCommandCapabilities(Boolean.TRUE));
		workspaceClientCapabilities.setSymbol(new SymbolCapabilities());
		workspaceClientCapabilities.setWorkspaceFolders(Boolean.TRUE);

		WorkspaceEditCapabilities editCapabilities = new WorkspaceEditCapabilities();
		editCapabilities.setDocumentChanges(Boolean.TRUE);
		editCapabilities.setResourceOperations(Arrays.asList("create", "delete", "rename"));
		editCapabilities.setFailureHandling("undo");

		workspaceClientCapabilities.setWorkspaceEdit(editCapabilities);

		TextDocumentClientCapabilities textDocumentClientCapabilities = new TextDocumentClientCapabilities();
		textDocumentClientCapabilities.setCodeAction(new CodeActionCapabilities(
				new CodeActionLiteralSupportCapabilities(new CodeActionKindCapabilities()), Boolean.valueOf(true)));
		textDocumentClientCapabilities.setCodeLens(new CodeLensCapabilities());
		textDocumentClientCapabilities.setColorProvider(new ColorProviderCapabilities());
		// Declares that completion items do not support snippets.
		textDocumentClientCapabilities.setCompletion(new CompletionCapabilities(new CompletionItemCapabilities(Boolean.FALSE)));
		textDocumentClientCapabilities.setDefinition(new LinkSupportDefinitionCapabilities(Boolean.TRUE));
		textDocumentClientCapabilities.setDocumentHighlight(new DocumentHighlightCapabilities());
		textDocumentClientCapabilities.setDocumentLink(new DocumentLinkCapabilities());
		DocumentSymbolCapabilities documentSymbol = new DocumentSymbolCapabilities();
		documentSymbol.setHierarchicalDocumentSymbolSupport(true);
		documentSymbol.setSymbolKind(
				new SymbolKindCapabilities(Arrays.asList(SymbolKind.Array, SymbolKind.Boolean, SymbolKind.Class,
						SymbolKind.Constant, SymbolKind.Constructor, SymbolKind.Enum, SymbolKind.EnumMember,
						SymbolKind.Event, SymbolKind.Field, SymbolKind.File, SymbolKind.Function, SymbolKind.Interface,
						SymbolKind.Key, SymbolKind.Method, SymbolKind.Module, SymbolKind.Namespace, SymbolKind.Null,
						SymbolKind.Number, SymbolKind.Object, SymbolKind.Operator, SymbolKind.Package,
						SymbolKind.Property, SymbolKind.String, SymbolKind.Struct, SymbolKind.TypeParameter,
						SymbolKind.Variable)));
		textDocumentClientCapabilities.setDocumentSymbol(documentSymbol);
		textDocumentClientCapabilities.setFormatting(new FormattingCapabilities());
		textDocumentClientCapabilities.setHover(new HoverCapabilities());
		textDocumentClientCapabilities.setOnTypeFormatting(null);
		textDocumentClientCapabilities.setRangeFormatting(new RangeFormattingCapabilities());
		textDocumentClientCapabilities.setReferences(new ReferencesCapabilities());
		textDocumentClientCapabilities.setRename(new RenameCapabilities());
		textDocumentClientCapabilities.setSignatureHelp(new SignatureHelpCapabilities());
		// The three flags are willSave, willSaveWaitUntil and didSave.
		textDocumentClientCapabilities
				.setSynchronization(new SynchronizationCapabilities(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE));

		initParams.setCapabilities(new ClientCapabilities(workspaceClientCapabilities, textDocumentClientCapabilities, null));

		// An empty project path leaves rootPath unset instead of sending an empty root.
		if (!projectPath.isEmpty()) {
			initParams.setRootPath(projectPath);
		}

		InitializeResult res = fLanguageServer.getObject("initialize", initParams, InitializeResult.class);
		if (res != null) {
			fServerCapabilities = res.getCapabilities();
			fInitiallySupportsWorkspaceFolders = supportsWorkspaceFolders(fServerCapabilities);
			fLanguageServer.notify("initialized", new InitializedParams());
		}
	}

	private LSP createLSP(LanguageClient client, InputStream input, OutputStream output) {
		LSP lsp = new LSP(client, input, output);
		lsp.listening();
		return lsp;
	}

	protected Transport getTransport() throws Exception {
		throw new IllegalAccessException();
	}

	/**
	 * True only when every level from capabilities down to workspaceFolders.supported is present
	 * and supported is exactly Boolean.TRUE; a null at any level gives false.
	 */
	private static boolean supportsWorkspaceFolders(ServerCapabilities serverCapabilities) {
		if (serverCapabilities == null || serverCapabilities.getWorkspace() == null
				|| serverCapabilities.getWorkspace().getWorkspaceFolders() == null
				|| !Boolean.TRUE.equals(serverCapabilities.getWorkspace().getWorkspaceFolders().getSupported())) {
			return false;
		}
		return true;
	}

	@Override
	public IContentProcessor getContentProcessor(String scope) {
		// Both overrides below follow one recipe: optionally narrow to a sub-range, resync the
		// text, convert the offset to a Position, and send one request.
		return new CommonContentProcessor() {
			@Override
			public ICompletionProposal[] computeCompletions(Options option) {
				// Collected in a HashSet, so the returned array follows the set's iteration order
				// rather than the order the server sent.
				Set<ICompletionProposal> lsProposals = new HashSet<>();
				if (fLanguageServer != null) {
					try {
						int offset = option.offset;
						TextDocument textDocument = this.getDocument();
						IDocument jfaceDoc = this.getJFaceDocument();
						// A positive range_length means only the slice starting at range_start
						// with that length is sent, as a new document under the same URI and
						// scope, and the offset is shifted into it. With range_start 100 and
						// offset 130, the server is asked about offset 30 of the slice.
						if (option.range_length > 0) {
							jfaceDoc = new org.eclipse.jface.text.Document(jfaceDoc.get(option.range_start, option.range_length));
							offset -= option.range_start;
							textDocument = new TextDocument(jfaceDoc.get());
							textDocument.setScope(this.getDocument().getScope());
							textDocument.setURI(this.getDocument().getURI());
							textDocument.setLangId(fLangId);
						}
						
						try {
							ensureDocumentOpen(textDocument);
							CompletionParams params = new CompletionParams();
							int line = jfaceDoc.getLineOfOffset(offset);
							int linestart = jfaceDoc.getLineOffset(line);
							int lineoffset = offset - linestart;
							params.setPosition(new Position(line, lineoffset));
							params.setTextDocument(textDocument.vscodeDocumentIdentifier());
							Either<List<CompletionItem>, CompletionList> items = fLanguageServer.completion(params);
							lsProposals.addAll(toProposals(option,offset, items, jfaceDoc, option.range_start));
						} catch (Exception ex) {
							// A JSON-RPC failure passes this language to
							// LanguageServer.removeLanguage; any error is also logged and shown as
							// a status message, and the empty proposal set is returned.
							if (ex instanceof JsonRpcException) {
								LanguageServer.removeLanguage(CommonLspLanguage.this);
							}
							ex.printStackTrace();
							Workbench.showStatusMessage(ex.getMessage());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return lsProposals.toArray(new ICompletionProposal[0]);
			}

			// Turns the server reply into proposals. Null items and items whose label
			// StringUtil.isSpecPrefixProperty accepts are skipped. When the incomplete flag is set
			// each item takes a shorter path; otherwise textEdit ranges are mapped back into the
			// full document by adding range_start, and px units go to CSSContentProcessor.
			@SuppressWarnings("deprecation")
			private List<ICompletionProposal> toProposals(Options option, int offset , Either<List<CompletionItem>, CompletionList> completionList,
					IDocument jfaceDoc, int range_start) {
				if (completionList == null) {
					return Collections.emptyList();
				}
				List<CompletionItem> items = Collections.emptyList();
				if (completionList.isLeft()) {
					items = completionList.getLeft();
				} else if (completionList.isRight()) {
					isIncomplete = completionList.getRight().isIncomplete();
					items = completionList.getRight().getItems();
				}
				List<ICompletionProposal> proposals = new ArrayList<>();
				for (CompletionItem item : items) {
					if (item == null) {
						continue;
					}
					if (StringUtil.isSpecPrefixProperty(item.getLabel())) {
						continue;
					}
					// In this path the replace offset is computed against the full editor document
					// with no range_start added, no replace length is set, and the detail joins
					// detail and documentation with an HTML line break even when either is empty.
					if (isIncomplete) {
						Completion completion = Completion.create(toCompletionType(item.getKind()), item.getLabel(),
								item.getTextEdit() == null ? item.getInsertText() : item.getTextEdit().getNewText(), null);
						if (item.getTextEdit() != null) {
							Position pos = item.getTextEdit().getRange().getStart();
							try {
								if (pos != null) {
									IDocument document = this.getJFaceDocument();
									int line = pos.getLine();
									int lineStart = document.getLineOffset(line);
									int replaceOffset = lineStart + pos.getCharacter();
									completion.replaceOffset = replaceOffset;
								}
							} catch (BadLocationException e) {
								e.printStackTrace();
							}

						}
						String doc = "";
						Either<String, MarkupContent> documentation = item.getDocumentation();
						if (documentation != null) {
							if (documentation.isLeft()) {
								doc = documentation.getLeft();
							} else if (documentation.isRight()) {
								MarkupContent content = documentation.getRight();
								doc = content != null ? content.getValue() : "";
							}
						}
						completion.detail = (item.getDetail() != null ? item.getDetail() : "") + "<br />" + doc;
						proposals.add(completion);
						continue;
					}
					String doc = null;
					Either<String, MarkupContent> documentation = item.getDocumentation();
					if (documentation != null) {
						if (documentation.isLeft()) {
							doc = documentation.getLeft();
						} else if (documentation.isRight()) {
							MarkupContent content = documentation.getRight();
							if (content != null) {
								doc = content.getValue();
							}
						}
					}
					// A Unit item ending in px is replaced by numeric proposals from a fresh
					// CSSContentProcessor instead of one completion. The span is end character
					// minus start character, and the range passed ends at offset plus length minus
					// one, inclusive. A BadLocationException falls through to the ordinary
					// completion below.
					if (item.getKind() == CompletionItemKind.Unit && item.getLabel().endsWith("px")) {
						try {
							Range range = item.getTextEdit().getRange();
							int replaceOffset = jfaceDoc.getLineOffset(range.getStart().getLine())
									+ range.getStart().getCharacter() + range_start;
							int replaceLength = range.getEnd().getCharacter() - range.getStart().getCharacter();
							CSSContentProcessor processor = new CSSContentProcessor();
							processor.init(this.getDocument(), this.getProject());
							processor.setOptions(option);
							processor.checkAndAddNumProposals(proposals, item.getLabel(),
									new com.talralin.parsing.lexer.Range(replaceOffset, replaceOffset + replaceLength - 1));
							continue;
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
					Completion completion = Completion.create(toCompletionType(item.getKind()), item.getLabel(),
							item.getTextEdit() == null ? item.getInsertText() : item.getTextEdit().getNewText(), null);
					completion.detail = doc;
					// Insert text format follows LSP numbering, 1 for plain text and 2 for a
					// snippet; a missing format counts as 1. A snippet with empty text falls back
					// to the label.
					completion.replaceStringFormat = item.getInsertTextFormat() != null ? item.getInsertTextFormat().getValue() : 1;
					if (completion.replaceStringFormat == 2 && StringUtil.isEmpty(completion.replaceString)) {
						completion.replaceString = item.getLabel();
					}
					if (item.getCommand() != null) {
						String commandId = item.getCommand().getCommand();
						// A command asking to reopen suggestions after insertion sets
						// triggerAssist.
						if ("editor.action.triggerSuggest".equals(commandId)) {
							completion.triggerAssist = true;
						}
					}
					if (item.getTextEdit() != null) {
						try {
							Range range = item.getTextEdit().getRange();
							completion.replaceOffset = jfaceDoc.getLineOffset(range.getStart().getLine())
									+ range.getStart().getCharacter() + range_start;
							completion.replaceLength = range.getEnd().getCharacter() - range.getStart().getCharacter();
						} catch (BadLocationException e) {
						}
					}
					proposals.add(completion);
				}
				return proposals;
			}

			// Maps lsp4j kinds onto the editor's smaller set: methods, functions and constructors
			// become FUNCTION, operators share KEYWORD, and null or any unlisted kind becomes
			// ATTRIBUTE.
			private Completion.Type toCompletionType(CompletionItemKind kind) {
				if(kind == null){
					return Completion.Type.ATTRIBUTE;
				}
				switch (kind) {
				case Method:
					return Completion.Type.FUNCTION;
				case Function:
					return Completion.Type.FUNCTION;
				case Constructor:
					return Completion.Type.FUNCTION;
				case Keyword:
					return Completion.Type.KEYWORD;
				case Snippet:
					return Completion.Type.SNIPPET;
				case Color:
					return Completion.Type.COLOR;
				case File:
					return Completion.Type.FILE;
				case Folder:
					return Completion.Type.FOLDER;
				case Operator:
					return Completion.Type.KEYWORD;
				default:
					return Completion.Type.ATTRIBUTE;
				}
			}
			
			
			
			// Same narrowing and position steps as computeCompletions, but for signature help,
			// with the original document's scope deciding how labels are parsed. Returns null when
			// no server is running or a step throws, while a malformed reply yields a possibly
			// empty list from signatureHelp.
			@Override
			public List<HashMap<String, Object>> getFuncDetail(Options option) {
				
				if (fLanguageServer != null) {
					try {
						int offset = option.offset;
						TextDocument textDocument = this.getDocument();
						IDocument jfaceDoc = this.getJFaceDocument();
						if (option.range_length > 0) {
							jfaceDoc = new org.eclipse.jface.text.Document(jfaceDoc.get(option.range_start, option.range_length));
							offset -= option.range_start;
							textDocument = new TextDocument(jfaceDoc.get());
							textDocument.setScope(this.getDocument().getScope());
							textDocument.setURI(this.getDocument().getURI());
							textDocument.setLangId(fLangId);
						}
						
						try {
							ensureDocumentOpen(textDocument);
							TextDocumentPositionParams params = new TextDocumentPositionParams();
							int line = jfaceDoc.getLineOfOffset(offset);
							int linestart = jfaceDoc.getLineOffset(line);
							int lineoffset = offset - linestart;
							params.setPosition(new Position(line, lineoffset));
							params.setTextDocument(textDocument.vscodeDocumentIdentifier());
							List<HashMap<String,Object>> result = fLanguageServer.signatureHelp(params , this.getDocument().getScope());	
							return result;
						} catch (Exception ex) {
							if (ex instanceof JsonRpcException) {
								LanguageServer.removeLanguage(CommonLspLanguage.this);
							}
							ex.printStackTrace();
							Workbench.showStatusMessage(ex.getMessage());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		};
	}

	/**
	 * Does no indexing: isEnableType is false for every context type, index does nothing and
	 * priority is 0.
	 */
	@Override
	public IFileStoreIndexingParticipant createIndexingParticipant(String filename) {
		return new IFileStoreIndexingParticipant() {

			@Override
			public boolean isEnableType(BuildContextType contextType) {
				return false;
			}

			@Override
			public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException {

			}

			@Override
			public int getPriority() {
				return 0;
			}

		};
	}

	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		return new IHyperlinkDetector() {
			// Definitions use the whole document: there is no sub-range narrowing, and the
			// position comes from the full text. A reply may be one Location or an array, which
			// getList absorbs.
			@Override
			public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
				Set<Definition> results = new HashSet<>();
				if (fLanguageServer != null) {
					try {
						TextDocumentPositionParams params = new TextDocumentPositionParams();
						IDocument jfaceDoc = new Document(doc.get());

						int line = jfaceDoc.getLineOfOffset(offset);
						int linestart = jfaceDoc.getLineOffset(line);
						int lineoffset = offset - linestart;
						params.setPosition(new Position(line, lineoffset));
						params.setTextDocument(doc.vscodeDocumentIdentifier());
						try {
							ensureDocumentOpen(doc);
							List<? extends Location> locations = fLanguageServer.getList("textDocument/definition", params, Location.class);
							if (locations != null && locations.size() > 0) {
								for (Location loc : locations) {
									Definition def = new Definition();
									def.filePath = FileUtil.ajust(loc.getUri());
									Position startPos = loc.getRange().getStart();
									Position endPos = loc.getRange().getEnd();
									
									// Server ranges are line and character pairs, so each is
									// turned back into an offset in the matching text: the
									// in-memory editor text when the target path equals this
									// document's path, otherwise the target file read from disk.
									File targetFile = new File(def.filePath);
									if(targetFile.getAbsolutePath().equals(new File(doc.getURI()).getAbsolutePath())){
										def.targetStartOffset = jfaceDoc.getLineOffset(startPos.getLine()) + startPos.getCharacter();
										def.targetEndOffset = jfaceDoc.getLineOffset(endPos.getLine()) + endPos.getCharacter();
									}else{
										IDocument targetDoc  = new TextDocument(targetFile).asJFaceDocument();
										def.targetStartOffset = targetDoc.getLineOffset(startPos.getLine()) + startPos.getCharacter();
										def.targetEndOffset = targetDoc.getLineOffset(endPos.getLine()) + endPos.getCharacter();
									}
									def.startOffset = -2;
									results.add(def);
								}
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							Workbench.showStatusMessage(ex.getMessage());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return results.toArray(new Definition[0]);
			}

		};
	}
	
	/**
	 * Resyncs the server before each request by closing the document and opening it again with the
	 * current full text. Notifications are written in call order on the same stream, so the server
	 * has the new text before the request that follows. With the stored version removed just
	 * before the check, the server is sent didOpen at version 1, and that version is recorded at
	 * the end. fLanguageServer must already be set.
	 */
	protected void ensureDocumentOpen(TextDocument doc) {
		TextDocumentItem docItem = new TextDocumentItem();
		docItem.setUri(doc.getURI().toString());
		docItem.setText(doc.get());
		docItem.setLanguageId(doc.vscodeLangId());
		DidCloseTextDocumentParams close = new DidCloseTextDocumentParams();
		close.setTextDocument(doc.vscodeDocumentIdentifier());
		fLanguageServer.notify("textDocument/didClose", close);
		docVersions.remove(doc.getURI().toString());
		if (docVersions.containsKey(docItem.getUri())) {
			Integer version = docVersions.get(docItem.getUri());
			docItem.setVersion(version + 1);
			DidChangeTextDocumentParams changeDocParams = new DidChangeTextDocumentParams();
			VersionedTextDocumentIdentifier vdoc = new VersionedTextDocumentIdentifier(docItem.getUri(), docItem.getVersion());
			changeDocParams.setTextDocument(vdoc);
			List<TextDocumentContentChangeEvent> contentChanges = new ArrayList<>();
			TextDocumentContentChangeEvent changeEv = new TextDocumentContentChangeEvent(doc.get());
			contentChanges.add(changeEv);
			changeDocParams.setContentChanges(contentChanges);
			fLanguageServer.notify("textDocument/didChange", changeDocParams);
		} else {
			DidOpenTextDocumentParams openTextParams = new DidOpenTextDocumentParams();
			docItem.setVersion(1);
			openTextParams.setTextDocument(docItem);
			fLanguageServer.notify("textDocument/didOpen", openTextParams);
		}
		docVersions.put(docItem.getUri(), docItem.getVersion());
	}

	/**
	 * No syntax tree is built for this language; returns null.
	 */
	@Override
	public IParseRootNode createAST(String contents) {
		return null;
	}

	/**
	 * No outline either; callers get null, not an empty list.
	 */
	@Override
	public List<LanguageServer.OutlineItem> getOutlineItems(TextDocument document, IRange range) {
		return null;
	}

	/**
	 * Overwritten by checkInstalled at the start of startLSPServer, so on its own it does not let
	 * the server start.
	 */
	public void setInstalled(boolean installed) {
		fInstalled = installed;
	}

	public boolean isInstalled() {
		return fInstalled;
	}

	/**
	 * Sends the exit notification only; fLanguageServer is kept, so isServerStarted still returns
	 * true afterwards.
	 */
	public void unInstall() {
		if (fLanguageServer != null) {
			fLanguageServer.notify("exit", null);
		}
	}

	/**
	 * The argument is ignored; true once startLSPServer has built the connection, even if
	 * initialize produced no result.
	 */
	public boolean isServerStarted(String string) {
		if (fLanguageServer != null) {
			return true;
		}
		return false;
	}

}
