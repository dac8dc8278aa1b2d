package com.valrivik.fragment.lifecycle;

/**
 * 生命周期组件的接口，实现该接口，组件可以用addComponent方法注册到容器中，
 * 生命周期组件可以接收到生命周期方法的回调
 * 
 */
public interface LifeCycleComponent {

    /**
     * 该方法在Cube销毁的时候调用
     */
    public void onDestroy();
    /**
     * 从完全不可见变为可见时调用
     */
    public void onBecomesVisibleFromTotallyInvisible();

    /**
     * 变为可见时调用
     */
    public void onBecomesVisible();

    /**
     * 变为部分不可见时调用
     */
    public void onBecomesPartiallyInvisible();

    /**
     * 变为完全不可见时调用
     */
    public void onBecomesTotallyInvisible();
}
