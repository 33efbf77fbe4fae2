/*
 * Reads the trimmed text of the first descendant element with a given tag name and turns any
 * failure into one checked Exception.
 */
package mqa.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class contains helper methods for reading XML elements
 *
 */
public class XMLUtils {
	   static public String GetElement(Element parentElement, String elementName) throws Exception
	   {
		  
		   try {
			   NodeList list = parentElement.getElementsByTagName(elementName);
			   if (list.getLength() == 0) {
				   throw new Exception("Element not found");
			   }
			   // Only the first match counts, and its first child must be a text node; an empty
			   // element or one starting with another node type fails and is rethrown below.
			   return ((Text) list.item(0).getFirstChild()).getData().trim();
		   }
		   catch (Exception exc) {
			   throw new Exception("Unable to find Element " + elementName + exc); 
		   }
	      
	   } // Get Element
}
