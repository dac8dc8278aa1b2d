package com.valrivik.fragment.lifecycle;

/**
 * Fragment的生命周期接口
 */
public interface ICubeFragment {
	/**
	 * 控制该Cube是否能响应Back事件
	 * 
	 * @return true: 能响应Back false:不能响应Back
	 */
	public boolean processBackPressed();

	/**
	 * 模块进入事件
	 * 
	 * @param data
	 *            传递过来的参数
	 */
	public void onEnter(Object data);

	/**
	 * 模块返回事件，在当前模块返回新启动的模块进入当前模块时触发。
	 */
	public void onBack();

    /**
     * Variant of onBack that also receives a data argument.
     */
    public void onBackWithData(Object data);

    public void onLeave();

}
