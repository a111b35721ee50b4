/*
 * Feeds a sticky-header grid of media files. Each FileInfo becomes a tile with a thumbnail, a time
 * label, a size label, a download state and, in select mode, a checkbox. Remote lists load
 * thumbnails through ImageLoader and local lists through the LogInitializer thumbnail cache, and
 * onThumbnailCacheDone2 redraws the grid when that cache reports a finished thumbnail. Headers
 * group tiles by each file's headerId and are titled with the file's date. Selection state lives
 * in FileInfo.selected plus selectMode and selectedPosition, and each setter calls
 * notifyDataSetChanged.
 */
package com.privaria.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.privaria.media.LogInitializer;
import com.privaria.util.FileTypes;
import com.privaria.utils.BitmapUtils;
import com.privaria.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter ,LogInitializer.ThumbnailCallback{
    private List<FileInfo> files = null;
    private LayoutInflater inflater;
    private Context context;
    private boolean remote;
    private SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd");
    private boolean selectMode = false;
    private int selectedPosition = -1;
    private int  itemHeight;

    /**
     * context must be an Activity, because it is cast to read the screen width, and files must be
     * non-null here. Tile height is set once from the initial count: on a 1080 px screen at
     * density 3, a single file gets 540 + 30 = 570 px and any other count gets 360 + 60 = 420 px.
     */
    public FileGridAdapter(Context context, List<FileInfo> files, boolean remote) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.files = files;
        this.remote = remote;
        int screenWidth = ((Activity)this.context).getWindowManager().getDefaultDisplay().getWidth();
        if(this.files.size() == 1) {
            this.itemHeight = screenWidth /2 + dpToPx(10.0f);
        }else {
            this.itemHeight = screenWidth /3 + dpToPx(20.0f);
        }
    }

    /**
     * Switching select mode in either direction also clears the highlighted position.
     */
    public void setSelectMode(final boolean selectMode) {
        this.selectMode = selectMode;
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // The ids come from FileInfo.headerId, which FileScanner's date grouping fills in;
        // adjacent items with equal ids sit under one header.
        return files.get(position).getHeaderId();
    }

    public void setSelectedPosition(final int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files == null ? null : files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        FileInfo f = files.get(position);
        // reuse a given view, or inflate a new one from the xml
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_file_item, null);
            // The view is inflated without a parent, so the layout params are set here to give
            // every tile the fixed itemHeight.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            convertView.setLayoutParams(params);
            // bind the views in a ViewHolder and set the holder as the tag of the view
            holder = new ItemHolder();
            holder.container = convertView.findViewById(R.id.container);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.durationView = (TextView) convertView.findViewById(R.id.duration);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumb);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iconType);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            holder.progressBar = (SquareProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else
            holder = (ItemHolder) convertView.getTag();
        // Reset on every bind, because a recycled view may still carry another row's background.
        holder.container.setBackgroundResource(R.drawable.transparent_selector);
        if (remote) {
            // Remote tiles prefer the dedicated thumbnail URL and fall back to the file URL
            // itself.
            String url = f.thumbnailUrl;
            if (url == null) {
                url = f.url;
            }
            Log.d("VEyes_FileGridListAdapter", " thumbnailUrl=" + url);
            ImageLoader.with(context)
                    .load(url)
                    .resize(320, 320)
                    .centerCrop()
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(holder.thumbnailView);
        } else {
            String fullpath = f.getFullPath();
            Log.d("VEyes_FileGridListAdapter"," getView() video Path="+fullpath);
            // Type 3 is the same value onThumbnailCacheDone2 reacts to for local lists.
            Bitmap b = LogInitializer.getInstance().loadThumbnail(fullpath, fullpath, 3);
            try {
                // The path decides the rotation. A path containing rotate90, rotate180 or
                // rotate-90 is turned by that many degrees and center-cropped, and anything else
                // is stretched with FIT_XY. "rotate-90" does not contain "rotate90", so the order
                // of the checks does not hide it.
                if(fullpath.contains("rotate90")){
                    b = BitmapUtils.rotate(b,90);
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else if(fullpath.contains("rotate180")){
                    b = BitmapUtils.rotate(b,180);
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else if(fullpath.contains("rotate-90")){
                    b = BitmapUtils.rotate(b,-90);
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else{
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }catch (Exception | OutOfMemoryError e){
                b = LogInitializer.getInstance().loadThumbnail(fullpath, fullpath, 3);
            }
            if (b != null) {
                holder.thumbnailView.setImageBitmap(b);
            } else {
                holder.thumbnailView.setImageResource(R.drawable.default_image);
            }
        }
        // Only files that FileTypes classifies as type 2 show the type icon.
        if (FileTypes.getFileType(f.name) == 2) {
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }
        // Checked in this order: downloading, then downloaded, then neither. While downloading, a
        // progress of 0 shows the not-downloaded text, and any other value shows a percentage such
        // as "42%".
        if (f.downloading) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(f.downloadProgress);
            holder.durationView.setVisibility(View.VISIBLE);
            if (f.downloadProgress == 0) {
                holder.durationView.setText(R.string.undownload);
            } else {
                holder.durationView.setText(f.downloadProgress + "%");
            }
        } else if (f.downloaded) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(R.string.downloaded);
        } else {
            holder.durationView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.durationView.setText("");
        }

        String time = null;

        // A time found in the file name wins. Otherwise modifyTime is formatted as HH:mm:ss in the
        // default time zone, and applyPattern replaces the pattern given to the constructor.
        time = GalleryUtil.extractTime(f.name);
        if(time == null) {
            long stamp = f.modifyTime;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.applyPattern("HH:mm:ss");
            time = format.format(new Date(stamp));
        }
        holder.timeView.setText(time);

        // The size label is computed once from fileLength and cached on the FileInfo, so later
        // bindings reuse it.
        if(f!= null && (f.sizeText == null || (f.sizeText != null && f.sizeText.isEmpty()))) {
            f.sizeText = GalleryUtil.formatFileSize(f.fileLength);
        }

        holder.nameView.setText(f.sizeText);

        // Rows other than selectedPosition get the default colors. In select mode, each file's own
        // selected flag then decides the colors, and checked files use 0xff907b4f for both labels.
        if (selectedPosition != position) {
            holder.nameView.setTextColor(0xffa3a3a3);
            holder.timeView.setTextColor(context.getResources().getColor(R.color.time_view_text_color));
        }

        if(selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(f.selected);
            if(f.selected) {
                holder.nameView.setTextColor(0xff907b4f);
                holder.timeView.setTextColor(0xff907b4f);
            } else {
                holder.nameView.setTextColor(0xffa3a3a3);
                holder.timeView.setTextColor(context.getResources().getColor(R.color.time_view_text_color));
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28
     * px.
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp*density + 0.5f);
    }

    @Override
    public void onThumbnailCacheDone2(String path, String tag, int type , Bitmap bitmap){
        // Remote lists refresh on any type 1 or 2 notice without looking at the path. Local lists
        // refresh only on type 3 and only when the path equals a listed file's full path, and the
        // loop stops at the first match, so each call refreshes at most once.
        if(remote&&((type== 1) || (type==2))){
            Log.d("VEyes_FileGridListAdapter" , "onThumbnailCacheDone()->notifyDataSetChanged()  mRemote bitmap has changed ");
            notifyDataSetChanged();
        }else if(!remote&&type==3) {
            for (FileInfo f: files) {
                if(path.equals(f.getFullPath())){
                    Log.d("VEyes_FileGridListAdapter" , "onThumbnailCacheDone() new bitmap="+path);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder = null;
        // The title is the yyyy-MM-dd date of this item's modifyTime; which positions get a header
        // is decided by getHeaderId.
        FileInfo f = files.get(position);
        if (convertView == null) {
            Log.d("VEyes_FileGridListAdapter","getHeaderView() convertView == null position = "+position);
            convertView = inflater.inflate(R.layout.header, null);
            holder = new HeaderHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        java.util.Date date=new java.util.Date(f.modifyTime);
        holder.title.setText(dateFormat.format(date));
        return convertView;
    }

    private class HeaderHolder {
        TextView title;
    }
    private class ItemHolder {
        View container;
        CheckBox checkBox;
        TextView nameView;
        TextView timeView;
        ImageView typeIcon;
        ImageView thumbnailView;
        TextView durationView;
        SquareProgressBar progressBar;
    }
}
