/*
 * Fixed lists of mode names and priority names, held as interface constants.
 */
package it.fc.cr2downloaddemo.util;

public interface Options {
	String[] modes = { "SCATTAEDOWNLOAD", "SCATTAEVEDI" };
	String[] priorities = { "BACKGROUND", "NORMAL" };
}
