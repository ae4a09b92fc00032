/*
 * Routes agent requests to handlers chosen by the last segment of the request URI, and writes each
 * handler's ResponseVO back as UTF-8 JSON. A request is served when its container session is
 * registered with SessionManager, when the segment is one of four names allowed without a session,
 * or when AuthenticateMethod succeeds; otherwise a 504 response is written. GET is handled exactly
 * like POST. Most handlers live on shared static helper objects, while the ones defined here read
 * the login stored in the session under EF_LOGIN to list orgs and users. One also reconciles a
 * machine rename across the policy store, the machine folder on disk and the cached machine info.
 */
package com.cytalix.ef.protocol.agent;

import com.cytalix.ef.org.Org;
import com.cytalix.ef.policy.Collector;
import com.cytalix.ef.protocol.admin.LogMethod;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.protocol.tao.AuthenticateMethod;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.store.dbstore.org.RootOrgStore;
import com.cytalix.ef.store.dbstore.policy.PolicyCreator;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentBroker extends HttpServlet {
	/**
	 * These helpers are static, so one instance of each serves every servlet instance and every
	 * concurrent request, and any field state in them would be shared across requests.
	 */
	private static CollectorMethod collectorMethod = new CollectorMethod();
	private static LogMethod logMethod = new LogMethod();
	private static AccountMethod accountMethod = new AccountMethod();
	private static ResourceMethod resourceMethod = new ResourceMethod();
	private static TransmitMethod transmitMethod = new TransmitMethod();
	private static BoxSMethod boxsMethod = new BoxSMethod();
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		// The content type and charset are set before getWriter is called, because the writer's
		// encoding is fixed when it is obtained.
		response.setContentType("application/json; charset=UTF-8");
		PrintWriter out = response.getWriter();
		ResponseVO responseVo = null;

		// Only the parameter names, not their values, are printed to standard output for each
		// request.
		Enumeration<String> parameterNames = request.getParameterNames();
		System.out.println("box************************");
		while (parameterNames.hasMoreElements()) {
			String paramName = parameterNames.nextElement();
			System.out.println(paramName);
		}
		System.out.println("************************");

		
		String uri = request.getRequestURI();
		// Only the text after the last slash selects the handler: "/x/agent/getOrgList" gives
		// "getOrgList", and a URI ending in "/" gives an empty name that falls to the default
		// case.
		String controllName = uri.substring(uri.lastIndexOf("/") + 1);
		
		// 에이전트 로그, IO 기기 정보, 임시 비밀번호 발송, IO 푸쉬 권한 설정은 전송시 세션이 없을 수 있으므로, 무조건 session Pass하게 한다.
		boolean sessionFreePass = false;
		// The free pass only skips the session and authentication checks; the handler still runs
		// against whatever session the request carries.
		if("sendClientLog".equals(controllName) || "sendTempPasswdViaSMS".equals(controllName) || "setGrpIOAuth".equals(controllName) || "setIOMac".equals(controllName)) {
			sessionFreePass = true;
		}
		
		Logger.debug("=========================");
		Logger.debug("agent에서 요청한 URI  ::::  " + controllName );
		Logger.debug("=========================");
		
		// The checks short-circuit in order: registered session, then free pass, and only when
		// both fail is an AuthenticateMethod built and run, so its side effects occur only for
		// those requests.
		if (checkSession(request) || sessionFreePass || new AuthenticateMethod(request, response).authenticate()) {
			switch (controllName) {
			// Collector 정책내 기기 정보 가져오기.
			case "getMachineList":
				responseVo = collectorMethod.getMachineList(request, response);
				break;
			// 기기 정책 일괄 업데이트
			case "updMachineInfo":
				responseVo = collectorMethod.updMachineInfo(request, response);
				break;
			// Related Org List
			case "getOrgList":
				responseVo = getOrgList(request, response);
				break;
				// All User List
			case "getUserList":
				responseVo = getUserList(request, response);
				break;
			// On Org User List
			case "getOrgUserList":
				responseVo = getOrgUserList(request, response);
				break;
			// 클라이언트 로그 전송작업 수행
			case "sendClientLog":
				responseVo = logMethod.sendClientLog(request, response);
				break;
			case "emptyingTrash":
				responseVo = resourceMethod.emptyingTrash(request, response);
				break;
			case "moveMachineFolder" :
				responseVo = collectorMethod.moveMachineFolder(request, response);
				break;
			case "changedMachineName":
				responseVo = changedMachineName(request, response);
				break;
			case "changeFolderOwner":
				responseVo = resourceMethod.modifyFolderOwner(request, response);
				break;
			case "delMachine":
				responseVo = collectorMethod.delMachine(request, response);
				break;
			// 사용자 정보(비밀번호 분실)에 임시 비밀번호 SMS 전송
			case "sendTempPasswdViaSMS":
				responseVo = accountMethod.sendTempPasswdViaSMS(request, response);
				break;
			// 공지사항 리스트 가져오기.
			case "getBulletinList":
				responseVo = accountMethod.getBulletinList(request, response);
				break;
			// 공지사항 보기 처리 및 정보 가져오기
			case "getBulletinInfo":
				responseVo = accountMethod.getBulletinInfo(request, response);
				break;
			case "partnerList" :
				responseVo = accountMethod.getPartnerList(request, response);
				break;
			case "partnerUserList" :
				responseVo = accountMethod.getPartnerUserList(request, response);
				break;
			case "sendAutoRemove" :
				responseVo = accountMethod.sendAutoRemove(request, response);
				break;
			case "getDirectTargetFileList" :
				responseVo = transmitMethod.getDirectTransmitFileList(request, response);
				break;
			case "transmitInside" :
				responseVo = transmitMethod.transmitInside(request, response);
				break;
			case "requestFileTransmit" :
				responseVo = transmitMethod.requestFileTransmit(request, response);
				break;	
			case "existsTakeoutAgent" :
				responseVo = transmitMethod.existsTakeoutAgent(request, response);
				break;
			case "setAgent" :
				responseVo = transmitMethod.setTakeoutApproverAgent(request, response);
				break;
			case "relAgent" :
				responseVo = transmitMethod.relTakeoutApproverAgent(request, response);
				break;
			case "resetFolderList" :
				// This case calls a static method on the class rather than going through the
				// shared resourceMethod instance.
				responseVo = ResourceMethod.resetPhsycalFolderList(request, response);
				break;
			case "getFolderList" :
				responseVo = resourceMethod.getFolderList(request, response);
				break;
			case "getFolderInfo" :
				responseVo = resourceMethod.getFolderInfo(request, response);
				break;
			case "getDownloadTakeoutList" :
				responseVo = transmitMethod.getDownloadTakeoutList(request, response);
				break;	
			case "approvalDownloadTakeout" :
				responseVo = transmitMethod.approvalDownloadTakeout(request, response);
				break;	
			case "changeApprover" :
				responseVo = transmitMethod.changeApprover(request, response);
				break;	
			case "setGrpIOAuth" :
				responseVo = boxsMethod.setGrpIOPushAuth(request, response);
				break;
			case "setIOMac" :
				responseVo = boxsMethod.setIOMacInfo(request, response);
				break;
			default:
				// An unknown name and a handler returning null both give code 201, but with
				// different messages, so a caller can tell the two cases apart.
				responseVo = new ResponseVO(false, "201", "No matching uri name");
				break;
			}
			if (responseVo == null){
				responseVo = new ResponseVO(false, "201", "No matching method found");
			}
		} else {
			responseVo = new ResponseVO(false, "504", "bad request !!");
		}
		// Every branch that returns normally prints exactly one JSON body; an exception thrown by
		// a handler leaves doPost before anything is printed.
		out.println(responseVo.getResponseJSON());
	}

    /**
     * GET takes the same routing and authentication path, so each action can be called either way.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
       doPost(req, resp);
    }
	
	/**
	 * getSession() creates a session when none exists, so an id is always available; any exception
	 * during the lookup is printed and counted as an invalid session.
	 */
	private boolean checkSession(HttpServletRequest request) {
		try {
			 boolean isValid=SessionManager.getInstance().check(request.getSession().getId());
			 return isValid;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public ResponseVO getOrgList(HttpServletRequest request, HttpServletResponse response) {
		// Requires the login object under EF_LOGIN; its corporation id selects the root org, and
		// the full tree under that root is returned as org_list.
		LoginSessionListener login = (LoginSessionListener)request.getSession().getAttribute("EF_LOGIN");
		Org org = RootOrgStore.getRootOrg(login.getCorpid());
		String rootOrgid = org.getOrgid();
		List<Org> orgList = OrgStore.getAllOrgTreeList(rootOrgid);
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("org_list", orgList);
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	public ResponseVO getUserList(HttpServletRequest request, HttpServletResponse response) {
		// Returns all users from the store without using the caller's login, under the key
		// user_list.
		List<User> userList = UserStore.getAllUserList();
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("user_list", userList);
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	public ResponseVO getOrgUserList(HttpServletRequest request, HttpServletResponse response) {
		LoginSessionListener login = (LoginSessionListener)request.getSession().getAttribute("EF_LOGIN");
		String type = request.getParameter("search_type");
		String val = request.getParameter("val");
		// A missing search_type or val becomes an empty string before the query is run.
		type = type==null?"":type;
		val = val==null?"":val;
		// The query is scoped by the login's org id and user id; the other arguments are passed as
		// given.
		User[] userArray = UserStore.getUserList(login.getOrgid(), login.getUserid(), 0, type, val);
		// Disk usage is recomputed from each user's drive folder on every call, with backslashes
		// turned into forward slashes, and is set on the folder object before the array is
		// returned.
		for(User user : userArray) {
			ShareFolder folder = user.getDrive();
			long diskused = QuotaChecker.getFolderSize(RepositoryHelper.getPath(folder.getId()).replace("\\", "/"));
			folder.setDiskused(diskused);
		}
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("user_list", userArray);
		return new ResponseVO(true, "000", "success", dataMap);
	}
	
	/**
	 * Handles a machine rename in one of two ways. If no collector matches the old name and mac, a
	 * new collector is registered under the new name. Otherwise the record is renamed and its
	 * folder is moved, with a backup step in MOVE mode. Every path past the parameter check clears
	 * the old name's machine info and writes an audit entry.
	 */
	public ResponseVO changedMachineName(HttpServletRequest request, HttpServletResponse response) {
		String oldName = request.getParameter("old_name");
		String nowName = request.getParameter("now_name");
		String mac = request.getParameter("mac");
		String userid = request.getParameter("userid");
		// old_name may be empty but not null, while now_name, mac and userid must be non-empty; a
		// failure returns code 103 with the success flag set to true.
		if(oldName == null || nowName == null || nowName.isEmpty() || mac == null || mac.isEmpty()
				|| userid == null || userid.isEmpty()) {
			return new ResponseVO(true, "103", "parameter is empty (old_name or now_name or mac or userid)");
		}
		
		HashMap params = new HashMap();
		params.put("machine_name", oldName);
		params.put("mac", mac);
		Logger.info(String.format("### Request Change Machine Name, mac: %s | old_name: %s | now_name: %s ", mac, oldName, nowName));
		Collector oldCollector = null;
		// A lookup that throws is logged and leaves oldCollector null, which sends the request to
		// the registration branch.
		try {
			if(oldName != null) {
				// 이전 pc 이름이 있을경우 폴더 삭제해야되는지 이전에 생성된 기기 혹은 변경된 pc 이름이 존재하는지 확인
				oldCollector = PolicyStore.getCollectorMachine(params);

			}
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		// 이전 pc 이름 정보가 없으면 새로운 pc 폴더 등록
		if(oldName.isEmpty() || oldCollector == null) {
			boolean isMachineBased = false;
			// Machine-based collecting is on only when the global property equals exactly "true";
			// the new collector stores it as 1 or 0.
			boolean collectMachineBased = SysConfManager.getGlobalProps("collecting_machine_based").equals("true")?true:false;
			// 초기 기본값 size 값으로 row 설정
			long defaultSize = SysConfManager.getSystem().getLong("BOX_COLLECT_MACHINE_FOLDER_SIZE");
			// 초기 기본값 마운트 여부 설정
			int defaultStatus = SysConfManager.getSystem().getInt("MACHINE_MOUNT_DEFAULT");
			// 초기 기본값 기록 가능 여부 설정
			int defaultWriteEnable = SysConfManager.getSystem().getInt("MACHINE_FOLDER_WRITE_ENABLE");

			isMachineBased  = collectMachineBased;

			oldCollector = new Collector(userid, mac, nowName, isMachineBased ? 1 : 0, defaultSize, defaultStatus,
					defaultWriteEnable);

			/******* 기존 machine name  이 등록되었는지 확인 *******/
			HashMap<String, Object> existsParam = new HashMap<String, Object>();
			existsParam.put("machine_name", nowName);

			// The existence check uses only the machine name, so a machine with the same name
			// under any mac blocks the insert.
			int cnt = PolicyStore.getCollectorMachineCnt(existsParam);
			// 같은 이름으로 등록된 기기가 없을 경우에만 새로 등록한다
			if(cnt <= 0) {
				PolicyCreator.insCollectorMachine(oldCollector, request.getSession());
			}
			else {
				Logger.info(String.format("already exists a machine name, '%s'", nowName));
			}
		}
		else {
			// The per-name mode comes from the cached machine info map, keyed by the old machine
			// name.
			HashMap<String, Object> machineInfo = SysConfManager.getMachineInfo();
			FileManager fm = new FileManager(userid);
			// 이동모드일 경우 변경한 pc 명의 등록된 필터 삭제,
			// 기존의 data 폴더는 백업 경로로 옮기고 기기 이름을 변경한다.
			if(machineInfo.containsKey(oldName) && "MOVE".equals(machineInfo.get(oldName).toString())) {
				PolicyCreator.delEnableCollectorMac(nowName);
				
				String oldPath = RepositoryHelper.getMachinesPath(oldName, false);
				String destPath = oldPath + "_" + Calendar.getInstance().getTimeInMillis();
				Logger.info("####\tMachine Folder backup path :: " + oldPath + "  ||   " + destPath);
				fm.move(oldPath, destPath);
				
				Collector paramCollector = new Collector();
				paramCollector.setChangeParameter(oldName, nowName);
				if (PolicyCreator.updCollectorMachineName(paramCollector)) {
					Logger.info("####\tchange folder name :: " + oldName + "  ||   " + nowName);
				}
			}
			// 이동모드가 아닐 경우
			else {
				// 사용자가 변경한 이름으로 이미 등록된 이름인지 확인한다.
				params.put("machine_name", nowName);
				Collector nowCollector = PolicyStore.getCollectorMachine(params);

				// The rename is skipped when the names are equal or the new name already exists.
				// The folder is moved only after the store reports a successful update, keeping
				// disk and record in step.
				if (!oldName.equals(nowName) && nowCollector == null) {
					nowCollector = new Collector();
					nowCollector.setChangeParameter(oldName, nowName);
					if (PolicyCreator.updCollectorMachineName(nowCollector)) {
						String oldPath = RepositoryHelper.getMachinesPath(oldName, false);
						String nowPath = RepositoryHelper.getMachinesPath(nowName, false);
						Logger.info("####\tMachine Folder path Move " + oldPath + "  ||   " + nowPath);
						fm.move(oldPath, nowPath);
					}
				}
			}
		}
		
		// Runs after either branch, dropping the old name's cached machine info entry.
		SysConfManager.removeMachineInfo(oldName);
		// The audit detail reads like "PC-A => PC-B" and is always recorded as successful.
		LogWriter.auditLog(userid, "modifyMachineName", oldName + " => " + nowName, true);

		return new ResponseVO(true, "000", "success");
	}
		
}
