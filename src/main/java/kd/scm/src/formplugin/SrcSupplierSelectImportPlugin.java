package kd.scm.src.formplugin;

/**
 * Declares an empty class with no members, base class or behaviour of its own.
 */
public class SrcSupplierSelectImportPlugin {}
