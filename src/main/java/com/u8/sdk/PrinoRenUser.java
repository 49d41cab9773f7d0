/*
 * User-side adapter that hands login, logout and role-data calls straight to the PrinoRenSDK
 * singleton and reports exactly those four method names as supported.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.logic.U8LogFunction;
import com.u8.sdk.logic.U8UserAdapter;
import com.u8.sdk.logic.UserExtraData;
import com.u8.sdk.utils.Arrays;

public class PrinoRenUser extends U8UserAdapter {
	private String[] supportedMethods = {"login", "logout", "submitExtraData", "submitLogFunction"};

	public PrinoRenUser(Activity activity) {
		Log.i("u8sdk", "PrinoRenUser");
		// Constructing this adapter is what starts the SDK. initSDK runs with U8SDK's own params
		// and context rather than the activity argument.
		PrinoRenSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams(), U8SDK.getInstance().getContext());
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void login() {
		PrinoRenSDK.getInstance().login();
	}

	@Override
	public void logout() {
		PrinoRenSDK.getInstance().logout();

	}

	@Override
	public void submitExtraData(UserExtraData data) {
		PrinoRenSDK.getInstance().submitExtraData(data);
	}

	@Override
	public void submitLogFunction(U8LogFunction data) {
		PrinoRenSDK.getInstance().submitLogFunction(data);
	}
}
