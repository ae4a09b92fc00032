/*
 * Keeps a JSON array of objects, keyed by their "id" field, in a UTF-8 file, and each call reads
 * or rewrites the whole file. make creates the file as an empty array; add and remove load it
 * through getJsonArray, change it in memory and write it back through setJsonArray. Every method
 * is static synchronized, so all share one class lock and these read-modify-write steps do not
 * interleave within one JVM.
 */
package com.cytalix.ef.protocol.json;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class MetadataManager {
	
	public static synchronized void make( String path )
	{
		try
		{
			FileUtils.writeStringToFile(new File(path), "[]", "UTF-8");
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static synchronized String getValue( String path, String id, String key )
	{
		JSONArray arr = getJsonArray(path);
		return getValue(arr, id, key);
	}

	/**
	 * Returns the key's value from the last object whose id matches, or "" when nothing matches or
	 * anything fails, such as a null array, an object without an id or a value that is not a
	 * string.
	 */
	public static synchronized String getValue( JSONArray arr, String id, String key )
	{
        String result = "";
        
        try
        {
        	JSONObject jobj = null;
        	for( int i=0; i<arr.size(); i++ )
        	{

        		jobj = (JSONObject) arr.get(i);
        		if( jobj.get("id").equals(id) )
        		{
        			result = (String) jobj.get(key);
        		}
        	}	
        	return result;
        }catch(Exception ex){
        	return result;
        }
	}

	public static synchronized void add( String path, JSONObject obj )
	{
		try{
	        JSONArray arr = getJsonArray(path);
	        
	        // Looking up the id itself gives "" only when no entry has that id, so an id already
	        // stored is not added again.
	        String value = getValue(arr, (String) obj.get("id"), "id");
	        if( value.equals("") )
	        {
	        	arr.add(obj);
	        	setJsonArray(path,arr.toString());
	        }
	        
		}catch(Exception ex)
		{
			
		}
	}
	
	public static synchronized void remove( String path, String key )
	{
		try
		{
			JSONObject jobj = null;
	        JSONArray arr = getJsonArray(path);
			
        	for( int i=0; i<arr.size(); i++ )
        	{
        		jobj = (JSONObject) arr.get(i);
        		if( jobj.get("id").equals(key) )
        		{
        			arr.remove(jobj);
        		}
        	}	

	        // The file is written only after the loop, so an exception earlier leaves it as it
	        // was.
	        setJsonArray(path,arr.toString());
	        
		}catch(Exception ex)
		{
			
		}
	}
		
	/**
	 * A read failure is swallowed and the empty content is parsed instead; a document that is not
	 * an array makes the cast throw.
	 */
	public static synchronized JSONArray getJsonArray( String path )
	{
		String content = "";
		try
		{
			File f = new File(path);
			content = FileUtils.readFileToString(f, "UTF-8");
		}catch(Exception ex)
		{
			
		}
        
        Object obj = JSONValue.parse(content);
        JSONArray arr = (JSONArray)obj;
		return arr;

	}	
	
	public static synchronized void setJsonArray( String path, String json )
	{
		try
		{
			File f = new File(path);
			// Replaces the whole file content with the given text.
			FileUtils.writeStringToFile(f, json, "UTF-8");			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
        
	}		
	
}
