/*
 * Turns storage media broadcasts into a reload request run on a Handler. An unmount waits one
 * second, and other actions run at once. run then asks the listener to reload the root list when
 * no directory was given, or that directory otherwise. Exceptions thrown by the listener are
 * logged and not rethrown.
 */
package com.vn.fenroren.fileexplorer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.File;

/**
 * Description: listening intent - attach or detach sdcard
 */
public class FileReceiver extends BroadcastReceiver implements Runnable {
	private OnLoadDataListener onLoadDataListener;
	private Handler handler;
	private File currentDir;

	public FileReceiver(File currentDir) {
		this.currentDir = currentDir;
		// The no-argument Handler binds to the looper of the constructing thread, so run executes
		// on that thread.
		this.handler = new Handler();
	}

	public void setOnLoadDataListener(OnLoadDataListener onLoadDataListener) {
		this.onLoadDataListener = onLoadDataListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
			handler.postDelayed(this, 1000);
		} else {
			handler.post(this);
		}
	}

	@Override
	public void run() {
		try {
			if (null != onLoadDataListener) {
				if (null == currentDir) {
					onLoadDataListener.onLoadDirRoot();
				} else {
					onLoadDataListener.onLoadFile(currentDir);
				}
			}
		} catch (Exception e) {
			Log.e("FileReceiver", e.toString());
		}
	}

	public interface OnLoadDataListener {
		void onLoadDirRoot();

		void onLoadFile(File directory);
	}
}
