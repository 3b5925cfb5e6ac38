/*
 * Android Service that hands its lifecycle and binding to a ServiceController: started in
 * onCreate, stopped in onDestroy, and its binder returned for each bind intent.
 */
package com.qihoo360.accounts.sso.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ServiceController;

/**
 * service 服务
 * 
 *
 */
public class AccountService extends Service {
	
	private ServiceController serviceImpl;
	
	@Override
	public void onCreate() {
		serviceImpl =new ServiceController(this);
		serviceImpl.start();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		serviceImpl.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceImpl.onBind(intent);
	}
	
}
