/*
 * Declares an empty public class with no fields or methods.
 */
package cn.welvelin.law;

public class Old {}
