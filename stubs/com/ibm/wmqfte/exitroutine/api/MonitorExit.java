// Stand-in for the agent's monitor exit interface; the agent that loads the exit supplies the real one.
package com.ibm.wmqfte.exitroutine.api;

import java.util.Map;

public interface MonitorExit {
	MonitorExitResult onMonitor(Map<String, String> environmentMetaData,
			Map<String, String> monitorMetaData, Reference<String> taskDetails);
}
