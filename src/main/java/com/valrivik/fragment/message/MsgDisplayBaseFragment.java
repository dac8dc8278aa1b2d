/*
 * Base class for the per-type notice lists. Subclasses supply the item layout, the item drawing
 * and the Gson type. This class builds the paged request from the MessageListData passed to
 * onEnter and reloads the list on a refresh_message event.
 */
package com.valrivik.fragment.message;

import com.valrivik.R;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.MessageListData;
import com.valrivik.fragment.base.CommonLoadMoreFragment;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.PageListForNoticeTypeRequest;

import java.lang.reflect.Type;

import org.simple.eventbus.Subscriber;

/**
 * 消息展示fragment父类，按消息类型分页加载消息
 */
public abstract class MsgDisplayBaseFragment extends CommonLoadMoreFragment {
	protected MessageListData msg;

	abstract protected Type getType();

	@Subscriber(tag = "update_data")
	private void onEventBus(EventBusMsg msg) {
		if (msg.getMsg().equals("refresh_message")) {
			refreshMessages();
		}
	}

	@Override
	protected BaseRequest getBaseRequest() {
		// msg stays null until onEnter runs, so the request can only be built after it. noticeType
		// picks the list, and totalCount is sent along with the page size and page number.
		return new PageListForNoticeTypeRequest(pageSize, pageNo, OrangeApplication.loginData.data.telephone, msg.noticeType, msg.totalCount);
	}

	@Override
	protected String getEmptyDes() {
		return getString(R.string.no_message);
	}


	@Override
	public void onEnter(Object data) {
		super.onEnter(data);
		msg = (MessageListData) data;
	}

}
