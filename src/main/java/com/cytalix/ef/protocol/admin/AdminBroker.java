/*
 * Routes admin console requests, received by GET or POST, to shared handler objects and writes
 * each handler's ResponseVO back as JSON. A request passes only when SessionManager accepts its
 * HTTP session id or when the session_pass parameter is exactly "true"; otherwise it gets status
 * 401 and an empty body. For the path /adminBroker, the target parameter picks a handler group and
 * the action parameter picks one method inside it. For /adminBroker/noticeManager/<name>, the last
 * path segment picks a NoticeMethod call. Any request whose route or action matches nothing ends
 * with a "201" failure response, except on the notice path.
 */
package com.cytalix.ef.protocol.admin;

import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.session.SessionManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no per-request fields; all request data flows through local variables in doPost, and the
 * only fields are the shared handler instances below.
 */
public class AdminBroker extends HttpServlet {

	/**
	 * These handlers are created once when the class loads and are shared by every servlet
	 * instance and every concurrent request, so any per-request state a handler kept in its own
	 * fields would be seen across threads.
	 */
	private static AccountMethod accountMethod = new AccountMethod();
	private static FolderMethod folderMethod = new FolderMethod();
	private static ConfigMethod configMethod = new ConfigMethod();
	private static OrgMethod orgMethod = new OrgMethod();
	private static LogMethod logMethod = new LogMethod();
	private static NoticeMethod noticeMethod = new NoticeMethod();
	/**
	 * Fully qualified because this package has its own FolderMethod; the webshield variant is
	 * called only from the "webhosting" target, for change_mode and del_writable.
	 */
	private static com.cytalix.ef.protocol.webshield.FolderMethod shieldFolderMethod = new com.cytalix.ef.protocol.webshield.FolderMethod();
	
	@Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Set before getWriter so the writer encodes in UTF-8; it is set even for the 401 reply,
        // which carries no JSON.
        response.setContentType("application/json; charset=UTF-8");
        PrintWriter out = response.getWriter();
        
        ResponseVO responseVo = null;
        
        // Defaults to false. Only the exact strings "true" and "false" are read, so values such as
        // "TRUE", "1" or "yes" leave it false.
        boolean sessionFreePass = false;
        String fp = request.getParameter("session_pass");
        if ( fp != null && !fp.isEmpty() ){
        	if ( "true".equals(fp) || "false".equals(fp) )
        		sessionFreePass = Boolean.valueOf(fp);
        }
        
        Enumeration<String> em = request.getParameterNames();
        
        // parameter values may contain passwords, so only names are logged
        System.out.println("broker************************");
        // Prints every parameter name between the marker lines on standard output, once per
        // request, before the session check, so rejected requests are logged too.
        while(em.hasMoreElements()){
        	String s = em.nextElement();
        	System.out.println(s);
        }
        System.out.println("************************");
        
