/*
 * Shows the signed-in user's profile: nickname, round avatar and, when the account has devices,
 * the default device's name, owner and tag. It lets the user change the nickname, change the
 * avatar and log out. Tapping the nickname row opens NickNameActivity for a result. The avatar
 * flow runs camera or gallery, then the system crop, then an upload, then a profile update. Each
 * step is started from onActivityResult, keyed by request code. All steps read and write the
 * shared OrangeApplication.loginData and post messages under the "update_data" event-bus tag so
 * other screens can refresh.
 */
package com.valrivik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.request.LogoutRequest;
import com.valrivik.request.UpdateCustomerRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.PhotoUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.net.OOSUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

import java.io.File;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * 个人信息
 *
 */
public class UserInfoActivity extends TopViewBaseActivity implements View.OnClickListener {

	private View mRootView;
	private CommonAdapter<String> mAdapter;
	private TextView mNickText;
	private TextView logout_button;
	private ImageView mPhotoView;
	private Dialog mGetPhotoDialog;
	private ListView mListView;
	private ArrayList<String> mCarInfoKey;
	private ArrayList<String> mCarInfoVal;
	private Bitmap mPhotoBitmap;

	/* 头像文件 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	/**
	 * Crop output target: cropPhoto tells the crop activity to write here, and the
	 * RESULT_REQUEST_CODE branch reads the bitmap back from the same Uri.
	 */
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	/**
	 * RESULT_FROM_INFO and RESULT_FROM_NICKNAME are result codes compared with resultCode, while
	 * 1, 2 and 3 are request codes for the avatar chain: gallery (1) or camera (2) both lead into
	 * crop (3).
	 */
	private static final int RESULT_FROM_INFO = 4;
	private static final int RESULT_FROM_NICKNAME = 5;
	private static final int RESULT_REQUEST_CODE = 3;
	private static final int PICTURES_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;

