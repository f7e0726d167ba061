/*
 * Listens on the rule channel and turns each received byte-array event into a rule refresh by
 * handing the bytes to a fresh RuleRefresher. subscribe() creates the channel subscriber and
 * registers this object as its event target, and stopSubscribe() undoes that. The connection
 * callbacks only log.
 */
package com.galtetia.bw.rule;

import com.galtetia.bw.util.ChannelEventPublisher;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.repository.RuleChangeSubscriberInterface;
import com.galtetia.rule.repository.RuleRefresher;
import com.vitria.fc.flow.ConnectionListener;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.ChannelSubscriber;
import com.vitria.roi.exchange.Objimpl;

import vtEvents.byteArrayEventInterface;

/**
 * ルール変更をサブスクライブするクラス
 */
public class BWRuleChangeSubscriber extends Objimpl implements
		RuleChangeSubscriberInterface, ConnectionListener,
		byteArrayEventInterface {

	/** チャネル名 */
	private String channelName = "RULEChannel";

	/** ChannelSubscriber */
	private ChannelSubscriber subscriber = null;

	/**
	 * コンストラクタ
	 */
	public BWRuleChangeSubscriber() {
	}

	/**
	 * サブスクライブ開始
	 * 
	 */
	public void subscribe() {
		try {

			// The path is resolved from the fixed name RULEChannel, which is the same default the
			// publishing side uses when rule.channel is unset. The subscriber name gets a
			// millisecond timestamp suffix.
			subscriber = ChanFlowLib.channelSubscriber(ChannelEventPublisher
					.findChannelPath(this.channelName), "TS-"
					+ System.currentTimeMillis());
			subscriber.addTarget(this);
			subscriber.startEvents();

		} catch (Exception e) {
			// Failures are only logged, so the caller gets no signal that no events will arrive.
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * サブスクライブ停止
	 */
	public void stopSubscribe() {
		DefaultLogger.logN("BWRuleChangeSubscriber.stop subscribe...");
		// Does nothing when subscribe never assigned a subscriber.
		if (subscriber != null) {
			subscriber.stopEvents();
			subscriber.removeTarget(this);
			synchronized (subscriber) {
				// Wakes any thread waiting on the subscriber's monitor.
				subscriber.notifyAll();
			}
		}
	}

	/**
	 * Close通知待受
	 */
	public void closeNotify() {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("BWRuleChangeSubscriber.close notify...");
		}
	}

	/**
	 * Connect通知待受
	 */
	public void connectNotify() {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("BWRuleChangeSubscriber.connect notify...");
		}
	}

	/**
	 * Disconnect通知待受
	 */
	public void disconnectNotify() {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("BWRuleChangeSubscriber.disconnect notify...");
		}
	}

	/**
	 * エラー通知待受
	 */
	public void errorNotify(Throwable tw) {
		DefaultLogger.logE(tw, "BWRuleChangeSubscriber.error notify...");
	}

	/**
	 * Start通知待受
	 */
	public void startNotify() {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("BWRuleChangeSubscriber.start notify...");
		}
	}

	/**
	 * イベント通知待受
	 * 
	 * @param array
	 */
	public void byteArrayEvent(byte[] array) {

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("received rule change event");
		}

		// A new refresher is made for each event, and the raw payload is passed on without
		// decoding here.
		RuleRefresher rf = new RuleRefresher();
		rf.subscribe(array);
	}

}
