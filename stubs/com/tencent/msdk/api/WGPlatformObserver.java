// Stand-in for Tencent MSDK's WGPlatformObserver (a sign-in service, not rebuilt).
package com.tencent.msdk.api;

public interface WGPlatformObserver {
	void OnLoginNotify(LoginRet ret);

	void OnShareNotify(ShareRet ret);

	void OnWakeupNotify(WakeupRet ret);
}
