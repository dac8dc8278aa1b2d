/*
 * Runs the send step of a share: the user picks a category from a spinner, can toggle sharing to
 * WeChat Moments, and writes a comment, and the subclass supplies the views, the comment text, the
 * list of local files and the resource type. On send, the files are uploaded to Aliyun OSS one at
 * a time through a chain of UPLOAD_NEXT handler messages, and the returned object paths are
 * collected in aliyunUrls. Once every file is uploaded, an add-share request returns a share URL;
 * the fragment can then share it to Moments, and it finishes the activity. uploadCount, aliyunUrls
 * and isUpLoading hold the progress of the chain between messages.
 */
package com.valrivik.fragment.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.valrivik.R;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.CategoryData;
import com.valrivik.domain.ShareData;
import com.valrivik.domain.ShareUrlData;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.request.addShareResourceRequest;
import com.valrivik.request.queryCategoryListRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ShareUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.net.OOSUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享发送内容基类
 */

public abstract  class ShareSendBaseFragment extends TitleBaseFragment {
    private static final int SHARE_CANCEL = 4; // 取消分享
    protected static final int VIDEO_TYPE = 2; // 视频类型
    protected static final int PIC_TYPE = 1; // 图片类型
    protected static final int RESOURCE_TYPE = -1; // 混合资源类型
    private static final int UPLOAD_NEXT = 1; // 上传下一个资源
    private static final int UPLOAD_SUCCEED = 0; // 上传成功
    private static final int UPLOAD_FAIL = 2;  // 上传失败
    private static final int GET_SHARE_URL_FAIL = 3; //  获取 可分享地址失败
    private static final int GET_SHARE_URL_SUCCEED = 4; //  获取可分享地址成功
    protected static final String UPLOAD_MP4 = ".mp4";  // 上传视频
    protected static final String UPLOAD_PIC = ".jpg";  // 上传图片
    private static final String ALIYUN_URL = "aliyun_url";  // 阿里云资源地址路径键
    private static final String SHARE_URL = "share_url";  // 分享地址
    private static final String TAG = "ShareSendBaseFragment"; // 分享内容基类
    protected CommonAdapter<CategoryData.DataBean> mAdapter; // 类别适配器
    protected Spinner baseSpinner; // 设置类别下拉框
    protected ImageView shareToWeixin; // 分享到朋友圈
    protected WaitDialog waitDialog; // 等待对话框
    /**
     * Set when a send starts and cleared when an upload fails or the share-address request
     * returns, so onRightClick cannot start a second chain alongside the first.
     */
    protected boolean isUpLoading = false; // 资源是否正在上传
    /**
     * Filled once from getResList in initData; the upload order and the video length read later
     * both come from this list.
     */
    protected List<ShareData> resUrls = new ArrayList<>(); // 上传的资源集合
    /**
     * Holds object paths in upload order; for a video, index 0 is the video file itself.
     */
    protected List<String> aliyunUrls = new ArrayList<>(); // 阿里云对应的资源地址
    protected List<CategoryData.DataBean> categoryList = new ArrayList<>(); // 资源类别对象集合
    protected String resType; // 资源类型
    protected String uploadName; // 上传文件名
    /**
     * Stays null until the category list loads or the user selects an item, and is sent as is in
     * the add-share request.
     */
    protected String categoryCode; // 类别代码
    protected Handler mHandler; // 消息对象
    /**
     * Index of the next file to upload, which is also the number of uploads started so far.
     */
    protected int uploadCount = 0; // 上传计数
    /**
     * The most recent upload, kept so onDestroyView can cancel it if it is still running.
     */
    protected OSSAsyncTask task;
    @Override
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    protected void setupViews(View view) {
        waitDialog = DialogHelp.getWaitDialog(mContext, getString(R.string.processing));
        // 初始化控件
        findViews(view);
        // findViews must run first, because initData reads the views back through getSpinner and
        // getShareImageView.
        initData();
    }

