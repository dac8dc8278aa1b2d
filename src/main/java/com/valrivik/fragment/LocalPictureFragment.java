/*
 * Shows every picture path found under the photo download directory in a grid and lets the user
 * view or delete them. Outside edit mode a tap opens the full-size viewer with the whole path
 * list; in edit mode a tap toggles that path in checkedFiles. The check-all button switches
 * isCheckAll and fills or empties checkedFiles, and the delete button confirms before removing
 * files from disk and from mPicPaths. Deletes change mPicPaths in place, and that same list backs
 * the adapter, so notifyDataSetChanged is enough to redraw.
 */
package com.valrivik.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.BigPictureActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.constant.Constant;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.FileUtil;
import com.valrivik.utils.LogOrange;

import java.io.File;
import java.util.ArrayList;

public class LocalPictureFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private GridView mGridView;
    public RelativeLayout mBottomView;
    private TextView mCheckAllButton, mDeleteButton;
    /**
     * isEdit is read on every row redraw and every tap, so changing it takes effect on the next
     * adapter refresh; isCheckAll means every picture counts as picked.
     */
    public boolean isEdit = false, isCheckAll = false;
    /**
     * Holds the list that the adapter draws from; it is changed in place and never replaced after
     * initData.
     */
    private ArrayList<String> mPicPaths;
    public CommonAdapter<String> mAdapter;
    /**
     * Paths of the picked pictures; a path can appear twice if picked singly and then again by
     * check-all.
     */
    public ArrayList<String> checkedFiles;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because initData sets the adapter on mGridView.
        View view = initView(inflater);
        initData();
        return view;
    }
    
    private View initView(LayoutInflater inflater) {
        View view = null;
        // With a null inflater the method returns null and leaves every widget field unset.
        if (inflater != null) {
            // Inflated with no parent, so the root's layout_* attributes are not applied by a
            // parent.
            view = inflater.inflate(R.layout.fragment_local_picture, null);
            mGridView = (GridView) view.findViewById(R.id.local_pic_gridview);
            mBottomView = (RelativeLayout) view.findViewById(R.id.bottom_layout);
            mCheckAllButton = (TextView) view.findViewById(R.id.picture_check_all);
            mDeleteButton = (TextView) view.findViewById(R.id.delete_local_picture);
            mGridView.setOnItemClickListener(this);
            mCheckAllButton.setOnClickListener(this);
            mDeleteButton.setOnClickListener(this);
        }
        return view;
    }
    
    private void initData() {
        checkedFiles = new ArrayList<>();
        File fileDir = new File(Constant.PHOTO_DOWNLOAD_PATH);
        mPicPaths = FileUtil.getAllFilePath(fileDir);
        mGridView.setAdapter(mAdapter = new CommonAdapter<String>(getActivity(), R.layout.item_local_picture, mPicPaths) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                ImageView imageView = helper.getView(R.id.local_pic_item);
                CheckBox checkBox = helper.getView(R.id.is_checked);
                checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                // A row is checked in "all" mode or when its picture is among the single picks
                // in checkedFiles, so a redrawn row keeps its pick.
                checkBox.setChecked(isCheckAll || checkedFiles.contains(item));
                // Loads by position from mPicPaths, the same list the adapter holds, so it matches
                // item.
                Glide.with(LocalPictureFragment.this).load(mPicPaths.get(position)).into(imageView);
            }
        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.is_checked);
        if (isEdit) {//选择文件
            // Flips the tapped row's box directly; checkedFiles is then updated to match its new
            // state.
            checkBox.setChecked(!checkBox.isChecked());
            // Any single tap leaves all mode but keeps checkedFiles: with 5 pictures, check-all
            // puts all 5 in, and unchecking one removes it, leaving 4 to delete.
            if (isCheckAll)
                isCheckAll = false;
            if (checkBox.isChecked()) {
                checkedFiles.add(mPicPaths.get(position));
                LogOrange.d("选择 " + position);
            } else {
                // Removes only the first equal path, so a duplicate from check-all stays.
                checkedFiles.remove(mPicPaths.get(position));
                LogOrange.d("取消选择 " + position);
            }
        } else {
            // The viewer receives page 1, the tapped index and the full path list.
            Intent intent = new Intent(getActivity(), BigPictureActivity.class);
            intent.putExtra("page", 1);
            intent.putExtra("picPosition", position);
            intent.putStringArrayListExtra("localPath", mPicPaths);
            startActivity(intent);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_check_all:
                isCheckAll = !isCheckAll;
                if (isCheckAll) {
                    // Adds without checking for repeats, so a path picked earlier is listed twice.
                    checkedFiles.addAll(mPicPaths);
                } else {
                    checkedFiles.clear();
                }
                LogOrange.d(isCheckAll + "  isCheckAll");
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.delete_local_picture:
                LogOrange.d("选中了" + checkedFiles.size() + "个");
                // The dialog opens only when something is picked or all mode is on.
                if (checkedFiles.size() > 0 || isCheckAll)
                    showDeleteDialog();
                break;
        }
    }
    
    /**
     * Deletes each file in mPicPaths, then empties the list so the grid shows nothing after the
     * refresh.
     */
    public void deleteAll() {
        LogOrange.d("删除所有图片");
        for (int i = 0; i < mPicPaths.size(); i++) {
            LogOrange.d("删除所有图片内");
            FileUtil.deleteFile(new File(mPicPaths.get(i)));
        }
        mPicPaths.clear();
    }
    
    private void deleteChecked() {
        for (int i = 0; i < checkedFiles.size(); i++) {
            // The contains check skips paths already removed, so a duplicate entry deletes its
            // file only once.
            if (mPicPaths.contains(checkedFiles.get(i))) {
                mPicPaths.remove(checkedFiles.get(i));
                FileUtil.deleteFile(new File(checkedFiles.get(i)));
            }
        }
        checkedFiles.clear();
    }
    
    private void showDeleteDialog() {
        DialogHelp.getConfirmDialog(getActivity(), getString(R.string.confirm_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All mode deletes the whole directory listing; otherwise only the picked
                        // paths go.
                        if (isCheckAll) {
                            deleteAll();
                        } else {
                            deleteChecked();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }).show();
    }
}
