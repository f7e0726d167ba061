package com.galtetia.util.monitor.impl;

import com.galtetia.agent.batch.BatchAgent;
import com.galtetia.common.logger.DefaultLogger;

/** 배치 헬스 체크 스레드 
 * 
 */
final class BatchAgentThread extends Thread
{
	private String batchId;
	private int exitCode;

	/**
	 * The monitor argument is not stored.
	 */
	public BatchAgentThread(BatchHealthCheckMonitor monitor, String batchId) {
		this.batchId = batchId;
	}

	/** 성공 및 실패 여부 확인
	 *  성공이면 0 실패면 0 이외의 값
	 * 
	 * @return	성공 및 실패 여부
	 */
	public final int getExitCode() {
		// Stays 0 until run() has finished, so it only reflects the result after join().
		return this.exitCode;
	}
	
	/** 배치 아이디 확인
	 * @return 배치 아이디
	 */
	public final String getBatchId() {
		return this.batchId;
	}
		
	@Override
	public final void run() {
		// Runs the batch agent with the option -i followed by the batch ID.
		String [] args = {"-i", this.batchId};
		BatchAgent ba = new BatchAgent();
		// exit code other than 0 means the batch was not successful
		this.exitCode = ba.execute(args);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("return code from batch agent is " + this.exitCode);
	}

}
