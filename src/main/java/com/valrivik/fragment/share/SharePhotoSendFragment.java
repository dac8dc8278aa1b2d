/*
 * Second step of photo sharing, built on ShareSendBaseFragment. onEnter receives the map of chosen
 * photos and fills two lists: localPhotoDatas, which the three-column grid set up in findViews
 * displays, and resUrls, which getResList hands to the base class. The base class also gets the
 * ".jpg" type, the trimmed comment text, the channel spinner and the share image view from this
 * fragment's accessors. The keyboard is dismissed when the fragment pauses.
 */
package com.valrivik.fragment.share;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.valrivik.R;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.domain.LocalPhotoData;
import com.valrivik.domain.ShareData;
import com.valrivik.utils.GeneralTools;
import com.valrivik.utils.InputMethodUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharePhotoSendFragment extends ShareSendBaseFragment {
    private static final String[] channel = {"\u63a8\u8350", "\u8f66\u53cb"};
    private ArrayAdapter<String> adapter;
    private RecyclerView recycle_photo;
    private ArrayList<LocalPhotoData> localPhotoDatas = new ArrayList<>();
    private Spinner spinner;
    private ImageView iv_weixin;
    private EmojiconEditText et_input;
    private TextView mInputTextView;
    /**
     * Holds one ShareData per chosen photo: the file name without ".jpg", plus the absolute path.
     */
    private List<ShareData> resUrls = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_sharephoto_send, null);
    }

    @Override
    protected List<ShareData> getResList() {
        return resUrls;
    }

    @Override
    protected String getResType() {
        return ".jpg";
    }

    @Override
    protected String getResComment() {
        // Needs findViews to have run first, since et_input is set there.
        return et_input.getText().toString().trim();
    }

    @Override
    protected void findViews(View view) {
        setHeaderTitle(R.string.share_to_carfriend);
        setHeaderRightSel(getString(R.string.accomplish));
        recycle_photo = (RecyclerView) view.findViewById(R.id.recycle_photo);
        recycle_photo.setLayoutManager(new GridLayoutManager(mContext, 3));
        recycle_photo.setAdapter(new CommonRecycleAdapter<LocalPhotoData>(mContext, R.layout.item_send_photo, localPhotoDatas) {
            @Override
            protected void convert(ViewHolder holder, LocalPhotoData localPhotoData, int position) {
                holder.setImageResource(R.id.iv_photo, localPhotoData.photoUrl);
            }
        });

        spinner = (Spinner) view.findViewById(R.id.sp_channel);
        iv_weixin = (ImageView) view.findViewById(R.id.iv_weixin);
        et_input = (EmojiconEditText) view.findViewById(R.id.et_input);
        mInputTextView = (TextView) view.findViewById(R.id.input_number);
        // Links the input box to the counter view beside it.
        GeneralTools.addTextChangeListenner(et_input, mInputTextView, getActivity());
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
        return iv_weixin;
    }

    @Override
    public void onEnter(Object data) {
        // The base class handles the data first; the photos are then appended to both lists.
        super.onEnter(data);
        // Unchecked cast: the data must be the Map<Integer, LocalPhotoData> that
        // SharePhotoSelFragment pushes, and entries come out in the map's iteration order, not in
        // the order they were picked.
        Map<Integer, LocalPhotoData> chose = (Map<Integer, LocalPhotoData>) data;
        Iterator<Map.Entry<Integer, LocalPhotoData>> iterator = chose.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, LocalPhotoData> entry = iterator.next();
            LocalPhotoData localPhotoData = entry.getValue();
            localPhotoDatas.add(localPhotoData);
            // replace drops every ".jpg" occurrence, so "a.jpg" becomes "a", while other
            // extensions such as ".png" stay in the name.
            resUrls.add(new ShareData(localPhotoData.photoName.replace(".jpg", ""), localPhotoData.photoUrl));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard from the comment box when leaving the screen.
        InputMethodUtil.dismissKeyboard(mContext, et_input);
    }
}