        // getSession() creates a session when the caller has none, so a first-time caller always
        // has an id to check. The OR means a free pass makes the request valid whatever
        // SessionManager answers.
        boolean isValid = SessionManager.getInstance().check(request.getSession().getId()) || sessionFreePass;
        if ( !isValid ){
        	// The rejection has no JSON envelope, so a client must check the status before parsing
        	// the body.
        	response.setStatus(401);
            out.print("");
        } else {
        
        	// getRequestURI keeps the context path and drops the query string. For example,
        	// "/adminBroker?x=1" gives "/adminBroker", which split turns into ["", "adminBroker"],
        	// length 2. Under a non-empty context path such as "/app/adminBroker", the length is 3
        	// and neither route below matches.
        	String uri = request.getRequestURI();
        	// String.split drops trailing empty strings, so "/adminBroker/" also yields length 2
        	// and is treated like "/adminBroker".
        	String[] splitUri = uri.split("/");
        	
        	// The empty first element means the URI starts with "/". The main route needs exactly
        	// one segment after it.
        	if ( splitUri.length == 2 && splitUri[0].isEmpty() && "adminBroker".equals(splitUri[1]) ){	
        		String action = request.getParameter("action");
        		String target = request.getParameter("target");
        		
        		// These two checks only preset an error; dispatch still runs afterwards. A null or
        		// empty value equals no target or action name below, so the preset survives. When
        		// both are missing, the target check runs second, so code "102" replaces "101".
        		if ( action == null || action.isEmpty() ) {
        			responseVo = new ResponseVO(false, "101", "parameter 'action' is empty");
        		}
        		
        		// Example: action=add with no target sets 102 here. Then no target branch matches
        		// null, so 102 is the final reply.
        		if ( target == null || target.isEmpty() ) {
        			responseVo = new ResponseVO(false, "102", "parameter 'target' is empty");
        		}
        		
        		// Each account action string maps to one AccountMethod call. An action not listed
        		// here leaves responseVo null, and the check after the chain turns that into a 201
        		// reply.
        		if ( "account".equals(target) ) { // 계정관련
        			if ( "add".equals(action) ){
        				responseVo = accountMethod.addUser(request, response);
        			}
        			
        			else if ( "mod".equals(action) ){
        				responseVo = accountMethod.modifyUser(request, response);
        			}
        			
        			else if ( "delete".equals(action) ){
        				responseVo = accountMethod.delUser(request, response);
        			}
        			
        			else if ( "duty".equals(action)) {
        				responseVo = accountMethod.modifyDutyInfo(request, response);
        			}
        			
        			else if ( "pw_machine".equals(action) ) {
        				// getMachinePasswd gets neither request nor response, so its result does
        				// not depend on this request's parameters.
        				responseVo = accountMethod.getMachinePasswd();
        			}
        			
        			else if ( "installation_list".equals(action) ) {
        				responseVo = accountMethod.getInstallationList(request, response);
        			}
        			
        			else if ( "change_installation_mode".equals(action) ) {
        				responseVo = accountMethod.changeInstallationMode(request, response);
        			}
        			
        			else if ( "search_user".equals(action) ) {
        				responseVo = accountMethod.searchUserInfo(request, response);
        			}
        			
        			else if ( "change_passwd".equals(action) )  {
        				responseVo = accountMethod.changePasswd(request, response);
        			}
        			
        			else if ( "get_lock_file".equals(action) ) {
        				responseVo = accountMethod.getLockFileList(request, response);
        			}
        			
        			else if ( "release_lockfile".equals(action) ) {
        				responseVo = accountMethod.releaseLockFile(request, response);
        			}
        			
        			else if ( "user_list".equals(action) ) {
        				responseVo = accountMethod.getUserList(request, response);
        			}
        			
        			else if ( "send_push".equals(action) ) {
        				responseVo = accountMethod.sendPush(request, response);
        			}
        			
        			else if ( "chk_passwd".equals(action)  ) {
        				// chk_passwd is answered inline rather than by AccountMethod. It compares
        				// the supplied passwd with the password held by the LoginSessionListener
        				// stored in the session under "EF_ADMIN_LOGIN".
        				String passwd = request.getParameter("passwd");
        				LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_ADMIN_LOGIN");
        				
        				// A missing or empty passwd sets nothing here, so the reply becomes the
        				// 201 "No matching method found" failure instead of a password result.
        				if ( passwd != null && !passwd.isEmpty() ){
        					// A session without the login attribute, for instance one let through
        					// only by session_pass, gives login == null and so the "500" reply.
        					// Only an exact, case-sensitive match gives "000".
        					if ( login != null && passwd.equals(login.getPasswd()) )
        						responseVo = new ResponseVO(true, "000", "Server Exception");
        					else
		        				responseVo = new ResponseVO(false, "500", "Server Exception");
        				}
        			}
        			
        			else if ( "all_agent_list".equals(action)) {
        				responseVo = accountMethod.getTakeoutAgentStateList(request, response);
        			}
        			
        			else if ( "add_licence".equals(action)) {
        				responseVo = accountMethod.addLicenceKey(request, response);
        			}
        			
        			else if ( "verify_licence".equals(action)) {
        				responseVo = accountMethod.verifyLicenseKey(request, response);
        			}
        			
        			else if ( "use_userlicence".equals(action)) {
        				responseVo = accountMethod.useUserLicence(request, response);
        			}
        			
        		} 
        		
        		else if ( "org".equals(target) ) {	//부서관련
        			if ( "add".equals(action) ){
        				responseVo = orgMethod.addOrg(request, response);
        			}
        			
        			else if ( "mod".equals(action) ){
        				responseVo = orgMethod.modifyOrg(request, response);
        			}
        			
        			else if ( "delete".equals(action) ){
        				responseVo = orgMethod.delOrg(request, response);
        			}
        			
        			else if ( "org_sync".equals(action) ){
        				responseVo = orgMethod.syncOrg(request, response);
        			}
        			
        			else if ( "mismatch_list".equals(action) ){
        				responseVo = orgMethod.getMismatchOrgList(request, response);
        			}
        			
        			else if ( "change_order".equals(action) ){
        				responseVo = orgMethod.changeOrder(request, response);
        			}
        			
        			else if ( "org_tree".equals(action) ){
        				responseVo = orgMethod.getOrgTree(request, response);
        			}
        			
        			else if ( "org_leader_list".equals(action) ){
        				responseVo = orgMethod.getOrgLeaderInfo(request, response);
        			}
        			
        			else if ( "change_leader".equals(action) ){
        				responseVo = orgMethod.changeOrgLeader(request, response);
        			}
        			
        			else if ( "get_user_list".equals(action) ){
        				responseVo = orgMethod.getOrgUserList(request, response);
        			}
        		} 
        		
        		else if ( "config".equals(target) ) {	//환경설정관련
        			if ( "quota".equals(action) ) { //기본용량 설정
        				responseVo = configMethod.modifyDefaultQuota(request, response);
        			}
        			
        			else if ( "down_link".equals(action) ){	//다운링크 정책 설정
        				responseVo = configMethod.modifyDownLinkPolicy(request, response);
        			}
        			
        			else if ( "collect_policyFirst".equals(action) ){	//수집정책 수정
        				responseVo = configMethod.modifyCollectPolicyFirst(request, response);
        			}
        			
        			else if ( "collect_policy".equals(action) ){	//수집정책 수정
        				responseVo = configMethod.modifyCollectPolicy(request, response);
        			}
        			
        			else if ( "collect_target".equals(action) ) {	// 지정한 수집정책 적용
        				responseVo = configMethod.modifyCollectTargetPolicy(request, response);
        			}
        			else if ( "collect_targetIns".equals(action) ) {
        				
        				// insCollectTarget and delCollectTarget receive neither request nor
        				// response, so these two actions ignore any parameters sent with them.
        				responseVo = configMethod.insCollectTarget();
        				
        			}
        			else if ( "collect_targetDel".equals(action) ) {
        				
        				 responseVo = configMethod.delCollectTarget();
        				
        			}
        			
        			else if ( "new_collect_target".equals(action) ) {
        				responseVo = configMethod.newCollectTargetPolicy(request, response);
        			}
        			
        			else if ( "extension_list".equals(action) ) {
        				responseVo = configMethod.getCollectExtensionList(request, response);
        			}
        			
        			else if ( "list".equals(action) ) {
        				responseVo = configMethod.list(request, response);
        			}

        			else if ( "smartVerList".equals(action) ) {
        				responseVo = configMethod.smartVerList(request, response);
        			}
        					
        			else if ( "del".equals(action) ) {
        				responseVo = configMethod.del(request, response);
        			}
        			else if ( "modView".equals(action) ) {
        				
        				responseVo = configMethod.modView(request, response);
        			}
        			
        			else if ( "logView".equals(action) ) {
        				
        				responseVo = configMethod.logView(request, response);
        			}
        			
        			else if ( "delete_passwd".equals(action) ) {
        				responseVo = configMethod.setDeletePolicyPasswd(request, response);
        			}
        			
        			else if ( "use_change_passwd".equals(action) ) {
        				responseVo = configMethod.updUseChangePasswd(request, response);
        			}
        			
        			else if ( "use_change_dormancy".equals(action) ) {
        				responseVo = configMethod.updUseChangeDormancy(request, response);
        			}
        			
        			else if ( "surveillance_policy".equals(action) ) {
        				responseVo = configMethod.getSurveillancePolicy(request, response);
        			}
        			
        			else if ( "upd_surveillance_policy".equals(action) ) {
        				responseVo = configMethod.updSurveillancePolicy(request, response);
        			}
        			
        			else if ( "ins_surveillance_program".equals(action) ) {
        				responseVo = configMethod.insSurveillanceProgram(request, response);
        			}
        			
        			else if ( "upd_surveillance_program".equals(action) ) {
        				responseVo = configMethod.updSurveillanceProgram(request, response);
        			}
        			
        			else if ( "del_surveillance_program".equals(action) ) {
        				responseVo = configMethod.delSurveillanceProgram(request, response);
        			}
        			
        			else if ( "security_program".equals(action) ) {
        				responseVo = configMethod.getSecurityProgram(request, response);
        			}
        			
        			else if ( "system_program".equals(action) ) {
        				responseVo = configMethod.getSystemProgram(request, response);
        			}
        			
        			else if ( "upd_collect_storage".equals(action) ) {
        				responseVo = configMethod.updCollectPolicyForStorage(request, response);
        			}
        			
        			else if ( "ins_collect_mac".equals(action) ) {
        				responseVo = configMethod.insEnableCollectorMac(request, response);
        			}
        			
        			else if ( "upd_machine_collector".equals(action) ) {
        				responseVo = configMethod.updEnableMachineCollector(request, response);
        			}
        			
        			else if ( "request_machinename".equals(action) ) {
        				responseVo = configMethod.requestMachineName(request, response);
        			}
        			
        			else if ( "get_machine_list".equals(action) ) {
        				responseVo = configMethod.getMachineList(request, response);
        			}
        			
        			else if ( "upd_machine_userid".equals(action) ) {
        				responseVo = configMethod.updMachineUserid(request, response);
        			}
        			
        			else if ( "upd_machine_size".equals(action) ) {
        				responseVo = configMethod.updMachineSize(request, response);
        			}
        			
        			else if ( "move_machine".equals(action) ) {
        				responseVo = configMethod.moveMachineFolder(request, response);
        			}
        			
        			else if ( "del_machine_name".equals(action) ) {
        				responseVo = configMethod.delMachineName(request, response);
        			}
        			
        			else if ( "collect_target_backup".equals(action) ) {
        				responseVo = configMethod.bakupCollectTarget(request, response);
        			}
        			
        			else if ( "collect_target_restore".equals(action) ) {
        				responseVo = configMethod.restoreCollectTarget(request, response);
        			}
        			
        			else if ( "set_use_passwd_expired".equals(action) ) {
        				// Both set_use_passwd_expired and set_passwd_expired_date reach the same
        				// setPasswordExpired method. It receives the whole request, including the
        				// action parameter, to tell them apart.
        				responseVo = configMethod.setPasswordExpired(request, response);
        			}
        			
        			else if ( "set_passwd_expired_date".equals(action) ) {
        				responseVo = configMethod.setPasswordExpired(request, response);
        			}
        			
        			else if ( "set_trash_keepterm".equals(action) ) {
        				responseVo = configMethod.setTrashKeepTerm(request, response);
        			}
        			
        			else if ( "set_box_used_mailterm".equals(action) ) {
        				responseVo = configMethod.setBoxUsedMailTerm(request, response);
        			}
        			
        			else if ( "set_box_used_mailalarm".equals(action) ) {
        				responseVo = configMethod.setBoxUsedMailAlarm(request, response);
        			}
        			
        			else if ( "set_revision_limit".equals(action) ) {
        				responseVo = configMethod.setRevisionLimit(request, response);
        			}
        			
        			else if ( "set_lockfile_day".equals(action) ) {
        				responseVo = configMethod.setLockFileDay(request, response);
        			}
        			
        			else if ( "add_admin_allow_ip".equals(action) ) {
        				responseVo = configMethod.addAdminAllowIp(request, response);
        			}
        			
        			else if ( "remove_admin_allow_ip".equals(action) ) {
        				responseVo = configMethod.removeAdminAllowIp(request, response);
        			}
        			
        			else if ( "alarm_info".equals(action) ) {
        				responseVo = configMethod.getAlarmInfo(request, response);
        			}
        			
        			else if ( "setAlarmInfo".equals(action) ) {
        				responseVo = configMethod.setAlarmInfo(request, response);
        			}
        			
        			else if ( "set_noentry".equals(action) ) {
        				responseVo = configMethod.setNoEntry(request, response);
        			}
        			
        			else if ( "modify_mount_status".equals(action) ) {
        				responseVo = configMethod.updMountStatus(request, response);
        			}
        			
        			else if ( "use_machine_workfolder".equals(action) ) {
        				responseVo = configMethod.updMachineWorkFolderUse(request, response);
        			}
        			
        			else if ( "modify_pc_write_enable".equals(action) ) {
        				responseVo = configMethod.updmachineWriteEnable(request, response);
        			}
        			
        			else if ( "folder_write_enable".equals(action) ) {
        				responseVo = configMethod.updMachineFolderWriteEnable(request, response);
        			}
        			
        			else if ( "tfe_edit_msg".equals(action) ) {
        				responseVo = configMethod.updTrustFileExplorerMsg(request, response);
        			}
        			
        			else if ( "set_mail_host".equals(action) ) {
        				responseVo = configMethod.updMailHost(request, response);
        			}
        			
        			else if ( "set_mail_port".equals(action) ) {
        				responseVo = configMethod.updMailPort(request, response);
        			}
        			
        			else if ( "set_mail_auth".equals(action) ) {
        				responseVo = configMethod.updMailAuth(request, response);
        			}
        			
        			else if ( "set_start_tls".equals(action) ) {
        				responseVo = configMethod.updStartTls(request, response);
        			}
        			
        			else if ( "set_ssl_use".equals(action) ) {
        				responseVo = configMethod.updMailSsl(request, response);
        			}
        			
        			else if ( "set_mail_id".equals(action) ) {
        				responseVo = configMethod.updMailId(request, response);
        			}
        			
        			else if ( "set_mail_passwd".equals(action) ) {
        				responseVo = configMethod.updMailPasswd(request, response);
        			}
        			
        			else if ( "set_mail_helper".equals(action) ) {
        				responseVo = configMethod.updMailHelper(request, response);
        			}
        			
        			else if ( "set_mail_manager".equals(action) ) {
        				responseVo = configMethod.updMailManager(request, response);
        			}
        			
        			else if ( "set_deploy_version".equals(action) ) {
        				responseVo = configMethod.updDeployVer(request, response);
        			}
        			
        		} else if ( "folder".equals(target) ) {	//폴더관련
        			if ( "mod_size".equals(action) ) {
        				responseVo = folderMethod.modifyFolderSize(request, response);
        			}
        			
        			else if ( "secret_list".equals(action) ) {
        				responseVo = folderMethod.getSecretTree(request, response);
        			}
        			
        			else if ( "secret_auth".equals(action) ) {
        				responseVo = folderMethod.insSecretAuth(request, response);
        			}
        			
        			else if ( "secret_user_list".equals(action) ) {
        				responseVo = folderMethod.getSecretUserList(request, response);
        			}
        			
        			else if ( "secret_user_delete".equals(action) ) {
        				responseVo = folderMethod.delSecretUser(request, response);
        			}
        			
        			else if ( "state_list".equals(action) ) {
        				responseVo = folderMethod.getStateList(request, response);
        			}
        			
        			else if ( "set_whole_shared".equals(action) ) {
        				responseVo = folderMethod.setWholeShared(request, response);
        			}
        			
        			else if ( "remove_whole_shared".equals(action) ) {
        				responseVo = folderMethod.removeWholeShared(request, response);
        			}
        			
        			else if ( "folder_tree".equals(action) ) {
        				responseVo = folderMethod.getFolderTree(request, response);
        			}
        			
        			else if ( "change_keepterm".equals(action) ) {
        				responseVo = folderMethod.changeFolderKeepTerm(request, response);
        			}
        			
        			else if ( "get_perm_folder".equals(action) ) {
        				responseVo = folderMethod.getPermFolderList(request, response);
        			}
        			
        			
        		} else if ( "webhosting".equals(target) ) {	//WEBHOSTING
        			if ( "access_duration".equals(action) ) {
        				responseVo = orgMethod.getUploadAccessDuration(request, response);
        			}
        			
        			else if ( "ins_folder".equals(action) ) {
        				responseVo = orgMethod.insFolder(request, response);
        			}
        			
        			else if ( "del_folder".equals(action) ) {
        				responseVo = orgMethod.delFolder(request, response);
        			}
        			
        			else if ( "mod_folder".equals(action) ) {
        				responseVo = orgMethod.updFolder(request, response);
        			}
        			
        			else if ( "ins_account".equals(action) ) {
        				responseVo = accountMethod.insShieldUser(request, response);
        			}
        			
        			else if ( "upd_account".equals(action) ) {
        				responseVo = accountMethod.updUser(request, response);
        			}
        			
        			else if ( "org_user".equals(action) ) {
        				responseVo = accountMethod.getOrgUserInfo(request, response);
        			}
        			
        			else if ( "status_list".equals(action) ) {
        				responseVo = orgMethod.getOrgPropStatusList(request, response);
        			}
        			
        			else if ( "change_mode".equals(action) ) {
        				// This is the first of the two calls that use the webshield FolderMethod
        				// rather than the admin one.
        				responseVo = shieldFolderMethod.changeFolderMode(request, response);
        			}
        			
        			else if ( "writable_list".equals(action) ) {
        				responseVo = folderMethod.getWritableFolderList(request, response);
        			}
        			
        			else if ( "ins_writable".equals(action) ) {
        				responseVo = folderMethod.insWritableFolder(request, response);
        			}
        			
        			else if ( "del_writable".equals(action) ) {
        				responseVo = shieldFolderMethod.delWritableFolder(request, response);
        			}
        			
        		} else if ( "transfer".equals(target) ) {	//미전송 파일 전송
        			if ( "start".equals(action) ) {
        				responseVo = folderMethod.startTransferBackupFoler(request, response);
        			}
        			
        			else if ( "delete".equals(action) ) {
        				responseVo = folderMethod.deleteTransferBackupFolder(request, response);
        			}
        		} else if ( "log".equals(target) ) {	//로그
        			if ( "collection_log".equals(action) ) {
        				responseVo = logMethod.getCollectionLog(request, response);
        			}
        			
        			else if ( "audit_log".equals(action) ) {
        				responseVo = logMethod.getAuditLog(request, response);
        			}
        			
        			else if ( "client_log".equals(action) ) {
        				responseVo = logMethod.getClientLog(request, response);
        			}
        			
        			else if ( "connection_user".equals(action) ) {
        				responseVo = logMethod.getConnectionUserList(request, response);
        			}
        			
        			else if ( "revision_log".equals(action) ) {
        				responseVo = logMethod.getRevisionLog(request, response);
        			}
        			
        		} else if ( "partner".equals(target) ) {	//파트너 관리
        			if ( "add_partner".equals(action) ) {
        				responseVo = accountMethod.addPartner(request, response);
        			}
        			
        			else if ( "modify_partner".equals(action) ) {
        				responseVo = accountMethod.modifyPartner(request, response);
        			}
        			
        			else if ( "delete_partner".equals(action) ) {
        				responseVo = accountMethod.deletePartner(request, response);
        			}
        			
        			else if ( "add_guest".equals(action) ) {
        				responseVo = accountMethod.addPartnerUser(request, response);
        			}
        			
        			else if ( "modify_guest".equals(action) ) {
        				responseVo = accountMethod.modifyPartnerUser(request, response);
        			}
        			
        			else if ( "delete_guest".equals(action) ) {
        				responseVo = accountMethod.deletePartnerUser(request, response);
        			}
        			
        			else if ( "partner_list".equals(action) ) {
        				responseVo = accountMethod.getPartnerList(request, response);
        			}
        			
        			else if ( "partner_user_list".equals(action) ) {
        				responseVo = accountMethod.getPartnerUserList(request, response);
        			}
        			
        		}
        		
        		// Covers the /adminBroker route: an unknown target, an unknown action, or a
        		// handler that returns null all end here with code 201.
        		if (responseVo == null){
        			responseVo = new ResponseVO(false, "201", "No matching method found");
        		}
        	} else if ( splitUri.length == 4 && splitUri[0].isEmpty() && "adminBroker".equals(splitUri[1])  && "noticeManager".equals(splitUri[2])  ){ // 공지관련
        		
        		// This is the same element as splitUri[3]. split never yields null elements, so
        		// the switch below cannot throw on a null string.
        		String daemonName = splitUri[splitUri.length-1];
        		// Preset to a default ResponseVO, so a name that no case handles is answered with
        		// this default object rather than the 201 failure, because the later null check no
        		// longer fires. A notice method that itself returns null still gets 201.
        		responseVo = new ResponseVO();
        		
        		// A String switch compares with equals, so names are case-sensitive. The cases mix
        		// camelCase and underscore styles, e.g. "insBulletin" next to "upd_bulletin".
        		switch(daemonName){
				case "insBulletin" : //게시판 등록요청
					responseVo = noticeMethod.insBulletin(request, response);
					break;
					 
				case "upd_bulletin" : //게시판 수정요청
					responseVo = noticeMethod.updBulletin(request, response);
					break;
					
				case "remove_bulletin" : //게시판 삭제요청
					responseVo = noticeMethod.removeBulletin(request, response);
					break;
				case "getBulletinList" : //게시판 리스트 요청
					responseVo = noticeMethod.inquiryBulletinboard(request, response);
					break;
				case "getAttachFiles" : //예전에 첨부 되어있는 파일정보 요청
					responseVo = noticeMethod.getAttachedFilePath(request, response);
					break;
				case "removeAttachedFile": //예전에 첨부되어있는 파일 삭제 요청
					responseVo = noticeMethod.removeAttachedFile(request, response);
					break;
				}
        	}

        	// Catches URIs that match neither route, where responseVo was never assigned, as well
        	// as notice handlers that return null.
        	if (responseVo == null){
        		responseVo = new ResponseVO(false, "201", "No matching method found");
        	}
        	// getResponseJSON supplies the body. println adds a line separator after the JSON.
        	out.println(responseVo.getResponseJSON());
        }
    }
    
    /**
     * Forwards to doPost, so GET and POST are handled identically. Parameters may come from the
     * query string or, for POST, a form body, as the servlet API merges both into getParameter.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }
}
