// Stand-in for the agent's monitor task exception; the agent supplies the real one.
package com.ibm.wmqfte.monitor.task;

public class MonitorTaskException extends Exception {
}
