/*
 * Shows the pictures of one channel resource in a swipeable pager, together with praise, dislike,
 * collect, follow, share and comment actions. initData uses resourceId and customerId, which
 * onEnter reads from the passed Bundle, so onEnter must run before the view is created.
 * onCreateView finds the views, wires the listeners and fires three posts: the detail load, the
 * comment count and a browse record. Each network callback only stores its result in a field and
 * posts a message code to mHandler, and handleMessage then updates the views. processBackPressed
 * clears pending messages and nulls mHandler, so later responses are dropped.
 */
package com.valrivik.fragment.discover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.valrivik.R;
import com.valrivik.activity.base.OrangeFragmentActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.ChannelDetailData;
import com.valrivik.domain.CommentData;
import com.valrivik.domain.MsgBase;
import com.valrivik.fragment.base.OrangeFragment;
import com.valrivik.request.AddCollectionRequest;
import com.valrivik.request.AddPraiseRequest;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.DiscoverCommentsRequest;
import com.valrivik.request.FocusUserRequest;
import com.valrivik.request.ScanRecordRequest;
import com.valrivik.request.VideoDetailRequest;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.ShareDialog;
import com.valrivik.utils.StringUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.PictureViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览界面
 */
public class ChannelPictureViewerFragment extends OrangeFragment implements View.OnClickListener {
    private ImageView ivshare;

    private ImageView ivcollection;

    private TextView tvcommentnumber;

    private ImageView commentmessage;

    private TextView tvcommentedit;

    private TextView tvviewernumber;

    private TextView tvnotgoodnumber;

    private ImageView ivnotgood;

    private TextView tvpraisenumber;

    private ImageView ivpraise;

    private TextView tvpicdes;

    private ImageView ivfocus;

    private TextView idauthor;

    private PictureViewPager viewpager;
    private ImageView ivleft;

    /**
     * Set to 1 in onEnter and sent with the praise, collect and browse-record requests.
     */
    int resourceSource;
    int resourceId;
    /**
     * The user being viewed, used as the follow target; the logged-in user's id comes from
     * OrangeApplication.loginData instead.
     */
    int customerId;

    /**
     * Message codes handled by mHandler. submitScanRecord is also called with -1, which matches no
     * branch, so that response changes nothing on screen.
     */
    private static int FILL_DATA = 0;
    private static int UPDATE_PRAISE_PAGE = 1;
    private static int UPDATE_NOT_GOOD_PAGE = 2;
    private static int UPDATE_COLLECT_PAGE = 3;
    private static int UPDATE_COMMENT_NUMBER = 4;

    /**
     * POP_KEYBOARD is used both as the Bundle key and as one of its two values, the other being
     * NO_POP_KEYBOARD.
     */
    public static String POP_KEYBOARD = "pop_keyboard";
    public static String NO_POP_KEYBOARD = "no_pop_keyboard";

