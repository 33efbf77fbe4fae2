/*
 * Looks up routing rules for a monitored transfer and writes the resulting variables into the
 * monitor metadata. onMonitor first calls CheckMetaData, which parses the task XML into the doc
 * field. GetParameters reads that same document, so it may only run after a successful check in
 * the same call. GetParameters collects the lookup values from the task metadata, agent.properties
 * and mqa.properties, and RuleLookup.LookupRules then applies the rules to monitorMetaData. Each
 * return gives PROCEED_RESULT, and lookup failures are only printed.
 */
package mqa.routing;

import com.ibm.wmqfte.exitroutine.api.MonitorExit;
import com.ibm.wmqfte.exitroutine.api.MonitorExitResult;
import com.ibm.wmqfte.exitroutine.api.Reference;
import ibm.MonitorTaskVarSubst;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import mqa.utils.LangUtils;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The MQAttach Monitor Task procedure.
 */
public class RuleLookupMTMonitorExit implements MonitorExit
{
   /**
    * Parsed task XML, set by CheckMetaData and read by GetParameters.
    */
   private Document doc;

   public MonitorExitResult onMonitor(Map<String, String> environmentMetaData,
                               Map<String, String> monitorMetaData,
                               Reference<String> taskDetails) 
   {
	  // A task whose XML does not parse, or has no metaDataSet in its first transferSet, proceeds
	  // without any lookup.
	  boolean result=CheckMetaData(taskDetails.dereference());
	  if (!result)
		  return MonitorExitResult.PROCEED_RESULT;
	  else
	  {
		  System.out.println("Environment Map");
		  System.out.println("=============");
		  LangUtils.DisplayMap(environmentMetaData);
		  
		  System.out.println("Monitor Map");
		  System.out.println("=============");
		  LangUtils.DisplayMap(monitorMetaData);
		  
		  System.out.println("Task");
		  System.out.println("=============");
		  System.out.println(taskDetails.dereference());
      
		  try{
			   //Start the process
			   HashMap<String,String> parameters=GetParameters(monitorMetaData,environmentMetaData);
			   
			   if (parameters.size()==0)
			   		return MonitorExitResult.PROCEED_RESULT;
			   	   
			   System.out.println("Updated Monitor Map - Before Lookup");
			   System.out.println("====================");
			   LangUtils.DisplayMap(monitorMetaData);
			   
			   System.out.println("Looking up rules");
			   System.out.println("================");
			   // The template serves as the script name and the route match as the file match.
			   // LookupRules changes monitorMetaData in place and returns that same map.
			   monitorMetaData=RuleLookup.LookupRules(monitorMetaData, parameters.get("mqaRouteURL"),parameters.get("mqaAppName"),parameters.get("mqaCompName"), parameters.get("agentName"), parameters.get("agentQM"), parameters.get("mqaTemplate"), parameters.get("mqaRouteMatch"));
			   
			   System.out.println("Updated Monitor Map");
			   System.out.println("====================");
			   LangUtils.DisplayMap(monitorMetaData);
		  }
		  catch (Exception exc)
		  {
			  // A missing mandatory value, an unresolved reference or an unreadable rules source
			  // ends up here. Entries already put into the map before the failure stay.
			  System.out.println(LangUtils.StackTrace2String("Unable to perform Monitor Exit", exc));
		  }
	  }
      return MonitorExitResult.PROCEED_RESULT;
   }
   
