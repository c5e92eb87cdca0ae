/*
 * Integer codes for an app's lock state, stored in the lock table's state column, and for its
 * protect mode. Both groups start at zero.
 */
package com.alsatec.galleryvault.applock.data;

public final class AppLock{
	public static final int LOCK_STATE_NOSET = 0;//未加锁
	public static final int LOCK_STATE_LOCKED = 1;//已加锁
	public static final int LOCK_STATE_RELEAING = 2;//正在释放
	public static final int LOCK_STATE_RELEASE = 3;//已经释放
	public static final int PROTECT_MODE_COMMON = 0;//普通应用
	public static final int PROTECT_MODE_RECOMM = 1;//推荐应用
}
