/*
 * Serializable snapshot pairing an ApplicationInfo with a status; the status starts as the info's
 * health status, and setStatus changes only this copy.
 */
package com.galtetia.health;

import com.galtetia.rule.entity.system.ApplicationInfo;

import java.io.Serializable;

/**
 * 諸サービスのヘルスチェック用クラス
 */

public class HealthCheckInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	/** アプリケーション情報 */
	private ApplicationInfo applicationInfo;
	/** アプリケーションの状態情報 */
	private int status;

	/**
	 * コンストラクタ
	 */
	public HealthCheckInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
		// Status is read once here, so later changes to the ApplicationInfo are not seen; a null
		// argument throws NullPointerException.
		this.status = applicationInfo.getHealthStatus();

	}

	/**
	 * アプリケーション情報を取得します。
	 * @return アプリケーション情報
	 */
	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}
	/**
	 * アプリケーションの状態を取得します。
	 * @return アプリケーションの状態
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * アプリケーションの状態を設定します。
	 * @param status アプリケーションの状態
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
