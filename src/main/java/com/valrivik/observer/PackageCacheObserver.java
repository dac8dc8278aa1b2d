/*
 * Receives the system's package-stats binder callback and forwards the cache size on the default
 * EventBus. The size travels in a Message tagged with this class's simple name.
 */
package com.valrivik.observer;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Message;
import android.os.RemoteException;

import com.valrivik.utils.LogOrange;

import org.simple.eventbus.EventBus;

public class PackageCacheObserver extends IPackageStatsObserver.Stub
{
	public static final String TAG = PackageCacheObserver.class.getSimpleName();

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException
	{
		LogOrange.d("获取缓存回调");

		Message message = Message.obtain();
		// The long cacheSize is narrowed to int, so sizes above Integer.MAX_VALUE wrap.
		message.arg1 = (int) pStats.cacheSize;
		EventBus.getDefault().post(message, TAG);
	}
}
