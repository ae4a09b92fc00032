/*
 * Small string helpers for the hand-built JSON text of JSONConverter.makeBody: bracket text to
 * wrap rows into an array, trimming of the trailing comma, and a wrapper for a page of rows
 * together with the total count.
 */
package com.cytalix.ef.protocol.json;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

public class JSONHelper {
	
	public static String getJsonHeader()
	{
		return "[";
	}
	
	public static String getJsonTail()
	{
		return "]";
	}
	
	public static String getJsonPartial(String rows, int total)
	{
		StringBuffer json = new StringBuffer();
		json.append("{");
		// The total is written as a bare number: total 3 with rows "[...]" gives
		// {"results":3,"rows":[...]}.
		json.append("\"results\":"+total+",");
		json.append("\"rows\":");
		json.append(rows);
		json.append("}");
		
		return json.toString();
	}
	
	public static String getPartial(String xmlBody, int start, int limit )
	{
		String partial = "";
		JSONArray arr = (JSONArray) JSONValue.parse(xmlBody);
		
		
		if( limit < 0 )
		{
			partial = xmlBody;
			return partial;
		}
		
		partial = xmlBody;
		return partial;
	}	
	
	/**
	 * Drops the last character whenever the text contains any comma, which removes the "," after
	 * the final object; text without a comma is returned unchanged.
	 */
	public static String getJsonString(String str)
	{
		if( str.indexOf(",")!=-1)
			str = str.substring(0,str.length()-1) ;
		return str;
	}
}
