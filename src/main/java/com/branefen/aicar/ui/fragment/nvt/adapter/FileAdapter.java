/*
 * Binds a list of FileItems to grid cells and to sticky headers that group the cells. getHeaderId
 * returns each item's date key, so neighbouring items that share a key fall under one header.
 * getHeaderView labels that header as today, yesterday or a formatted date, and adds the item's
 * location when it has one. getView reuses an ItemHolder kept in the view tag. It loads the
 * thumbnail with Glide and shows either a child count for directories or size, type icon and
 * download progress for files, plus the time and an optional checkbox. The list is held by
 * reference, so callers change it and then call setSelectable or refresh to redraw.
 */
package com.branefen.aicar.ui.fragment.nvt.adapter;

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
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Grid adapter for FileItems, grouped under sticky headers by getDateKey(). remote picks the
 * thumbnail source: thumbUrl when true, otherwise the item url or a local thumb path.
 */
public class FileAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy; every position passed in by the grid indexes straight
     * into it.
     */
    private List< FileItem > items=null;
    /**
     * While true, every cell shows its checkbox bound to item.selected; it changes only through
     * setSelectable, which redraws the grid.
     */
    private boolean selectable=false;

    private boolean remote;
    /**
     * Fixed pixel height given to every cell's layout params in getView.
     */
    private int itemSize;

    public FileAdapter(Context context, List< FileItem > items, boolean remote) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.remote = remote;

        // The context must be an Activity or this cast throws. Example: on a 1080-pixel-wide
        // display the height is 360 plus the pixel value of 10dp.
        itemSize = ((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth() /3+ DensityUtils.dp2px(this.context, 10);

    }

    public void setSelectable( boolean value ){
        selectable=value;
        this.notifyDataSetChanged();
    }

    /**
     * Redraws all cells from the current list contents.
     */
    public void refresh( int tag ){
        this.notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        FileItem item = items.get(position);
        if (convertView == null) {
            // The view is inflated without a parent, so no grid layout params come from the XML;
            // the next line sets them to full column width and a fixed itemSize height.
            convertView = inflater.inflate(R.layout.grid_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));

        }
        // The holder is created once per view and stored in its tag, so recycled views skip the
        // findViewById lookups.
        holder = (ItemHolder) convertView.getTag();
        if (holder == null) {
            holder = createItemHolder(convertView);
        }
        // The pressed-state background is set again on every bind, whether the view is new or
        // recycled.
        holder.container.setBackgroundResource(R.drawable.press_selector);
        if( remote ){
            String thumbUrl = item.thumbUrl;

            // With no thumbUrl, Glide is not called; the default image is shown as the background
            // and the image drawable is cleared, so a recycled cell does not keep another item's
            // picture.
            if(!TextUtils.isEmpty(thumbUrl)){

                Log.d("123->","Glide  thumbUrl="+ thumbUrl);

                Glide.with(context)
                        .load(thumbUrl)
                        .placeholder(R.drawable.thumbnail_default)
                        .error(R.drawable.thumbnail_default)
                        .centerCrop().into(holder.thumbnail);

            }else{
                holder.thumbnail.setBackgroundResource(R.drawable.thumbnail_default);
                holder.thumbnail.setImageDrawable(null);
            }

        }else{
            // show thumbnail
            String thumbPath = item.getPath();
            String fileUrl = "";
            if( TextUtils.isEmpty( item.url ) ){
                fileUrl = "file://" + thumbPath;
            }else{
                fileUrl = item.url;
            }

            Glide.with(context)
                    .load( fileUrl )
                    .placeholder( R.drawable.thumbnail_default)
                    .error( R.drawable.thumbnail_default )
                    .centerCrop().into( holder.thumbnail );

        }

        // Directories show their child count in the size field and never show progress or a type
        // icon.
        if( item.dir ){
            if( !item.sizeHidden ){
                holder.size.setText("" + item.sub);
            }else{
                holder.size.setText("");
            }
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility( View.GONE );
            holder.typeIcon.setVisibility(View.GONE);
        }else{

                    // show type icon, 2 is the video type
                    if(FileTypeUtil.getFileType( item.name )== 2){

                        if(item.name.contains("_MP")){
                            holder.typeIcon.setImageResource(R.drawable.video_mp);
                        }else {
                            holder.typeIcon.setImageResource(R.drawable.video);
                        }
                        holder.typeIcon.setVisibility(View.VISIBLE);

                    }else{
                        holder.typeIcon.setVisibility(View.GONE);
                    }

                    if( !item.sizeHidden ){
                        String size = formatSize(item.size);
                        holder.size.setText( size );
                    }else{
                        holder.size.setText("");
                    }

                // While downloading, the bar shows item.progress; a progress of exactly 0 shows
                // the waiting text instead of "0%".
                if( item.downloading  ){
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(item.progress);

                    holder.progressText.setVisibility( View.VISIBLE );
                    if( item.progress == 0 ){
                        holder.progressText.setText( R.string.wait_for_download );
                    }else{
                        holder.progressText.setText( item.progress + "%" );
                    }

                }else{
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility( View.GONE );
                }
        }

        long t = item.time;
        // item.time is read as milliseconds and shown as hours:minutes in the device's default
        // time zone, e.g. 14:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String foo =  formatter.format(new Date(t));
        holder.date.setText(foo);

        if( selectable ){
            holder.selectBox.setVisibility( View.VISIBLE );
            holder.selectBox.setChecked(item.selected);
        }else{
            holder.selectBox.setVisibility( View.GONE );
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive items with the same date key share one sticky header, so the list must
        // already be ordered with equal keys kept together.
        return items.get(position).getDateKey();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        FileItem item = items.get(position);
        // A header view is only built and tagged when no view is recycled; otherwise its holder
        // comes from the tag.
        if (convertView == null) {
            LogUtils.d("CarSvc.FileAdapter","getHeaderView() convertView == null position = " + position);
            convertView = inflater.inflate(R.layout.list_header, null);
            holder = new HeaderHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title_date);

            holder.location = (TextView) convertView.findViewById(R.id.tv_position_phone);

            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        Date dateHeader = new Date(item.time );

        // The CommonUtils helpers return seconds and are scaled to milliseconds to compare with
        // item.time. Anything after today's start is labelled today, anything after yesterday's
        // start is labelled yesterday, and anything earlier gets a formatted date.
        if( item.time > CommonUtils.getTodayStartSeconds() * 1000L ){
            holder.title.setText( R.string.post_view_time_insidetoday );
        }
        else if( item.time > CommonUtils.getYesterdayStartSeconds() * 1000L ){
            holder.title.setText( R.string.post_view_time_insideyesterday );
        }else{
            holder.title.setText( CommonUtils.formatDate(dateHeader) );
        }

        String pos = item.location;
        // The location line is shown only for a non-empty location and is hidden otherwise, so a
        // recycled header does not keep old text.
        if(!TextUtils.isEmpty(pos) ){
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText( pos );
        }else{
            holder.location.setVisibility(View.GONE);
        }
        return convertView;
    }

    private ItemHolder createItemHolder(View v) {
        ItemHolder holder = new ItemHolder();
        holder.container= v.findViewById(R.id.item_container);
        holder.date = (TextView) v.findViewById(R.id.item_date);
        holder.size = (TextView) v.findViewById(R.id.item_size);
        holder.progressText = (TextView) v.findViewById(R.id.download_progress);
        holder.thumbnail = (ImageView) v.findViewById(R.id.item_img);
        holder.typeIcon = (ImageView)v.findViewById(R.id.item_type);

        holder.selectBox = (CheckBox)v.findViewById(R.id.select_box);
        holder.progressBar = (SquareProgressBar)v.findViewById(R.id.download_progressbar);
        v.setTag(holder);
        return holder;
    }

    /**
     * Picks the largest binary unit the size reaches and keeps one digit after the decimal point
     * by cutting the string, not by rounding. Example: 1500 bytes becomes 1.4648438, and
     * "1.4648438000" cut at index + 2 = 3 gives "1.4KB".
     */
    private String formatSize( long size ){
        String sizeStr = "";
        if ( size >= 1024 * 1024 * 1024) {
            float sizeF = (float) size / (1024 * 1024 * 1024);
            int index = String.valueOf( sizeF ).indexOf(".");
            // Appending "000" makes sure the string has at least index + 2 characters before it is
            // cut.
            sizeStr =  ( sizeF + "000").substring(0,index + 2 ) + "GB";
        } else if ( size >= 1024 * 1024 ) {
            float sizeF = (float) size / (1024 * 1024 );
            int index = String.valueOf( sizeF ).indexOf(".");
            sizeStr =  ( sizeF + "000").substring(0,index + 2 ) + "MB";
        } else if ( size >= 1024 ) {
            float sizeF = (float) size / 1024 ;
            int index = String.valueOf( sizeF ).indexOf(".");
            sizeStr =  ( sizeF + "000").substring(0,index + 2 ) + "KB";
        } else if ( size < 1024 ) {
            sizeStr = String.valueOf( size );
            sizeStr = sizeStr + "B";
        }
        return sizeStr;
    }

    private class HeaderHolder {
        TextView title;
        TextView location;
    }

    private class ItemHolder {
        View container;
        TextView size;
        TextView date;
        TextView progressText;

        ImageView thumbnail;
        ImageView typeIcon;
        CheckBox selectBox;
        SquareProgressBar progressBar;
    }
}
