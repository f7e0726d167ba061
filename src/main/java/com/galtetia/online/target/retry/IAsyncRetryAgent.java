/*
 * Implemented by handlers of one asynchronous request message; any exception may propagate.
 */
package com.galtetia.online.target.retry;

import com.galtetia.common.message.Message;

public interface IAsyncRetryAgent {
	public void handleAsyncMessage(Message reqMsg) throws Exception;
}
