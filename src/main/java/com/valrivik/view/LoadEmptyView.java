/*
 * Overlays a list with one of several states (loading, empty, network error, not logged in,
 * already handled, or hidden), chosen by the int passed to changeEmptyView. It inflates its own
 * layout and keeps the last status. It also holds replaceable empty and error texts, which show
 * only on the next matching status change. Taps on the status area go to an optional
 * ClickListener, and setEmptyViewAccordingDataSize picks the state from a list's size and an error
 * flag.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;

/**
 * 标题  :  空白加载页面
 */
public class LoadEmptyView extends FrameLayout {
    /**
     * These are status codes for changeEmptyView. Any other value is stored but changes no child.
     */
    public static int NO_LOGIN = 0; // 用户未登录或未绑定设备
    public static int NO_DATA = 1; // 无数据
    public static int NET_ERR = 2; //网络请求失败
    public static int FIRST_LOAD = 4; //第一次加载
    public static int DATA_OK = 5; //数据正常加载完毕
    public static int APPLY_IS_HANDLE = 6; //记录已处理
    private FrameLayout fl_empty;    //总体信息
    private ImageView iv_no_data;
    private TextView tv_des;
    private RelativeLayout rl_list_status;
    private MyProgressBar my_progress;
    private Context mContext;
    private int status;
    private String emptyDes = "";
    private String errDes = "";
    private ClickListener listener;

    public interface ClickListener {
        void onClick();
    }

    public LoadEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public LoadEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        View view = View.inflate(context, R.layout.view_load_empty,this);
        rl_list_status = (RelativeLayout)view.findViewById(R.id.rl_list_status);
        rl_list_status.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored; the area takes taps in every state where
                // it is visible.
                if(listener != null) {
                    listener.onClick();
                }
            }
        });
        my_progress = (MyProgressBar)view.findViewById(R.id.my_progress);
        fl_empty = (FrameLayout)view.findViewById(R.id.fl_empty);
        tv_des = (TextView)view.findViewById(R.id.tv_des);
        iv_no_data = (ImageView)view.findViewById(R.id.iv_no_data);
        // These defaults come from resources; setEmptyText and setErrText overwrite them later.
        emptyDes = mContext.getString(R.string.no_data_text);
        errDes = mContext.getString(R.string.network_request_fail_click_refresh);
    }

    public void setEmptyClick(ClickListener listener) {
        this.listener = listener;
    }

    public void setEmptyImage(int resId) {
        iv_no_data.setImageResource(resId);
    }

    /**
     * Only stores the text; it appears the next time the status becomes NO_DATA.
     */
    public void setEmptyText(String des) {
        emptyDes = des;
    }

    public void setErrText(String des) {
        errDes = des;
    }

    public int getStatus() {
        return status;
    }

    public void changeEmptyView(int status) {
        this.status = status;
        if (status == NO_LOGIN) {
            my_progress.setVisibility(GONE);
            fl_empty.setVisibility(VISIBLE);
            rl_list_status.setVisibility(VISIBLE);
            tv_des.setText(mContext.getString(R.string.pls_login_bind_tips));
        } else if (status == NO_DATA) {
            my_progress.setVisibility(GONE);
            fl_empty.setVisibility(VISIBLE);
            rl_list_status.setVisibility(VISIBLE);
            tv_des.setText(emptyDes);
        } else if (status == NET_ERR) {
            my_progress.setVisibility(GONE);
            fl_empty.setVisibility(VISIBLE);
            rl_list_status.setVisibility(VISIBLE);
            tv_des.setText(errDes);
        } else if (status == FIRST_LOAD) {
            fl_empty.setVisibility(VISIBLE);
            my_progress.setVisibility(VISIBLE);
            rl_list_status.setVisibility(VISIBLE);
        } else if (status == DATA_OK) {
            my_progress.setVisibility(GONE);
            fl_empty.setVisibility(GONE);
            rl_list_status.setVisibility(GONE);
        } else if (status == APPLY_IS_HANDLE) {
            my_progress.setVisibility(GONE);
            fl_empty.setVisibility(VISIBLE);
            rl_list_status.setVisibility(VISIBLE);
            tv_des.setText(mContext.getString(R.string.apply_is_handle));
        }
    }

    /**
     * 根据加载的数据列表数据大小以及网络是否请求失败来设置空页面
     */
    public void setEmptyViewAccordingDataSize(int dataSize, boolean isErr) {
        // Example: (0, true) shows this view in NET_ERR with the error text, and (0, false) gives
        // NO_DATA. Any nonzero size hides the whole view and leaves the status unchanged.
        if (dataSize == 0) {
            setVisibility(VISIBLE);
            if (isErr)
                changeEmptyView(NET_ERR);
            else
                changeEmptyView(NO_DATA);
        } else {
            setVisibility(GONE);
        }
    }
}
