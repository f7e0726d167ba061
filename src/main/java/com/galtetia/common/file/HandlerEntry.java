package com.galtetia.common.file;

/**
 * [FileHandler]를 관리 및 사용하기 위한 데이터 클래스
 *
 */
final class HandlerEntry {
    /** File Handler */
    private FileHandler handler;

    /** Idle 상태인 시간 */
    private long timestamp;

    /** 현재 사용중인지 여부 */
    private boolean active;

    /** 현재 Idle 상태인지 여부 */
    private boolean idle;

    /**
     * FileHandler 작업 클래스 생성자
     *
     * @param manager [FileHandlerManager]
     * @param handler [FileHandler]
     */
    public HandlerEntry(FileHandlerManager manager, FileHandler handler) {
        // The manager argument is not stored; the entry starts active and idle, with its timestamp
        // set to creation time.
        this.handler = handler;
        this.timestamp = System.currentTimeMillis();
        this.active = true;

        this.idle = true;
    }


    /**
     * Disconnect File Handler
     *
     */
    public final void disconnect()
    {
        // With no handler there is nothing to close; errors from the handler's disconnect are
        // swallowed, so this method never throws.
        if (handler == null) return;
        try { handler.disconnect(); } catch (Exception ignore) {}
    }

    /**
     * Get File Handler
     *
     * @return File Handler
     */
    public final FileHandler getHandler() {
        return handler;
    }

    /**
     * Active 여부를 리턴한다.
     *
     * @return active 여부
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * 강제로 Active 여부를 설정한다.
     *
     * @param active Active 여부
     */
    public final void setActive(boolean active) {
        // Changing the active flag also refreshes the timestamp, so idle time is measured from the
        // last state change.
        this.active = active;
        timestamp = System.currentTimeMillis();
    }

    /**
     * 마지막을 마지막 사용시간을 리턴한다.
     *
     * @return 마지막 사용시간
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * 현재 사용여부를 리턴한다.
     *
     * @return 사용여부
     */
    public final boolean isIdle() {
        return idle;
    }

    /**
     * 사용여부를 관리한다.
     *
     * @param busy 사용 여부 (값과 관계없이 사용 중으로 표시한다)
     */
    public final void markBusy(boolean busy) {
        // Nothing in this class sets idle back to true, so once marked busy the entry stays
        // non-idle.
        idle = false;
        timestamp = System.currentTimeMillis();
    }
}
