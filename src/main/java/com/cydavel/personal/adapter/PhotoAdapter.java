/*
 * Shows up to three chosen photos in a RecyclerView, plus a trailing add tile while fewer than
 * three are held. Each photo is a JSON entry with "originalPath" and "compressPath". Binding loads
 * the compressed file with Picasso, or first compresses the original with Tiny and stores the
 * result back on the entry. Taps on the add tile and on a photo's remove icon go to the registered
 * OnPicItemClickListener and share one timestamp, so any two taps within a second count as one.
 * The owner changes the list itself and hands it back through setPhotoList.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;
import com.squareup.picasso.Picasso;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;

/**
 * @description 添加图片适配器
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

    /**
     * Photo entries in display order. The constructor turns null into an empty array, but
     * setPhotoList stores its argument as given.
     */
    private JSONArray photos;
    private Activity activity;

    public PhotoAdapter(JSONArray photos, Activity activity) {
        if (photos == null) {
            this.photos = new JSONArray();
        } else {
            this.photos = photos;
        }
        this.activity = activity;
    }

    /**
     * Replaces the list and rebinds every row, so the add tile appears or disappears as the size
     * crosses three.
     */
    public void setPhotoList(JSONArray photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_photo, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The add tile is the slot just past the last photo, and it exists only while fewer than
        // three photos are held. For example, with two photos, position 2 is the add tile. The
        // size()==0 case is the empty list, where position 0 is that tile.
        if (photos.size() == 0 || (photos.size() < 3 && position == photos.size())) {
            holder.item_photo_remove.setVisibility(View.GONE);
            holder.item_photo_image.setImageResource(R.drawable.add_image);
            // Clearing the tag marks this recycled view as showing no entry, so a compression
            // still running for an earlier entry won't load into it.
            holder.item_photo_image.setTag(null);
            holder.item_photo_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    long currentTime = System.currentTimeMillis();
                    // Taps that come less than MIN_CLICK_DELAY_TIME (1000 ms) after the last
                    // accepted tap are dropped, whichever tile either tap was on.
                    if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                        return;
                    }
                    lastClickTime = currentTime;
                    listener.onAddPicItemClick();
                }
            });
        } else {
            holder.item_photo_remove.setVisibility(View.VISIBLE);
            // The view may have been an add tile before recycling, so its add handler is removed
            // here.
            holder.item_photo_image.setOnClickListener(null);
            holder.item_photo_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                        return;
                    }
                    lastClickTime = currentTime;
                    listener.onRemovePicItemClick(position);
                }
            });
            final JSONObject entry = photos.getJSONObject(position);
            // The tag records which entry this view now shows; the compression callback compares
            // against it by identity.
            holder.item_photo_image.setTag(entry);
            String originalPath = photos.getJSONObject(position).getString("originalPath");
            String compressPath = photos.getJSONObject(position).getString("compressPath");
            // Reuse the compressed copy while its file exists; otherwise compress the original
            // again.
            if (FileUtils.fileIsExists(compressPath)) {
                Picasso.with(activity).load(new File(compressPath)).into(holder.item_photo_image);
            } else {
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                Tiny.getInstance().source(originalPath).asFile().withOptions(options).compress(new FileCallback() {

                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        if (isSuccess) {
                            // Caches the compressed file on the shared entry so later binds load
                            // it directly; the callback keeps the entry captured at bind time.
                            entry.put("compressPath", outfile);
                            // The holder may have been rebound to another entry or to the add tile
                            // while compression ran. Loading only when the tag is still this entry
                            // keeps a late result out of the wrong cell.
                            if (holder.item_photo_image.getTag() == entry) {
                                Picasso.with(activity).load(new File(outfile)).into(holder.item_photo_image);
                            }
                        } else {
                            // On failed compression the cell keeps whatever image it had and only
                            // a toast is shown.
                            ToastUtil.showToast(activity, "图片错误");
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add tile while under three photos: 0 photos give 1 item, 2 give
        // 3, and 3 give 3.
        if (photos.size() < 3) {
            return photos.size() + 1;
        } else {
            return photos.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_photo_image;
        ImageView item_photo_remove;

        public ViewHolder(View view) {
            super(view);

            item_photo_image = (ImageView) view.findViewById(R.id.item_photo_image);
            item_photo_remove = (ImageView) view.findViewById(R.id.item_photo_remove);
        }
    }

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Time in ms of the last accepted tap, shared by add and remove taps across all rows.
     */
    private long lastClickTime;
    private static final String TAG = "PhotoAdapterAdapter";
    private OnPicItemClickListener listener;

    /**
     * The adapter only reports taps; the listener is expected to change the list and pass it back
     * through setPhotoList.
     */
    public interface OnPicItemClickListener {
        void onAddPicItemClick();

        void onRemovePicItemClick(int position);
    }

    public void setOnPicItemClickListener(OnPicItemClickListener listener) {
        this.listener = listener;
    }
}
