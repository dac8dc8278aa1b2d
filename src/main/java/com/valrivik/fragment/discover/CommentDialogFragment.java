/*
 * Bottom dialog for writing a comment on resource resId, with an unsent draft kept in preferences
 * under keyName. On open, the editor is filled with the saved draft and a counter shows 100 minus
 * the text length. dismiss saves the non-empty trimmed text, so closing without sending keeps the
 * draft. Publishing posts AddCommentRequest. On success it clears both the editor and the draft,
 * posts an EventBus "refresh_comment" message with tag "update_data", then dismisses.
 */
package com.valrivik.fragment.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.valrivik.R;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.fragment.base.BottomDialogFragment;
import com.valrivik.request.AddCommentRequest;
import com.valrivik.utils.InputMethodUtil;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.IMMListenerRelativeLayout;

import org.simple.eventbus.EventBus;

/**
 * 功能:写评论dialog,继承BottomDialogFragment
 */
public class CommentDialogFragment extends BottomDialogFragment {


    /**
     * A single key for every resource, so a draft written for one resource is restored when the
     * dialog opens for another.
     */
    public static String keyName="discover_comment";

    private IMMListenerRelativeLayout writecommentlayout;

    private EmojiconEditText commenteditext;

    private TextView publishcomment;

    private TextView canclecomment;

    private TextView inputedNum;

    private CharSequence inputed=null;

    private int resId;

    /**
     * resId goes into the arguments, which onCreate reads back; missing arguments leave resId at
     * 0.
     */
    public static CommentDialogFragment newInstance(int resId) {
        CommentDialogFragment newFragment = new CommentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resId",resId);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            resId = args.getInt("resId");
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View view= inflater.inflate(R.layout.view_write_comment,null);
        initView(view);
        setOnClickListener();
        return view;
    }

    private void initView(View view) {
        writecommentlayout= (IMMListenerRelativeLayout) view.findViewById(R.id.write_comment_layout);
        commenteditext= (EmojiconEditText) view.findViewById(R.id.comment_editext);

        // Restores the draft and puts the cursor at its end.
        commenteditext.setText(PreferenceUtils.getString(mContext,keyName));
        commenteditext.setSelection(PreferenceUtils.getString(mContext, keyName).length());

        publishcomment= (TextView) view.findViewById(R.id.publish_comment);
        canclecomment= (TextView) view.findViewById(R.id.cancle_comment);
        inputedNum= (TextView) view.findViewById(R.id.inputed_number);
    }

    private void setOnClickListener() {
        // Shows remaining characters, e.g. a 30-character draft shows 70.
        inputedNum.setText(100-commenteditext.getText().length()+"");
        // When the layout reports a key event through its pre-listener, the dialog closes, and
        // dismiss saves the draft.
        writecommentlayout.setPrelistener(new IMMListenerRelativeLayout.onKeyEventPreListener() {
            @Override
            public void onKeyEventPre(KeyEvent event) {
                dismiss();
            }
        });
        commenteditext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        commenteditext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // inputed is the sequence given before the change; afterTextChanged recomputes the
                // counter from its length.
                inputed=s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputedNum.setText((100-inputed.length())+"");
            }
        });
        commenteditext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodUtil.showKeyboard(commenteditext);
                } else {
                    InputMethodUtil.dismissKeyboard(mContext, commenteditext);
                }
            }
        });
        publishcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed first, so whitespace-only input counts as empty and only shows a
                // toast.
                String comment=commenteditext.getText().toString().trim();
                if (TextUtils.isEmpty(comment)){
                    ToastUtil.showShortToast(mContext, getString(R.string.comment_null));
                }else {
                    submitComment(comment);
                }
            }
        });
        canclecomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void submitComment(String commentContent){
        OkHttpUtils.post(myHttpCycleContext,new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Clearing the editor before dismiss keeps dismiss from saving the sent text as a
                // new draft.
                commenteditext.setText("");
                PreferenceUtils.putString(mContext,keyName,"");
                // Subscribers registered for the "update_data" tag receive this refresh message.
                EventBus.getDefault().post(new EventBusMsg("refresh_comment"), "update_data");
                dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                // On failure the dialog stays open with the text kept, and the exception message
                // is shown.
                ToastUtil.showMessage(getActivity(), e.getMessage());
            }
        }, new AddCommentRequest(resId, OrangeApplication.loginData.data.customerId, commentContent));
    }

    @Override
    public void dismiss() {
        // Empty or whitespace-only text leaves the stored draft as it was.
        String comment=commenteditext.getText().toString().trim();
        if (!TextUtils.isEmpty(comment)){
            PreferenceUtils.putString(mContext,keyName,comment);
        }
        super.dismiss();

    }
}
