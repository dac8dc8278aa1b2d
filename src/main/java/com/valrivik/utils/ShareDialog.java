/*
 * Shows a bottom dialog with a four-cell grid of share targets (two WeChat, two QQ). A tap
 * forwards the stored image URL, link and description to the matching ShareUtils method. The
 * constructor fixes the content, while showDialog picks the content kind and whether the device or
 * the phone helpers run. The tapped grid position is matched against the platform constants, so
 * the order of titles and platformView must stay aligned with them. The Dialog field is kept
 * between calls, so repeated showDialog calls reuse one window.
 */
package com.valrivik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valrivik.R;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

/*
* 分享对话框 
*/
public class ShareDialog {
	private Context mContext;
	/**
	 * These four are compared with the tapped grid position, so each value is a 0-based index into
	 * titles and platformView; position 0 routes to the moments helpers.
	 */
	private static final int WECHAT_FRIEND = 1;// 微信好友
	private static final int WECHAT_MOMENT = 0;//微信朋友圈
	private static final int QQ_FRIEND = 2;//QQ好友
	private static final int QQ_ZONE = 3;//QQ空间
	/**
	 * Values of showDialog's shareType; they are only compared against shareType and are
	 * independent of the platform indices above.
	 */
	private static final int SHARE_PICTURE = 1;
	private static final int SHARE_VIDEO = 2;
	private Dialog shareDialog;
	/**
	 * Icons by grid position; it must have as many entries as titles holds (four), since convert
	 * indexes it with the adapter position.
	 */
	protected int[] platformView = new int[]{R.mipmap.share_wechat_friend,R.mipmap.share_wechat, R.mipmap.share_qq,R.mipmap.share_qq_zone};
	private String mImageUrl;//图片地址
	private String mHtmlUrl;//视频连接名字;缺省调用
	private String mDesc;//标题
	
	 /**
     * 第三方分享
     */
	public ShareDialog(Context context,String imageUrl) {
		super();
		this.mContext = context;
		this.mImageUrl = imageUrl;
	}
	 /**
     * 手机分享
     */
	public ShareDialog(Context context,String imgUrl, String htmlUrl, String desc) {
		this.mContext = context;
		this.mImageUrl = imgUrl;
		this.mHtmlUrl = htmlUrl;
		this.mDesc = desc;
	}
	
