/*
 * Fills rows of row_list_view_file from a buffer of Google Drive Metadata, drawing folders and
 * files differently. New row views get a FileViewHolder stored as their tag, and recycled views
 * reuse it. Tapping a row or its delete button calls the same OnFileItemListViewClickListener with
 * that row's metadata. The listener must tell the two taps apart by the view it receives. While no
 * listener is set, taps do nothing.
 */
package com.vn.fenroren.wifiutils.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;
import com.squareup.picasso.Picasso;
import com.vn.fenroren.fileexplorer.utils.FileUtils;
import com.vn.fenroren.wifiutils.R;

/**
 * Adapter lấy data vào list view
 */

public class GoogleDriveFileAdapter extends DataBufferAdapter<Metadata> {

    private Picasso picasso;
    private OnFileItemListViewClickListener onFileItemListViewClickListener;

    public GoogleDriveFileAdapter(Context context) {
        super(context, R.layout.row_list_view_file);
        // One Picasso instance is shared by every row.
        picasso = Picasso.get();

    }

    public void setOnFileItemListViewClickListener(OnFileItemListViewClickListener listener) {
        this.onFileItemListViewClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built only for a freshly inflated view; a recycled view already carries one
        // in its tag.
        if (convertView == null) {
            // if nếu null thì tạo mới
            convertView = View.inflate(getContext(), R.layout.row_list_view_file, null);

            FileViewHolder holder = new FileViewHolder();
            holder.imvContent = convertView.findViewById(R.id.row_list_view_file_imvContent);
            holder.tvExtension = convertView.findViewById(R.id.row_list_view_file_tvExtension);
            holder.tvType = convertView.findViewById(R.id.row_list_view_file_tvType);
            holder.tvTitle = convertView.findViewById(R.id.row_list_view_file_tvTitle);
            holder.ibtDelete = convertView.findViewById(R.id.row_list_view_file_ibtDelete);
            holder.vMain = convertView;

            convertView.setTag(holder);
        }
        final FileViewHolder holder = (FileViewHolder) convertView.getTag();

        final Metadata metadata = getItem(position);
        holder.tvTitle.setText(metadata.getTitle());
        // For files this text is replaced below with the part of the title after the last dot.
        holder.tvExtension.setText(metadata.getFileExtension());

        // Both branches set the icon, delete button, background and type text, because a recycled
        // row may still show values from a folder or a file.
        if (metadata.isFolder()) {
            picasso.load(R.drawable.ic_directory).into(holder.imvContent);
            holder.ibtDelete.setVisibility(View.INVISIBLE);
            holder.tvExtension.setBackgroundColor(Color.TRANSPARENT);
            holder.tvType.setText(R.string.text_label_folder);
        } else {
            picasso.load(R.drawable.ic_delete_black_24dp).into(holder.ibtDelete);
            holder.ibtDelete.setVisibility(View.VISIBLE);
            holder.tvExtension.setBackgroundColor(Color.GRAY);
            // Clears any folder icon left from recycling, so a file row shows only the extension
            // label.
            holder.imvContent.setImageDrawable(null);
            holder.tvType.setText(FileUtils.formatFileSize(metadata.getFileSize()));

            String filename = metadata.getTitle();
            // For "notes.v2.txt" lastIndexOf finds the last dot, giving "txt"; a title with no dot
            // gives -1 + 1 = 0, so the whole title is shown.
            String extensionText = filename.substring(filename.lastIndexOf(".") + 1);
            holder.tvExtension.setText(extensionText);
        }

        // Listeners are set again on every bind so they capture this position's metadata, not that
        // of an earlier item shown in the recycled view.
        holder.vMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFileItemListViewClickListener != null) {
                    onFileItemListViewClickListener.onFileItemClick(view, metadata);
                }
            }
        });

        // Uses the same callback as a row tap; the delete button itself is passed as the view.
        holder.ibtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFileItemListViewClickListener != null) {
                    onFileItemListViewClickListener.onFileItemClick(view, metadata);
                }
            }
        });

        return convertView;
    }

    /**
     * tạo viewholder để tái sử dụng
     */
    private static class FileViewHolder {
        View vMain;
        ImageView imvContent;
        TextView tvExtension, tvType, tvTitle;
        ImageButton ibtDelete;
    }


    public interface OnFileItemListViewClickListener {
        void onFileItemClick(View view, Metadata metadata);
    }
}
