/*
 * Holds one entry of a complex schedule's sub-schedule list, filled by
 * ScheduleListLoader.loadSubSchedules from cscheduledetail. scheduleId holds the parent schedule's
 * id. toString prints all four fields for trace logging.
 */
package com.galtetia.util.scheduler;

/**
 * 복합스케줄 확장정보<br>
 * Desc : 스케줄링 시스템에서는 복합스케줄러가 등록되었을때, 하위스케줄리스트를 가진다.<br>
 */
public final class SubSchedule {
	public String subScheduleId;
	public String scheduleId;
	/**
	 * This is the executeorder value from cscheduledetail; loadSubSchedules returns the entries
	 * sorted ascending by it.
	 */
	public int executeOrder;		// 실행순서
	public String executeCondition; // 실행조건

    /**
     * 디버그용....
     *
     * @return 문자표현식
     */
	@Override
	public final String toString() 
	{
        StringBuffer buff = new StringBuffer();
        buff.append("schedule id=[").append(this.scheduleId).append("]");
        buff.append("sub schedule id=[").append(this.subScheduleId).append("]");
        buff.append("execute order=[").append(this.executeOrder).append("]");
        buff.append("executecondition=[").append(this.executeCondition).append("]");
        return buff.toString();
    }
}
