package com.prirovio.language.js;

/**
 * Module types of the script block of a quick-app page (.ux, .nml). Processed as a plain module
 * for now; the page-specific handling comes with the quick-app indexing.
 */
public class QuickAppModuleProcessor extends CommonModuleProcessor
{
}
