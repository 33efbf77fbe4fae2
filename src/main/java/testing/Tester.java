/*
 * Runs the rule lookup monitor exit once by hand, with made-up monitor metadata, an environment
 * map and task details read from a local XML file, and prints any failure.
 */
package testing;

import com.ibm.wmqfte.exitroutine.api.Reference;

import java.io.File;
import java.util.HashMap;

import mqa.routing.RuleLookupMTMonitorExit;
import mqa.utils.FileUtils;
import mqa.utils.LangUtils;

public class Tester {
/**
 * We use this to test the lookup function	
 */

	public static void main(String[] args)
	   {
		  
		   try {
			    // Keys give the agent name, file name and full path of the file that triggers the
			    // monitor.
			    HashMap<String, String> map = new HashMap <String, String>(); 
			    map.put("AGENTNAME", "MQATTACH");
			    map.put("FILENAME", "EAMDEPTP.text");
			    map.put("FILEPATH", "C:/Demo/tmp/monitor/WD/POSF2Q/EAMDEPTP.text");

		    	HashMap<String, String> envMap = new HashMap<String, String>();
			    RuleLookupMTMonitorExit exit = new RuleLookupMTMonitorExit();
			    envMap.put("com.ibm.wmqfte.ConfigurationDirectory", "c:"); // something that is valid
			   
				// ISO-8859-1 maps every byte to one character, so any file content decodes without
				// error.
				String data = FileUtils.ReadFileData(new File("c://samplewd.xml"), 5, "ISO-8859-1");		
			    Reference<String> taskDetails = new Reference<String>(data);
	    
			 	// The return value is discarded, so only a thrown exception shows up.
			 	exit.onMonitor(envMap, map, taskDetails);

		   }
		   catch (Exception exc) 
		   {
			   System.out.println(LangUtils.StackTrace2String("Error", exc));
		   }
	   }
}