	/**
	 * Only SHARE_PICTURE and SHARE_VIDEO as shareType reach a share call; any other value just
	 * closes the dialog on click. isDevice selects the device picture helpers over the phone link
	 * helpers. The layout and list are rebuilt on each call, while the Dialog is created once and
	 * reused.
	 */
	public void showDialog(final int shareType,boolean isDevice) {
		// Inflated with a null parent because the view is handed to the dialog through
		// setContentView below rather than attached to a container.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		ArrayList<String>titles=new ArrayList<>();
		titles.add( mContext.getString(R.string.wechat_friends));
		titles.add(mContext.getString(R.string.wechat_contact));
		titles.add( mContext.getString(R.string.qq_contact));
		titles.add(mContext.getString(R.string.qq_zone));

		CommonAdapter<String> adapter = new CommonAdapter<String>(mContext,R.layout.item_share,titles) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				helper.setText(R.id.share_item_text, item);
				helper.setImageResource(R.id.share_item_view,platformView[position]);
			}
		};
		gridView.setAdapter(adapter);
		// Created once per ShareDialog; later calls only replace its content view, so the same
		// window and style are reused.
		if (shareDialog == null) {
			shareDialog = new Dialog(mContext, R.style.style_photo_dialog);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before any share call, so the dialog closes even when no branch
				// matches the type and position.
				shareDialog.dismiss();
				// Every branch casts mContext to Activity, so the dialog must be built with an
				// Activity context or a matching click ends in ClassCastException. For example,
				// shareType 2 with position 3 on a device reaches shareCarVideoQzone with the app
				// name as title.
				if(isDevice){//设备图片
					if (shareType == SHARE_PICTURE && position == WECHAT_MOMENT) {//微信朋友圈分享
						ShareUtils.sharePictureMoment((Activity)mContext, mImageUrl);
					} else if (shareType == SHARE_PICTURE && position == WECHAT_FRIEND) {//微信好友分享
						ShareUtils.sharePictureFriend((Activity)mContext, mImageUrl,mDesc);
					} else if (shareType == SHARE_VIDEO && position == WECHAT_MOMENT) {//微信朋友圈分享
						ShareUtils.shareVideoMoment((Activity)mContext,mImageUrl,mHtmlUrl,mDesc);//mImageUrl图片路径;
					} else if (shareType == SHARE_VIDEO && position == WECHAT_FRIEND) {//微信好友分享
						ShareUtils.shareVideoFriend((Activity)mContext,mImageUrl,mHtmlUrl,mDesc);//mImageUrl图片路径;
					} else if(shareType == SHARE_PICTURE  && position == QQ_FRIEND){//qq
						ShareUtils.shareCarPictureQQ((Activity)mContext,mImageUrl);
					} else if(shareType == SHARE_PICTURE  && position == QQ_ZONE){//qq空间
						ShareUtils.shareCarPicQzone((Activity)mContext,mImageUrl);
					} else if(shareType == SHARE_VIDEO  && position == QQ_FRIEND){//qq分享
						ShareUtils.shareCarVideoQQ((Activity)mContext,mImageUrl,mHtmlUrl);
					} else if(shareType == SHARE_VIDEO  && position == QQ_ZONE){//QQ空间
						ShareUtils.shareCarVideoQzone((Activity)mContext, mImageUrl, mHtmlUrl, mContext.getString(R.string.app_name),mDesc);
					}
					// Logged after the device branches run, whether or not any of them matched.
					LogOrange.d("第三方分享mImageUrl::"+mImageUrl);
					LogOrange.d("第三方分享mHtmlUrl::"+mHtmlUrl);
				}else{
					 // Phone content goes to WeChat as a web link, so picture and video types take
					 // the same shareHtml calls here; among the QQ branches only QQ_FRIEND differs
					 // by type.
					 if (shareType == SHARE_PICTURE && position == WECHAT_MOMENT) {//微信朋友圈分享
						ShareUtils.shareHtmlMoment((Activity)mContext,mImageUrl,mHtmlUrl,mDesc);//mImageUrl图片路径;
						 LogOrange.d("mImageUrl:"+mImageUrl);
						 LogOrange.d("mHtmlUrl:"+mHtmlUrl);
					} else if (shareType == SHARE_PICTURE && position == WECHAT_FRIEND) {//微信好友分享
						ShareUtils.shareHtmlFriend((Activity)mContext,mImageUrl,mHtmlUrl,mDesc);//mImageUrl图片路径
					}else if (shareType == SHARE_VIDEO && position == WECHAT_MOMENT) {//微信朋友圈分享
						 LogOrange.d("mImageUrl:"+mImageUrl);
						 LogOrange.d("mHtmlUrl:"+mHtmlUrl);
						ShareUtils.shareHtmlMoment((Activity)mContext,mImageUrl,mHtmlUrl,mDesc);//mImageUrl图片路径;
					} else if (shareType == SHARE_VIDEO && position == WECHAT_FRIEND) {//微信好友分享
						ShareUtils.shareHtmlFriend((Activity)mContext,mImageUrl,mHtmlUrl,mDesc);//mImageUrl图片路径;
					} else if(shareType == SHARE_PICTURE  && position == QQ_FRIEND){//qq分享
						ShareUtils.sharePictureQQ((Activity)mContext,mImageUrl);
					} else if(shareType == SHARE_PICTURE  && position == QQ_ZONE){//qq空间
						ShareUtils.sharePictureQzone((Activity)mContext, mImageUrl, mHtmlUrl, mContext.getString(R.string.app_name), mDesc);
					} else if(shareType == SHARE_VIDEO  && position == QQ_FRIEND){
						ShareUtils.shareVideoQQ((Activity)mContext,mImageUrl,mHtmlUrl,mDesc);
					} else if(shareType == SHARE_VIDEO  && position == QQ_ZONE){
						ShareUtils.sharePictureQzone((Activity)mContext, mImageUrl, mHtmlUrl, mContext.getString(R.string.app_name), mDesc);
					}
				}
			}
		});
		// Replaces any view left from an earlier call with this call's grid before DialogUtil
		// shows the dialog.
		shareDialog.setContentView(view);
		DialogUtil.showBottomDialog(shareDialog);
	}

}
