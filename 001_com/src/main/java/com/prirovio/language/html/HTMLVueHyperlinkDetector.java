package com.prirovio.language.html;

/**
 * 普通 HTML 页面（html、wxml、php、asp）的跳转定义，按 Vue 规则处理模板。
 */
public class HTMLVueHyperlinkDetector extends VueHyperlinkDetector
{
}
