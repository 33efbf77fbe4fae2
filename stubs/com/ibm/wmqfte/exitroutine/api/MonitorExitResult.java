// Stand-in for the agent's monitor exit result; the agent supplies the real one.
package com.ibm.wmqfte.exitroutine.api;

public enum MonitorExitResult {
	PROCEED_RESULT
}
