package com.selrolix.mobile.utils;

public interface NetworkStatusChangeListener
{
	/** Notification for when the network is in an offline state - i.e. that it cannot be used. */
	public void isOffline();

	/** Notification for when the network is in an online state - i.e. that it can be used for making requests. */
	public void isOnline();

}
