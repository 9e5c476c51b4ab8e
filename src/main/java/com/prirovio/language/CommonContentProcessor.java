/*
 * Base content processor that stores the document and project handed to init and returns them to
 * subclasses. A static registry, filled when the class loads, maps type-name strings to
 * special-list completion handlers that all processors share. getJFaceDocument lets a subclass
 * attach partitioning by overriding getDocumentProvider; this base supplies no provider and no
 * help.
 */
package com.prirovio.language;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.html.ext.AttrSpecialListHandler;
import com.talralin.editor.html.ext.AttrValueSpecialListHandler;
import com.talralin.editor.html.ext.CSSPropertySpecialListHandler;
import com.talralin.editor.html.ext.CSSPropertyValueSpecialListHandler;
import com.talralin.editor.html.ext.CSSSpecialListHandler;
import com.talralin.editor.html.ext.CSSURISpecialListHandler;
import com.talralin.editor.html.ext.CharsetSpecialListHandler;
import com.talralin.editor.html.ext.ClassSpecialListHandler;
import com.talralin.editor.html.ext.ColorSpecialListHandler;
import com.talralin.editor.html.ext.EventSpecialListHandler;
import com.talralin.editor.html.ext.FontSpecialListHandler;
import com.talralin.editor.html.ext.HTMLPropertiesValueSpecialListHandler;
import com.talralin.editor.html.ext.HTMLSpecialListHandler;
import com.talralin.editor.html.ext.HTMLStyleObjectSpecialListHandler;
import com.talralin.editor.html.ext.IDSpecialListHandler;
import com.talralin.editor.html.ext.ImageURISpecialListHandler;
import com.talralin.editor.html.ext.JSURISpecialListHandler;
import com.talralin.editor.html.ext.LengthSpecialListHandler;
import com.talralin.editor.html.ext.ModuleURISpecialListHandler;
import com.talralin.editor.html.ext.MultimediaSpecialListHandler;
import com.talralin.editor.html.ext.PageURISpecialListHandler;
import com.talralin.editor.html.ext.SqlSpecialListHandler;
import com.talralin.editor.html.ext.TagSpecialListHandler;
import com.talralin.editor.html.ext.TimeSpecialListHandler;
import com.talralin.editor.html.ext.URLSpecialListHandler;
import com.talralin.editor.html.ext.VueDataSpecialListHandler;
import com.talralin.editor.html.ext.VueEventSpecialListHandler;
import com.talralin.editor.html.ext.VuexMutationMethodsSpecialListHandler;
import com.talralin.editor.js.contentassist.ext.ModuleSpecialListHandler;
import com.talralin.editor.js.contentassist.ext.TypeSpecialListHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

public abstract class CommonContentProcessor implements IContentProcessor {

    /**
     * Null until init is called; getDocument and getJFaceDocument depend on it.
     */
    protected TextDocument fDocument;

    protected Project fProject;

    /**
     * Shared by every processor and every thread; keys are type names such as "ClassString", each
     * value a handler instance.
     */
    public static final Map<String, ISpecialListHandler> SPEC_MAPS = new HashMap<String, ISpecialListHandler>();

    static
    {
        // Runs once at class load, so the map is filled before any processor uses it.
        initSpecialListHandler();
    }

