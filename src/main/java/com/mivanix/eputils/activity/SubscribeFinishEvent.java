package com.mivanix.eputils.activity;

/**
 * 订阅销毁
 */
public interface SubscribeFinishEvent {
}
