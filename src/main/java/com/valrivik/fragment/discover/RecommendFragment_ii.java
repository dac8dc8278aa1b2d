/*
 * A ChannelFragment whose resource source value is 0.
 */
package com.valrivik.fragment.discover;

public class RecommendFragment_ii extends ChannelFragment {

    @Override
    protected int getResourceSource() {
        return 0;
    }
}
