// Stand-in for the agent's reply codes; the agent supplies the real ones.
package com.ibm.wmqfte.utils.reply;

public class FTEReply {
	public enum ReplyResultCode {
		MONITOR_TASK_VAR_SUBSITUTION, MONITOR_SUBSITUTION_INVALID
	}
}
