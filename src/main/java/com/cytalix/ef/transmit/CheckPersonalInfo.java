/*
 * Runs a personal-information scan of one file on a worker thread and stores the result under seq.
 * run() executes an external script with two arguments derived from targetPath and keeps the
 * script's last output line as JSON. Its count field goes to
 * TransmitFactory.updDownloadURLTakeoutInfo. Oversized files and unparseable output both end up
 * stored as zero counts.
 */
package com.cytalix.ef.transmit;

import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPersonalInfo implements Runnable {
    private String seq;
    private String targetPath;

    public CheckPersonalInfo(String seq, String targetPath) {
        this.seq = seq;
        this.targetPath = targetPath;
    }

    @Override
    public void run() {
        long startTime = Calendar.getInstance().getTimeInMillis();
        Logger.info("####################\tStaring Runnable [CheckPersonalInfo] | Thread Name [" + Thread.currentThread().getName() + "]");
        if (targetPath != null && !targetPath.isEmpty()) {
            String outLine = "";
            try {
                File target = new File(targetPath);
                // Files under 1,024,000,000 bytes are scanned. File.length returns 0 for a missing
                // path, so a missing file is still passed to the script.
                if (target.length() < 1024000000) {
                    String[] cmds = new String[] { "/FBOX/Cytalix/script/pii.sh", "\"" + StringUtil.getPrincipal(targetPath) + "\"", "\"" + StringUtil.getParent(targetPath) + "\"" };

                    String command = "";
                    for (String s : cmds) {
                        command += s + " ";
                    }
                    Logger.info("personal info command: " + command);

                    Process p = Runtime.getRuntime().exec(cmds);
                    BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    try {
                        String line = ""; 
                        // Every output line is logged, but only the last one is kept in outLine,
                        // so the script's JSON result must be its final line.
                        while ((line = br.readLine()) != null) {
                            outLine = line;
                            Logger.info(outLine);
                        }
                        p.waitFor();
                    } finally {
                        br.close();
                        p.getErrorStream().close();
                        p.getOutputStream().close();
                    }
                    if(null == outLine || outLine.isEmpty()){
                        Logger.error("[checkPersonalInfo] command outline is empty");
                    }
                } else {
                    // Oversized files skip the script and get a ready-made result of eight zero
                    // counts in the same JSON shape.
                    JSONObject tmpObj = new JSONObject();
                    tmpObj.put("count", "0,0,0,0,0,0,0,0");
                    outLine = tmpObj.toString();
                }

            } catch (Exception e) {
                // After a failure here outLine keeps its previous value, usually empty; new
                // JSONObject("") then throws JSONException, which sends control to the zero-count
                // fallback below.
                Logger.error(e, e);
            }
            
            try{
                JSONObject resultObj = new JSONObject(outLine);
                String[] counts = resultObj.getString("count").split(",");
                // A count list without exactly eight entries is only logged, and the raw string is
                // still stored for seq.
                if(counts.length != 8){
                    Logger.error("[checkPersonalInfo] count index missmatch");
                }
                TransmitFactory.updDownloadURLTakeoutInfo(seq, null, resultObj.getString("count"), null, null);
            } catch(JSONException e){
                // Output that is not JSON or has no count field is logged and replaced with zero
                // counts, so seq still receives a value.
                Logger.error(outLine);
                TransmitFactory.updDownloadURLTakeoutInfo(seq, null, "0,0,0,0,0,0,0,0,", null, null);
            }
        } else {
            Logger.error("[checkPersonalInfo] target Path is null");
        }
        Logger.info("####################\tEnd Runnable [CheckPersonalInfo] | Thread Name [" + Thread.currentThread().getName() + "] | time : " + (Calendar.getInstance().getTimeInMillis() - startTime));
    }
}
