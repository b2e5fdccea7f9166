/*
 * Reports either the chosen file together with the dialog that offered it, or a cancellation.
 */
package com.vn.fenroren.fileexplorer.interfaces;

import com.vn.fenroren.fileexplorer.dialogs.FileChoseDialog;

import java.io.File;

public interface OnFileSelectedListener {
	void onFileSelected(File file, FileChoseDialog dialog);

	void onCancelSelectFile();
}
