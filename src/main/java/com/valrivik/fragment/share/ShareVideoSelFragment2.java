/*
 * Builds its rows by scanning one directory when the views are set up, binds the returned list to
 * a CommonRecycleAdapter, and wraps that adapter in a header wrapper and then an empty-view
 * wrapper. Each row is shown entirely from values captured during the scan, so later changes to
 * the files are not reflected until setupViews runs again.
 */
package com.valrivik.fragment.share;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrivik.R;
import com.valrivik.activity.base.OrangeFragmentActivity;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.adapter.recyclerview.wrapper.EmptyWrapper;
import com.valrivik.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.valrivik.constant.Constant;
import com.valrivik.domain.LocalVideoData;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.utils.FileUtil;
import com.valrivik.utils.TimeUtils;
import com.valrivik.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the video files found directly in Constant.VIDEO_DOWNLOAD_PATH each time the views are set
 * up; tapping a row passes its LocalVideoData to ShareVideoEditFragment02.
 */
public class ShareVideoSelFragment2 extends TitleBaseFragment {
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private RecyclerView recyclerView;
    /**
     * Replaced wholesale by the scan result in setupViews, before the adapter receives it.
     */
    private ArrayList<LocalVideoData> localVideoDatas = new ArrayList<>();
    private CommonRecycleAdapter<LocalVideoData> mAdapter;
    private EmptyWrapper mEmptyWrapper;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_sharevideo_sel, null);
    }

    @Override
    protected void setupViews(View view) {
        setHeaderTitle(R.string.select_video);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // The scan runs before the adapter is created, so the adapter holds the returned list;
        // reassigning this field afterwards would leave the adapter on the old list.
        localVideoDatas = fileScan(Constant.VIDEO_DOWNLOAD_PATH);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new CommonRecycleAdapter<LocalVideoData>(mContext, R.layout.item_sel_video, localVideoDatas) {
            @Override
            protected void convert(ViewHolder holder, LocalVideoData localVideoData, int position) {
                holder.setText(R.id.tv_video_name, localVideoData.videoName);
                // The absolute file path doubles as the image source for the thumbnail view.
                holder.setImageResource(R.id.iv_video, localVideoData.videoUrl);
                holder.setText(R.id.tv_size, Formatter.formatFileSize(mContext, localVideoData.size));
                // The date text was formatted at scan time, so it reflects the modification time
                // as it was when the list was built.
                holder.setText(R.id.tv_date, localVideoData.date);

                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OrangeFragmentActivity) getActivity()).pushFragmentToBackStack(ShareVideoEditFragment02.class, localVideoData);
                    }
                });
            }
        };

        // The header is added inside the empty wrapper; only the outermost wrapper is set on the
        // RecyclerView.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<LocalVideoData>(mAdapter);
        mHeaderAndFooterWrapper.addHeaderView(ViewUtil.getRecyclerViewEmptyHeader(mContext));
        mEmptyWrapper = new EmptyWrapper<LocalVideoData>(mHeaderAndFooterWrapper);
        mEmptyWrapper.setEmptyView(R.layout.empty_view);
        recyclerView.setAdapter(mEmptyWrapper);
    }

    private ArrayList<LocalVideoData> fileScan(String path) {
        ArrayList<LocalVideoData> videoDatas = new ArrayList<LocalVideoData>();

        File file = new File(path);
        File[] documentFiles = file.listFiles();
        // listFiles() returns null when the directory does not exist yet
        if (documentFiles == null) {
            // Returning an empty list rather than null keeps the adapter valid with zero rows.
            return videoDatas;
        }
        // Rows follow the order listFiles returns, which File does not guarantee to be sorted.
        for (File ffile : documentFiles) {
            // No recursion: files in subdirectories are never listed.
            if (FileUtil.isVideo(ffile.getAbsolutePath())) {
                LocalVideoData localVideoData = new LocalVideoData();
                localVideoData.size = ffile.length();
                localVideoData.videoName = ffile.getName();
                localVideoData.date = TimeUtils.formatTime("yyyy-MM-dd HH:mm:ss", ffile.lastModified());
                localVideoData.videoUrl = ffile.getAbsolutePath();
                videoDatas.add(localVideoData);
            }
        }

        return videoDatas;
    }
}
