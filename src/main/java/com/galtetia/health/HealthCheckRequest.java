package com.galtetia.health;

import com.galtetia.rule.entity.system.ApplicationInfo;

import java.io.Serializable;

/**
 * 諸サービスのヘルスチェック用クラス
 */

public class HealthCheckRequest implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the byte-array constructor; the other constructors leave it null.
	 */
	private ApplicationInfo aInfo = null;
	/** アプリケーションの状態情報 */
	private int status;
	/** アプリケーションの制御情報取得用ID */
	private String targetSystemId;
	/** プロジェクト情報 */
	private String projectName;

	/** ヘルスチェックの処理種別 */
	private int type;

	/** 処理対象とするファイルの配列No. */
	private int index;
	/** 諸サービス内の全ファイルの稼働状況 */
	private HealthCheckInfo[] hInfo;

	/**
	 * Values for type: GET reads state, SET applies the carried status.
	 */
	public static final int GET = 0;
	public static final int SET = 1;

	/** 送信データ */
	private byte[] message = null;

	/**
	 * コンストラクタ
	 * @param message 送信データ
	 * @param aInfo アプリケーションの情報
	 */
	public HealthCheckRequest(byte[] message, ApplicationInfo aInfo) {
		this.message = message;
		this.aInfo = aInfo;
	}

	/**
	 * コンストラクタ
	 * @param targetSystemId アプリケーションの制御情報取得用ID
	 * @param index 処理対象とするファイルの配列No.
	 * @param projectName プロジェクト情報
	 * @param status アプリケーションの状態情報
	 * @param type ヘルスチェックの処理種別
	 */
	public HealthCheckRequest(String targetSystemId, int index, String projectName, int status, int type) {
		// Used with SET, where status and index select and update one entry.
		this.targetSystemId = targetSystemId;
		this.index = index;
		this.projectName = projectName;
		this.status = status;
		this.type = type;
	}

	/**
	 * コンストラクタ
	 * @param targetSystemId アプリケーションの制御情報取得用ID
	 * @param type ヘルスチェックの処理種別
	 */
	public HealthCheckRequest(String targetSystemId, int type) {
		// Leaves index and status at 0 and projectName null, so index 0 must not be mistaken for a
		// chosen entry.
		this.targetSystemId = targetSystemId;
		this.type = type;
	}

	/**
	 * 送信データを取得します。
	 * @return 送信データ
	 */
	public byte[] getMessage() {
		return message;
	}

	/**
	 * アプリケーションの情報を取得します。
	 * @return アプリケーションの情報
	 */
	public ApplicationInfo getApplicationInfo() {
		// Returns the same field as getAInfo.
		return this.aInfo;
	}
	/**
	 * アプリケーションの状態を取得します。
	 * @return アプリケーションの状態
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * ヘルスチェックを実行する対象のシステムのIDを取得します。
	 * @return ヘルスチェックを実行する対象のシステムのID
	 */
	public String getTargetSystemId() {
		return targetSystemId;
	}

	/**
	 * ヘルスチェックを実行する対象のプロジェクト名を取得します。
	 * @return ヘルスチェックを実行する対象のプロジェクト名
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * アプリケーションの情報を取得します。
	 * @return アプリケーションの情報
	 */
	public ApplicationInfo getAInfo() {
		return aInfo;
	}

	/**
	 * ヘルスチェックの処理種別を取得します。
	 * @return ヘルスチェックの処理種別
	 */
	public int getType() {
		return type;
	}

	/**
	 * 本クラスの変数indexを取得します。
	 * @return 本クラスの変数index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 本クラスの変数hInfoを取得します。
	 * @return 本クラスの変数hInfo
	 */
	public HealthCheckInfo[] getHealthCheckInfo() {
		// Null until setHealthCheckInfo is called; the array is shared, not copied.
		return hInfo;
	}

	/**
	 * 本クラスの変数hInfoを設定します。
	 * @param hInfo 本クラスの変数hInfo
	 */
	public void setHealthCheckInfo(HealthCheckInfo[] hInfo) {
		this.hInfo = hInfo;
	}
}
