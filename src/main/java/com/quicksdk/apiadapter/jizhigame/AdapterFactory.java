/*
 * Supplies the framework with the channel's adapters for lifecycle, user, payment, SDK setup and
 * extended functions. Each method returns that adapter's single shared instance, so repeated calls
 * hand back the same object.
 */
package com.quicksdk.apiadapter.jizhigame;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.IExtendAdapter;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.apiadapter.IUserAdapter;

public class AdapterFactory implements IAdapterFactory{

	//Activity生命周期回调: 包括onCreate、onResume等
	public IActivityAdapter adtActivity(){
		return ActivityAdapter.getInstance();
	}
	
	//用户系统：登录、登出等
	public IUserAdapter adtUser(){
		return UserAdapter.getInstance();
	}
	
	//支付系统：充值、购买等
	public IPayAdapter adtPay(){
		return PayAdapter.getInstance();
	}
	
	//SDK：初始化
	public ISdkAdapter adtSdk(){
		return SdkAdapter.getInstance();
	}
	
	//扩展接口实现
	public IExtendAdapter adtExtend(){
		return ExtendAdapter.getInstance();
	}
}
