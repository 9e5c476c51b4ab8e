package com.talralin.editor.html.contentassist.model;

/**
 * Browser (platform) support info of the HTML metadata, the same as the JS model's: when the
 * platform is "url", the version field holds a reference link.
 */
public class UserAgentElement extends com.talralin.editor.js.contentassist.model.UserAgentElement
{
}
