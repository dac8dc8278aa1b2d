/*
 * Visibility helpers that change a view only when its shown state differs from the request, plus
 * inflaters for empty-list header views.
 */
package com.valrivik.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valrivik.R;

/**
 * 视图层操作统一使用类
 */
public class ViewUtil {
    /**隐藏或显示控件该方法中含有判断控件是可见或隐藏状态的判断
     * @param view 控件
     * @param  visibility  表示视图是否可见。该属性有三个取值：VISIBLE 可见、INVISIBLE 不可见但是占用布局空间、GONE 不可见并且不占用布局空间
     * */
    public static void onSetVisibility(View view,int visibility){
        // isShown is false when the view or any ancestor is not visible, or when the view is
        // detached, so VISIBLE is also applied to a view hidden only through its parent.
        if (visibility==View.VISIBLE){//显示
            if (!view.isShown()){
                view.setVisibility(visibility);
            }
        }else{
            // Any non-VISIBLE value is applied only while the view is shown; for example, GONE on
            // a view already INVISIBLE leaves it INVISIBLE, since isShown is already false.
            if (view.isShown()){//隐藏
                view.setVisibility(visibility);
            }
        }
    }
    /**判断加载动画imageview
     * */
    public static void onSetVisibilityLoadView(ImageView imageView,int visibility){
       // A null imageView is ignored, and the animation starts or stops only together with a real
       // visibility change, so repeated calls do not restart it.
       if (visibility==View.VISIBLE){//显示
           if (imageView!=null&&!imageView.isShown()){
               imageView.setVisibility(visibility);
               AnimUtil.onStartAnimation(imageView);
           }
       }else{
           if (imageView!=null&&imageView.isShown()){
               imageView.setVisibility(visibility);
               AnimUtil.onStopAnimation(imageView);
           }
       }

    }

    public static View getRecyclerViewEmptyHeader(Context context){
        // Inflated without a parent, so the caller attaches it, and the root's XML layout params
        // are not applied.
        return  View.inflate(context,R.layout.recycler_empty_header, null);
    }
    public static View getRecyclerViewEmptyHeader_ii(Context context){
        return  View.inflate(context,R.layout.recycler_empty_header_ii, null);
    }
    public static View getListViewEmptyHeader(Context context){
        return  View.inflate(context,R.layout.listview_empty_header,null);
    }

}