    /**
     * Wires the spinner to categoryList and the Moments toggle, then requests the categories; the
     * adapter has to exist before that request, whose success callback notifies it.
     */
    private void initData() {
        // 设置消息对象
        mHandler = new Myhandler();
        // 获取上传的资源集合
        resUrls.addAll(getResList());
        // 获取资源类型
        resType = getResType();
        // 资源类别适配器
        mAdapter = new CommonAdapter<CategoryData.DataBean>(mContext, R.layout.drop_down_item, categoryList) {
            @Override
            protected void convert(ViewHolder holder, CategoryData.DataBean item, int position) {
                holder.setText(R.id.tv_des, item.categoryName);
            }
        };
        // The adapter shares the categoryList instance, so items added by getCategoryList show up
        // after notifyDataSetChanged.
        baseSpinner = getSpinner();
        baseSpinner.setAdapter(mAdapter);
        baseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 获取到下拉对象的类别代码，用于上传
                categoryCode = categoryList.get(position).categoryCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        baseSpinner.setVisibility(View.VISIBLE);
        // 分享到朋友圈
        shareToWeixin = getShareImageView();
        // The Boolean tag has to be set before any click or share, because the click handler and
        // GET_SHARE_URL_SUCCEED unbox it with a cast that would fail on null.
        shareToWeixin.setTag(false);
        shareToWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(boolean) shareToWeixin.getTag()) {
                    shareToWeixin.setTag(true);
                    shareToWeixin.setImageResource(R.mipmap.webchat_sel);
                } else {
                    shareToWeixin.setTag(false);
                    shareToWeixin.setImageResource(R.mipmap.webchat);
                }
            }
        });
        // If this request fails, the spinner stays empty and categoryCode stays null.
        getCategoryList();
    }

    // 自定义handler
    private class Myhandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message is handled in sequence, so one step of the chain finishes before the
            // next upload starts.
            int what = msg.what;
            Bundle data = msg.getData();
            switch (what) {
                case UPLOAD_NEXT:
                    LogOrange.d("UPLOAD_NEXT: " + uploadCount);
                    //上传一张
                    if (!TextUtils.isEmpty(data.getString(ALIYUN_URL))) {
                        aliyunUrls.add(data.getString(ALIYUN_URL));
                    }
                    // Example with three images: the empty message uploads index 0 and sets the
                    // count to 1, and each success uploads the next file; after the third success
                    // the count is 3, equal to the list size.
                    if (uploadCount < resUrls.size()) {
                        ShareData shareData = resUrls.get(uploadCount);
                        // For a video, resUrls holds the video first and then its images, so only
                        // index 0 is uploaded with the .mp4 type.
                        if (resType.equals(UPLOAD_MP4)) {
                            // 视频的第一个资源为视频文件，其余按图片上传
                            if (uploadCount == 0) {
                                task = upLoadRes(shareData.fileLocalPath, shareData.fileName, resType);
                            } else{
                                task = upLoadRes(shareData.fileLocalPath, shareData.fileName, UPLOAD_PIC);
                            }
                        } else {
                            task = upLoadRes(shareData.fileLocalPath, shareData.fileName, resType);
                        }
                        // The count rises as soon as the upload starts, and the upload's success
                        // message drives the next pass.
                        uploadCount++;
                    } else {
                        // 已经上传完所有的资源文档了， 接下来就是获取分享地址然后跳转到分享页面
                        StringBuilder sb = new StringBuilder();
                        // A video sends only its own path; images send all their paths joined with
                        // commas, for example "a,b,c".
                        if (resType.equals(".mp4")) {
                            sb.append(aliyunUrls.get(0));
                        } else {
                            for (int i = 0; i < aliyunUrls.size(); i++) {
                                sb.append(aliyunUrls.get(i));
                                if ((i + 1) < aliyunUrls.size()) {
                                    sb.append(",");
                                }
                            }
                        }
                        // The resource type is 2 for video and 1 otherwise, and videoLength of the
                        // first file is passed as the last argument.
                        getShareableAddress(OrangeApplication.loginData.data.customerId, categoryCode, resType.equals(".mp4") ? 2 : 1, sb.toString(), getResComment(),resUrls.get(0).videoLength);
                    }
                    break;
                // Both failure cases close the wait dialog; a failed upload also lets the next
                // send start the uploads over.
                case UPLOAD_FAIL:
                    isUpLoading = false;
                    uploadCount = 0;
                    aliyunUrls.clear();
                // uploadCount is not reset in this case, so the next send skips the uploads and
                // asks for the share address again with the paths already collected.
                case GET_SHARE_URL_FAIL:
                    dismissWaitDialog();
                    break;
                case GET_SHARE_URL_SUCCEED:
                    dismissWaitDialog();
                    // 分享
                    String shareUrl = data.getString(SHARE_URL);
                    LogOrange.d("车友分享图片shareUrl：：" + shareUrl);
                    String imageUrl; // 图标
                    // 分享到朋友圈
                    if ((boolean) shareToWeixin.getTag()) {
                        // 多个资源地址以逗号分隔，取第一个作为图标
                        imageUrl =  "http://oss-bucket.example/"+data.getString(ALIYUN_URL);
                        if (imageUrl.contains(",")){
                            String [] s = imageUrl.split(",");
                            imageUrl = s[0];
                        }
                        // 视频使用对应的 .jpg 缩略图
                        LogOrange.d("分享到微信 imageUrl"+imageUrl);
                        LogOrange.d("分享到微信  shareUrl:"+shareUrl);
                        ShareUtils.shareHtmlMoment(mContext, imageUrl.endsWith(".mp4") ?imageUrl+".jpg":imageUrl, shareUrl, getResComment());
                    }
                    // The activity finishes whether or not the share went to Moments.
                    mContext.finish();
                    break;
            }
        }
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // The comment check comes first, so an empty comment is reported even while an upload is
        // running.
        if (TextUtils.isEmpty(getResComment())) {
            ToastUtil.showShortToast(mContext, "写点心情吧...");
        } else if (isUpLoading) {
            // 如果资源正在上传
            ToastUtil.showShortToast(mContext, "正在上传,请勿重复上传");
        } else {
            // The flag is set before the first message is queued, so a quick second tap is
            // rejected.
            isUpLoading = true;
            showWaitDialog();
            //上传文档 - 发送到云端
            mHandler.sendEmptyMessage(UPLOAD_NEXT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消回调
         if ( task != null && ! task.isCompleted()){
            LogOrange.d(TAG,"任务取消");
            task.cancel();
        }
        // Removing queued messages keeps a late upload or request callback from touching views or
        // dialogs after the view is gone.
        mHandler.removeMessages(UPLOAD_NEXT);
        mHandler.removeMessages(UPLOAD_FAIL);
        mHandler.removeMessages(GET_SHARE_URL_FAIL);
        mHandler.removeMessages(GET_SHARE_URL_SUCCEED);
    }

    /**
     * Must assign the views that getSpinner and getShareImageView later return.
     */
    protected abstract void findViews(View view);

    // 获取到资源标题内容（用户语）
    protected abstract String getResComment();

    /**
     * Sent with the category query to choose which categories are listed.
     */
    protected abstract int getResourceType();

    // 获取得到对应齿圈的资源路径集合
    protected abstract List<ShareData> getResList();

    // 获取到分享资源类型
    protected abstract String getResType();

    // 获取一个spinner 、ImageView
    protected abstract Spinner getSpinner();

    /**
     * The returned view's tag is replaced with a Boolean that holds the Moments toggle state.
     */
    protected abstract ImageView getShareImageView();

    // 获取类别集合
    public void getCategoryList() {
        int resourceType = getResourceType();
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<CategoryData>() {
            @Override
            public void onSuccess(CategoryData response) {
                // Results are appended, so a second call would add the categories twice.
                categoryList.addAll(response.data);
                // 默认第一个
                if (categoryList.size() != 0) {
                    categoryCode = categoryList.get(0).categoryCode;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, new queryCategoryListRequest(resourceType));
    }

    // 获取分享地址
    private void getShareableAddress(Integer customerId, String category, Integer resourceType, final String outUrl, String userLanguage,String resolution) {
        // The sixth constructor argument is always 1 here.
        addShareResourceRequest addShareResourceRequest = new addShareResourceRequest(customerId, category, resourceType, outUrl, userLanguage,1,resolution);
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<ShareUrlData>() {
            @Override
            public void onSuccess(ShareUrlData response) {
                // 地址
                String shareUrl = response.data.host + response.data.shareUrl;
                // The full share URL is host plus path, and outUrl goes along so the Moments share
                // can take a thumbnail from it.
                Message message = mHandler.obtainMessage();
                message.what = GET_SHARE_URL_SUCCEED;
                Bundle bundle = new Bundle();
                bundle.putString(SHARE_URL, shareUrl);
                bundle.putString(ALIYUN_URL, outUrl);
                LogOrange.d("outUrl...." + outUrl);
                message.setData(bundle);
                // The flag is cleared before the message is sent, so a send tapped after this
                // point is not blocked.
                isUpLoading = false;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Exception e) {
                // Only the dialog is closed through the handler; the uploaded paths and the count
                // are kept.
                mHandler.sendEmptyMessage(GET_SHARE_URL_FAIL);
                isUpLoading = false;
                ToastUtil.showMessage(mContext, e.getMessage());
            }
        }, addShareResourceRequest);
    }

    // 上传我们的相关资源
    private  OSSAsyncTask upLoadRes(String uploadLocalPath, String uploadName, String resType) {
        // The builder is passed to uploadFile and read only in onSuccess, so whatever it holds
        // then becomes the ALIYUN_URL of the next UPLOAD_NEXT.
        final StringBuilder out = new StringBuilder();
        OSSAsyncTask task = OOSUtil.uploadFile(mContext, uploadLocalPath, uploadName, "share", resType,out,String.valueOf(OrangeApplication.loginData.data.customerId), new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                    }
                }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // On success the chain continues by posting UPLOAD_NEXT instead of
                        // uploading directly from the callback.
                        Message message = mHandler.obtainMessage();
                        message.what = UPLOAD_NEXT;
                        Bundle bundle = new Bundle();
                        bundle.putString(ALIYUN_URL, out.toString());
                        LogOrange.d("ALIYUN_URL...." + out.toString());
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // A failed upload stops the chain; UPLOAD_FAIL resets the count and the
                        // paths, so the next send starts again from the first file.
                        mHandler.sendEmptyMessage(UPLOAD_FAIL);
                    }
                }, false);
// The caller stores this in the field so the upload can be cancelled.
return task;
    }


    /**
     * Reached from both failure cases and from the success case.
     */
    private void dismissWaitDialog() {
        waitDialog.dismiss();
    }

    private void showWaitDialog() {
        waitDialog.show();
    }
}
