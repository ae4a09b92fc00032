/*
 * Wraps a servlet request so parameters and headers come back with defaults instead of null: a
 * missing or malformed value becomes an empty string, zero or false.
 */
package com.cytalix.ef.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestWrapper extends HttpServletRequestWrapper{
 
	public RequestWrapper(HttpServletRequest request) {
		super(request);
	}
	/**
	 * input tag와 연결되어 있는 name을 입력하면 null체크하여 data를 String형태로 return해준다.
	 * @param arg input tag의 name
	 * @return data
	 */
	public String getString(String arg){
		if(getParameter(arg)!=null)
			return getParameter(arg);
		else
			return "";
	}

	public String getString(String arg, String dest){
		if(getParameter(arg)!=null)
			return getParameter(arg);
		else
			return dest;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for a null string too, so an absent parameter
	 * and text such as "12a" both give 0.
	 */
	public int getInt(String arg){
		try{
			return Integer.parseInt(getParameter(arg));
		}catch(NumberFormatException ne){
			return 0;
		}

	}

	public long getLong(String arg){
		try{
			return Long.parseLong(getParameter(arg));
		}catch(NumberFormatException ne){
			return 0;
		}

	}

	/**
	 * Double.parseDouble throws NullPointerException on null, hence the wider catch here and in
	 * the float version.
	 */
	public double getDouble(String arg){
		try{
			return Double.parseDouble(getParameter(arg));
		}catch(NumberFormatException | NullPointerException ne){
			return 0d;
		}

	}

	public float getFloat(String arg){
		try{
			return Float.parseFloat(getParameter(arg));
		}catch(NumberFormatException | NullPointerException ne){
			return 0f;
		}

	}

	/**
	 * Only the exact strings "true" and "1" count; "TRUE", "yes" or an absent parameter give
	 * false.
	 */
	public boolean getBoolean(String arg){
		boolean result = false;
		
		try{
			if(getParameter(arg).equals("true")||getParameter(arg).equals("1")) result = true;
		}catch(NullPointerException ne){
			result = false;
		}
		return result;
	}
	
	public String getHeader(String arg){
		return super.getHeader( arg ) == null ? "" : super.getHeader( arg );
	}
}
