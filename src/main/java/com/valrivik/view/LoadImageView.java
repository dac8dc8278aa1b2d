/*
 * Plays the frame animation set as its image, starting it when attached to a window and stopping
 * it when detached.
 */
package com.valrivik.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 标题  :  加载图像
 */
public class LoadImageView extends ImageView {
	
	private AnimationDrawable aniDraw;
    /**
     * This constructor skips initView, so aniDraw stays null and nothing plays. The other
     * constructors cast the XML drawable, which must be an AnimationDrawable or absent.
     */
    public LoadImageView(Context context) {
        super(context,null);
    }
    
    public LoadImageView(Context context, AttributeSet attrs) {
    	this(context,attrs,0);
    }

    public LoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    
    private void initView(){
        aniDraw = (AnimationDrawable)getDrawable();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(aniDraw != null)aniDraw.start();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(aniDraw != null)aniDraw.stop();
    }
    
    
}
