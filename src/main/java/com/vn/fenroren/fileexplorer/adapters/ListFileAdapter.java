package com.vn.fenroren.fileexplorer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.vn.fenroren.fileexplorer.R;
import com.vn.fenroren.fileexplorer.models.FileItem;

import java.util.ArrayList;

/**
 * Adapter for file rows. It keeps the caller's list by reference, so the caller's later changes to
 * it show up on the next redraw.
 */
public class ListFileAdapter extends BaseFragmentAdapter {

    private Context mContext;
    private ArrayList<FileItem> items;
    private Picasso picasso;
    private OnItemClickListener onItemClickListener;

    public ListFileAdapter(Context context, ArrayList<FileItem> items) {
        mContext = context;
        this.items = items;
        picasso = Picasso.get();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type count is 2, so types must stay 0 or 1: 0 for a non-empty subtitle, 1 for an
        // empty one. subtitle must not be null.
        return (items.get(position).subtitle.length() > 0) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.row_list_view_file, parent, false);
            // The holder is kept in the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(new FileViewHolder(convertView));
        }

        final FileViewHolder viewHolder = (FileViewHolder) convertView.getTag();
        final FileItem fileItem = items.get(position);

        viewHolder.tvName.setText(fileItem.title);
        viewHolder.tvType.setText(fileItem.subtitle);

        // Rows are recycled, so each branch must set the image and both visibilities itself, or a
        // reused row keeps the old row's state.
        if (fileItem.icon != 0) {
            picasso.load(fileItem.icon).into(viewHolder.imvContent);
            viewHolder.tvExtension.setVisibility(View.GONE);
            viewHolder.ibtDelete.setVisibility(View.GONE);
        } else {
            // Clears the image a recycled icon row may have left behind, and its load if pending.
            picasso.cancelRequest(viewHolder.imvContent);
            viewHolder.imvContent.setImageDrawable(null);
            // Upper-cased and cut to at most 4 chars: "jpeg" gives "JPEG", "wcbfx" gives "WCBF"
            // and so also gets the delete button. ext must not be null here.
            String text =
                    fileItem.ext.toUpperCase().substring(0, Math.min(fileItem.ext.length(), 4));
            viewHolder.tvExtension.setText(text);

            // Only WCBF files can be deleted from the list
            if ("WCBF".equals(text)) {
                viewHolder.ibtDelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ibtDelete.setVisibility(View.GONE);
            }

            viewHolder.tvExtension.setBackgroundColor(Color.GRAY);
            viewHolder.tvExtension.setVisibility(View.VISIBLE);

            picasso.load(R.drawable.ic_delete_black_24dp).into(viewHolder.ibtDelete);
        }

        viewHolder.vMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, fileItem);
                }
            }
        });

        // The delete button uses the same callback as the row, so the listener tells them apart by
        // the view passed in.
        viewHolder.ibtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, fileItem);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, FileItem fileItem);
    }

    private static class FileViewHolder {
        ImageView imvContent;
        TextView tvName;
        TextView tvType;
        TextView tvExtension;
        ImageButton ibtDelete;
        View vMain;

        FileViewHolder(View convertView) {
            imvContent = convertView.findViewById(R.id.row_list_view_file_imvContent);
            tvName = convertView.findViewById(R.id.row_list_view_file_tvTitle);
            tvType = convertView.findViewById(R.id.row_list_view_file_tvType);
            tvExtension = convertView.findViewById(R.id.row_list_view_file_tvExtension);
            ibtDelete = convertView.findViewById(R.id.row_list_view_file_ibtDelete);
            vMain = convertView;
        }
    }
}
