/*
 * Base for completion detail texts, which subclasses return from getProposalInfo as HTML
 * fragments. It supplies a static map from user-agent names to icon file names, a line-break
 * constant, and helpers that build HTML pieces from that constant.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCompletionInfo {

    /**
     * Public and mutable; filled once by the static block below, keyed by user-agent name with an
     * icon file name as value.
     */
    public static Map<String, String> UA_Images = new HashMap<>();

    static {
        UA_Images.put("Android-h5+", "h5_android_icon.png");
        UA_Images.put("Chrome", "chrome_icon.png");
        UA_Images.put("Safari", "safari_icon.png");
        UA_Images.put("IOS-h5+", "h5_ios_icon.png");
        UA_Images.put("Safari/iOS", "ios_icon.png");
        UA_Images.put("Mozilla", "firefox_icon.png");
        UA_Images.put("Android", "android_icon.png");
        UA_Images.put("Netscape", "netscape_icon.png"); 
        UA_Images.put("Edge", "edge.png");  
        UA_Images.put("Opera", "opera_icon.png"); 
        UA_Images.put("IE", "ie_icon.png");
    }

    /**
     * 获取补全的详细信息
     * 
     * @return
     */
    public abstract String getProposalInfo();



    public static String NEW_LINE
            = "<br />";

    /**
     * 获取例子
     *
     * @param example 例子
     * @return
     */
    protected String getExample(String example)
    {
        // Example: "a()" gives "<br /><br /><b>示例：</b><br /><code>a()</code>"; a blank or null
        // example gives the empty string.
        StringBuffer sb = new StringBuffer();
        if (StringUtil.isNotBlank(example))
        {
            sb.append(NEW_LINE);
            sb.append(NEW_LINE);
            sb.append("<b>示例：</b>");
            sb.append(NEW_LINE);
            sb.append("<code>").append(example).append("</code>");
        }
        return sb.toString();
    }

    protected String getUserAgents(Collection<String> userAgentNames)
    {
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }
}
