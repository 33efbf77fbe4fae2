// Stand-in for the agent's monitor user exception; the agent supplies the real one.
package com.ibm.wmqfte.monitor;

import com.ibm.wmqfte.utils.reply.FTEReply;

public class MonitorUserException extends Exception {
	public MonitorUserException(FTEReply.ReplyResultCode code, String text) {
		super(code + ": " + text);
	}
}
