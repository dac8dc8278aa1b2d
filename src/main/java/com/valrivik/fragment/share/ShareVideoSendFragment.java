/*
 * Previews the first shared video in a JCVideoPlayer with a Glide-loaded thumbnail and collects a
 * comment, then hands ShareSendBaseFragment what it needs: the share list, the ".mp4" type,
 * resource type 1, the spinner, the share image view and the trimmed comment. onEnter must run
 * before findViews, because findViews reads sharedata to set up the player. On pause every player
 * is released and the keyboard is hidden, and back presses reach the player before the base
 * handling.
 */
package com.valrivik.fragment.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.valrivik.R;
import com.valrivik.domain.ShareData;
import com.valrivik.utils.GeneralTools;
import com.valrivik.utils.InputMethodUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class ShareVideoSendFragment extends ShareSendBaseFragment {

    private static final String TAG = "ShareVideoSendFragment";
    private EmojiconEditText et_input;
    private Spinner spinner;
    private ImageView ivWeixin;
    private ArrayList<ShareData> shareDatas;
    /**
     * The first entry of shareDatas, set in onEnter and used only for the preview.
     */
    private ShareData sharedata;
    private TextView inputedNumber;
    private JCVideoPlayerStandard video_play;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_sharevideo_send, null);
    }

    @Override
    protected void findViews(View view) {

        setHeaderTitle(R.string.share_to_carfriend);
        setHeaderRightSel(getString(R.string.send));

        spinner = view.findViewById(R.id.sp_channel);
        ivWeixin = view.findViewById(R.id.iv_weixin);
        video_play = view.findViewById(R.id.video_play);
        // The local file path is the playback source and the file name is the title.
        video_play.setUp(sharedata.fileLocalPath, 0, sharedata.fileName);
        Glide.with(mContext)
                .load(sharedata.fileLocalPath)
                .into(video_play.thumbImageView);

        et_input = (EmojiconEditText) view.findViewById(R.id.et_input);

        inputedNumber = (TextView) view.findViewById(R.id.inputed);
        GeneralTools.addTextChangeListenner(et_input, inputedNumber, getActivity());

    }

    @Override
    public void onPause() {
        // Released before super.onPause so playback stops whenever the screen is left.
        JCVideoPlayer.releaseAllVideos();
        InputMethodUtil.dismissKeyboard(mContext, et_input);
        super.onPause();
    }

    @Override
    public boolean processBackPressed() {
        // If the player consumes the back press, the fragment reports it as handled and the base
        // class never sees it.
        if (JCVideoPlayer.backPress()) {
            return true;
        }
        return super.processBackPressed();
    }

    @Override
    public void onEnter(Object data) {
        shareDatas = (ArrayList<ShareData>) data;
        // The data must be a non-empty ArrayList of ShareData: an empty list makes get(0) throw,
        // and a wrong type fails here on the cast.
        sharedata = shareDatas.get(0);
    }

    @Override
    protected List<ShareData> getResList() {
        return shareDatas;
    }

    @Override
    protected String getResType() {
        return ".mp4";
    }

    @Override
    protected Spinner getSpinner() {
        return spinner;
    }

    @Override
    protected int getResourceType() {
        return 1;
    }

    @Override
    protected ImageView getShareImageView() {
        return ivWeixin;
    }

    @Override
    public String getResComment() {
        // Trimmed, so a comment of only spaces reaches the base class as an empty string.
        return et_input.getText().toString().trim();
    }

}
