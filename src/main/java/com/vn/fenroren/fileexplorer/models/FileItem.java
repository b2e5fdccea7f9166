package com.vn.fenroren.fileexplorer.models;

import java.io.File;

/**
 * One row of the file chooser. A null file stands for the ".." row.
 */
public class FileItem {
	public String title = "";
	public String subtitle = "";
	public String ext = "";
	public String thumb = "";
	public int icon;
	public File file;
}