    private ChannelDetailData detailData;
    private Bundle param;
    private PicPageAdapter mPageAdapter;
    /**
     * Starts empty so the share check has a list to test before the detail arrives; the FILL_DATA
     * message replaces it.
     */
    private List<String> pictureList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_channel_picture_viewer,null);
        initView(view);
        setOnClickListener();
        // Runs after initView because the handler messages these requests trigger write to the
        // views found there.
        initData();
        return view;
    }

    private void initView(View view) {
        ivshare= (ImageView) view.findViewById(R.id.iv_share);
        ivcollection= (ImageView) view.findViewById(R.id.iv_collection);
        tvcommentnumber= (TextView) view.findViewById(R.id.tv_comment_number);
        commentmessage= (ImageView) view.findViewById(R.id.comment_message);
        tvcommentedit= (TextView) view.findViewById(R.id.tv_comment_edit);
        tvviewernumber= (TextView) view.findViewById(R.id.tv_viewer_number);
        tvnotgoodnumber= (TextView) view.findViewById(R.id.tv_not_good_number);
        ivnotgood= (ImageView) view.findViewById(R.id.iv_not_good);
        tvpraisenumber= (TextView) view.findViewById(R.id.tv_praise_number);
        ivpraise= (ImageView) view.findViewById(R.id.iv_praise);
        tvpicdes= (TextView) view.findViewById(R.id.tv_pic_des);
        ivfocus= (ImageView) view.findViewById(R.id.iv_focus);
        idauthor= (TextView) view.findViewById(R.id.id_author);
        ivleft= (ImageView) view.findViewById(R.id.iv_left);
        viewpager= (PictureViewPager) view.findViewById(R.id.view_pager);
    }

    public void setOnClickListener(){
        ivpraise.setOnClickListener(this);
        ivnotgood.setOnClickListener(this);
        ivcollection.setOnClickListener(this);
        ivfocus.setOnClickListener(this);
        ivshare.setOnClickListener(this);
        tvcommentedit.setOnClickListener(this);
        commentmessage.setOnClickListener(this);
        ivleft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and share work without a login. Every other button returns early unless
        // AppStatusUtil.isLogin passes.
        if (v == ivleft){
            getActivity().onBackPressed();
        }else{
            if (v == ivshare){
                // Sharing uses the picture on the current page. The share link is built as host
                // followed by shareUrl. A tap before detailData has loaded does nothing.
                if (detailData != null && !pictureList.isEmpty()) {
                    ShareDialog dialog = new ShareDialog(mContext, pictureList.get(viewpager.getCurrentItem()), detailData.data.host + detailData.data.contentResource.shareUrl, detailData.data.contentResource.resName);
                    dialog.showDialog(1,false);
                }
            }else {
                if (!AppStatusUtil.isLogin(mContext)){
                    return;
                }
            }
            if (v == ivpraise){
               // The tags are null until fillPage has run, so taps before the detail loads are
               // ignored. Praise is only sent when the item is not already disliked, which keeps
               // praise and dislike exclusive; the dislike branch mirrors this.
               if (ivpraise.getTag() != null){
                   boolean isPraise=(boolean)ivpraise.getTag();
                   if (isPraise){
                       ToastUtil.showShortToast(mContext, getString(R.string.have_praised));
                   }else {
                       boolean notgood= (boolean) ivnotgood.getTag();
                       if (!notgood){
                           // The praise button sends 0 in this argument and the dislike button
                           // sends 1; both use the same request class.
                           submitScanRecord(new AddPraiseRequest(resourceId, OrangeApplication.loginData.data.customerId, 0, resourceSource),UPDATE_PRAISE_PAGE);
                       }
                   }
               }
            }else if (v == ivnotgood){
                if (ivnotgood.getTag() != null){
                    boolean notgood= (boolean) ivnotgood.getTag();
                    if (notgood){
                        ToastUtil.showShortToast(mContext, getString(R.string.have_hate));
                    }else {
                        boolean praise= (boolean) ivpraise.getTag();
                        if (!praise){
                            submitScanRecord(new AddPraiseRequest(resourceId, OrangeApplication.loginData.data.customerId, 1, resourceSource),UPDATE_NOT_GOOD_PAGE);
                        }
                    }
                }
            }else if (v == ivcollection){
                // The same request is sent to add or remove the collection. The handler flips the
                // tag only after the request succeeds.
                if (ivcollection.getTag() !=  null){
                    submitScanRecord(new AddCollectionRequest(resourceId,OrangeApplication.loginData.data.customerId,resourceSource),UPDATE_COLLECT_PAGE);
                }
            }else if (v == ivfocus){
                focusOnOther();
            }else if (v == tvcommentedit){
                toCommentFragment(POP_KEYBOARD);
            }else if (v == commentmessage){
                toCommentFragment(NO_POP_KEYBOARD);
            }
        }
    }

    /**
     * Follows customerId. Success only shows a toast and changes no view state; a failure is
     * silent.
     */
    protected void focusOnOther(){
        OkHttpUtils.post(myHttpCycleContext,new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showMessage(mContext, getString(R.string.focus_sucess));
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, new FocusUserRequest(OrangeApplication.loginData.data.customerId, customerId));
    }

    /**
     * Reuses the Bundle from onEnter, so resourceId and customerId pass on to HotCommentFragment.
     * The POP_KEYBOARD entry is overwritten on each call.
     */
    private void toCommentFragment(String value){
        param.putString(POP_KEYBOARD, value);
        ((OrangeFragmentActivity) getActivity()).pushFragmentToBackStack(HotCommentFragment.class, param);
    }

    /**
     * Posts any request and, on success, forwards type to the handler. On failure nothing is sent,
     * so the UI stays as it was.
     */
    public void submitScanRecord(BaseRequest request, final int type){
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                mHandlerSendEmptyMessage(type);
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, request);
    }

    /**
     * 页面数据填充
     */
    private void fillPage(){
        // The Boolean tags set here are what onClick and the handler read later as the current
        // state.
        ivpraise.setImageResource(detailData.data.isPraise ? R.mipmap.icon_praise_p : R.mipmap.icon_praise_n);
        ivpraise.setTag(detailData.data.isPraise);

        ivnotgood.setImageResource(detailData.data.iscatcall?R.mipmap.icon_dislike_p:R.mipmap.icon_dislike_n);
        ivnotgood.setTag(detailData.data.iscatcall);

        ivcollection.setImageResource(detailData.data.isCollect?R.mipmap.collect_checked:R.mipmap.collect_normal);
        ivcollection.setTag(detailData.data.isCollect);

        tvpraisenumber.setText(String.valueOf(detailData.data.praiseTimes));
        tvnotgoodnumber.setText(String.valueOf(detailData.data.catcallTimes));
        // Shows the browse total followed by the localized "browse" label.
        tvviewernumber.setText(TextUtils.concat(detailData.data.contentResource.browseTotal,getString(R.string.browse)).toString());
        tvpicdes.setText(detailData.data.contentResource.resName);
        idauthor.setText(detailData.data.contentResource.lastname);
    }

    /**
     * The three posts are independent, so their responses can arrive in any order; the comment
     * count may be shown before the detail.
     */
    private void initData(){
       getPraiseData();
       getComment();
        submitScanRecord(new ScanRecordRequest(String.valueOf(resourceId),String.valueOf(OrangeApplication.loginData.data.customerId),resourceSource),-1);
    }

   /**
    * Despite its name, this loads the whole detail that fillPage and the picture list are built
    * from.
    */
   protected void getPraiseData(){
       OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<ChannelDetailData>() {
           @Override
           public void onSuccess(ChannelDetailData response) {
               detailData=response;
               mHandlerSendEmptyMessage(FILL_DATA);
           }

           @Override
           public void onFailure(Exception e) {

           }
       }, new VideoDetailRequest(resourceId, OrangeApplication.loginData.data.customerId));
   }

    /**
     * Once processBackPressed has set mHandler to null, late responses are silently dropped here.
     */
    private void mHandlerSendEmptyMessage(int what){
        if (mHandler != null){
            mHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Reads detailData and msgBase, which the callbacks assign just before sending their message.
     * Returning false tells the Handler the message was not consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == FILL_DATA){
                pictureList = StringUtils.parsePictureData(detailData.data.host, detailData.data.contentResource.resUrl);
                setAdapter();
                fillPage();
            }else if (msg.what == UPDATE_PRAISE_PAGE){
                ivpraise.setImageResource(R.mipmap.icon_praise_p);
                ivpraise.setTag(true);
                // The count is the loaded value plus one (12 praises shows 13). detailData itself
                // is not changed.
                tvpraisenumber.setText(String.valueOf(detailData.data.praiseTimes + 1));
            }else if (msg.what == UPDATE_NOT_GOOD_PAGE){
                ivnotgood.setImageResource(R.mipmap.icon_dislike_p);
                ivnotgood.setTag(true);
                tvnotgoodnumber.setText(String.valueOf(detailData.data.catcallTimes + 1));
            }else if (msg.what == UPDATE_COLLECT_PAGE){
                // The tag still holds the state from before the toggle request, so true means it
                // was just removed: the tag becomes false and the "cancelled" toast shows.
                if ((Boolean)ivcollection.getTag()){
                    ivcollection.setTag(false);
                    ivcollection.setImageResource(R.mipmap.collect_normal);
                    ToastUtil.showShortToast(mContext, getString(R.string.cancle_collect));
                }else {
                    ivcollection.setTag(true);
                    ivcollection.setImageResource(R.mipmap.collect_checked);
                    ToastUtil.showShortToast(mContext, getString(R.string.collect_successed));
                }
            }else if (msg.what == UPDATE_COMMENT_NUMBER){
                // A total of zero leaves the text as the layout set it.
                if (msgBase.commentTotal > 0){
                    tvcommentnumber.setText(msgBase.commentTotal + "");
                }
            }
            return false;
        }
    });

    /**
     * A new adapter is built on each FILL_DATA, holding a copy of the current picture list.
     */
    private void setAdapter(){
        mPageAdapter=new PicPageAdapter(pictureList,mContext);
        viewpager.setAdapter(mPageAdapter);
    }

    /**
     * Creates one zoomable PhotoView per page on demand and loads its URL with Glide.
     */
    private class PicPageAdapter extends PagerAdapter{

        private List<String> pageList = new ArrayList<>();
        /**
         * Only the PhotoView constructor uses this weak context; Glide is given the fragment's
         * mContext.
         */
        private WeakReference<Context> weakReference;

        public PicPageAdapter(List<String> pageList, Context context){
            // Copies the entries, so later changes to the passed list do not reach the adapter.
            this.pageList.clear();
            this.pageList.addAll(pageList);
            weakReference=new WeakReference<Context>(context);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(weakReference.get());
            container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Glide.with(mContext).load(pageList.get(position)).placeholder(R.color.transparent).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
            // change.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onEnter(Object data) {
        super.onEnter(data);
        param= (Bundle) data;
        resourceId= param.getInt("resourceId");
        resourceSource=1;
        customerId=param.getInt("customerId");
    }

    /**
     * Holds the last parsed comment page; only its commentTotal is read, in the handler.
     */
    protected MsgBase<CommentData> msgBase=new MsgBase<>();
    public void getComment(){
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Type jsonType = new TypeToken<MsgBase<CommentData>>() {}.getType();
                // Parses only the "data" member of the response as MsgBase<CommentData>.
                msgBase = (MsgBase<CommentData>) JsonUtils.fromJson(JsonUtils.getJsonString(response, "data"), jsonType);
                mHandlerSendEmptyMessage(UPDATE_COMMENT_NUMBER);
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, new DiscoverCommentsRequest(1, 1, resourceId));
    }

    @Override
    public boolean processBackPressed() {
        // Pending messages are removed before the handler is nulled, so none that are already
        // queued reach views after leaving.
        mHandler.removeMessages(FILL_DATA);
        mHandler.removeMessages(UPDATE_PRAISE_PAGE);
        mHandler.removeMessages(UPDATE_NOT_GOOD_PAGE);
        mHandler.removeMessages(UPDATE_COLLECT_PAGE);
        mHandler.removeMessages(UPDATE_COMMENT_NUMBER);
        mHandler=null;
        return super.processBackPressed();
    }
}
