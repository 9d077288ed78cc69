/*
 * Extends the commons-io FileUtils without adding members, so its static helpers can be reached
 * under this name.
 */
package com.obnero.util;

import org.apache.commons.io.FileUtils;

public class FileUtilsEx extends FileUtils {

}
