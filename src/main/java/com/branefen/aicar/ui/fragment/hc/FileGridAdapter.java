/*
 * Binds a list of FileItem records to a sticky-header grid. Each cell shows a thumbnail, a time of
 * day, a size or child count, an optional type badge, download progress, a selection checkbox and
 * a mark for files already present in local app folders. Items are grouped under headers by their
 * date key, and each header reads today, yesterday or a formatted date, depending on the item's
 * timestamp. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged; setSelectMode and setSelectedPosition do the same after updating the flags
 * that getView reads.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.branefen.aicar.R;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.collection.FileTypeUtil;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.DensityUtils;
import com.branefen.libnet.file.widget.SquareProgressBar;
import com.branefen.libnet.file.worker.AppDirectories;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Held by reference, not copied; getCount, getItem, getView and getHeaderId all index straight
     * into it, so any change must be followed by notifyDataSetChanged.
     */
    private List<FileItem> files = null;
    private boolean selectMode = false;
    private boolean showThumbnail;
    /**
     * Pixel height given to every cell: a third of the screen width plus 10dp, e.g. a width of
     * 1080 px at density 3 gives 360 + 30 = 390 px.
     */
    private int itemHeight;
    /**
     * -1 means no cell is drawn selected, since no position equals it.
     */
    private int selectedPosition = -1;

    public FileGridAdapter(Context context, List<FileItem> files, boolean showThumbnail) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.files = files;
        this.showThumbnail = showThumbnail;
        // The context must be an Activity, because the display width is read through its window
        // manager.
        int width = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
        itemHeight = width / 3 + DensityUtils.dp2px(this.context, 10.0F);
    }

    /**
     * Redraws at once so that visible cells show or hide their checkboxes.
     */
    public void setSelectMode(boolean isSelectMode) {
        this.selectMode = isSelectMode;
        this.notifyDataSetChanged();
    }

    /**
     * Marks the cell the user last picked (shown selected).
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem item = files.get(position);
        ItemHolder holder = null;
        View view = convertView;
        // New cells get the fixed itemHeight; recycled cells keep the params set when they were
        // first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.hc_grid_item, null);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }

        // createItemHolder caches the holder in the view's tag, so a recycled view reuses its
        // looked-up children.
        holder = (ItemHolder) view.getTag();
        if (holder == null) {
            holder = createItemHolder(view);
        }
        // Background and selected state are set on every bind because a recycled view still
        // carries the previous cell's state.
        holder.container.setBackgroundResource(R.drawable.press_selector);
        holder.container.setSelected(position == selectedPosition);
        if (showThumbnail) {
            String thumbUrl=item.thumbUrl;
            if (!TextUtils.isEmpty(thumbUrl)) {
                Log.d("123->", "Glide  thumbUrl=" + thumbUrl);
                Glide.with(context).load(thumbUrl)
                        .placeholder(R.drawable.thumbnail_default)
                        .error(R.drawable.thumbnail_default)
                        .centerCrop()
                        .into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(R.drawable.thumbnail_default);
            }
        } else {
            String path = item.getPath();
            String picUrl = TextUtils.isEmpty(item.picUrl) ? "file://" + path : item.picUrl;
            Glide.with(context).load(picUrl)
                    .placeholder(R.drawable.thumbnail_default)
                    .error(R.drawable.thumbnail_default)
                    .centerCrop()
                    .into(holder.thumbnail);
        }
        // Directories show their child count in the size field and hide the progress and badge
        // views.
        if (item.dir) {
            if (!item.sizeHidden) {
                holder.sizeText.setText(item.sub + "");
            }
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadProgressText.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            int type = FileTypeUtil.getFileType(item.name);

            // Type 2 from FileTypeUtil gets a badge, with the alternate drawable when the name
            // contains _MP; every other type hides the badge.
            if (type == 2) {
                if (item.name.contains("_MP")) {
                    holder.typeIcon.setImageResource(R.drawable.video_mp);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.video);
                }
                holder.typeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
            if (!item.sizeHidden) {
                String sizeText = this.formatSize(item.size);
                holder.sizeText.setText(sizeText);
            }

            if (item.downloading) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.progress);

                holder.downloadProgressText.setVisibility(View.VISIBLE);
                // Progress 0 during a download shows the waiting message instead of 0%.
                if (item.progress == 0) {
                    holder.downloadProgressText.setText(R.string.wait_for_download);
                } else {
                    holder.downloadProgressText.setText(item.progress + "%");
                }

            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadProgressText.setVisibility(View.GONE);
            }
        }
        long ptime = item.time;
        // Shows only hour and minute in the default time zone; the day is carried by the section
        // header.
        SimpleDateFormat ph = new SimpleDateFormat("HH:mm");
        String date = ph.format(new Date(ptime));
        holder.dateText.setText(date);
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.selected);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // A cell counts as downloaded when a file with the same name exists in any of the three
        // app directories; this checks the file system on every bind.
        if (new File(AppDirectories.captureDir, item.name).exists()
                || new File(AppDirectories.baseDir, item.name).exists()
                || new File(AppDirectories.lockDir, item.name).exists()) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedIcon.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // The grid puts one header above each run of consecutive items with equal keys, so items
        // of one date must sit next to each other in the list.
        return files.get(i).getDateKey();
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderHolder holder = null;
        View convertView = view;
        FileItem item = files.get(i);
        if (convertView == null) {
            LogUtils.d(new Object[]{"CarSvc.FileAdapter", "getHeaderView() " + "convertView == null" + " position = " + i});
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.list_header, null);
            holder.title = (TextView) convertView.findViewById(R.id.title_date);
            holder.position=(TextView)convertView.findViewById(R.id.tv_position_phone);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        Date date = new Date(item.time);

        // The CommonUtils day starts are in seconds and item.time is in milliseconds, hence the *
        // 1000L; the comparisons are strict, so a time exactly at midnight falls into the earlier
        // bucket.
        if (item.time > CommonUtils.getTodayStartSeconds() * 1000L) {
            holder.title.setText(R.string.post_view_time_insidetoday);
        } else if (item.time > CommonUtils.getYesterdayStartSeconds() * 1000L) {
            holder.title.setText(R.string.post_view_time_insideyesterday);
        } else {
            holder.title.setText(CommonUtils.formatDate(date));
        }
        // The location line is hidden when the item has no position text.
        if(!TextUtils.isEmpty(item.position)){
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText(item.position);
        }else{
            holder.position.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ItemHolder {
        View container;
        TextView dateText;
        TextView sizeText;
        TextView downloadProgressText;
        ImageView thumbnail;
        ImageView typeIcon;
        CheckBox checkBox;
        ImageView downloadedIcon;
        SquareProgressBar progressBar;
    }

    private class HeaderHolder {
        TextView title;
        TextView position;

    }

    /**
     * Each child is looked up once here, and the holder is stored in the tag for later getView
     * calls.
     */
    private ItemHolder createItemHolder(View base) {
        ItemHolder holder = new ItemHolder();
        holder.container = base.findViewById(R.id.item_container);
        holder.dateText = (TextView) base.findViewById(R.id.item_date);
        holder.sizeText = (TextView) base.findViewById(R.id.item_size);
        holder.downloadProgressText = (TextView) base.findViewById(R.id.download_progress);
        holder.thumbnail = (ImageView) base.findViewById(R.id.item_img);
        holder.typeIcon = (ImageView) base.findViewById(R.id.item_type);
        holder.checkBox = (CheckBox) base.findViewById(R.id.select_box);
        holder.downloadedIcon = (ImageView) base.findViewById(R.id.is_downloaded);
        holder.progressBar = (SquareProgressBar) base.findViewById(R.id.download_progressbar);

        base.setTag(holder);

        return holder;
    }

    // Keeps one digit after the decimal point, truncated
    private String formatSize(long filesize) {
        String byteSize = "";
        // Picks the largest unit the size reaches, then cuts the float text one digit after the
        // point, e.g. 1310720 bytes is 1.25 MB, the text "1.25" becomes 1.2MB; the appended zeros
        // keep the cut within the string.
        if (filesize >= 1024 * 1024 * 1024) {
            float f = (float) filesize / (1024 * 1024 * 1024);

            String str = String.valueOf(f);
            int index = str.indexOf(".");
            byteSize = (str + "000").substring(0, index + 2) + "GB";
        } else if (filesize >= 1024 * 1024) {
            float f = (float) filesize / (1024 * 1024);
            String str = String.valueOf(f);
            int index = str.indexOf(".");
            byteSize = (str + "000").substring(0, index + 2) + "MB";
        } else if (filesize >= 1024) {
            float f = (float) filesize / 1024;
            String str = String.valueOf(f);
            int index = str.indexOf(".");
            byteSize = (str + "000").substring(0, index + 2) + "KB";
        } else if (filesize < 1024) {
            // Below 1 KB the exact count is shown, e.g. 512B; negative sizes also end up here.
            byteSize = String.valueOf(filesize) + "B";
        }
        return byteSize;
    }

}
