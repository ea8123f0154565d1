/*
 * Shows download entries (FileInfo) with name, size, progress, a pause/resume control and an
 * edit-mode check box, and keeps them in step with DownloadService. getView builds each row in
 * full. pauseDownload, updateProgress and finishDownload find an entry by id, update that FileInfo
 * in place and repaint only its row through getViewHolder and updateItem, with no full
 * notifyDataSetChanged. Tapping the progress area flips the pause flag and sends ACTION_START or
 * ACTION_STOP to the service. Tapping the check box changes checkedCount and tells the hosting
 * DownloadListActivity whether every entry is checked.
 */
package com.beltefen.adupsbrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.DownloadListActivity;
import com.beltefen.adupsbrowser.callback.ActionMarker;
import com.beltefen.adupsbrowser.downloadinfo.FileInfo;
import com.beltefen.adupsbrowser.service.DownloadService;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.utils.FileUtils;

import java.util.List;

import mobilebrowser.explore.web.R;

public class DownloadListAdapter extends BaseAdapter {

    private Context context = null;
    private List<FileInfo> files = null;
    /**
     * The ListView that shows this adapter; getViewHolder uses it to map a list position to an
     * on-screen row.
     */
    private ListView listView ;
    private boolean editMode = false;
    /**
     * Count of checked entries, changed by the check box handler and by setCheckedCount and
     * compared with files.size() to detect that all entries are checked.
     */
    private int checkedCount = 0;

     ActionMarker listener;

    public DownloadListAdapter(Context context, ListView listView ,List<FileInfo> files,ActionMarker listener) {
        this.context = context;
        this.files = files;
        this.listView = listView;
        this.listener = listener;
    }

    static class DownloadViewHolder {
        TextView title;
        TextView sizeText;
        ProgressBar progressBar;
        RelativeLayout progressLayout;
        RelativeLayout itemLayout;
        LinearLayout checkLayout;
        ImageView fileIcon;
        ImageView controlButton;
        ImageView checkImage;
    }

    /**
     * Maps the type code to a drawable; a code not listed leaves iconResId at 0, and
     * setImageResource(0) shows no image.
     */
    private void setFileIcon(DownloadViewHolder holder, int position) {

        int iconResId = 0;

        // File type codes as returned by BrowserUtils.getFileType
        switch (BrowserUtils.getFileType(files.get(position).getFileName())) {

            case 2:
                iconResId = R.drawable.video_img;
                break;
            case 0:
                iconResId = R.drawable.voice_img;
                break;
            case 4:
                iconResId = R.drawable.image_img;
                break;
            case 1:
                iconResId = R.drawable.compress_img;
                break;
            case 3:
                iconResId = R.drawable.normal_img;
                break;
            case 5:
                iconResId = R.drawable.install_img;
                break;
            case -1:
                iconResId = R.drawable.unkown_img;
                break;
        }

        holder.fileIcon.setImageResource(iconResId);

    }