	private String[] mUserInfoValue;
	private String mNickName;
	private String mCustomerId;
	private String oosPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		mRootView = getLayoutInflater().inflate(R.layout.activity_user_info, null);
		setContentView(mRootView);
		mNickText = (TextView) findViewById(R.id.nick_name_text);
		// Falls back to the phone number when the stored nickname (lastname) is empty.
		mNickText.setText(OrangeApplication.loginData.data.lastname.isEmpty()?
				OrangeApplication.loginData.data.telephone:OrangeApplication.loginData.data.lastname);
		// Concatenating with "" turns the numeric id into the string passed to NickNameActivity.
		mCustomerId = OrangeApplication.loginData.data.customerId + "";
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.user_info_top_layout);
		mPhotoView = (ImageView) findViewById(R.id.user_info_photo);
		topTitleView.setCenterTitle(getString(R.string.user_info));
		findViewById(R.id.user_name_layout).setOnClickListener(this);
		initPhoto();
		mListView = (ListView) findViewById(R.id.user_info_listview);
		logout_button = (TextView) findViewById(R.id.logout_button);
		logout_button.setOnClickListener(this);
	}

	private void initPhoto() {
		mPhotoView.setOnClickListener(this);
		// The avatar URL is host followed by icon; the photo loads only if the joined text is not
		// empty.
		String photoUrl = TextUtils.concat(OrangeApplication.loginData.data.host,OrangeApplication.loginData.data.icon).toString();
		if (!TextUtils.isEmpty(photoUrl)) {
			LogOrange.d("userinfo_photo::"+photoUrl);
			PhotoUtils.setRoundPhoto(this, photoUrl, mPhotoView);
		}
	}

	/**
	 * Fills two parallel lists, labels in mCarInfoKey and values in mCarInfoVal, which must stay
	 * the same length and order because convert looks a value up by the label's position.
	 */
	public void initData() {

		mCarInfoKey = new ArrayList<String>();
		mCarInfoVal = new ArrayList<String>();
		// With no devices both lists stay empty, so the list view shows no rows and the
		// user_name_value view is made visible instead.
		if (OrangeApplication.loginData.data.deviceList.size()>0) {
			mCarInfoKey.add(getString(R.string.car_name));
			mCarInfoKey.add(getString(R.string.owner_name));
			mCarInfoKey.add(getString(R.string.car_number));
			mCarInfoVal.add(OrangeApplication.loginData.data.defaultDevice.deviceName);
			mCarInfoVal.add(OrangeApplication.loginData.data.defaultDevice.autocarName);
			mCarInfoVal.add(OrangeApplication.loginData.data.defaultDevice.autocarTag);
		}else{
			this.findViewById(R.id.user_name_value).setVisibility(View.VISIBLE);
		}
		mAdapter = new CommonAdapter<String>(this, R.layout.item_setting, mCarInfoKey) {
			@Override
			public void convert(ViewHolder helper, String itemKey, int position) {
				String itemVal = mCarInfoVal.get(position);
				helper.setText(R.id.usual_item_left, itemKey);
				TextView valView = helper.getView(R.id.item_center_text);
				valView.setVisibility(View.VISIBLE);
				valView.setText(itemVal);
			}
		};
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 更换头像
	 */
	private void showDialog() {
		// A new Dialog is built on every avatar tap; its two buttons route back to onClick through
		// setOnclickListener.
		mGetPhotoDialog = new Dialog(this, R.style.style_photo_dialog);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_photo, null);
		mGetPhotoDialog.setContentView(dialogView);
		setOnclickListener(dialogView);
		DialogUtil.showBottomDialog(mGetPhotoDialog);
	}

	private void setOnclickListener(View dialogView) {
		dialogView.findViewById(R.id.take_a_photo).setOnClickListener(this);
		dialogView.findViewById(R.id.choose_a_photo).setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.back_view:
				setResult(RESULT_FROM_INFO);
				finish();
				break;
			case R.id.user_info_photo:
				showDialog();
				break;
			case R.id.user_name_layout:
				Intent intent = new Intent(this, NickNameActivity.class);
				intent.putExtra("customer_id", mCustomerId);
				// The nickname screen's reply is handled by resultCode, not by this request code
				// 7: onActivityResult only checks for RESULT_FROM_NICKNAME.
				startActivityForResult(intent, 7);
				break;
			case R.id.logout_button:
				showExitDialog();
				break;
			case R.id.take_a_photo:// 启动相机拍照
				// The camera writes its picture to external storage, so it is launched only when
				// the storage state is mounted.
				if (hasSdcard()) {
					takePhoto();
				} else {
					Toast.makeText(v.getContext(), "请插入sd卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.choose_a_photo:// 从相册选取照片
				getPicture();
				break;
		}
	}

	/**
	 * Runs the logout: with no network it only shows a toast; otherwise it posts a LogoutRequest
	 * behind a non-cancelable wait dialog.
	 */
	private void refreshUi() {
		if(!NetStatusUtil.isNetworkOpen(UserInfoActivity.this)){
			ToastUtil.showMessage(UserInfoActivity.this, R.string.network_error);
		}else{
			OkHttpUtils.post(myHttpCycleContext,DialogHelp.getWaitDialog(mContext, "正在退出...", false),
				new OkHttpUtils.ResultCallback<String>() {
					@Override
					public void onSuccess(String response) {
						// Login data is cleared before the "refresh_all" broadcast so listeners
						// refresh against the logged-out state.
						OrangeApplication.clearLoginData();
						// 登出之后刷新UI
						EventBus.getDefault().post(new EventBusMsg("refresh_all"), "update_data");
						UserInfoActivity.this.finish();
					}

					@Override
					public void onFailure(Exception e) {
						ToastUtil.showShortToast(mContext,"退出出错");
					}
				},new LogoutRequest(OrangeApplication.loginData.data.customerId+""));
		}
	}
	private void showExitDialog() {
		DialogHelp.getConfirmDialog(mContext, getString(R.string.exit_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshUi();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nickname change: the new name is shown, written into loginData, persisted, and announced
		// with "refresh_my".
		if (resultCode == RESULT_FROM_NICKNAME && data != null) {
			mNickName = data.getStringExtra("nick_name");
			mNickText.setText(mNickName);
			OrangeApplication.loginData.data.lastname = mNickName;
			OrangeApplication.updateLoginData(OrangeApplication.loginData);
			EventBus.getDefault().post(new EventBusMsg("refresh_my"), "update_data");
		}
		if (resultCode == RESULT_OK) {
			// Same file that takePhoto passes as EXTRA_OUTPUT; the two paths must match or the
			// crop step gets the wrong image.
			File temp = new File(Environment.getExternalStorageDirectory() + "/photo.jpg");
			switch (requestCode) {
				case PICTURES_REQUEST_CODE:
					if (data != null) {
						cropPhoto(data.getData());// 裁剪图片
					}
					break;
				case CAMERA_REQUEST_CODE:
					// The camera result carries no image data here; the photo is read from the
					// file the camera was told to write.
					cropPhoto(Uri.fromFile(temp));// 裁剪图片
					break;
				case RESULT_REQUEST_CODE:
					if (imageUri != null) {
						// Crop wrote its result to imageUri (return-data is false), so the bitmap
						// is loaded from there and is null if reading fails.
						mPhotoBitmap = getBitmapFromUri(imageUri,mContext);
						if (mPhotoBitmap != null) {
							PhotoUtils.savePhoto(mPhotoBitmap, "temp");
							uploadPhoto();
						}
					}
					break;
			}
		}
	}
	/**
	 * 从uri读取图片，失败时返回null
	 *
	 * @param uri
	 * @param mContext
	 * @return Bitmap
	 */
	public Bitmap getBitmapFromUri(Uri uri, Context mContext) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Uploads the image file at a fixed path, rather than mPhotoBitmap itself, then on success
	 * passes the stored path to updateHeadView.
	 */
	private void uploadPhoto() {
		if(!NetStatusUtil.isNetworkOpen(UserInfoActivity.this)){
			ToastUtil.showMessage(UserInfoActivity.this, getString(R.string.network_error));
		}else{
			String logicName = OrangeApplication.loginData.data.lastname;
			String fileName = OOSUtil.getFileName(System.currentTimeMillis());
			String objectKey = OOSUtil.getObjectKey(mCustomerId, fileName);
			String path = "/sdcard/orange/temp_photo.jpg";
			// Passed into uploadFile and read in onSuccess as the uploaded object's path, trimmed
			// of surrounding whitespace.
			final StringBuilder out = new StringBuilder();
			OOSUtil.uploadFile(this, path, "headImage", ".jpg", out,OrangeApplication.loginData.data.customerId+"",
					new OSSProgressCallback<PutObjectRequest>() {
						@Override
						public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {

						}
					}
					, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
					oosPhotoPath = out.toString().trim();
					updateHeadView(oosPhotoPath);
				}

				@Override
				public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
					ToastUtil.showShortToast(mContext, getString(R.string.upload_fail));
				}
			},false);
		}
	}

	/**
	 * 从本地选择照片
	 */
	public void getPicture() {
		Intent pictures = new Intent(Intent.ACTION_PICK, null);
		pictures.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(pictures, PICTURES_REQUEST_CODE);
		// The dialog is dismissed after the picker starts; this method is reached only from the
		// dialog's own button, so mGetPhotoDialog is set.
		mGetPhotoDialog.dismiss();
	}

	/**
	 * 启动相机拍照，照片保存为photo.jpg
	 */
	public void takePhoto() {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "photo.jpg")));
		startActivityForResult(camera, CAMERA_REQUEST_CODE);
		mGetPhotoDialog.dismiss();
	}

	/**
	 * 调用系统的裁剪功能
	 *
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		// 调用剪切功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("output", imageUri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public static boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals("mounted")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 更新头像
	 */
	private void updateHeadView(final String oosPhotoPath) {
		String customerId = OrangeApplication.loginData.data.customerId+"";
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				//设置头像
				PhotoUtils.setRoundImage(mContext, mPhotoBitmap, mPhotoView);
				ToastUtil.showMessage(mContext, getString(R.string.upload_sucess));
				OrangeApplication.loginData.data.icon = oosPhotoPath;
				OrangeApplication.updateLoginData(OrangeApplication.loginData);
				EventBus.getDefault().post(new EventBusMsg("refresh_portrait"), "update_data");
			}

			@Override
			public void onFailure(Exception e) {
				ToastUtil.showMessage(mContext, getString(R.string.update_info_failed));
				LogOrange.e("头像修改失败");
			}
		}, new UpdateCustomerRequest(customerId, 1, "", oosPhotoPath));
	}
}
