/*
 * Shows the user's completed ".mp4" downloads, taken from the records held by DownloadUtil, as a
 * list in a RecyclerView; tapping a row pushes ShareVideoEditFragment with that row's
 * DownloadData. setupViews calls initData before building the adapter, and the adapter is handed
 * the same mVideoDatas instance that initData fills. The adapter is wrapped first by a header
 * wrapper and then by an empty-view wrapper, and the outermost wrapper is what the RecyclerView
 * receives. The class also holds an OS-version check that ends the host activity, and a helper
 * that turns one directory's video files into LocalVideoData rows.
 */
package com.valrivik.fragment.share;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.valrivik.domain.DownloadData;
import com.valrivik.domain.LocalVideoData;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.DownloadUtil;
import com.valrivik.utils.FileUtil;
import com.valrivik.utils.TimeUtils;
import com.valrivik.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareVideoSelFragment extends TitleBaseFragment {
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private RecyclerView recyclerView;
    /**
     * Every download record; initData replaces this list with whatever getAllRecord returns.
     */
    private List<DownloadData> localVideoDatas = new ArrayList<>();
    /**
     * Filtered rows shown by the adapter; the adapter keeps this exact list, so it must be filled
     * in place rather than reassigned.
     */
    private List<DownloadData> mVideoDatas = new ArrayList<>();
    private CommonRecycleAdapter<DownloadData> mAdapter;
    private EmptyWrapper mEmptyWrapper;
    private DownloadUtil mDownUtil;
    private AlertDialog mVersionDialog;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_sharevideo_sel, null);
    }

    @Override
    protected void setupViews(View view) {
        setHeaderTitle(R.string.select_video);
        // Must run before the adapter is constructed so the rows are present on first layout.
        initData();
        recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mAdapter = new CommonRecycleAdapter<DownloadData>(mContext, R.layout.item_sel_video, mVideoDatas) {
            @Override
            protected void convert(ViewHolder holder, DownloadData videodata, int position) {
                holder.setText(R.id.tv_video_name, videodata.getFileName());
                // The full path is the record's directory, the platform separator and the name,
                // e.g. "/sdcard/dl" + "/" + "a.mp4" gives "/sdcard/dl/a.mp4".
                holder.setImageResource(R.id.iv_video, videodata.getFilePath() + File.separator + videodata.getFileName());
                holder.setText(R.id.tv_size, Formatter.formatFileSize(mContext, videodata.getFileTotal()));
                // File.lastModified returns 0 for a missing file, so a deleted download would show
                // the epoch time.
                String date = TimeUtils.formatTime("yyyy-MM-dd HH:mm:ss", new File(videodata.getFilePath() + File.separator + videodata.getFileName()).lastModified());
                holder.setText(R.id.tv_date, date);

                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OrangeFragmentActivity) getActivity()).pushFragmentToBackStack(ShareVideoEditFragment.class, videodata);
                    }
                });
            }
        };

        // Wrapping order matters: the header sits inside the empty wrapper, and only the outer
        // EmptyWrapper is set on the RecyclerView.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<DownloadData>(mAdapter);
        mHeaderAndFooterWrapper.addHeaderView(ViewUtil.getRecyclerViewEmptyHeader(mContext));
        mEmptyWrapper = new EmptyWrapper<DownloadData>(mHeaderAndFooterWrapper);
        mEmptyWrapper.setEmptyView(R.layout.empty_view);
        recyclerView.setAdapter(mEmptyWrapper);
    }

    private void judgeVersion() {
        // SDK level 22 is Android 5.1; below that, the dialog button finishes the host activity.
        if (Build.VERSION.SDK_INT < 22) {
            mVersionDialog = DialogHelp.getMessageDialog(mContext, "该功能暂时只支持Android5.1以上系统", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }).create();
            mVersionDialog.show();
            // The dismiss listener also finishes the activity when the dialog is closed without
            // pressing the button.
            mVersionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
        }

    }

    private void initData() {
        mDownUtil = DownloadUtil.getInstance(getActivity().getApplicationContext());
        localVideoDatas = mDownUtil.getAllRecord();
        for (DownloadData video : localVideoDatas) {
            // Needs both a completed download and a case-sensitive ".mp4" suffix, so "clip.MP4" or
            // an unfinished "a.mp4" is left out.
            if (video.isComplete() && video.getFileName().endsWith(".mp4")) {
                mVideoDatas.add(video);
            }
        }
    }

    /**
     * Looks only at the directory's direct children and keeps those FileUtil.isVideo accepts,
     * recording size, name, formatted modification time and absolute path.
     */
    private ArrayList<LocalVideoData> fileScan(String path) {
        ArrayList<LocalVideoData> videoDatas = new ArrayList<LocalVideoData>();

        File file = new File(path);
        File[] documentFiles = file.listFiles();
        for (File ffile : documentFiles) {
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
