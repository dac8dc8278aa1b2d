/*
 * Lets the user pick up to nine photos from the local download folder for sharing. setupViews
 * scans that folder, shows the photos in a three-column grid, and sets the header's right button
 * to "完成(n/9)". The chose map, keyed by adapter position, is shared by the checkbox clicks in the
 * adapter and the header: each tap changes the map and then redraws the button's background and
 * count. Pressing the right button pushes SharePhotoSendFragment with chose as its data, but only
 * when at least one photo is picked.
 */
package com.valrivik.fragment.share;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.base.OrangeFragmentActivity;
import com.valrivik.autolayout.utils.AutoUtils;
import com.valrivik.constant.Constant;
import com.valrivik.domain.LocalPhotoData;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.utils.FileUtil;
import com.valrivik.utils.TimeUtils;
import com.valrivik.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharePhotoSelFragment extends TitleBaseFragment {
    private RecyclerView recyclerView;
    private ArrayList<LocalPhotoData> localPhotoDatas = new ArrayList<>();
    /**
     * Keys are positions in localPhotoDatas; the click handler keeps the size at 9 or less.
     */
    private Map<Integer, LocalPhotoData> chose = new HashMap<>(); // 选中列表

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_sharephoto_sel, null);
    }

    @Override
    protected void setupViews(View view) {
        setHeaderTitle(R.string.select_photo);
        // The grey background marks an empty selection and orange marks one or more picks,
        // matching the rule in onRightClick.
        setHeaderRightBg(chose.size() == 0 ? R.drawable.shape_bg_unsel : R.drawable.shape_bg_orange);
        // With nothing chosen this reads "完成(0/9)".
        String txt = "完成" + "(" + chose.size() + "/9)";
        setHeaderRightSel(txt.trim());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // The list is rebuilt from disk on each setup and handed to a new adapter.
        localPhotoDatas = fileScan(Constant.PHOTO_DOWNLOAD_PATH);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(new MyAdapter(mContext, localPhotoDatas));
    }

    /**
     * Keeps only the files FileUtil.isPhoto accepts and records each one's size, name, 24-hour
     * modified time and absolute path; the order is whatever File.listFiles returns.
     */
    private ArrayList<LocalPhotoData> fileScan(String path) {
        ArrayList<LocalPhotoData> photoDatas = new ArrayList<>();
        File file = new File(path);
        File[] documentFiles = file.listFiles();
        // the download folder may not exist yet
        if (documentFiles == null) {
            return photoDatas;
        }
        for (File ffile : documentFiles) {
            if (FileUtil.isPhoto(ffile.getAbsolutePath())) {
                LocalPhotoData localPhotoData = new LocalPhotoData();
                localPhotoData.size = ffile.length();
                localPhotoData.photoName = ffile.getName();
                localPhotoData.date = TimeUtils.formatTime("yyyy-MM-dd HH:mm:ss", ffile.lastModified());
                localPhotoData.photoUrl = ffile.getAbsolutePath();
                photoDatas.add(localPhotoData);
            }
        }
        return photoDatas;
    }

    @Override
    protected void onRightClick() {
        // With nothing chosen the button does nothing.
        if(chose.size() != 0) {
            ((OrangeFragmentActivity) mContext).pushFragmentToBackStack(SharePhotoSendFragment.class, chose);
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private Context context;
        private List<LocalPhotoData> localPhotoDatas;

        public MyAdapter(Context context, List<LocalPhotoData> list) {
            this.context = context;
            localPhotoDatas = list;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sel_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final LocalPhotoData localPhotoData = localPhotoDatas.get(position);
            Glide.with(context).load(localPhotoData.photoUrl).into(holder.iv_photo);
            // The checkbox image is rebuilt from chose on every bind because holders are recycled.
            holder.item_checkbox.setImageResource(chose.containsKey(position) ? R.mipmap.icon_unbind_checked : R.mipmap.icon_unbind_uncheck);
            holder.item_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap deselects a chosen photo, or selects one while fewer than 9 are
                    // chosen; with 9 chosen, tapping a tenth shows a toast and leaves the map
                    // unchanged.
                    if (chose.containsKey(position)) {
                        holder.item_checkbox.setImageResource(R.mipmap.un_select);
                        chose.remove(position);
                    } else if(chose.size() < 9) {
                        chose.put(position, localPhotoData);
                        holder.item_checkbox.setImageResource(R.mipmap.select);
                    } else {
                        ToastUtil.showShortToast(mContext, getString(R.string.up_to_9_pictures));
                    }
                    // The header is refreshed after every tap, including a rejected one.
                    setHeaderRightBg(chose.size() == 0 ? R.drawable.shape_bg_unsel : R.drawable.shape_bg_orange);
                    setHeaderRightSel("完成" + "(" + chose.size() + "/9)");
                }
            });

            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list, otherwise the list size.
            return localPhotoDatas != null && localPhotoDatas.size() != 0 ? localPhotoDatas.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_photo;
            private ImageView item_checkbox;

            public MyViewHolder(View itemView) {
                super(itemView);
                AutoUtils.autoSize(itemView);
                iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
                item_checkbox = (ImageView) itemView.findViewById(R.id.item_checkbox);
            }
        }
    }
}
