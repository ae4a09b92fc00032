/*
 * Prints the current hour of day (0 to 23, from a default Calendar) to standard error, then builds
 * a recursive SQL query string over the department view.
 */
package com.cytalix;

import java.util.Calendar;

public class Test {

	public static void main(String[] args) {
		Calendar c = Calendar.getInstance();
		
		System.err.println(c.get(Calendar.HOUR_OF_DAY));
		
		// The anchor row is department 1 at depth 1; each recursive pass adds the departments
		// whose UppDeptSeq matches an orgid already found, one level deeper.
		String aa = "WITH tree_query " + 
			" AS (" +
			"			SELECT " + 
			"				DeptSeq AS orgid," + 
			"				'' AS orgpid, " + 
			"				DeptName AS name," +
			"				DispSeq  AS 'order'," + 
			"				1 as depth " +
			"			FROM _VWHROrgDeptQueryGW" +
			"			WHERE DeptSeq = 1" + 
			"		" +
			"			UNION ALL " +
			"			SELECT " +
			"				B.DeptSeq AS orgid, " +
			"				B.UppDeptSeq AS orgpid, " +
			"				B.DeptName AS name, " +
			"				B.DispSeq  AS 'order'," + 
			"				C.depth + 1 as depth" +
			"			FROM _VWHROrgDeptQueryGW B, tree_query C" +
			"			WHERE B.UppDeptSeq = C.orgid" +
			"		) " +
			"		SELECT orgid, orgpid, name, 'order', depth FROM tree_query order by depth, 'order'"; 

	}
}
