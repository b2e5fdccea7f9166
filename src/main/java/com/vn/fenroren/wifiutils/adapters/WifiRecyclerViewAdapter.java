/*
 * Shows a list of Wifi models in RecyclerView rows, each with the name, the password under a
 * localized label, and the position. A share button in each row sends the name and password as
 * plain text through ACTION_SEND. The adapter holds the list it was given, so its size and
 * contents are read at bind time.
 */
package com.vn.fenroren.wifiutils.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vn.fenroren.wifiutils.R;
import com.vn.fenroren.wifiutils.models.Wifi;

import java.util.List;

/**
 * Lớp dùng để hỗ trợ lấy data wifi vào recyclerview
 */

public class WifiRecyclerViewAdapter extends RecyclerView.Adapter {

    private List<Wifi> wifiList;
    private String passLabel;
    private Context context;

    public WifiRecyclerViewAdapter(Context context, List<Wifi> wifiList) {
        this.wifiList = wifiList;
        // The label is read once here and reused for every row and for the share text.
        this.passLabel = context.getString(R.string.text_label_pass);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WifiViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_recycler_view_wifi, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Wifi wifi = wifiList.get(position);

        WifiViewHolder wifiViewHolder = (WifiViewHolder)holder;
        wifiViewHolder.tvName.setText("Wifi: "+wifi.Name);
        wifiViewHolder.tvPass.setText(passLabel+ ": "+wifi.Pass);
        // Concatenating with "" makes the position text, so setText never receives a bare number
        // that could be read as a resource id.
        wifiViewHolder.tvPost.setText("" + wifi.Position);

        // Rebound on every bind so sharing uses the wifi now shown in a recycled row.
        wifiViewHolder.btShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWifi(wifi);
            }
        });



    }

    private void shareWifi(Wifi wifi) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The text matches the row: name Home with pass 1234 gives "Wifi: Home", a line break,
        // then the label, a colon and 1234.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Wifi: " + wifi.Name + "\n" + passLabel + ": " + wifi.Pass);
        context.startActivity(sendIntent);
    }

    @Override
    public int getItemCount() {
        // Counts the list as it is when asked, so changes to the list show only after the adapter
        // is notified.
        return wifiList.size();
    }

    /**
     * viewholder dùng để tạo ra đối tượng giúp ánh xạ đến recycler view
     *      và sử dụng lại khi bị recycle
     */
    private static class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPass, tvPost;
        View btShare;

        WifiViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.row_recycler_view_tvName);
            tvPass = itemView.findViewById(R.id.row_recycler_view_tvPass);
            tvPost = itemView.findViewById(R.id.row_recycler_view_tvPost);
            btShare = itemView.findViewById(R.id.row_recycler_view_imvShare);
        }
    }
}
