/*
 * Lists the car-friend channel: its list request is a DiscoverRequest for the current page, and
 * the same source value 1 is sent and reported as mode.
 */
package com.valrivik.fragment.discover.old;

import com.valrivik.request.BaseRequest;
import com.valrivik.request.DiscoverRequest;

/**
 * 车友圈: 车友分享的资源, 按频道列出
 */
public class CarFriendFragment extends ChannelBaseFragment {

    /**
     * 资源来源: 0 推荐, 1 车友分享
     */
    private static final int CAR_FRIEND_SOURCE = 1;

    @Override
    public BaseRequest setRequest() {
        return new DiscoverRequest(mPageSize, mPageNo, CAR_FRIEND_SOURCE);
    }

    @Override
    public int getModeType() {
        return CAR_FRIEND_SOURCE;
    }
}
