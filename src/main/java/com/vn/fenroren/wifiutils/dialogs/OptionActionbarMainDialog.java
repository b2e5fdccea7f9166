/*
 * Popup menu anchored below a given view, built from a layout whose main LinearLayout children all
 * use this object as their click listener. A tap closes the popup. For the backup, restore or
 * rate-app entries, it then passes the matching Option to the listener if one is set. Build it
 * once with an Activity and call show with an anchor for each display.
 */
package com.vn.fenroren.wifiutils.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vn.fenroren.wifiutils.R;

public class OptionActionbarMainDialog implements View.OnClickListener{
    private PopupWindow popupWindow;
    private OnOptionActionbarMainSelectListener onOptionActionbarMainSelectListener;

    public OptionActionbarMainDialog(Activity activity) {
        this.popupWindow = new PopupWindow(getView(activity), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside-touchable and focusable so that
        // touching outside the popup closes it.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
    }

    private View getView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_actionbar_main_option, null);
        LinearLayout linearLayout = view.findViewById(R.id.view_dialog_actionbar_main_option_llMain);
        // Only the direct children of the main layout get the listener; views nested deeper inside
        // them do not.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            linearLayout.getChildAt(i).setOnClickListener(this);
        }
        return view;
    }

    public void setOnOptionActionbarMainSelectListener(OnOptionActionbarMainSelectListener onOptionActionbarMainSelectListener) {
        this.onOptionActionbarMainSelectListener = onOptionActionbarMainSelectListener;
    }

    @Override
    public void onClick(View view) {
        // The popup closes before dispatch for any child tapped, including ones with no case
        // below.
        popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.view_dialog_actionbar_main_option_tvBackup:
                if (onOptionActionbarMainSelectListener != null) {
                    onOptionActionbarMainSelectListener.onOptionActionbarMainSelect(Option.BACKUP);
                }
                break;
            case R.id.view_dialog_actionbar_main_option_tvRestore:
                if (onOptionActionbarMainSelectListener != null) {
                    onOptionActionbarMainSelectListener.onOptionActionbarMainSelect(Option.RESTORE);
                }
                break;
            case R.id.view_dialog_actionbar_main_option_tvRateApp:
                if (onOptionActionbarMainSelectListener != null) {
                    onOptionActionbarMainSelectListener.onOptionActionbarMainSelect(Option.RATE_APP);
                }
                break;
        }
    }

    public void show(View v) {
        popupWindow.showAsDropDown(v);
    }

    public enum Option {
        BACKUP, RESTORE, RATE_APP
    }

    public interface OnOptionActionbarMainSelectListener {
        void onOptionActionbarMainSelect(Option option);
    }
}
