/*
 * Passes online authorization and unbinding straight to one AuthorizationService object owned by
 * this instance. Only authorization gets extra work: a timing log around the call. Results and
 * exceptions come back from the service unchanged.
 */
package com.mideto.aiservice.authorization.auth.impl;

import android.content.Context;
import android.util.Log;

import com.mideto.aiservice.authorization.auth.AuthResponseException;
import com.mideto.aiservice.authorization.auth.AuthorizationInterface;
import com.mideto.aiservice.authorization.auth.service.AuthorizationService;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 *
 * 授权处理实现类.
 *
 */
public class AuthorizationImpl implements AuthorizationInterface {

	AuthorizationService authorizationService = new AuthorizationService();

	@Override
	public boolean authorizationOnline(String appKey, String secretKey, String servicekey, String function, Context context, String activationCode) throws AuthResponseException, ConnectException, UnknownHostException {

		long startMS = System.currentTimeMillis();

		boolean ret = authorizationService.authorizationOnline(appKey, secretKey, servicekey, function, context, activationCode);

		long endMS = System.currentTimeMillis();

		// Logs how long the whole service call took in milliseconds, including its network and
		// file work. The result is then returned unchanged.
		Log.i("authorizationOnline:ms" ,Long.toString(endMS - startMS));

		return ret;
	}

	@Override
	public boolean unBindOnline(String appKey, String secretKey, String servicekey, String function, Context context, String activationCode) throws AuthResponseException, IOException {

        return authorizationService.unBindOnline(appKey, secretKey, servicekey, function, context, activationCode);
	}
}
