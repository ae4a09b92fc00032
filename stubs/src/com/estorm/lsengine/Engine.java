/*
 * Stand-in for the vendor in-process search engine (com.estorm.lsengine), which no registry serves.
 * There is no index here, so deleteIndexFromFile deletes nothing and answers false.
 */
package com.estorm.lsengine;

public class Engine {

	public static boolean deleteIndexFromFile(String path) {
		return false;
	}
}
