package com.prirovio.core.mobile.model;

/**
 * Developer info (manifest developer node); validation fills in an empty object when missing
 */
public class Developer {
}
