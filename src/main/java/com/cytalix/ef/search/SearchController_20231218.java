/*
 * Servlet that passes GET requests to POST, and whose getKey helper finds the first key in a map
 * whose value equals a given object.
 */
package com.cytalix.ef.search;

import com.cytalix.ef.session.LoginSessionListener;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SearchController_20231218 extends HttpServlet {

	private static Logger logger = Logger.getLogger(SearchController.class);
	
	private final String SEARCH_DOC = "/searchFiles";
	private final String SEARCH_PATH = "/searchPath";
	private final String GET_SEARCH_RESULTS = "/getSearchFiles";
	
	private String searchURL = "";

	private LoginSessionListener login = null;
	
	/**
	 * Both HTTP methods end in the same handler, so GET and POST requests behave alike.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method searchFile(Resource[], String[], String, String[], String[], String, String, int, int, String, String) in the type AgentSearchMethod is not applicable for the arguments (Resource[], String[], String, String, String[], String[], String, String, int, int, String, String)\n\tThe method searchFolder(Resource[], String[], String, String[], String[], String, String, int, int, String, String) in the type AgentSearchMethod is not applicable for the arguments (Resource[], String[], String, String, String[], String[], String, String, int, int, String, String)\n");
	}
	
	/**
	 * Scans the keys in the map's iteration order, so when several keys match, the one returned
	 * depends on the map type. It returns null when nothing matches and throws
	 * NullPointerException for a null value; for {a=1, b=2} and value 1 it returns a.
	 */
	public <K, V> K getKey(Map<K, V> map, V value)
	{
	   for (K key : map.keySet())
	   {
	       if (value.equals(map.get(key)))
	       {
	           return key;
	       }
	   }
	   return null;
	}
}
