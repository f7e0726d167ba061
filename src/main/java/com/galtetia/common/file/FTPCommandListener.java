/*
 * Writes each FTP command sent and each reply received to the trace log, tagged with the job id
 * and the event source. Nothing is logged unless the log level is at least TRACE. The argument of
 * a PASS command is logged as asterisks, so the password text does not reach the log.
 */
package com.galtetia.common.file;

import com.galtetia.common.logger.DefaultLogger;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

public class FTPCommandListener implements ProtocolCommandListener {
	protected String jobId;

	public FTPCommandListener(String jobId) {
		this.jobId = jobId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.commons.net.ProtocolCommandListener#protocolCommandSent(org
	 * .apache.commons.net.ProtocolCommandEvent)
	 */
	@Override
	public void protocolCommandSent(ProtocolCommandEvent evt) {

		Object obj = evt.getSource();
		if (evt.isCommand()
				&& DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			// The command name is matched case-sensitively; other commands, including USER, are
			// logged with their message as is.
			if("PASS".equals(evt.getCommand())){
				DefaultLogger.logT(
						new StringBuilder("[")
						.append(jobId)
						.append("]")
						.append(obj.toString())
						.append(" COMMAND : command=[").append(evt.getCommand())
						.append("],message=[").append(setMask(evt.getMessage()))
						.append("]")
						.toString()
				);
				return;
			}
			DefaultLogger.logT(
					new StringBuilder("[")
					.append(jobId)
					.append("]")
					.append(obj.toString())
					.append(" COMMAND : command=[").append(evt.getCommand())
					.append("],message=[").append(evt.getMessage())
					.append("]")
					.toString()
			);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.commons.net.ProtocolCommandListener#protocolReplyReceived(org
	 * .apache.commons.net.ProtocolCommandEvent)
	 */
	@Override
	public void protocolReplyReceived(ProtocolCommandEvent evt) {

		Object obj = evt.getSource();
		if (evt.isReply()
				&& DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
					new StringBuilder("[")
					.append(jobId)
					.append("]")
					.append(obj.toString())
					.append(" REPLY : replycode=[").append(evt.getReplyCode())
					.append("],message=[").append(evt.getMessage())
					.append("]")
					.toString()
			);
		}
	}
	/**
	 * Replaces every character with '*' and keeps the length, so "abc" becomes "***". A null
	 * message is returned unchanged.
	 */
	private String setMask(String message){
		if(message == null){
			return message;
		}
		char[] chs = message.toCharArray();
		for(int i=0; i<chs.length; i++){
			chs[i] = '*';
		}
		return new String(chs);
	}
}