    public static void initSpecialListHandler()
    {
        try
        {
            // Any entry present counts as already loaded, so repeated calls register nothing
            // twice; this also holds for a map left part-filled when a handler constructor threw.
            if (!SPEC_MAPS.isEmpty())
            {
                return;
            }
            // Each key gets its own new handler instance; several keys below share a handler class
            // but not an instance.
            SPEC_MAPS.put("ClassString", new ClassSpecialListHandler());
            SPEC_MAPS.put("TypeString", new TypeSpecialListHandler());
            SPEC_MAPS.put("CSSString", new CSSSpecialListHandler());
            SPEC_MAPS.put("HTMLString", new HTMLSpecialListHandler());
            SPEC_MAPS.put("EventString", new EventSpecialListHandler());
            SPEC_MAPS.put("SqlString", new SqlSpecialListHandler());
            SPEC_MAPS.put("TimeString", new TimeSpecialListHandler());
            SPEC_MAPS.put("LengthString", new LengthSpecialListHandler());
            SPEC_MAPS.put("TagString", new TagSpecialListHandler());
            SPEC_MAPS.put("FontString", new FontSpecialListHandler());
            // Keys are case-sensitive, which is why a type name needs one entry per spelling.
            SPEC_MAPS.put("ColorString", new ColorSpecialListHandler());
            
            
            // 标签属性(HTMLPropertiesValue)
            SPEC_MAPS.put("HTMLElement.properties", new HTMLPropertiesValueSpecialListHandler());              
            // 样式代理(HTMLStyleObject)
            SPEC_MAPS.put("HTMLStyleObject.string", new HTMLStyleObjectSpecialListHandler());
            // Both "string" and "String" spellings map to the style handler, as two separate
            // instances.
            SPEC_MAPS.put("HTMLStyleObject.String", new HTMLStyleObjectSpecialListHandler());
            
            // CSSRule IDSpecialListHandler
            SPEC_MAPS.put("IDString"     , new IDSpecialListHandler());
            // CSSRule CharsetSpecialListHandler
            SPEC_MAPS.put("CharsetString", new CharsetSpecialListHandler());

            // "ValueString" and "AttrValueString" resolve to separate instances of the same
            // handler class.
            SPEC_MAPS.put("ValueString", new AttrValueSpecialListHandler());
            // HTML AttrValueString
            SPEC_MAPS.put("AttrValueString", new AttrValueSpecialListHandler());
            // HTML AttrSpecialListHandler
            SPEC_MAPS.put("AttrString", new AttrSpecialListHandler());
            
            // HTMLStyle CSSPropertyValueSpecialListHandler
            SPEC_MAPS.put("cssPropertyValueString", new CSSPropertyValueSpecialListHandler());
            // HTMLStyle CSSPropertySpecialListHandler
            SPEC_MAPS.put("cssPropertyString", new CSSPropertySpecialListHandler());
            // MultimediaSpecialListHandler
            SPEC_MAPS.put("MultimediaString", new MultimediaSpecialListHandler());
            // CSSURISpecialListHandler
            SPEC_MAPS.put("CSSURIString", new CSSURISpecialListHandler());
            // JSURISpecialListHandler
            SPEC_MAPS.put("JSURIString", new JSURISpecialListHandler());
            // URLSpecialListHandler
            SPEC_MAPS.put("URIString", new URLSpecialListHandler());
            // URLSpecialListHandler 补全超链接
            SPEC_MAPS.put("HTMLURIString", new URLSpecialListHandler());
            // PageURISpecialListHandler
            SPEC_MAPS.put("PageURIString", new PageURISpecialListHandler("vue","nvue"));
            // PageURISpecialListHandler nvue 只在 nvue文件中可以使用
            SPEC_MAPS.put("NPageURIString", new PageURISpecialListHandler("nvue"));
            // VueDataSpecialListHandler
            SPEC_MAPS.put("VueDataString", new VueDataSpecialListHandler());
            // VueEventSpecialListHandler
            SPEC_MAPS.put("VueEventString", new VueEventSpecialListHandler());
            // VuexMutationMethodsSpecialListHandler
            SPEC_MAPS.put("VuexMutationMethods", new VuexMutationMethodsSpecialListHandler());
            // ModuleURIString
            SPEC_MAPS.put("ModuleURIString", new ModuleURISpecialListHandler());
            // ImageURISpecialListHandler
            SPEC_MAPS.put("ImageURIString", new ImageURISpecialListHandler());
            // ModuleSpecialListHandler
            SPEC_MAPS.put("ModuleString", new ModuleSpecialListHandler());
            // Reached only when every constructor above succeeded.
            IdeLog.logInfo(null,"特殊列表扩展点加载完成...");
        }
        catch (Exception e)
        {
            // Errors are logged and swallowed, so class loading never fails; the map keeps
            // whatever entries were added before the throw.
            IdeLog.logError(null, e);
        }
    }

    @Override
    public void init(TextDocument textDocument, Project project) {
        // Must run before the getters are used; both fields stay null until then.
        fDocument = textDocument;
        fProject = project;
    }

    @Override
    public Help openHelp(TextDocument doc, int offset, Project project) {
        // No help by default; subclasses that support it override this.
        return null;
    }

    protected TextDocument getDocument() {
        return fDocument;
    }

    /**
     * Returns the JFace document, connecting the document provider if it has no partitioner yet.
     */
    public IDocument getJFaceDocument()
    {
        // Assumes init has set a document; otherwise getDocument returns null and this line
        // throws.
        IDocument document = getDocument().asJFaceDocument();

        // A provider is connected only while the document has no partitioner; since the base
        // provider is null, only subclasses overriding getDocumentProvider get partitioning
        // attached.
        if (document.getDocumentPartitioner() == null)
        {
            IDocumentProvider provider = getDocumentProvider();
            if (provider != null)
            {
                provider.connect(document);
            }
        }

        return document;
    }

    protected IDocumentProvider getDocumentProvider()
    {
        return null;
    }

    protected Project getProject() {
        return fProject;
    }
}
