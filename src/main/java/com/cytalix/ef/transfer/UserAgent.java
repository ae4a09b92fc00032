/*
 * Detects the sync client: isSyncAgent returns true when the user-agent header, or failing that
 * the user-agent parameter, equals "syncAgent" exactly, with case significant.
 */
package com.cytalix.ef.transfer;

import javax.servlet.http.HttpServletRequest;

public class UserAgent {
    public static String SYNCAGENT = "syncAgent";

    public static boolean isSyncAgent(HttpServletRequest req) {
        if (req.getHeader("user-agent") != null && req.getHeader("user-agent").equals(SYNCAGENT)) {
            return true;
        } else if (req.getParameter("user-agent") != null && req.getParameter("user-agent").equals(SYNCAGENT)) {
            return true;
        } else {
            return false;
        }
    }
}
