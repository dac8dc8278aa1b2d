package com.valrivik.autolayout.config;

/**
 * 此接口请慎用,一般用不到,当某个Activity横竖屏都要用到,且横屏和竖屏下的分辨率不一样时,可实现该接口,该接口支持Activity和Fragment
 */
public interface UseLandscape {
}
