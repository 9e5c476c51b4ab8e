package com.prirovio.language.js;

/**
 * Module types of the script block of a .vue file. Processed as a plain module for now; the
 * single-file-component handling comes with the Vue indexing.
 */
public class VueModuleProcessor extends CommonModuleProcessor
{
}
