/*
 * Holds the log record of one schedule run as public fields. ScheduleJob fills these fields after
 * each run and inserts part of them as a scheduleexecution row. toString joins every field in
 * label=[value] form for log output, with resultMessage last.
 */
package com.galtetia.util.scheduler;

/**
 * 스케줄 실행정보<br>
 * Desc : 스케줄이 실행될 때 로그성 데이터를 가진다.<br>
 */
public final class ScheduleExecution {
	/**
	 * ScheduleJob builds this as the schedule id followed by the yyyyMMddHHmmss time at which the
	 * run finished.
	 */
	public String executionId;   	// 실행ID
	public String scheduleId;    	// 스케줄ID
	public String subScheduleId;	// 서브스케줄ID
	/**
	 * ScheduleJob always stores 0 here for a plain schedule.
	 */
	public int jobOrder;         	// 작업순서
	public String ruleId;			// 작업ID
	public String scheduleName;		// 스케줄명
	/**
	 * Set to the yyyyMMddHHmmssSSS text of the moment the run started, before the schedule is
	 * read.
	 */
	public String processTime;		// 프로세스타임
	public int resultCode;			// 실행결과코드
	public String resultMessage;	// 실행결과메시지
	/**
	 * The run time in milliseconds, from the start of execute to its finally block, cast to int.
	 */
	public int elapsedTime;			// 실행시간

    /**
     * 객체 문자표현식...
     *
     * @return 문자표현식
     */
	@Override
	public final String toString() 
	{
        // The fields are appended back to back with no separator, so the text reads "...]schedule
        // id=[...".
        StringBuffer buff = new StringBuffer();
        buff.append("execution id=[").append(this.executionId).append("]");
        buff.append("schedule id=[").append(this.scheduleId).append("]");
        buff.append("sub schedule id=[").append(this.subScheduleId).append("]");
        buff.append("job order=[").append(this.jobOrder).append("]");
        buff.append("rule id=[").append(this.ruleId).append("]");
        buff.append("schedule name=[").append(this.scheduleName).append("]");
        buff.append("process time=[").append(this.processTime).append("]");
        buff.append("result code=[").append(this.resultCode).append("]");
        buff.append("elapsed time=[").append(this.elapsedTime).append("]");
        buff.append("result message=[").append(this.resultMessage).append("]");
        return buff.toString();
    }
    
}
