/*
 * Serves HTTP admin actions on collector machines: listing them with live state and used folder
 * size, updating their properties, renaming or moving them, and deleting them, each reporting
 * through a ResponseVO of success flag, code and message. Lookups go through PolicyStore and
 * writes through PolicyCreator. Rename and move both send push command 34 to the user bound to the
 * machine's active session, record a marker with SysConfManager.setMachineInfo, then poll
 * SysConfManager.getMachineInfo for up to about three seconds. Listing, the enable branch of the
 * update and deletion read the "EF_LOGIN" session attribute, so they need a logged-in session.
 */
package com.cytalix.ef.protocol.agent;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.policy.Collector;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.policy.PolicyCreator;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.util.PushCommon;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collection Method interface.
 */
public class CollectorMethod extends DefaultMethod {

    /**
     * Shared by every handler for error logging; debug and info lines go through
     * com.cytalix.ef.util.Logger instead.
     */
    private static Logger logger = Logger.getLogger(CollectorMethod.class);

    /**
     * Lists the login organisation's collectors, marks each one active or inactive from live
     * session and connection data, and fills in its used folder size; any exception escaping the
     * outer try yields code 500.
     */
    public ResponseVO getMachineList(final HttpServletRequest req, final HttpServletResponse resp) {

        HashMap<String, Object> dataMap = new HashMap<String, Object>();

        try {
            LoginSessionListener login = (LoginSessionListener) req.getSession().getAttribute("EF_LOGIN");
            int start = 0;
            // Start 0 with offset 1000 requests a single page, so only the first 1000 machines in
            // the requested sort order are listed.
            int offset = 1000;
            String sort = req.getParameter("sort");

            // machine list.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("offset", offset);
            params.put("start", start);
            params.put("sort", sort);
            params.put("org_name", login.getOrgName());

            List<Collector> machineList = PolicyStore.getCollectorMachineList(params);

            HashMap<String, JSONObject> sessionMap = new HashMap<String, JSONObject>();
            HashMap<String, String> connectionsMap = new HashMap<String, String>();

            GrpFileController gfc = new GrpFileController(req.getSession());
            JSONObject sessionObj = gfc.getActiveSession();
            JSONObject connectionsObj = gfc.getActiveConnections();

            // Builds a map from machine name to its session object; entries with an empty name are
            // skipped, and a repeated name keeps the later entry.
            if (sessionObj != null && sessionObj.has("active_sessions")) {
                JSONArray sessionArray = sessionObj.getJSONArray("active_sessions");
                for (int i = 0; i < sessionArray.length(); i++) {

                    String machine_name = sessionArray.getJSONObject(i).getString("machine_name");
                    if (machine_name != null && !machine_name.isEmpty()) {
                        sessionMap.put(sessionArray.getJSONObject(i).getString("machine_name"), sessionArray.getJSONObject(i));
                    }
                }
            }

            // Parsed in its own try so that a malformed connection entry only stops filling the
            // MAC map; the listing still succeeds, and any machine whose MAC was not reached shows
            // as inactive.
            try {
                if (connectionsObj != null && connectionsObj.has("active_connections")) {
                    JSONArray connectionsArray = connectionsObj.getJSONArray("active_connections");
                    for (int i = 0; i < connectionsArray.length(); i++) {
                        JSONObject obj = connectionsArray.getJSONObject(i);
                        JSONArray clientsArray = obj.getJSONArray("clients");
                        for (int c = 0; c < clientsArray.length(); c++) {
                            // Maps each client MAC to the connection's user_id; only the presence
                            // of the key is used below.
                            connectionsMap.put(clientsArray.getJSONObject(c).getString("mac"), obj.getString("user_id"));
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Get folder size.
            String path = "";
            for (int i = 0; i < machineList.size(); i++) {

                // Active needs two matches: for example, a session {machine_name:"PC1",
                // mac_address:"AA"} plus a connection whose clients include mac "AA" marks PC1
                // active, while PC1 without a session or with an unmatched MAC is inactive.
                if (sessionMap.containsKey(machineList.get(i).getMachine_name())) {
                    if (connectionsMap.containsKey(sessionMap.get(machineList.get(i).getMachine_name()).getString("mac_address"))) {
                        machineList.get(i).setActive(true);
                    } else {
                        machineList.get(i).setActive(false);
                    }
                } else {
                    machineList.get(i).setActive(false);
                }

                path = RepositoryHelper.getMachinesPath(machineList.get(i).getMachine_name(), false);
                // Backslashes are turned into forward slashes before the folder is measured.
                String tp = path.replaceAll("\\\\", "/");
                // The folder size is multiplied as a long by 1024, so a returned 2048 is stored as
                // 2097152.
                long size = QuotaChecker.getFolderSize(tp) * 1024L;
                machineList.get(i).setUsed_size(size);
            }

            dataMap.put("machine_list", machineList);

        } catch (Exception e) {
            logger.error(e, e.fillInStackTrace());

            return new ResponseVO(false, "500", "Server Exception");
        }

        return new ResponseVO(true, "000", "success", dataMap);

    }

    /**
     * Applies each non-empty parameter independently in a fixed order: userid, size, enable,
     * status, write_enable, then rename. Updates already written stay in place when a later step
     * returns an error, such as 305 for a taken new name. A missing machine_name yields 103 and an
     * unknown one yields 202.
     */
    public ResponseVO updMachineInfo(final HttpServletRequest req, final HttpServletResponse resp) {
        LoginSessionListener login = (LoginSessionListener) req.getSession().getAttribute("EF_LOGIN");
        String msg = "Not verified";

        String machineName = req.getParameter("machine_name");
        String userid = req.getParameter("userid");
        String sSize = req.getParameter("size");
        String newName = req.getParameter("new_name");
        String enable = req.getParameter("enable");
        String sStatus = req.getParameter("status");
        String sWriteEnable = req.getParameter("write_enable");

        String active = "";
        String debugString = String.format("%s | %s | %s | %s | %s | %s", machineName, userid, sSize, newName, enable, sStatus, sWriteEnable);
        com.cytalix.ef.util.Logger.debug(debugString);

        if (machineName != null && !machineName.isEmpty()) {

            // Collector Machine.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("machine_name", machineName);

            // The looked-up collector is the object the userid and size updates modify and pass to
            // PolicyCreator.
            Collector targetCollector = PolicyStore.getCollectorMachine(params);
            if (targetCollector == null) {
                return new ResponseVO(false, "202", "target machine no value");
            }

            if (userid != null && !userid.isEmpty() && targetCollector != null) {
                targetCollector.setUser_id(userid);

                // Change Machine Userid.
                PolicyCreator.updMachineUserid(targetCollector);

                // Mount Status 값이 UMOUNT 일경우
                if (targetCollector.getStatus() == 2) {
                    // SystemConfig machine_mount_default get
                    // System Config에 설정된 값을 status 값으로 넣어준다.
                    int defaultStatus = SysConfManager.getSystem().getInt("MACHINE_MOUNT_DEFAULT");

                    // Runs only after a userid change on a machine whose status is 2; it writes
                    // the configured MACHINE_MOUNT_DEFAULT status back through the same collector
                    // object.
                    targetCollector.setStatus(defaultStatus);
                    // Change Machine Status
                    PolicyCreator.updMachineFolderStatus(targetCollector);
                }
            }

            if (sSize != null && !sSize.isEmpty() && targetCollector != null) {
                // Falls back to 1073741824 when parsing fails. Otherwise the input is taken as a
                // count of 2^30 units: "5" becomes 5368709120. The multiplication is not
                // range-checked.
                long size = 1073741824L;
                try {
                    size = Long.parseLong(sSize);
                    size = size * 1024 * 1024 * 1024;
                } catch (Exception e) {
                    logger.error(e);
                }

                targetCollector.setSize(size);
                // Change Machine Size..
                PolicyCreator.updMachineFolderSize(targetCollector);
            }

            // Writes the raw enable value to the collector table, then audits as the logged-in
            // user: "0" logs resetCollectionMachine and any other value logs setCollectionMachine.
            if (enable != null && !enable.isEmpty()) {

                // Policy DB의 collector Machine table의 enable을 변경한다.
                PolicyCreator.updEnableCollectorMachine(machineName, enable);

                String action = "";
                if ("0".equals(enable)) {
                    action = "resetCollectionMachine";
                } else {
                    action = "setCollectionMachine";
                }
                LogWriter.auditLog(login.getUserid(), action, machineName, true);

            }

            if (sStatus != null && !sStatus.isEmpty()) {
                // An unparseable status is logged and status 0 is written instead.
                int s = 0;

                try {
                    s = Integer.parseInt(sStatus);
                } catch (Exception e) {
                    logger.error(e, e.fillInStackTrace());
                }

                // A fresh Collector carries only the name and the new status, so the status update
                // sees no other fields of the stored machine.
                Collector statusParams = new Collector();
                statusParams.setMachine_name(machineName);
                statusParams.setStatus(s);
                // Change Machine Status
                PolicyCreator.updMachineFolderStatus(statusParams);
            }

            if (sWriteEnable != null && !sWriteEnable.isEmpty()) {
                // Same as status: an unparseable write_enable falls back to 0 and is written on a
                // Collector holding only the name and this flag.
                int w = 0;

                try {
                    w = Integer.parseInt(sWriteEnable);
                } catch (Exception e) {
                    logger.error(e, e.fillInStackTrace());
                }

                Collector writeParams = new Collector();
                writeParams.setMachine_name(machineName);
                writeParams.setWrite_enable(w);
                // Change Machine Write Enable
                PolicyCreator.updMachineFolderWriteEnable(writeParams);
            }

            // Renaming requires that no collector already has the new name (305) and that the old
            // name maps to a user id through an active session (206) before the push is sent.
            if (newName != null && !newName.isEmpty()) {

                HashMap<String, Object> newParams = new HashMap<String, Object>();
                newParams.put("machine_name", newName);

                Collector newCollector = PolicyStore.getCollectorMachine(newParams);

                if (newCollector != null) {
                    return new ResponseVO(false, "305", "MachineName already exists.");
                }

                //// Change Machine Name.
                // Check Machine Name change is possible
                active = UserFactory.getUseridFromActiveSession(machineName, req.getSession());
                if (active == null || active.isEmpty()) {
                    return new ResponseVO(false, "206", "MachineName does not have a correspondig userid");
                }

                // Header cmd 34 with description PUSH_CHANGE_MACHINE_NAME and a body of
                // old_name/new_name form the message handed to PushCommon.
                JSONObject headerObj = new JSONObject();
                JSONObject bodyObj = new JSONObject();
                try {
                    headerObj.put("cmd", 34);
                    headerObj.put("domain", Conf.getPushDomain());
                    headerObj.put("description", "PUSH_CHANGE_MACHINE_NAME");

                    bodyObj.put("old_name", machineName);
                    bodyObj.put("new_name", newName);

                } catch (Exception e) {
                    logger.error(e, e.fillInStackTrace());
                }

                String message = PushCommon.makeMessage(headerObj, bodyObj);
                // A failed push returns 505 before any marker is recorded, so nothing is awaited.
                if (!PushCommon.sendPush(Conf.getPushDomain(), active, message, true)) {
                    return new ResponseVO(false, "505", "Push transfer filsed");
                }

                // Push 성공 후 값을 넣어 둔다.
                // 메시신저의 콜백으로 값이 들어 올때 까지 기다린다.
                SysConfManager.setMachineInfo(machineName, "CHANGE");

                // 최대 약 3초 간 기다린다.
                HashMap<String, Object> chkMachineInfo = SysConfManager.getMachineInfo();
                // timeCnt starts at 1 and the loop breaks when the increment reaches 30, giving at
                // most 29 sleeps of 100 ms, about 2.9 seconds. It ends early once the map from
                // getMachineInfo contains the old machine name.
                int timeCnt = 1;

                msg = "Not verified";

                try {
                    while (true) {
                        if (chkMachineInfo.containsKey(machineName)) {
                            msg = "success";
                            break;
                        }

                        new Thread();
                        Thread.sleep(100);

                        if (++timeCnt == 30) {
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                // Without a rename there is nothing to confirm, so any earlier updates are
                // reported as success.
                msg = "success";
            }

            // The success flag is true even after the wait expires; only the message distinguishes
            // "success" from "Not verified".
            return new ResponseVO(true, "000", msg);
        }

        return new ResponseVO(false, "103", "parameter is null");
    }

    /**
     * Moves one machine's folder onto another existing machine. Unlike a rename, both names must
     * already exist (202 otherwise); the same cmd 34 push is sent, with the target as old_name and
     * the destination as new_name.
     */
    public ResponseVO moveMachineFolder(final HttpServletRequest req, final HttpServletResponse resp) {
        String targetName = req.getParameter("target_pcname");
        String destName = req.getParameter("dest_pcname");

        // One map serves both lookups; the second put replaces machine_name, so each lookup must
        // finish before the key is overwritten.
        HashMap params = new HashMap();
        params.put("machine_name", targetName);
        Collector targetCollector = PolicyStore.getCollectorMachine(params);

        params.put("machine_name", destName);
        Collector destCollector = PolicyStore.getCollectorMachine(params);

        com.cytalix.ef.util.Logger.info("####  moveMachineFolder  :: " + targetName + "   |||    " + destName);

        if (targetCollector == null || destCollector == null) {
            return new ResponseVO(false, "202", "parameter machine name null");
        }

        // The push recipient is the user of the target machine's active session; without one the
        // move stops with 206.
        String userid = UserFactory.getUseridFromActiveSession(targetName, req.getSession());

        if (userid == null || userid.isEmpty()) {
            return new ResponseVO(false, "206", "MachineName does not have a correspondig userid");
        }

        JSONObject headerObj = new JSONObject();
        JSONObject bodyObj = new JSONObject();
        try {
            headerObj.put("cmd", 34);
            headerObj.put("domain", Conf.getPushDomain());
            headerObj.put("description", "PUSH_CHANGE_MACHINE_NAME");

            bodyObj.put("old_name", targetName);
            bodyObj.put("new_name", destName);

        } catch (Exception e) {
            logger.error(e, e.fillInStackTrace());
        }

        String message = PushCommon.makeMessage(headerObj, bodyObj);
        if (!PushCommon.sendPush(Conf.getPushDomain(), userid, message, true)) {
            return new ResponseVO(false, "505", "Push transfer filsed");
        }

        // Push 성공 후 값을 넣어 둔다.
        // 메시신저의 콜백으로 값이 들어 올때 까지 기다린다.
        SysConfManager.setMachineInfo(targetName, "MOVE");

        // 최대 약 3초 간 기다린다.
        HashMap<String, Object> chkMachineInfo = SysConfManager.getMachineInfo();
        // Same bounded wait as in the rename: up to 29 sleeps of 100 ms, stopping early once the
        // target name is present.
        int timeCnt = 1;

        String msg = "Not verified";

        try {
            while (true) {
                if (chkMachineInfo.containsKey(targetName)) {
                    msg = "success";
                    break;
                }

                new Thread();
                Thread.sleep(100);

                if (++timeCnt == 30) {
                    break;
                }
            }
        } catch (Exception e) {
        }

        // Returns true with "success" or "Not verified", depending on whether the name appeared
        // before the wait ran out.
        return new ResponseVO(true, "000", msg);
    }

    /**
     * Deletes a collector: validates the name, removes the machine's collector record, then
     * deletes its repository folder as the logged-in user. No lookup checks that the machine
     * exists first.
     */
    public ResponseVO delMachine(final HttpServletRequest req, final HttpServletResponse resp) {
        LoginSessionListener login = (LoginSessionListener) req.getSession().getAttribute("EF_LOGIN");
        String machineName = req.getParameter("machine_name");

        if (machineName == null || machineName.isEmpty()) {
            return new ResponseVO(false, "103", "parameter is null");
        }
        // The name is joined into a filesystem path below, so names that are not a single plain
        // path segment are refused with 202.
        if (!isPlainMachineName(machineName)) {
            return new ResponseVO(false, "202", "target machine no value");
        }

		// FileStore delete machine
		// MachineName의 집계저장소 폴더의 모든 데이터를 삭제한다.
		PolicyCreator.delEnableCollectorMac(machineName);
		// The folder path is resolved from the same validated name, after the collector record has
		// been removed.
		String targetPath = RepositoryHelper.getMachinesPath(machineName, false);
		FileManager fm = new FileManager(login.getUserid());
		// The delete runs with the FileManager bound to the logged-in user; its outcome does not
		// change the success response.
		fm.delete(targetPath);


        return new ResponseVO(true, "000", "sucess");
    }

    /**
     * Rejects names containing '/', '\\' or NUL, or equal to "." or ".." after trimming: for
     * example " .. " and "a\\b" are rejected, while "a.b" and "PC-01" pass.
     */
    private static boolean isPlainMachineName(String name) {
        return !name.contains("/") && !name.contains("\\") && !name.contains("\0")
                && !".".equals(name.trim()) && !"..".equals(name.trim());
    }

}