   private HashMap<String,String> GetParameters(Map<String, String> monitorMetaData,Map<String, String> environmentMetaData) throws Exception{
	   
	   HashMap<String,String> result= new HashMap<String,String>();
	   // Names are looked up in uppercase and this substitutor reads monitorMetaData itself, so
	   // only uppercase keys there, such as AGENTNAME, can be resolved.
	   MonitorTaskVarSubst monitorvar=MonitorTaskVarSubst.createVarSubSt(monitorMetaData);
	   
	   
	    
	    //try and find QM from agent props file
	    Properties props = new Properties();
	    System.out.println("Loading agent props from :"+environmentMetaData.get("com.ibm.wmqfte.ConfigurationDirectory")+ System.getProperty("file.separator")+"agent.properties");
	    // A missing agent.properties throws here and stops the lookup, unlike the optional
	    // mqa.properties below.
	    try (FileInputStream agentStream = new FileInputStream(environmentMetaData.get("com.ibm.wmqfte.ConfigurationDirectory") + System.getProperty("file.separator")+"agent.properties")) {
	    	props.load(agentStream);
	    }
	    // If agentQMgr is absent, the result holds null for agentQM.
	    String QM=props.getProperty("agentQMgr");
	    result.put("agentQM", QM);
	   
	    result.put("agentName", monitorMetaData.get("AGENTNAME"));
	    
	    // The task's own mqaAgentName or mqaQMName wins over these defaults.
	    if(!monitorMetaData.containsKey("mqaAgentName")) monitorMetaData.put("mqaAgentName", monitorMetaData.get("AGENTNAME"));
	    if(!monitorMetaData.containsKey("mqaQMName")) monitorMetaData.put("mqaQMName", QM);
	    
	    
	    

	    
	    Element transElement=(Element) doc.getElementsByTagName("transferSet").item(0);
	    
	    Element metaElement=(Element) transElement.getElementsByTagName("metaDataSet").item(0);
	    NodeList list=metaElement.getChildNodes();

		for (int i = 0; i < list.getLength(); i++)
		{
			Node item = list.item(i);
			// Text nodes between entries have no attributes and are skipped.
			if (item.getAttributes()!=null)
			{
				String key=item.getAttributes().getNamedItem("key").getNodeValue();
				String value="";
				if (item.getFirstChild()!=null)
					value=item.getFirstChild().getNodeValue();
				
				// A later duplicate of these keys replaces the earlier one in the result, while
				// the monitor metadata keeps the first value or the task's own.
				if (key.equals("mqaRouteURL") || key.equals("mqaTemplate") || key.equals("mqaRouteMatch"))
				{
						value=monitorvar.substitution(value);
						if(!monitorMetaData.containsKey(key)) monitorMetaData.put(key, value);
						result.put(key, value);
				}
				
				if (key.equals("mqaSrcApp") || key.equals("mqaDestApp"))
				{
					
						value=monitorvar.substitution(value);
						if(!monitorMetaData.containsKey(key)) monitorMetaData.put(key, value);
						// Whichever of mqaSrcApp and mqaDestApp comes first in document order
						// becomes mqaAppName.
						if(!result.containsKey("mqaAppName"))
							result.put("mqaAppName", value);
						
				}
				

				if (key.equals("mqaCompName") || key.equals("mqaCompId") )
				{
					
					// An entry still holding its own placeholder, e.g. mqaCompName with value
					// ${mqaCompName}, is ignored, leaving mqa.properties to supply mqaCompName.
					// mqaCompId is kept under its own key.
					if (!value.equals("${"+key+"}") )
					{
						value=monitorvar.substitution(value);
						if(!result.containsKey(key)) result.put(key, value);
						
						
					}
					
					
				}
			}
			
		}
		
		// mqa.properties is read only when the route URL or company name is still missing, and it
		// fills only the missing ones. It may be absent.
		if (!(result.containsKey("mqaRouteURL") && result.containsKey("mqaCompName")))
		{
			props = new Properties();
			System.out.println("Loading mqa properties from :"+environmentMetaData.get("com.ibm.wmqfte.ConfigurationDirectory")+ System.getProperty("file.separator")+"mqa.properties");
			try (FileInputStream mqaStream = new FileInputStream(environmentMetaData.get("com.ibm.wmqfte.ConfigurationDirectory") + System.getProperty("file.separator")+"mqa.properties")) {
				props.load(mqaStream);
			} catch (FileNotFoundException noFile) {
				// No mqa.properties: the company defaults to empty below; a missing route URL is still reported.
			}
			
			// Only keys the task left unset are filled, so a task value wins over the file.
			String[] keys={"mqaRouteURL","mqaCompName"};
			for (int i=0;i<keys.length;i++)
			{
				if (!result.containsKey(keys[i]))
				{
					if (props.containsKey(keys[i]))
					{
						result.put(keys[i], props.getProperty(keys[i]));
					}
				}
				
			}
			
		}
		
		
		// The first missing mandatory key aborts with an exception naming it.
		String[] mandKeys={"mqaRouteMatch","mqaAppName","mqaTemplate","mqaRouteURL"};
		for(int i=0;i<mandKeys.length;i++)
		{
			if(!result.containsKey(mandKeys[i]))
				throw new Exception(mandKeys[i]+" not found");
		}
		
		// company not reqd
		if(!result.containsKey("mqaCompName"))
		{
			result.put("mqaCompName", "");
		}
		
		
		
		
		System.out.println("Lookup Parameter Map");
		System.out.println("====================");
		LangUtils.DisplayMap(result);

		return result;
	
	   
   }
   
   /**
    * Returns false on any parse error; otherwise returns true only when the first transferSet
    * contains a metaDataSet element.
    */
   private boolean CheckMetaData(String XMLString)
   {
	  try{
	     DOMParser parser = new DOMParser();
	     parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	     parser.parse(new InputSource(new StringReader(XMLString)));
	     doc = parser.getDocument();
	  
		 NodeList list = doc.getElementsByTagName("transferSet");
	  
		 if (list.getLength()==0)
			 return false;
		 Element transElement=(Element) list.item(0);
	     list=transElement.getElementsByTagName("metaDataSet");
		 if (list.getLength()==0)
				 return false;
		 return true;
	  }
	  catch (Exception exc)
	  {
		  return false;
	  }
   }
   
   
}
