/*
 * Runs a background thread that logs a running count once a second until another thread calls
 * disable(); the main method starts one such thread with no response.
 */
package com.cytalix.ef.util;

import javax.servlet.http.HttpServletResponse;

public class TimeCallThread extends Thread {
	private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(TimeCallThread.class);

    private HttpServletResponse response;
    private int count = 0;
    /**
     * Volatile so that a call to disable() from another thread is seen by the loop in run(). The
     * loop ends only after its current one-second sleep finishes.
     */
    private volatile boolean isActive = true;

    public TimeCallThread() {
    }

    public TimeCallThread(HttpServletResponse response) {
        this.response = response;
    }

    public void run() {
    	log.error("Time call thread start !!!");
        while(isActive){
            try {
            	log.error("Time call thread Count :  " + count);
                Thread.sleep(1000);
                count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        log.error("Time call Thread End !!!");
    }
    public static void main(String[] args) {
        TimeCallThread t = new TimeCallThread();
        t.start();     //start() 메소드로 쓰레드 실행
    }

    public void disable() {
        this.isActive = false;
    }
}
