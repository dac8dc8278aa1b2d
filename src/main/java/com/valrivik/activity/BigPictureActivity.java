/*
 * Shows pictures full screen in a ViewPager of PhotoViews, with the source chosen by the page
 * extra. initData reads the extras before initView builds the views, so the count and start
 * position exist when the title and pager are set up. For online pictures initData also sends the
 * first page request, and its reply sets host and total, appends rows and refreshes the adapter.
 * onPageSelected updates the title and asks for the next page once the last loaded picture is
 * selected. Download and share act on the pager's current item, joining host with that picture's
 * relative path.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.constant.Constant;
import com.valrivik.domain.DayPictureData;
import com.valrivik.domain.KnockedData;
import com.valrivik.domain.WifiPhotoData;
import com.valrivik.request.BigPictureRequest;
import com.valrivik.request.PushDownLoadInfoRequest;
import com.valrivik.utils.DownloadUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ShareDialog;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.PictureViewPager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen pager over pictures. The "page" extra picks the source: 1 and 4 are local paths, 2
 * is online pictures for a date loaded in pages of mPageSize, 3 is knocked_data rows, and 5 is
 * device photos under the device host setting.
 */
public class BigPictureActivity extends TopViewBaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

    /**
     * Names only the local-path mode; the other modes are compared as plain numbers.
     */
    private static final int PAGE_PICTURE = 1;
    public static String DATAS = "data";
    /**
     * For mode 2 this key carries the date string, not a host.
     */
    public static String HOST = "host";
    private TextView mTextView;
    private TextView mLocationText;
    private PictureViewPager mPictureViewPager;
    private PictureAdapter mAdapter;
    private ImageView mImageView, mDeleteButton;
    private ImageView download_right_view;
    private RelativeLayout mBottomLayout;
    /**
     * Source mode from the "page" extra; a missing extra gives 0, which matches no mode, so
     * getCount returns 0 and nothing shows.
     */
    private int page;
    private KnockedData mKnockedData;
    private String mDate = "图片";
    /**
     * Denominator of the title; for mode 2 it is the server's total, not the number of pictures
     * loaded so far.
     */
    private int mCurrentCount;
    /**
     * Starts as the zero-based "picPosition" extra, but onPageSelected stores position + 1 into
     * it.
     */
    private int mCurrentPosition;
    private ArrayList<DayPictureData.PictureDetail> mOnlinePictures = new ArrayList<>();
    private ArrayList<String> mLocalPictures = new ArrayList<>();
    private ArrayList<WifiPhotoData.Photos> mWifiPhotos = new ArrayList<>();
    private RelativeLayout mDownloadBtn;
    private RelativeLayout mShareBtn;
    /**
     * Prefix joined to every relative picture path; it stays empty for modes 1 and 4, whose paths
     * are used whole.
     */
    private String host = "";
    private String date = "";

    protected int mPageNo = 1;  //加载的页数
    /**
     * Total count reported by the server; paging stops once mCurrentPosition reaches it.
     */
    protected int mPageTotal = 0;
    protected int mPageSize = 10; //每页的数量


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_picture);
        initData();
        initView();
    }

    private void initView() {

        mTextView = (TextView) findViewById(R.id.center_title);
        mLocationText = (TextView) findViewById(R.id.knocked_location);

        // Title reads the date text then "(n/count)", since File.separator is "/" on Android;
        // picture index 2 of 12 shows "(3/12)".
        mTextView.setText(mDate + "(" + (mCurrentPosition + 1) + File.separator + mCurrentCount + ")");

        download_right_view = (ImageView) findViewById(R.id.download_right_view);
        // The top download icon appears only for device photos, and the bottom download/share bar
        // only for online pictures.
        download_right_view.setVisibility(page == 5 ? View.VISIBLE : View.GONE);
        download_right_view.setOnClickListener(this);

        mImageView = (ImageView) findViewById(R.id.back_view);
        mImageView.setOnClickListener(this);

        mBottomLayout = (RelativeLayout) findViewById(R.id.pic_bottom_layout);
        mDownloadBtn = (RelativeLayout) mBottomLayout.findViewById(R.id.download_layout);
        mShareBtn = (RelativeLayout) mBottomLayout.findViewById(R.id.share_layout);
        mDownloadBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mDeleteButton = (ImageView) mBottomLayout.findViewById(R.id.pop_delete_button);
        mDeleteButton.setOnClickListener(this);

        mPictureViewPager = (PictureViewPager) findViewById(R.id.pictureViewPager);
        mAdapter = new PictureAdapter();
        mPictureViewPager.setAdapter(mAdapter);
        // For local modes this opens the chosen picture; for mode 2 the list is still empty here,
        // and copyData repositions when the first page arrives.
        mPictureViewPager.setCurrentItem(mCurrentPosition);
        mPictureViewPager.setOnPageChangeListener(this);
        mBottomLayout.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        page = getIntent().getIntExtra("page", 0);
        mCurrentPosition = getIntent().getIntExtra("picPosition", 0);
        // Modes 1 and 4 are handled alike everywhere in this class.
        if (page == PAGE_PICTURE || page == 4) {
            mLocalPictures = getIntent().getStringArrayListExtra("localPath");
            mCurrentCount = mLocalPictures.size();
        } else if (page == 2) {
            date = getIntent().getStringExtra(HOST);
            getPictureByDate();
        } else if (page == 3) {
            mKnockedData = (KnockedData) getIntent().getSerializableExtra("knocked_data");
            // Knocked rows hold relative paths; the host from the data is joined to each purl1.
            host = mKnockedData.data.host;
            mCurrentCount = mKnockedData.data.rows.size();
        } else if (page == 5) {
            mWifiPhotos = (ArrayList<WifiPhotoData.Photos>) getIntent().getSerializableExtra
                    ("wifi_picture");
            // Device photos have no host in their data. The device host setting is joined to
            // each filePath.
            host = "http://" + PreferenceUtils.getString(this, "192.168.43.1", "192.168.43.1") + ":8090";
            mCurrentCount = mWifiPhotos.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.download_right_view:
                downloadPicture(5);
                break;
            case R.id.download_layout:
                downloadPicture(2); //在线设备
                break;
            case R.id.share_layout:
                // Share needs a loaded online picture, since goToShare reads the current item from
                // that list.
                if (mOnlinePictures.size() > 0) {
                    goToShare();
                }
                break;
        }
    }

    private void downloadPicture(int page) {
        final int index = mPictureViewPager.getCurrentItem();  //下载的是当前的图片
        String picUrl = "";
        String fileName = "";
        if (page == 2) {  //在线地址的下载
            // Online downloads are saved as photoId + ".jpg".
            picUrl = host + mOnlinePictures.get(index).photoUrl;
            fileName = mOnlinePictures.get(index).photoId + ".jpg";
        } else if (page == 5) {
            picUrl = host + mWifiPhotos.get(index).filePath;

            // Device files are named by the text after "IMG_": "/DCIM/IMG_0012.jpg" splits into
            // two parts, giving "0012.jpg"; with no "IMG_" or more than one, fileName stays empty.
            String[] fileNames = mWifiPhotos.get(index).filePath.split("IMG_");
            if (fileNames.length == 2) {
                fileName = "" + fileNames[1];
            }
        }
        LogOrange.d("下载的picUrl.." + picUrl);
        // The file goes under Constant.PHOTO_DOWNLOAD_PATH, and each callback reports its message
        // as a toast.
        DownloadUtil.getInstance(getApplicationContext()).url(picUrl)
                .fileName(fileName)
                .filePath(Constant.PHOTO_DOWNLOAD_PATH)
                .execute(new DownloadUtil.FileDownCallBack() {
                    @Override
                    public void onStart(String msg) {
                        ToastUtil.showShortToast(BigPictureActivity.this, msg.toString());
                    }

                    @Override
                    public void inProgress(String DbFileName, long total, long current, float progress) {

                    }

                    @Override
                    public void onSuccess(String msg) {
                        // The download is reported only when online pictures exist. The stored
                        // login_number is sent, with "xxx" if none is saved.
                        if (mOnlinePictures.size() > 0) { //图片推送
                            new PushDownLoadInfoRequest(String.valueOf(mOnlinePictures.get
                                    (index).photoId),
                                    Constant.PHOTO_TYPE, PreferenceUtils.getString(BigPictureActivity.this,
                                    "login_number", "xxx")).execute();
                        }

                        ToastUtil.showShortToast(BigPictureActivity.this, msg + getString(R.string
                                .download_success));
                    }

                    @Override
                    public void onError(String e) {
                        ToastUtil.showShortToast(BigPictureActivity.this, e.toString());
                    }
                });
    }

    private void goToShare() {
        ShareDialog dialog = null;
        // The share link is built the same way as the online download URL.
        String picUrl = host + mOnlinePictures.get(mPictureViewPager.getCurrentItem()).photoUrl;
        if (dialog == null) {
            dialog = new ShareDialog(BigPictureActivity.this, picUrl);
        }
        dialog.showDialog(1, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Finds the PhotoView tagged with the position saved by the previous selection, using the
        // tag set in instantiateItem, and turns zoom back on if it can zoom.
        PhotoView photoView = (PhotoView) mPictureViewPager.findViewWithTag
                (String.valueOf(mCurrentPosition));
        if (photoView != null && photoView.canZoom()) {
            photoView.setZoomable(true);
        }
        mTextView.setText(mDate + "(" + (position + 1) + File.separator + mCurrentCount + ")");
        if (page == 3) {
            mLocationText.setText(mKnockedData.data.rows.get(position).location + "  前置摄像头");
        }

        mCurrentPosition = position+1; // 当前位置

        //需要加载更多的数据
        if (mCurrentPosition < mPageTotal && mCurrentPosition == mOnlinePictures.size()
                && page == 2) {
            mPageNo++;  //下一页
            LogOrange.d("加载第二页");
            getPictureByDate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void getPictureByDate() {
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<DayPictureData>() {
            @Override
            public void onSuccess(DayPictureData response) {
                // The first page starts a new list, so a repeated first-page reply does not
                // duplicate rows; later pages append.
                if (mPageNo == 1) { // 如果是第一页,清空数据
                    mOnlinePictures.clear();
                    copyData(response);
                } else { //直接合并数据
                    copyData(response);
                }

            }

            @Override
            public void onFailure(Exception e) {
                if (mPageNo > 1) { // the page is asked for again when its end is reached again
                    mPageNo--;
                }
            }
        }, new BigPictureRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn, date,
                mPageNo, mPageSize));
    }

    private void copyData(DayPictureData response) {
        // Each reply replaces host and total; date needs at least 11 characters or substring
        // throws.
        host = response.data.host;
        mPageTotal = response.data.total;
        mCurrentCount = mPageTotal;
        mDate = date.substring(0, 11);
        mTextView.setText(mDate + "(" + (mCurrentPosition + 1) + File.separator + mCurrentCount + ")");
        mOnlinePictures.addAll(response.data.rows); //追加
        // With getItemPosition returning POSITION_NONE, this rebuilds every page, so newly
        // appended pictures become reachable.
        mAdapter.notifyDataSetChanged();
        if (mPageNo == 1) { // the pager held no item to open at before the first page came
            mPictureViewPager.setCurrentItem(mCurrentPosition, false);
        }
    }


    private class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if (page == PAGE_PICTURE || page == 4) {
                if (mLocalPictures != null) {
                    count = mLocalPictures.size();
                }
            } else if (page == 2) {
                if (mOnlinePictures != null) {
                    count = mOnlinePictures.size();
                }
            } else if (page == 3) {
                if (mKnockedData != null) {
                    count = mKnockedData.data.rows.size();
                }
            } else if (page == 5) { //设备网址
                if (mWifiPhotos != null) {
                    count = mWifiPhotos.size();
                }
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoView photoView = new PhotoView(getApplicationContext());
            photoView.setEnabled(false);  //先设计为失效
            String picUrl = null;

            if (page == PAGE_PICTURE || page == 4) {  //本地图片
                picUrl = mLocalPictures.get(position);
            } else if (page == 2) { //在线互传
                picUrl = host + mOnlinePictures.get(position).photoUrl;
            } else if (page == 3) { //撞人子弹幕
                picUrl = host + mKnockedData.data.rows.get(position).purl1;
                // Neighbouring pages are built too: only the shown page sets the location.
                if (position == mPictureViewPager.getCurrentItem()) {
                    mLocationText.setText(mKnockedData.data.rows.get(position).location + "  前置摄像头");
                }
                mLocationText.setVisibility(View.VISIBLE);
            } else if (page == 5) { //设备下载
                picUrl = host + mWifiPhotos.get(position).filePath;
            }
            Glide.with(mContext).load(picUrl)
                    .placeholder(R.drawable.home_video_bg_big)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable>
                                target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure its default way, and
                            // the view stays disabled.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean
                                                               isFromMemoryCache, boolean isFirstResource) {
                            photoView.setEnabled(true); //加载完成后才有效
                            // Returning false lets Glide still put the image into the view after
                            // it is enabled.
                            return false;
                        }
                    })
                    .into(photoView);

            // The tag is the position as a string, which onPageSelected uses to find this view
            // again.
            photoView.setTag(String.valueOf(position));
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as gone makes notifyDataSetChanged re-create all pages instead
            // of keeping stale ones.
            return POSITION_NONE;
        }
    }

}
