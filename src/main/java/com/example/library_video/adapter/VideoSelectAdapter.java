/*
 * Feeds an AdapterView with video rows, each showing a thumbnail loaded by Universal Image Loader
 * and the formatted length. getView reuses row views through a ViewHolder kept in each view's tag.
 * A tap on a thumbnail passes the item's path and title to the listener set with setListener.
 */
package com.example.library_video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.library_video.R;
import com.example.library_video.util.AppUtils;

import java.util.ArrayList;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class VideoSelectAdapter extends BaseAdapter {

    private Context                         context;
    private OnVideoClickListener            listener;
    private ArrayList<VideoItem>            items = new ArrayList<>();

    /**
     * Copies the given items into the adapter's own list, so later changes to the passed list do
     * not show here; a null list throws from addAll.
     */
    public VideoSelectAdapter(Context context, ArrayList<VideoItem> images) {
    super();
        this.context = context;
        items.clear();
        items.addAll(images);
    }

class ViewHolder {
    ImageView thumbnail;
    TextView duration;
}

@Override
public int getCount() {
    return items.size();
}

@Override
public Object getItem(int i) {
    return items.get(i);
}

@Override
public long getItemId(int i) {
    // The position doubles as the id.
    return i;
}

    public interface OnVideoClickListener {
        void onVideoSelected(String path, String title);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        // A new row gets a fresh holder stored in its tag; a recycled row gets its holder back
        // from the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_select, null);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The child views are looked up again on every call, recycled or not.
        holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_media_video);
        holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);

        final VideoItem video = items.get(i);
        if (video != null) {
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps made before setListener is called are ignored.
                    if (listener != null) {
                        listener.onVideoSelected(video.getPath(), video.getTitle());
                    }
                }
            });

            holder.duration.setText(video.getDurationText());

            /**
             * 加载图片
             */
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

            // holder is reassigned above, so the anonymous listener cannot capture it; this final
            // copy can.
            final ViewHolder capturedHolder = holder;

            ImageLoader.getInstance().displayImage("file://" + video.getPath(),
                    holder.thumbnail,
                    AppUtils.getImageOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            capturedHolder.thumbnail.setImageResource(R.drawable.pic_community_empty);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            capturedHolder.thumbnail.setImageBitmap(loadedImage);
                        }
                    });
        }
        return convertView;
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }
}
