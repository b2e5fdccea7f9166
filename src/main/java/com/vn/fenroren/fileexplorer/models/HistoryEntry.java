/*
 * One back-navigation step: the title and directory to restore, plus scroll position fields.
 */
package com.vn.fenroren.fileexplorer.models;

import java.io.File;

public class HistoryEntry {
	public String title;
	public File dir;
	public int scrollItem;
	public int scrollOffset;
}