    /**
     * Repaints one row from its FileInfo with the same rules as getView, minus listeners and file
     * icon, so a progress report costs no full rebind.
     */
    private void updateItem(DownloadViewHolder holder, int position) {

        // The row is not on screen; getView shows the new state once it is.
        if (holder == null) {
            return;
        }

        if (files.get(position).isPause()) {
            holder.controlButton.setImageResource(R.drawable.download_down);
        } else {
            holder.controlButton.setImageResource(R.drawable.download_stop);
        }

        holder.progressBar.setProgress(files.get(position).getFinished());
        holder.title.setText(files.get(position).getFileName());

        // A length of 0 or less means the total is not known yet and shows as 0/0; otherwise the
        // text is downloaded/total, each formatted by FileUtils.formatSize.
        if (files.get(position).getLength() <= 0) {
            holder.sizeText.setText("0/0");
        } else {
            holder.sizeText.setText(FileUtils.formatSize(context, files.get(position).getDownloadLength()+"") + "/" + FileUtils.formatSize(context, files.get(position).getLength()+""));
        }

        // At 100 percent the downloaded length is forced to the total, the control and bar are
        // hidden, and the size shows the formatted total on both sides of the slash.
        if (files.get(position).getFinished() == 100) {
            files.get(position).setDownloadLength(files.get(position).getLength());
            holder.controlButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeText.setText(FileUtils.formatSize(context, files.get(position).getLength()+"") + "/" + FileUtils.formatSize(context, files.get(position).getLength()+""));
        } else {
            holder.controlButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        if (editMode) {
            holder.checkLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }

        if (files.get(position).isCheck()) {
            holder.checkImage.setImageResource(R.drawable.bookmarks_select);
        } else {
            holder.checkImage.setImageResource(R.drawable.bookmarks_unselect);
        }
    }


    public int getCheckedCount() {
        return checkedCount;
    }

    // Returns the holder of a visible row, or null if the row is not on screen
    public DownloadViewHolder  getViewHolder(ListView listView ,int pos){

        DownloadViewHolder holder=null;

        if (listView!=null){
            // getFirstVisiblePosition is the adapter position of child 0 and getChildCount the
            // number of children, so pos - first is the child index; with first = 5 and 4
            // children, pos 7 maps to child 2, while pos 3 (index -2) or pos 9 (index 4) gives
            // null.
            int first =  listView.getFirstVisiblePosition();
            int last =  listView.getChildCount();
            int wantPosition = pos - first;

            if (wantPosition < 0 || wantPosition >= last) {
                return holder ;
            }

            View view =  listView.getChildAt(wantPosition);

            // The tag is the holder stored in getView, so the row must have been inflated by this
            // adapter.
            holder = (DownloadViewHolder) view.getTag();

        }
        return holder;
    }

    /**
     * Overwrites the count directly; a caller that changes check flags in bulk must keep it equal
     * to the number of checked entries, since the all-checked test in getView relies on it.
     */
    public void setCheckedCount(int count) {
        this.checkedCount = count;
    }


    /**
     * Marks the first entry with this id as paused and repaints its row if it is visible; an
     * unknown id changes nothing, and files.set writes back the same object.
     */
    public void pauseDownload(String fileId) {

        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getId().equals(fileId)) {
                FileInfo file = files.get(i);
                file.setPause(true);
                files.set(i, file);
                DownloadViewHolder holder = getViewHolder(listView , i);
                updateItem(holder, i);
                break;
            }
        }
    }

    /**
     * Copies the percent, total length, downloaded length and path into the matching FileInfo,
     * clears its pause flag and repaints only the visible row.
     */
    public void updateProgress(String fileId, int progress, long length, long downloadLength, String downloadPath) {

        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getId().equals(fileId)) {
                FileInfo file = files.get(i);
                file.setFinished(progress);
                file.setLength(length);
                file.setDownloadLength(downloadLength);
                file.setDownloadPath(downloadPath);
                file.setPause(false);
                files.set(i, file);
                DownloadViewHolder holder = getViewHolder(listView , i);
                updateItem(holder, i);
                break;
            }
        }
    }

    /**
     * With isFinish the entry becomes 100 percent with downloaded length equal to length;
     * otherwise only the path is stored and the entry is left paused with its progress unchanged.
     */
    public void finishDownload(String fileId, String downloadPath, long length, boolean isFinish) {

        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getId().equals(fileId)) {
                FileInfo file = files.get(i);
                file.setDownloadPath(downloadPath);
                // Cleared here and set again below when the download did not finish, so the final
                // flag equals !isFinish.
                file.setPause(false);

                if (isFinish) {
                    file.setFinished(100);
                    file.setLength(length);
                    file.setDownloadLength(length);
                } else {
                    file.setPause(true);
                }

                files.set(i, file);
                DownloadViewHolder holder = getViewHolder(listView , i);
                updateItem(holder, i);
                break;
            }
        }

    }


    /**
     * Rebinds all rows so the check boxes appear or vanish.
     */
    public void setEditMode(boolean editStatus) {
        editMode = editStatus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {

        final DownloadViewHolder holder;

        // A new row is inflated only when no recycled view is passed; a recycled one reuses the
        // holder kept in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.downloadchilditem, null);
            holder = new DownloadViewHolder();
            holder.itemLayout = view.findViewById(R.id.child_item);
            holder.title = view.findViewById(R.id.file_name_tv);
            holder.sizeText = view.findViewById(R.id.FileSize_tv);
            holder.checkLayout = view.findViewById(R.id.check_layout);
            holder.checkImage = view.findViewById(R.id.check_img);
            holder.fileIcon = view.findViewById(R.id.fileIcon_img);
            holder.progressBar = view.findViewById(R.id.progressBar);
            holder.progressLayout = view.findViewById(R.id.progress_layout);
            holder.controlButton = view.findViewById(R.id.downloadControl_btn);

            // Progress is a percentage, matching getFinished and the value 100 tested for
            // completion.
            holder.progressBar.setMax(100);
            holder.progressBar.setTag(files.get(pos).getId());
            view.setTag(holder);
        } else {
            holder = (DownloadViewHolder) view.getTag();
        }

        holder.progressBar.setProgress(files.get(pos).getFinished());
        holder.title.setText(files.get(pos).getFileName());

        if (files.get(pos).getLength() <= 0) {
            holder.sizeText.setText("0/0");
        } else {
            holder.sizeText.setText(FileUtils.formatSize(context, files.get(pos).getDownloadLength()+"") + "/" + FileUtils.formatSize(context, files.get(pos).getLength()+""));
        }

        // Same completion rule as updateItem, which also writes the total back into the model's
        // downloaded length.
        if (files.get(pos).getFinished() == 100) {
            files.get(pos).setDownloadLength(files.get(pos).getLength());
            holder.controlButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeText.setText(FileUtils.formatSize(context, files.get(pos).getLength()+"") + "/" + FileUtils.formatSize(context, files.get(pos).getLength()+""));
        } else {
            holder.controlButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        if (editMode) {
            holder.checkLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }

        if (files.get(pos).isCheck()) {
            holder.checkImage.setImageResource(R.drawable.bookmarks_select);
        } else {
            holder.checkImage.setImageResource(R.drawable.bookmarks_unselect);
        }

        // Toggles the check flag and checkedCount together. Unchecking tells the activity that not
        // all entries are checked, and reaching files.size() tells it that all are; the context
        // must be a DownloadListActivity for these casts.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (files.get(pos).isCheck()) {
                    files.get(pos).setCheck(false);
                    checkedCount--;
                    ((DownloadListActivity)context).updateBackButton(false);
                } else {
                    files.get(pos).setCheck(true);
                    checkedCount++;
                }

                // The image is updated on the row the ListView holds for pos, which is the tapped
                // row.
                DownloadViewHolder holder =  getViewHolder(listView , pos);

                if (files.get(pos).isCheck()) {
                    holder.checkImage.setImageResource(R.drawable.bookmarks_select);
                } else {
                    holder.checkImage.setImageResource(R.drawable.bookmarks_unselect);
                }

                if (checkedCount == files.size()){
                   ((DownloadListActivity)context).updateBackButton(true);
                }


            }
        });

        if (files.get(pos).isPause()) {
            holder.controlButton.setImageResource(R.drawable.download_down);
        } else {
            holder.controlButton.setImageResource(R.drawable.download_stop);
        }

        setFileIcon(holder, pos);

        // Tapping the progress area pauses a running download or resumes a paused one through the
        // service.
        holder.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped before the intent is built, so the service receives the
                // FileInfo in its new state.
                if (files.get(pos).isPause()) {
                    files.get(pos).setPause(false);
                    Intent sIntent = new Intent(context, DownloadService.class);
                    sIntent.setAction("ACTION_START");
                    sIntent.putExtra("fileInfo", files.get(pos));
                    context.startService(sIntent);
                } else {
                    files.get(pos).setPause(true);
                    Intent sIntent = new Intent(context, DownloadService.class);
                    sIntent.setAction("ACTION_STOP");
                    sIntent.putExtra("fileInfo", files.get(pos));
                    context.startService(sIntent);
                }

                // The control icon follows the new flag at once, without waiting for the service
                // to report back.
                DownloadViewHolder holder = getViewHolder(listView , pos);
                if (files.get(pos).isPause()) {
                    holder.controlButton.setImageResource(R.drawable.download_down);
                } else {
                    holder.controlButton.setImageResource(R.drawable.download_stop);
                }
            }
        });

        return view;
    }


}
