/*
 * Chooses routing variables for a transfer from a rules document and resolves references between
 * them. LookupRules gets the document from GetXMLDocument, takes the variables of the first rule
 * whose pattern fits the file match, fills gaps from basevariables and makes sure mqaJobId is set.
 * It then substitutes references in every value of the map it was given, and returns that same
 * map.
 */
package mqa.routing;

import ibm.MonitorTaskVarSubst;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mqa.utils.LangUtils;
import mqa.utils.WebUtils;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RuleLookup {

	/**
	 * Rule variables overwrite existing entries, but base variables do not. An invalid rule
	 * pattern makes Pattern.compile throw out of this method.
	 */
	public static Map<String, String> LookupRules(Map<String, String> sendMap,
			String locationUrl, String appName, String companyName,
			String agentName, String agentQM, String scriptName,String fileMatch)
			throws Exception {
		
		
		Document doc = GetXMLDocument(locationUrl, appName, companyName, agentName,
				agentQM, scriptName);
			NodeList list = doc.getElementsByTagName("rule");
			NodeList variableList=null;
			// With no rule elements the map comes back untouched, skipping base variables, the job
			// id and substitution.
			if (list.getLength() == 0)
			{
				System.out.println("no rules  defined");
				return sendMap;
			}
			else
			{
				for (int i = 0; i < list.getLength(); i++)
				{
					Node item = list.item(i);
					
					// The pattern is the trimmed text under the rule's last child node, and the
					// variables are the children of its first child node.
					String regexString=item.getLastChild().getFirstChild().getNodeValue().trim(); 
					// Rules are tried in document order and the first hit wins, so a DEFAULT rule
					// hides every rule after it.
					if (regexString.equals("DEFAULT"))
					{
						System.out.println("using default match");
						variableList=item.getFirstChild().getChildNodes();
						break;
						
					}
					else
					{
						Pattern p = Pattern.compile(regexString);
						Matcher m=p.matcher(fileMatch.trim());
						
						if (m.matches())
						{
							System.out.println("reg match found = "+regexString);
							variableList=item.getFirstChild().getChildNodes();
							break;
						}
						else
						{
							System.out.println("no match found - ");
							System.out.println(regexString);
							System.out.println(fileMatch.trim());
						}
						
					}
					
				}
			
				if (variableList!=null)
				{
					for (int i=0;i<variableList.getLength();i++)
					{
						Node variable=variableList.item(i);
						// The key is the value of the element's first attribute, whatever that
						// attribute is named.
						String key=variable.getAttributes().item(0).getNodeValue();
						String value="";
						if (variable.getFirstChild()!=null)
						{
							value=variable.getFirstChild().getNodeValue().trim();
						}
						System.out.println("key="+key+" value="+value);
						sendMap.put(key, value);
					}
				}
			} // got a rule
			
			list = doc.getElementsByTagName("basevariables");
			if (list.getLength()>0)
			{
				Node item = list.item(0);
				
				for (int i=0;i<item.getChildNodes().getLength();i++)
				{
					Node variable=item.getChildNodes().item(i);
					String key=variable.getNodeName();
					String value="";
	
					if (variable.getFirstChild()!=null)
					{
						value=variable.getFirstChild().getNodeValue().trim();
					}
					
					
					
					// A base variable fills a key only when it is absent or still holds its own
					// placeholder, e.g. key dir with value ${dir}.
					if (!sendMap.containsKey(key))
						sendMap.put(key, value);
					else
					{
						// new put in if old value is ${} as it resolved to nothing
						String currentValue=sendMap.get(key);
						if (currentValue.equals("${"+key+"}"))
							sendMap.put(key, value);
					}
				}
				
			}
			
			
		
//	  now do any replaces and return the map back
			
			if (!sendMap.containsKey("mqaJobId"))
 	    	   sendMap.put("mqaJobId", UUID.randomUUID().toString());
			else
			{	// new put in jobid as it resolved to nothing
 	    	    String currentValue=sendMap.get("mqaJobId");
 	    	    if(currentValue.equals("${mqaJobId}"))
 	    	    	sendMap.put("mqaJobId", UUID.randomUUID().toString());
			}
 	    	    
 	   
 	    
 	    System.out.println("Variable Sub");
 	    System.out.println("=============");
 	    
 	    // evaluateVariable looks names up in uppercase, hence LangUtils.UppercaseMap. With
 	    // FILE=a/b/c, a value ${file{token=-1}} becomes c.
 	    MonitorTaskVarSubst monitorvar=MonitorTaskVarSubst.createVarSubSt(LangUtils.UppercaseMap(sendMap));
 	    Set<Map.Entry<String,String>> set = sendMap.entrySet();
		Iterator<Map.Entry<String,String>> i = set.iterator();
	
		while(i.hasNext()){
		    Map.Entry<String,String> me = i.next();
		    try
		    {
		    	// A value that cannot be resolved keeps its old text, and the failure is only
		    	// printed.
		    	String value=monitorvar.substitution(me.getValue());
		        me.setValue(value);
		                
		    }
		    catch(Exception exc1)
		    {
		    	System.out.println("sub failed"+exc1.getMessage()+" "+me.getValue());
		    }
		}
			
			
			
			return sendMap;

			
	}
	

	/**
	 * The URL protocol picks the source: file reads a local rules file, any protocol starting with
	 * http (so https too) queries the handler, and anything else gives null.
	 */
	public static Document GetXMLDocument(String location, String appName,
			String companyName, String agentName, String agentQM,
			String scriptName) throws Exception {
		File f;
		String XMLString;
		Document doc;
		URL parseUrl = new URL(location);
		if (parseUrl.getProtocol().startsWith("file")) {
			// Location, agent and script are uppercased but the app name is not, e.g. file:/rules,
			// Pay, agt1, tpl gives FILE:/RULES/Pay_AGT1_TPL.xml.
			URL fileUrl = new URL(location.toUpperCase() + "/" + appName + "_"
					+ agentName.toUpperCase() + "_"
					+ scriptName.toUpperCase() + ".xml");
			// file
			try {
				// If the URL is not a valid URI, toURI throws and the raw path is used instead.
				f = new File(fileUrl.toURI());
			} catch (URISyntaxException e) {
				f = new File(fileUrl.getPath());
			}
			if (!f.exists()) {
				throw new FileNotFoundException("Routing Rule File Not found - "+f.getAbsolutePath());
			}
			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(f.toURI().toString());
			doc = parser.getDocument();

		} else if (parseUrl.getProtocol().startsWith("http")) {

			String getUrl = parseUrl.toString();
			// Lookup values are appended as query parameters exactly as given.
			getUrl += "/MQAttach/HTTPHandler.ashx";
			String addUrl = "";
			addUrl += "?routinglookup=" + appName;
			addUrl += "&agentName=" + agentName + "&scriptName=" + scriptName;
			addUrl += "&agentQM=" + agentQM + "&companyName=" + companyName;

			System.out.println("url="+getUrl+addUrl);
			XMLString = WebUtils.HttpGet(getUrl + addUrl);
			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(new InputSource(new StringReader(XMLString)));
			doc = parser.getDocument();

		} else {
			// not supported
			doc = null;
		}
		return doc;
	}
}
