package com.prirovio.language.js;

/**
 * Module types of the script block of a quick-app page (.ux, .nml). The page's exported functions
 * come out of the common processing as members of `<page>.exports`, so nothing is added here.
 */
public class QuickAppModuleProcessor extends CommonModuleProcessor
{
}
