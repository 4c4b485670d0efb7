/*
 * Parks RESTHttp requests in two static lists and holds one pending verification code. Requests
 * from addNew wait until runAll resends them or stopAll stops them. Requests from addNewVerifi
 * wait until runAllByVerifi checks a code: a match resends them all, and a mismatch passes them to
 * stopAllByVerifi, which reports failure and stops each one. Every mutating method is static
 * synchronized, so all of them share the class lock and take the list lock inside it.
 */
package com.mivanix.eputils.http;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpCache {
	private static List<RESTHttp> queue = new ArrayList<RESTHttp>();
	private static List<RESTHttp> queueforVerifi = new ArrayList<RESTHttp>(); //验证后自动继续发送的queue
	private static String verificationRandCode = "";

	public static String getVerficationRandCode() {
		return verificationRandCode;
	}

	public static final void setVerficationRandCode(String randcode) {
		verificationRandCode = randcode;
	}
	
	/**
	 * Duplicates are judged by RESTHttp.equals, so adding the same request twice keeps a single
	 * entry.
	 */
	public static synchronized void addNew(RESTHttp http) {
		synchronized (queue) {
			if (!queue.contains(http)) {
				queue.add(http);
			}
		}
	}

	public static synchronized void runAll() {
		try {
			synchronized (queue) {
				// Walking from the last index down means remove(i) never shifts an entry not yet
				// visited. If reSend throws, the exception is dropped and entries 0 through i stay
				// queued.
				for (int i = queue.size() - 1; i >= 0; i--) {
					queue.get(i).reSend();
					queue.remove(i);
				}
			}
		} catch (Exception e) {
		}
	}

	public static synchronized void stopAll() {
		try {
			synchronized (queue) {
				for (int i = queue.size() - 1; i >= 0; i--) {
					queue.get(i).stop();
					queue.remove(i);
				}
			}
		} catch (Exception e) {
		}
	}

	public static synchronized void addNewVerifi(RESTHttp http) {
		synchronized (queueforVerifi) {
			if (!queueforVerifi.contains(http)) {
				queueforVerifi.add(http);
			}
		}
	}

	public static synchronized void runAllByVerifi(Context context, String randCode) {
		try {  
			String sCode = RESTHttp.getConfig().decode(context,randCode);
			// The code works only once. An empty stored code or any mismatch fails every waiting
			// request. A match clears the stored code before resending, so a second call with the
			// same code fails them.
			if (TextUtils.isEmpty(verificationRandCode) || !verificationRandCode.equals(sCode)) {
				stopAllByVerifi();
				return;
			}
			verificationRandCode = "";
			synchronized (queueforVerifi) {
				for (int i = queueforVerifi.size() - 1; i >= 0; i--) {
					queueforVerifi.get(i).reSendByVerili();
					queueforVerifi.remove(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void stopAllByVerifi() {
		String msg = "身份验证失败，请重试！";
		verificationRandCode = "";
		try {
			synchronized (queueforVerifi) {
				for (int i = queueforVerifi.size() - 1; i >= 0; i--) {
					queueforVerifi.get(i).onFailure(msg);
					queueforVerifi.get(i).stop();
					queueforVerifi.remove(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
