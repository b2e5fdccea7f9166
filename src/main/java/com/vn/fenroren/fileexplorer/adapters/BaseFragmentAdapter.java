package com.vn.fenroren.fileexplorer.adapters;

import android.widget.BaseAdapter;

/**
 * Base of the file chooser's list adapters.
 */
public abstract class BaseFragmentAdapter extends BaseAdapter {
}
