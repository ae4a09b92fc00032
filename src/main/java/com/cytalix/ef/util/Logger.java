/*
 * Static logging front end over log4j that picks a logger named after the calling class without
 * the caller passing one. Each info, debug or error method creates a Throwable, and
 * getLogger(Throwable) reads a class name from its stack trace. log4j loggers are cached by name
 * in a shared ConcurrentHashMap. The get-then-put is not atomic, so two threads may both create a
 * logger for one name, and log4j returns the same logger for that name.
 */
package com.cytalix.ef.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Logger{
    /**
     * Cache from logger name to log4j logger, shared by all three lookup methods.
     */
    private static Map<String,org.apache.log4j.Logger> map = new ConcurrentHashMap<String,org.apache.log4j.Logger>();

    /**
     * Names the logger after frame 2 of the trace. For a Throwable made inside info(), frame 0 is
     * info(), frame 1 is its caller and frame 2 is that caller's caller. A trace shorter than
     * three frames uses its last frame instead.
     */
    public static org.apache.log4j.Logger getLogger(Throwable tw){
        StackTraceElement [] elements = tw.getStackTrace();
        int i = Math.min(2, elements.length - 1);
        org.apache.log4j.Logger log = map.get(elements[i].getClassName());
        if(log==null){
            log = org.apache.log4j.Logger.getLogger(elements[i].getClassName());
            map.put(elements[i].getClassName(), log);
        }
        return log;
    }

    /**
     * Caches the log4j logger for c but returns a new instance of this class. Its logging methods
     * are static and still take the logger name from the stack trace, not from c.
     */
    public static Logger getLogger(Class c) {
        String name = c.getName();
        org.apache.log4j.Logger log = map.get(name);
        if(log==null){
            log = org.apache.log4j.Logger.getLogger(name);
            map.put(name, log);
        }
        return new Logger();
    }

    /**
     * Uses the fixed name "insaLog", so it does not depend on the caller's stack.
     */
    public static org.apache.log4j.Logger getInsaLogger() {
        String name = "insaLog";
        org.apache.log4j.Logger log = map.get(name);
        if(log==null){
            log = org.apache.log4j.Logger.getLogger(name);
            map.put(name, log);
        }
        return log;
    }

    public static void info(String s) {
        org.apache.log4j.Logger log = getLogger(new Throwable());
        log.info(s);
    }

    public static void info(String s, boolean useTrace) {
        org.apache.log4j.Logger log = getLogger(new Throwable());
        log.info(s);
    }

    public static void debug(String s) {
        org.apache.log4j.Logger log = getLogger(new Throwable());
        log.debug(s);
    }

    public static void debug(String s, boolean useTrace) {
        org.apache.log4j.Logger log = getLogger(new Throwable());
        log.debug(s);
    }

    public static void error(String s) {
        org.apache.log4j.Logger log = getLogger(new Throwable());
        log.error(s);
    }

    /**
     * Logs the exception's message together with its stack trace.
     */
    public static void error(Exception e) {
        org.apache.log4j.Logger log = getLogger(new Throwable());
        log.error(e.getMessage(),e);
    }

    /**
     * The message comes from o, while the stack trace that is logged comes from t.
     */
    public static void error(Exception o,Throwable t) {
        org.apache.log4j.Logger log = getLogger(new Throwable());
        log.error(o.getMessage(),t);
    }

    public static void error(String m,Exception e) {
        org.apache.log4j.Logger log = getLogger(new Throwable());
        log.error(m,e);
    }

}
