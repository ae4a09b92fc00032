/*
 * Abstract base holding the string response codes sent in ResponseVO replies, plus lenient
 * converters that turn missing or malformed request parameters into defaults instead of
 * exceptions.
 */
package com.cytalix.ef.protocol;

public abstract class DefaultMethod 
{
	/**
	 * RESPONSE CODE
	 * -----------------------------------------------------------------------
	 *	 CODE			CONTENTS
	 *	-----------------------------------------------------------------------
	 *  000 			Successful operation
	 *  -----------------------------------------------------------------------
	 *  101 			parameter(4) is empty
	 *  102 			parameter(3) is empty
	 *  103 			parameter is null
	 *  201 			not exists method
	 * 	205 			an invalid parameter
	 * 	502 			failed to create an folder
	 * 	503 			failed to change configFile
	 * -----------------------------------------------------------------------
	 */
	
	public static final String RESP_000  	= "000";
	public static final String RESP_101  	= "101";
	public static final String RESP_102  	= "102";
	public static final String RESP_103  	= "103";
	public static final String RESP_201  	= "201";
	public static final String RESP_202  	= "202";
	public static final String RESP_203  	= "203";
	public static final String RESP_204  	= "204";
	public static final String RESP_205  	= "205";
	public static final String RESP_206		= "206";
	public static final String RESP_301  	= "301";
	public static final String RESP_302  	= "302";
	public static final String RESP_303  	= "303";
	public static final String RESP_304  	= "304";
	public static final String RESP_305  	= "305";
	public static final String RESP_500  	= "500";
	public static final String RESP_501  	= "501";
	public static final String RESP_502  	= "502";
	public static final String RESP_503  	= "503";
	public static final String RESP_504  	= "504";
	public static final String RESP_505  	= "505";
	public static final String RESP_506  	= "506";
	public static final String RESP_507  	= "507";
	
	
	/**
	 * Maps null to the empty string, so callers can use String methods on the result without a
	 * null check.
	 */
	public String checkNullParameter(String param) 
	{
		if(param != null) 
			return param;
		else 
			return "";
	}
	
	
	/**
	 * Long.parseLong throws NumberFormatException for null, empty or non-numeric input and for
	 * values outside the long range, so all of these return 0, and a caller cannot tell them from
	 * a real 0.
	 */
	public long getLongFromParameter(String param) 
	{
		try {
			return Long.parseLong(param);
		} catch(NumberFormatException ne) {
			return 0;
		}
	}
	
	
	/**
	 * Same rule as the long version with int bounds: "42" gives 42, while "abc", null or
	 * "3000000000" give 0.
	 */
	public int getIntegerFromParameter(String param) 
	{
		try {
			return Integer.parseInt(param);
		} catch(NumberFormatException ne) {
			return 0;
		}
	}
	
	
	/**
	 * The check is case-sensitive: only "true" or "1" give true, so "TRUE", "yes" and "0" give
	 * false, and a null param reaches the catch and also gives false.
	 */
	public boolean getBooleanFromParameter(String param) 
	{
		boolean result 	= false;
		try {
			if(param.equals("true") || param.equals("1")) {
				result 		= true;
			}
		} catch(NullPointerException ne) {
			result 		= false;
		}			
		return result;
	}
}
