/*
 * Static helpers that frame a response as an XML `multistatus` document or a JSON array, cut a
 * page of elements out of an XML body, and read a request's XML into its top-level elements. The
 * header and root methods return the same opening tag, but only the header adds the XML
 * declaration, and both pair with `getXmlTail`. `getPartial` parses with its own `SAXBuilder`,
 * while `getXmlBody` parses client data with external entities and DTD loading turned off.
 */
package com.cytalix.ef.protocol.xml;

import com.cytalix.ef.util.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

public class XMLHelper {
	static public String getXmlHeader(){
		StringBuffer header = new StringBuffer();
		header.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		header.append("<multistatus>\n");
		return header.toString();
	}
	
	static public String getJsonHeader(){;
		return "[";
	}
	
	static public String getXmlRoot(){
		StringBuffer header = new StringBuffer();
		header.append("<multistatus>\n");
		return header.toString();
	}
	
	static public String getXmlTail(){
		StringBuffer header = new StringBuffer();
		header.append("</multistatus>\n");
		return header.toString();
	}
	
	static public String getJsonTail(){
		return "]";
	}
	
	/**
	 * Returns elements `start` to `start+limit-1` of the body, wrapped in `multistatus`. For
	 * example, with 5 child elements, start 2 and limit 2 give children 2 and 3, while start 4 and
	 * limit 3 run past the end and return the whole wrapped body. A negative limit returns the
	 * body unwrapped, with the trailing comma already removed.
	 */
	static public String getPartial(String xmlBody,int start,int limit){
		
		// Drops the final character when the body ends with a comma.
		if(xmlBody.endsWith(",")){
			xmlBody = xmlBody.substring(0,xmlBody.length()-1);
		}
		if(limit < 0)
			return xmlBody;
		// The body is a run of sibling elements with no single root, so it must be wrapped before
		// it can be parsed as one document.
		xmlBody = getXmlRoot()+xmlBody+getXmlTail(); 
		SAXBuilder builder = new SAXBuilder();
		StringBuffer partialXmlBody = new StringBuffer();
		try {
			Document doc = builder.build(new InputSource(new StringReader(xmlBody)));
			Element root = doc.getRootElement();
			List res = root.getChildren();
			res.iterator();
			try{
				res = res.subList(start,start+limit);
				partialXmlBody.append(getXmlRoot()).append(new XMLOutputter().outputString(res)).append(getXmlTail());
			}catch(IndexOutOfBoundsException ie){
				// An out-of-range page returns every element rather than an error.
				return xmlBody;
			}
			
		} catch (Exception e) {
			// A parse failure is only logged, and the method then returns an empty string.
			Logger.error(e, e.fillInStackTrace());
		}
		return partialXmlBody.toString();
	}
	
	/**
	 * Returns the root's child elements, or null when parsing fails. XML from the `xmlData`
	 * request parameter takes precedence over the request body.
	 */
	static public List getXmlBody(HttpServletRequest request){
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities from client-supplied XML
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			if (request.getParameter("xmlData") == null) {
				Document doc = builder.build(request.getInputStream());
				return doc.getRootElement().getChildren();
			} else {
				try {
					Document doc = builder.build(new StringReader(
							request.getParameter("xmlData")));
					return doc.getRootElement().getChildren();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JDOMException e) {
			Logger.error(e, e.fillInStackTrace());
		} catch (IOException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return null;
	}
	
}
