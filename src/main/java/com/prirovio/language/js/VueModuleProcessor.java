package com.prirovio.language.js;

/**
 * Module types of the script block of a .vue file. `export default {...}` is read as component
 * options by the common processing, so nothing is added here.
 */
public class VueModuleProcessor extends CommonModuleProcessor
{
}
