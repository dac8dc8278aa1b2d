/*
 * Shows one discovered picture full-size with its comments, praise controls and comment bar. It
 * relies on state shared with the base class, such as resId, mPicUrl, mAdapter and the comment
 * dialog. initRootView sets the layout and reads the resId and picUrl extras, then initView loads
 * the picture with Glide and attaches the comment list. Every tap goes through onClick, which
 * checks the network first and, for opening the comment dialog, the login state. Pull-up load-more
 * fetches more comments, and the comment dialog closes when the soft input window hides.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.base.BaseDiscoverActivity;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.CommentBottomView;
import com.valrivik.view.DiscoverPraiseView;
import com.valrivik.view.IMMListenerRelativeLayout;
import com.valrivik.view.MyPtrFrameLayout;

//收藏，点赞，评论功能
public class DiscoverPictureActivity extends BaseDiscoverActivity implements View.OnClickListener, MyPtrFrameLayout.LoadMoreListener, IMMListenerRelativeLayout.InputWindowListener {
    public static final String TAG = DiscoverPictureActivity.class.getSimpleName();
    private ImageView mBigPicture;
    private ListView mListView;
    private IMMListenerRelativeLayout rlInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences mBottomView and ptrFrameLayout, which only initRootView assigns
        // here, so that hook must have run before this call.
        initView();
    }

    @Override
    protected void initRootView() {
        setContentView(R.layout.activity_discover_pictrue);
        //获取上个页面传递过来的信息
        resId = getIntent().getIntExtra("resId", -1);
        mPicUrl = getIntent().getStringExtra("picUrl");

        rlInput = (IMMListenerRelativeLayout) findViewById(R.id.rl_input);
        rlInput.setListener(this);
        // The key pre-listener only logs the event.
        rlInput.setPrelistener(new IMMListenerRelativeLayout.onKeyEventPreListener() {
            @Override
            public void onKeyEventPre(KeyEvent event) {
                LogOrange.d(TAG, "setPrelistener:" + event);
            }
        });
        mBottomView = (CommentBottomView) findViewById(R.id.picture_write_comment);
        ptrFrameLayout = (MyPtrFrameLayout) findViewById(R.id.discover_pic_ptrFrameLayout);
        mRemindView = (TextView) findViewById(R.id.no_net_remind);
    }

    private void initView() {
        mBigPicture = (ImageView) findViewById(R.id.discover_imageview);
        mListView = (ListView) findViewById(R.id.picture_comments_list);
        mPraiseView = (DiscoverPraiseView) findViewById(R.id.picture_parise_view);
        //设置监听
        mPraiseView.setClickListener(this);
        mBottomView.setClickListener(this);
        ptrFrameLayout.setLoadMoreLitener(this);
        //显示图片
        Glide.with(this).load(mPicUrl).placeholder(R.drawable.home_photo_bg_big).crossFade().into(mBigPicture);
        //显示评论
        mListView.setAdapter(mAdapter);
    }


    //捕获点击事件，先验证网络，再验证是否登录
    @Override
    public void onClick(View v) {
        // Without a network every tap only shows a toast, including cancel on the comment dialog.
        if (!NetStatusUtil.isNetworkOpen(DiscoverPictureActivity.this)) {
            ToastUtil.showShortToast(DiscoverPictureActivity.this, getString(R.string.network_error));
        } else {
            switch (v.getId()) {
                case R.id.comment_edit:
                    // The comment dialog opens only for a logged-in user; otherwise this branch
                    // does nothing further.
                    if (AppStatusUtil.isLogin(this)) {//弹评论dialog之前验证登录
                        if (mDialogUtil == null) {
                            mDialogUtil = new DialogUtil();
                        }
                        mCommentDialog = mDialogUtil.showCommentDialogView(this, this, keyName);
                    }
                    break;
                case R.id.praise_button:
                    // The praise button passes 0 and the dislike button passes 1 to the same
                    // submit call.
                    submitPraise(0);
                    break;
                case R.id.dislike_button:
                    submitPraise(1);
                    break;
                case R.id.cancle_comment:
                    DialogUtil.dismissDialog(mCommentDialog);
                    break;
                case R.id.publish_comment:
                    // An empty comment keeps the dialog open and shows a toast; otherwise the
                    // dialog closes before the text is submitted.
                    if (TextUtils.isEmpty(mDialogUtil.mCommentEditext.getText().toString())) {
                        ToastUtil.showShortToast(this, getString(R.string.comment_null));
                    } else {
                        DialogUtil.dismissDialog(mCommentDialog);
                        submitComment(mDialogUtil.mCommentEditext.getText().toString());
                    }
                    break;

                case R.id.comment_message:
                    // Scrolls the comment list back to its first row.
                    mListView.setSelection(0);
                    break;
                case R.id.comment_collection:
                    submitCollection();
                    break;
                case R.id.someone_headview:
                    ToastUtil.showMessage(this, "去到发布评论者的主页");
                    break;
                case R.id.focus_button:
                    ToastUtil.showMessage(this, "关注某人");
                    break;
            }
        }
    }

    @Override
    public void onStartLoadMore() {
        // Each pull-up starts another comment fetch through the base class.
        getCommentData();
    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void show() {

    }

    @Override
    public void hidden() {
        // Hiding the soft input window also closes the comment dialog, while show above does
        // nothing.
        DialogUtil.dismissDialog(mCommentDialog);
    }


}
