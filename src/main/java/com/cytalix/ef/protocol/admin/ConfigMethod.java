/*
 * Admin request handlers read servlet parameters and change stored settings: system configuration
 * values, folder quotas, collection policy and targets, surveillance programs, collector machines
 * and mail settings. Each handler returns a ResponseVO carrying a success flag, a status code and
 * either a message or a data map. Several handlers read the admin session attribute
 * "EF_ADMIN_LOGIN" for the corp id or the user id written to the audit log. Surveillance program
 * changes are written to the store first, then read back and broadcast as a push on the "IO"
 * domain. Machine rename and move send a push to the owning user and then poll SysConfManager's
 * machine info for up to about three seconds. Many single-value setters call updateValue first and
 * fall back to addValue when it returns false, so a missing key is created on first write.
 */
package com.cytalix.ef.protocol.admin;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.policy.Collector;
import com.cytalix.ef.policy.Policy;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.resource.FileManager;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.log.LogWriter;
import com.cytalix.ef.store.dbstore.policy.PolicyCreator;
import com.cytalix.ef.store.dbstore.policy.PolicyStore;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaManager;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderCreator;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.UserFactory;
import com.cytalix.ef.util.FileUtil;
import com.cytalix.ef.util.PushCommon;
import com.cytalix.ef.util.SHA256Util;
import com.cytalix.ef.util.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers take the request and response and reuse checkNullParameter and getIntegerFromParameter
 * from DefaultMethod. Most wrap their work in try/catch and map any exception to code "500".
 * Handlers with no try block, such as updCollectPolicyForStorage, requestMachineName,
 * updMachineSize, delMachineName and the single-value setters, let exceptions propagate to the
 * caller instead of returning a ResponseVO.
 */
public class ConfigMethod extends DefaultMethod{
	private static Logger logger = Logger.getLogger(ConfigMethod.class);
	/**
	 * Category codes passed to PolicyStore.getSurveillanceAllList. getSecurityProgram uses 1,
	 * getSurveillancePolicy uses 2 and getSystemProgram uses 3.
	 */
	private final int SURVEILLANCE_PROGRAM_SECURITY		= 1;
	private final int SURVEILLANCE_PROGRAM_MANAGEMENT	= 2;
	private final int SURVEILLANCE_PROGRAM_SYSTEM		= 3;
	/**
	 * [Config TYPES]<br>
	 * 0 : 전체<br>
	 * 1 : 조직<br>
	 * 2 : 프로젝트<br>
	 * 3 : 사용자
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO modifyDefaultQuota(HttpServletRequest req, HttpServletResponse res) {
		// Every size parameter has its commas removed before parsing. Cases 0, 4 and 5 multiply by
		// 1024*1024 and cases 1, 2 and 3 multiply by 1024. For example, totalDisk "1,000" becomes
		// 1000 and is stored as 1,048,576,000, while orgDisk "1,000" becomes 1,024,000. A parse
		// failure is ignored and leaves the size at 0, and that 0 is still written. Any other
		// exception, including a missing admin session, returns "500" and skips the audit entry.
		try {
			// Cases 0, 4 and 5 use the session's corp id, and the audit call always uses its user
			// id. When the attribute is absent, the first dereference throws inside the try and
			// the caller gets "500".
			LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
			SysConfManager.getSystem();
			// A missing or non-numeric type throws NumberFormatException here, so nothing is
			// changed and "500" is returned.
			int types = Integer.parseInt(checkNullParameter(req.getParameter("type")));
			String tmp = "";
			switch (types) {
			case 0: // 루트(전체) 폴더
				String totalSize = checkNullParameter(req.getParameter("totalDisk"));
				totalSize = totalSize.replaceAll(",", "");
				long totalDisk = 0L;
				try {
					// The multiplication uses long arithmetic because the first operand is a long,
					// so large megabyte counts do not wrap at the int limit.
					totalDisk = Long.parseLong(totalSize) * 1024 * 1024;
				} catch (Exception e) {/*IGNORE*/}
				
				// The corp's root folder is resolved first, and its id selects the quota row that
				// QuotaManager.updateDisksize overwrites.
				ShareFolder corpFolder = RootFolderStore.getRootFolder(login.getCorpid());
		    	QuotaManager.updateDisksize(corpFolder.getId(),totalDisk);
				tmp = "modified root folder size.";
				break;
			case 1: // 조직(Organization)폴더
				String orgSize = checkNullParameter(req.getParameter("orgDisk"));
				orgSize = orgSize.replaceAll(",", "");
				long orgDisk = 0L;
				try {
					orgDisk = Long.parseLong(orgSize) * 1024 ;
				} catch (Exception e) {/*IGNORE*/}
				
				// The new default and the resize of existing organization system folders both
				// happen only when organization folders are enabled. Otherwise nothing is written,
				// but the audit line below still records the change as successful.
				if(Conf.useOrg()) {
					SysConfManager.setValue("INIT_ORGDISK", orgDisk+"");
					// The OR-ed Resource bits select folders that carry the ORG, SYSTEM and FOLDER
					// flags together, and all of them receive the same new size.
					ShareFolderCreator.updFolderSizewithType(
							Resource.ORG | Resource.SYSTEM | Resource.FOLDER, 
							orgDisk);
				}
				tmp = "modified organization folders size.";
				break;
			case 2: // 협업(프로젝트) 폴더
				String coworkSize = checkNullParameter(req.getParameter("coworkDisk"));
				coworkSize = coworkSize.replaceAll(",", "");
				long coworkDisk = 0L;
				try {
					coworkDisk = Long.parseLong(coworkSize) * 1024 ;
				} catch (Exception e) {/*IGNORE*/}
				
				// Only the default INIT_COOPERATEDISK value is stored. Unlike cases 1 and 3, no
				// existing folders are resized here.
				if(Conf.useCooperate()) {
					SysConfManager.setValue("INIT_COOPERATEDISK", coworkDisk+"");
				}
				tmp = "modified taskforce folders size.";
				break;
			case 3: // 사용자 폴더
				String userSize = checkNullParameter(req.getParameter("userDisk"));
				userSize = userSize.replaceAll(",", "");
				long userDisk = 0L;
				try {
					userDisk = Long.parseLong(userSize) * 1024 ;
				} catch (Exception e) {/*IGNORE*/}
				
				// This mirrors case 1, with INIT_USERDISK and folders flagged PRIVATE, SYSTEM and
				// FOLDER.
				if(Conf.usePrivate()) {
					SysConfManager.setValue("INIT_USERDISK", userDisk+"");
					ShareFolderCreator.updFolderSizewithType(
							Resource.PRIVATE | Resource.SYSTEM | Resource.FOLDER, 
							userDisk);
				}
				tmp = "modified private folders size.";
				break;
			case 4: // 루트 조직 폴더
				String orgDiskSize = checkNullParameter(req.getParameter("org_disk_limit"));
				orgDiskSize = orgDiskSize.replaceAll(",", "");
				long totalOrgDisk = 0L;
				try {
					totalOrgDisk = Long.parseLong(orgDiskSize) * 1024 * 1024;
				} catch (Exception e) {/*IGNORE*/}
				// Case 4 uses the same megabyte factor as case 0 but targets the corp's root
				// organization folder instead of the root folder.
				ShareFolder orgFolder = RootFolderStore.getRootOrgFolder(login.getCorpid());
				QuotaManager.updateDisksize(orgFolder.getId(),totalOrgDisk);
				
				tmp = "modified organization root folder size.";
				break;
			case 5: // 루트 개인 폴더
				String privateDiskSize = checkNullParameter(req.getParameter("private_disk_limit"));
				privateDiskSize = privateDiskSize.replaceAll(",", "");
				long totalPrivateDisk = 0L;
				try {
					totalPrivateDisk = Long.parseLong(privateDiskSize) * 1024 * 1024;
				} catch (Exception e) {/*IGNORE*/}
				// Case 5 is the same again for the corp's root private folder.
				ShareFolder privateFolder = RootFolderStore.getRootPrivateFolder(login.getCorpid());
				QuotaManager.updateDisksize(privateFolder.getId(),totalPrivateDisk);
				
				tmp = "modified private root folder size.";
				break;
			// An unknown type changes nothing, but the audit entry is still written, with an empty
			// description.
			default:
				break;
			}
			// The audit entry is written once per call with a success flag of true, after
			// whichever case ran.
			LogWriter.auditLog(login.getUserid(), "auditActionModifyPolicy", tmp, true);
		} catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}
	/***
	 * 다운로드 링크 및 폴더 생성 제한 정책 변경<br>
	 * [type]<br>
	 * 0 : useDefault<br>
	 * 1 : limitDate<br>
	 * 2 : limitCount<br>
	 * 3 : fUse (FOLDER_CREATE_LIMITATION)<br>
	 * 4 : range (FOLDER_CREATE_LIMITATION_RANGE)
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO modifyDownLinkPolicy(HttpServletRequest req, HttpServletResponse res) {
		// The session lookup sits outside the try, but login is dereferenced only at the audit
		// call inside it. A missing session therefore turns into a "500" response after the
		// setting has already been written.
		LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
		String tmp = "";
		try {
			SysConfManager.getSystem();
			int types = Integer.parseInt(checkNullParameter(req.getParameter("type")));
			// There is no default branch. An unrecognised type writes nothing and logs an audit
			// entry with an empty description.
			switch (types) {
			case 0:
				String useDefault = checkNullParameter(req.getParameter("useDefault"));
				// Each case stores its parameter verbatim under one system configuration key. The
				// value is not parsed, so the stored text is exactly what the client sent, after
				// checkNullParameter.
				SysConfManager.setValue("SHARE_USE_DEFALUT", useDefault);
				
				tmp="modified download link use";
				break;
			case 1:
				String limitDate = checkNullParameter(req.getParameter("limitDate"));
				SysConfManager.setValue("SHARE_LIMITDATE", limitDate);
				
				tmp="modified download link limitdate";
				break;
			case 2:
				String limitCount = checkNullParameter(req.getParameter("limitCount"));
				SysConfManager.setValue("SHARE_LIMITCOUNT", limitCount);
				
				tmp="modified download link limitcount";
				break;
			case 3:
				String fUse = checkNullParameter(req.getParameter("fUse"));
				SysConfManager.setValue("FOLDER_CREATE_LIMITATION", fUse);
				
				tmp="modified FOLDER_CREATE_LIMITATION";
				break;
			case 4:
				String range = checkNullParameter(req.getParameter("range"));
				SysConfManager.setValue("FOLDER_CREATE_LIMITATION_RANGE", range);
				
				tmp="modified FOLDER_CREATE_LIMITATION_RANGE";
				break;
			}
			LogWriter.auditLog(login.getUserid(), "auditActionModifyPolicy", tmp, true);
		} catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}

	/**
	 * All thirteen parameters are read and converted before anything is stored, so a non-numeric
	 * numeric field aborts the call with no policy change. A failure audit entry is written in
	 * that case.
	 */
	public ResponseVO modifyCollectPolicy(HttpServletRequest req, HttpServletResponse res) {
		LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
		try {
			String running_type					= checkNullParameter(req.getParameter("running_type"));
			String interval 					= checkNullParameter(req.getParameter("interval"));
			String upload_term 					= checkNullParameter(req.getParameter("upload_term"));
			String target_storage_type 			= checkNullParameter(req.getParameter("target_storage_type"));
			String target_storage 				= checkNullParameter(req.getParameter("target_storage"));
			String remove_source 				= checkNullParameter(req.getParameter("remove_source"));
			String full_scan 					= checkNullParameter(req.getParameter("full_scan"));
			String collects_removable 			= checkNullParameter(req.getParameter("collects_removable"));
			String collects_fixed 				= checkNullParameter(req.getParameter("collects_fixed"));
			String collects_remote 				= checkNullParameter(req.getParameter("collects_remote"));
			String collects_cdrom 				= checkNullParameter(req.getParameter("collects_cdrom"));
			String collects_ramdisk 			= checkNullParameter(req.getParameter("collects_ramdisk"));
			String target_determine_type 		= checkNullParameter(req.getParameter("target_determine_type"));
			
			HashMap<String,Object> updMap = new HashMap<String,Object>();
			updMap.put("running_type", Integer.parseInt(running_type));
			// interval and upload_term are multiplied by 1000 before storing. For example, an
			// interval of "30" is stored as 30000.
			updMap.put("interval", Integer.parseInt(interval)*1000);
			updMap.put("upload_term", Integer.parseInt(upload_term)*1000);
			updMap.put("target_storage_type", Integer.parseInt(target_storage_type));
			updMap.put("target_storage", target_storage);
			updMap.put("remove_source", Integer.parseInt(remove_source));
			updMap.put("full_scan", Integer.parseInt(full_scan));
			updMap.put("collects_removable", collects_removable);
			updMap.put("collects_fixed", collects_fixed);
			updMap.put("collects_remote", collects_remote);
			updMap.put("collects_cdrom", collects_cdrom);
			updMap.put("collects_ramdisk", collects_ramdisk);
			updMap.put("target_determine_type", target_determine_type);
			
 			// The policy row is updated before the storage subfolder is created, so a failure in
 			// makeDir still leaves the new policy saved while the response reports "500".
 			PolicyCreator.updCollectPolicy(updMap);
		
 			/** 수집 저장소 하위 .machines 폴더 생성 */
			FileUtil.makeDir(target_storage+ File.separator+".machines");
			
			//Audit Log
			LogWriter.auditLog(login.getUserid(), "modifyCollectionPolicy", "collects policy", true);
		} catch(Exception e) {
			LogWriter.auditLog(login.getUserid(), "modifyCollectionPolicy", "collects policy", false);
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * Only running_type is updated, through a separate creator call. A non-numeric value returns
	 * "500".
	 */
	public ResponseVO modifyCollectPolicyFirst(HttpServletRequest req, HttpServletResponse res) {
		try {
			String running_type					= checkNullParameter(req.getParameter("running_type"));
			
			HashMap<String,Object> updMap = new HashMap<String,Object>();
			updMap.put("running_type", Integer.parseInt(running_type));
			
 			PolicyCreator.updCollectPolicyFirst(updMap);
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}

	/**
	 * The request carries parallel arrays. insTypeList[i] pairs with insValList[i], and
	 * updSeqList[i] pairs with updTypeList[i] and updValList[i].
	 */
	public ResponseVO modifyCollectTargetPolicy(HttpServletRequest req, HttpServletResponse res) {
		String[] insTypeArray 						= req.getParameterValues("insTypeList");
		String[] insValArray 						= req.getParameterValues("insValList");
		
		String[] updSeqArray 						= req.getParameterValues("updSeqList");
		String[] updTyepArray 						= req.getParameterValues("updTypeList");
		String[] updValArray 						= req.getParameterValues("updValList");
		
		try {
			//삽입할Target이 있다면
			if(insTypeArray != null && insTypeArray.length > 0) {
				// Each insert is processed on its own and not in a transaction. If insValList is
				// shorter than insTypeList, the index error aborts the loop after the earlier
				// inserts are kept, and the caller gets "500".
				for(int i=0; i<insTypeArray.length; i++) {
					HashMap<String,Object> insMap = new HashMap<String,Object>();
					insMap.put("type", Integer.parseInt(insTypeArray[i]));
					insMap.put("value", insValArray[i]);
					
					// A type/value pair is inserted only when existTarget returns 0, so resending
					// an existing target is a no-op rather than a duplicate.
					int existTarget = PolicyStore.existTarget(insMap);
					if(existTarget==0) {
						//삽입
						PolicyCreator.insCollectTarget(insMap);
					}
				}
			}
			
			//수정할Target이 있다면
			if(updSeqArray != null && updSeqArray.length > 0) {
				// Updates run after all inserts and address existing targets by seq. A non-numeric
				// seq or type stops the loop partway through.
				for(int i=0; i<updSeqArray.length; i++) {
					HashMap<String,Object> updMap = new HashMap<String,Object>();
					updMap.put("seq", Integer.parseInt(updSeqArray[i]));
					updMap.put("type", Integer.parseInt(updTyepArray[i]));
					updMap.put("value", updValArray[i]);
					
					//수정
					PolicyCreator.updCollectTarget(updMap);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}

	/**
	 * Takes no request input. It passes an empty map to PolicyCreator.insCollectPolicy and reports
	 * "500" only if that call throws.
	 */
	public ResponseVO insCollectTarget() {
		try {
			HashMap<String,Object> updMap = new HashMap<String,Object>();
			PolicyCreator.insCollectPolicy(updMap);
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}

	/**
	 * Also takes no request input. It passes an empty map to PolicyCreator.delCollectPolicy.
	 */
	public ResponseVO delCollectTarget() {
		try {
			HashMap<String,Object> updMap = new HashMap<String,Object>();
			PolicyCreator.delCollectPolicy(updMap);
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}

	public ResponseVO newCollectTargetPolicy(HttpServletRequest req, HttpServletResponse res) {
		LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
		
		// The type is parsed before the try, so a missing or non-numeric type propagates as an
		// exception instead of becoming a "500" response.
		int type									= Integer.parseInt(req.getParameter("type").toString());
		
		try {
			switch (type) {
			case 0:
				// Case 0 replaces the whole target set with the comma-separated lists. types[i]
				// pairs with value[i], so value needs at least as many entries as types.
				String[] types 						= req.getParameter("types").split(",");
				String[] value 						= req.getParameter("value").split(",");
				
				HashMap<String,String> targetMap	= new HashMap<String,String>();
				
				for(int i=0; i<types.length ; i++) {
					HashMap<String,Object> insMap = new HashMap<String,Object>();
					insMap.put("type", Integer.parseInt(types[i]));
					insMap.put("value", value[i]);
					
					// Pairs already stored are skipped. Only real inserts produce an "insert"
					// audit entry.
					if(PolicyStore.existTarget(insMap)<=0) {
						PolicyCreator.insCollectTarget(insMap);
						LogWriter.auditLog(login.getUserid(), "modifyCollectionPolicy", "insert||"+types[i]+"||"+value[i], true);
					}
					// Every requested pair, whether new or existing, is recorded under the key
					// "type--value". The sweep below uses these keys to decide what to keep.
					targetMap.put(types[i]+"--"+value[i], "");
				}
				
				// Stored targets missing from the request are deleted. For example, with types
				// "1,2" and value "A,B", the kept keys are "1--A" and "2--B", and a stored target
				// with type 3 and value C is deleted and audited as "delete||3||C".
				List<Map<String,Object>> nowCollectTargetList = PolicyStore.getCollectTargetList();
				HashMap<String,Object> delMap = new HashMap<String,Object>();
				for(Map<String,Object> tmpTarget :nowCollectTargetList) {
					if(!targetMap.containsKey(tmpTarget.get("type").toString()+"--"+tmpTarget.get("value").toString())) {
						// The one delMap is reused for every deletion, and its seq entry is
						// overwritten before each delCollectTarget call.
						delMap.put("seq", tmpTarget.get("seq"));
						
						PolicyCreator.delCollectTarget(delMap);
						LogWriter.auditLog(login.getUserid(), "modifyCollectionPolicy", "delete||"+tmpTarget.get("type").toString()+"||"+tmpTarget.get("value").toString(), true);
					} else {
						continue;
					}
				}
				break;
			case 1:

				// Case 1 deletes by seq from a comma-separated list and audits each deletion. A
				// non-numeric seq stops the loop, and earlier deletions remain.
				String[] seq = req.getParameter("seq").split(",");
				
				for(int i=0; i<seq.length ; i++) {
					HashMap<String,Object> insMap = new HashMap<String,Object>();
					insMap.put("seq", Integer.parseInt(seq[i]));
					
					PolicyCreator.delCollectTarget(insMap);
					LogWriter.auditLog(login.getUserid(), "modifyCollectionPolicy", "delete||"+seq[i], true);
				}
				break;

			case 2:
				// Case 2 removes all targets and writes no audit entry. Its inner catch returns
				// the same "500" response that the outer catch would.
				try{
					PolicyCreator.delCollectTargetAll();
				} catch(Exception e) {
					e.printStackTrace();
					ResponseVO vo =  new ResponseVO(false,"500","Server Exception");
					return vo;
				}
				break;
			default:
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}

	public ResponseVO getCollectExtensionList(HttpServletRequest req, HttpServletResponse res) {
		HashMap<String,Object> dataObj = new HashMap<String,Object>();
		try {
			// The extension rows are returned as they come from PolicyStore, under the data key
			// "extension_list".
			List<HashMap<String,Object>> extensionList = PolicyStore.getCollectExtensionList();
			
			dataObj.put("extension_list", extensionList);
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success",dataObj);
	}
	
	public ResponseVO list(HttpServletRequest req, HttpServletResponse res) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();	
		JSONObject jsonObject = new JSONObject();
		
		try {
			Map<String,Object> param = new HashMap<String, Object>();
			// page_no and max_no are required, and a missing one fails here with "500". product_nm
			// may be null and is passed through as the filter.
			param.put("page_no",  Integer.parseInt(req.getParameter("page_no").toString()));
			param.put("max_no",  Integer.parseInt(req.getParameter("max_no")));
			param.put("product_nm",  req.getParameter("product_nm"));
			
			// The total row count and the requested page come from two separate queries with the
			// same parameters.
			int total = PolicyCreator.totalList(param);
			list = PolicyCreator.list(param);
			
			jsonObject.put("data", list);
			jsonObject.put("total", total);
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		// Unlike handlers that pass a data map, this one serialises the JSON ({"data": [...],
		// "total": n}) and passes it in the message argument of ResponseVO.
		return new ResponseVO(true,"000",jsonObject.toString());
	}
	
	public ResponseVO smartVerList(HttpServletRequest req, HttpServletResponse res) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();	
		JSONObject jsonObject = new JSONObject();
		
		try {
			// The JSON text again goes in the message argument, shaped as {"data": [...]}.
			list = PolicyCreator.smartVerList();
			jsonObject.put("data", list);
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000",jsonObject.toString());
	}
	
	public ResponseVO del(HttpServletRequest req, HttpServletResponse res) {
		
		try {
			// params is a comma-separated list of record numbers. They are deleted in order, and a
			// non-numeric entry stops the loop with the earlier deletions kept.
			String[] no = req.getParameter("params").toString().split(",");
			for (int i = 0; i < no.length; i++) {
				PolicyCreator.delSmartUpdate(Integer.parseInt(no[i].toString()));
			}
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000","success");
	}
	
	public ResponseVO modView(HttpServletRequest req, HttpServletResponse res) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			Map<String,Object> param = new HashMap<String, Object>();
			// The detail map for record "no" is wrapped as {"data": {...}} and returned in the
			// message argument.
			param = PolicyCreator.detailList(Integer.parseInt(req.getParameter("no")));
			
			jsonObject.put("data", param);
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000",jsonObject.toString());
	}
	
	public ResponseVO logView(HttpServletRequest req, HttpServletResponse res) {
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();	
		JSONObject jsonObject = new JSONObject();
		try {
			// Log rows for record "no" are returned in the same {"data": [...]} message form.
			list = PolicyCreator.logList(Integer.parseInt(req.getParameter("no")));
			
			jsonObject.put("data", list);
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000",jsonObject.toString());
	}
	
	
	public ResponseVO setDeletePolicyPasswd(HttpServletRequest req, HttpServletResponse res) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			// The returned array's element 0 is stored under DELETE_POLICY_PASSWD and element 1
			// under DELETE_POLICY_SALT. The two keys are written one after the other, so an
			// exception between them leaves only the first one changed.
			String passwd			= req.getParameter("passwd");
			String[] result = SHA256Util.getEncryptionBySHA256(passwd);
			// updateValue returns false when the key could not be updated, and the key is then
			// created with addValue and an empty description. The same pattern is used by every
			// single-value setter below.
			if (!SysConfManager.updateValue("DELETE_POLICY_PASSWD",result[0])) {
				SysConfManager.addValue("DELETE_POLICY_PASSWD",result[0], "");
			}
			if (!SysConfManager.updateValue("DELETE_POLICY_SALT",result[1])) {
				SysConfManager.addValue("DELETE_POLICY_SALT",result[1], "");
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		// The JSON object is never filled, so the message is always "{}".
		return new ResponseVO(true,"000",jsonObject.toString());
	}
	
	public ResponseVO updUseChangePasswd(HttpServletRequest req, HttpServletResponse res) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			// "use" is stored as received under BOX_CLIENT_PASSWORD_CHANGE_USE. The message is
			// "{}", as above.
			String use			= req.getParameter("use");
			if (!SysConfManager.updateValue("BOX_CLIENT_PASSWORD_CHANGE_USE",use)) {
				SysConfManager.addValue("BOX_CLIENT_PASSWORD_CHANGE_USE",use, "");
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000",jsonObject.toString());
	}
	
	public ResponseVO updUseChangeDormancy(HttpServletRequest req, HttpServletResponse res) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			String use			= req.getParameter("use");
			String value		= req.getParameter("value");
			String name			= req.getParameter("name");
			String type			= req.getParameter("type");
			
			logger.debug("use 값: "+use+" value 값: "+value+" name 값: "+name+" type 값: "+type);
			
			HashMap<String,Object> hash = new HashMap<String,Object>();
			
			// type "term" sends name and value, and type "usedomancy" sends name and use. Any
			// other type passes an empty map to modDormancyPolicy, and success is still reported.
			if("term".equals(type)){
				hash.put("name", name);
				hash.put("value", value);
				hash.put("desc", "");
			} else if("usedomancy".equals(type)){
				hash.put("name", name);
				hash.put("use", use);
				hash.put("desc", "");
			}
			PolicyCreator.modDormancyPolicy(hash);
			
		} catch(Exception e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","Server Exception");
		}
		return new ResponseVO(true,"000",jsonObject.toString());
	}
	
	/**
	 * 감시정책
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO getSurveillancePolicy(HttpServletRequest req, HttpServletResponse res) {
		ResponseVO responseVO			= null;
		
		try {
			List<HashMap<String,Object>> surveillanceList = new ArrayList<HashMap<String,Object>>();
			// The policy itself and the category-2 program list are returned together, under
			// policy_info and management_list.
			surveillanceList = PolicyStore.getSurveillanceAllList(SURVEILLANCE_PROGRAM_MANAGEMENT);
			
			HashMap<String,Object> dataMap	= new HashMap<String,Object>();
			dataMap.put("policy_info", PolicyStore.getSurveillancePolicy());
			dataMap.put("management_list", surveillanceList);
			
			responseVO = new ResponseVO(true,"000","sucess",dataMap);
		} catch(Exception e) {
			e.printStackTrace();
			responseVO = new ResponseVO(false,"500","Server Exception");
		}
		
		return responseVO;
	}
	/**
	 * 보안프로그램 목록
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO getSecurityProgram(HttpServletRequest req, HttpServletResponse res) {
		ResponseVO responseVO			= null;
		
		try {
			HashMap<String,Object> dataMap	= new HashMap<String,Object>();
			// The category-1 list is returned under program_list.
			dataMap.put("program_list", PolicyStore.getSurveillanceAllList(SURVEILLANCE_PROGRAM_SECURITY));
			
			responseVO = new ResponseVO(true,"000","sucess",dataMap);
		} catch(Exception e) {
			e.printStackTrace();
			responseVO = new ResponseVO(false,"500","Server Exception");
		}
		
		return responseVO;
	}
	/**
	 * 시스템 프로그램 목록
	 * @param requeset
	 * @param response
	 * @return
	 */
	public ResponseVO getSystemProgram(HttpServletRequest requeset, HttpServletResponse response) {
		ResponseVO responseVO = null;
		
		try {
			HashMap<String,Object> dataMap = new HashMap<String,Object>();
			// The category-3 list uses the same key, management_list, that getSurveillancePolicy
			// uses for its category-2 list.
			dataMap.put("management_list", PolicyStore.getSurveillanceAllList(SURVEILLANCE_PROGRAM_SYSTEM));
			
			responseVO = new ResponseVO(true, "000", "sucess", dataMap);
		} catch(Exception e) {
			e.printStackTrace();
			responseVO = new ResponseVO(false, "500", "Server Exception");
		}
		
		return responseVO;
	}
	/**
	 * 감시 정책 업데이트
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updSurveillancePolicy(HttpServletRequest req, HttpServletResponse res) {
		ResponseVO responseVO			= null;
		
		try {
			// All four values are passed as raw strings, so a missing parameter becomes a null map
			// entry.
			String runnable 				= req.getParameter("runnable");
			String readable 				= req.getParameter("readable");
			String writable 				= req.getParameter("writable");
			String security_level			= req.getParameter("security_level");
			
			HashMap<String,Object> params	= new HashMap<String,Object>();
			params.put("runnable", runnable);
			params.put("readable", readable);
			params.put("writable", writable);
			params.put("security_level", security_level);
			
			PolicyCreator.updSurveillancepolicy(params);
			
			responseVO = new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			e.printStackTrace();
			responseVO = new ResponseVO(false,"500","Server Exception");
		}
		
		return responseVO;
	}
	/**
	 * Action codes sent in the push body so receivers can tell add (1), modify (2) and remove (3)
	 * apart.
	 */
	private final int EVENT_ADD_SURVEILLANCEPROGRMA		= 1;
	private final int EVENT_MODIFY_SURVEILLANCEPROGRMA	= 2;
	private final int EVENT_REMOVE_SURVEILLANCEPROGRMA	= 3;
	/**
	 * 보안 또는 시스템 프로그램 삽입
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO insSurveillanceProgram(HttpServletRequest req, HttpServletResponse res) {
		ResponseVO responseVO			= null;
		
		try {
			String type						= req.getParameter("type");
			String name						= req.getParameter("name");
			String imageName				= req.getParameter("image_name");
			String companyName				= req.getParameter("company_name");
			String productName				= req.getParameter("product_name");
			String runnable 				= req.getParameter("runnable");
			String readable 				= req.getParameter("readable");
			String writable 				= req.getParameter("writable");
			
			HashMap<String,Object> params	= new HashMap<String,Object>();
			params.put("type", type);
			params.put("name", name);
			params.put("image_name", imageName);
			params.put("company_name", companyName);
			params.put("product_name", productName);
			params.put("runnable", runnable);
			params.put("readable", readable);
			params.put("writable", writable);
			
			// A program name that already exists returns "302", and nothing is inserted, pushed or
			// synced.
			if(PolicyStore.existProgram(name)) {
				responseVO = new ResponseVO(false,"302","Exist to name");
			} else {
				PolicyCreator.insSurveillanceProgram(params);
				
				// Success is set before the push and sync. If either throws, the catch replaces it
				// with "500" even though the row is already inserted.
				responseVO = new ResponseVO(true,"000","sucess");
				
				//event push
				HashMap<String,Object> resultObj = PolicyStore.getSurveillanceProgram(Integer.parseInt(params.get("id").toString()));
				
				JSONObject headerObj			= new JSONObject();
				JSONObject bodyObj				= new JSONObject();
				// The broadcast header is cmd 1001 on domain "IO". The body holds the action code
				// and a one-element "programs" array built from the stored row.
				headerObj.put("cmd", 1001);
				headerObj.put("domain", "IO");
				headerObj.put("description", "Event Surveillance progrma");
				
				bodyObj.put("action", EVENT_ADD_SURVEILLANCEPROGRMA);
				
				JSONObject programObj = new JSONObject(resultObj);
				JSONArray array = new JSONArray().put(programObj);
				bodyObj.put("programs", array);
				String message = PushCommon.makeMessage(headerObj, bodyObj);
				// sendBroadcast is called with a null target on the "IO" domain, passing the
				// message built by makeMessage.
				PushCommon.sendBroadcast("IO", null, message);
				
				
				/**grpserver sync*/
				JSONObject syncProgramObj = new JSONObject();
				// The sync payload sent to GrpFileController is {"delete": false, "programs":
				// [{"image_name": ..., "type": n}]}. type is parsed to int here, so a non-numeric
				// type fails after the insert and broadcast.
				JSONArray sync_programs_array = new JSONArray();
				syncProgramObj.put("image_name", params.get("image_name"));
				syncProgramObj.put("type", Integer.parseInt(type));
				sync_programs_array.put(syncProgramObj);
				
				JSONObject syncObj = new JSONObject();
				syncObj.put("delete", false);
				syncObj.put("programs", sync_programs_array);
								
				com.cytalix.ef.util.Logger.debug("## syncSurveillancePrograms(add) - ["+syncObj.toString() +"]");
				GrpFileController gfc = new GrpFileController();
				// A failed sync is only logged. The response stays successful.
				if(!gfc.syncSurveillancePrograms(syncObj.toString())) {
					com.cytalix.ef.util.Logger.error("filed request to grpserver sync(add) surveillance program");
				}
				/**grpserver sync End*/
			}
		} catch(Exception e) {
			e.printStackTrace();
			responseVO = new ResponseVO(false,"500","Server Exception");
		}
		
		return responseVO;
	}
	/**
	 * 보안 또는 시스템 프로그램 변경
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updSurveillanceProgram(HttpServletRequest req, HttpServletResponse res) {
		ResponseVO responseVO			= null;
		
		try {
			String id						= req.getParameter("id");
			String type						= req.getParameter("type");
			String name						= req.getParameter("name");
			String imageName				= req.getParameter("image_name");
			String companyName				= req.getParameter("company_name");
			String productName				= req.getParameter("product_name");
			String runnable 				= req.getParameter("runnable");
			String readable 				= req.getParameter("readable");
			String writable 				= req.getParameter("writable");
			
			HashMap<String,Object> params	= new HashMap<String,Object>();
			params.put("id", id);
			params.put("type", type);
			params.put("name", name);
			params.put("image_name", imageName);
			params.put("company_name", companyName);
			params.put("product_name", productName);
			params.put("runnable", runnable);
			params.put("readable", readable);
			params.put("writable", writable);
			
			// There is no duplicate-name check here, unlike insSurveillanceProgram. The update is
			// written first and the row is then read back by id for the push.
			PolicyCreator.updSurveillanceProgram(params);
			
			responseVO = new ResponseVO(true,"000","sucess");
			
			//event push
			HashMap<String,Object> resultObj = PolicyStore.getSurveillanceProgram(Integer.parseInt(id));
			
			JSONObject headerObj			= new JSONObject();
			JSONObject bodyObj				= new JSONObject();
			headerObj.put("cmd", 1001);
			headerObj.put("domain", "IO");
			headerObj.put("description", "Event Surveillance progrma");
			
			bodyObj.put("action", EVENT_MODIFY_SURVEILLANCEPROGRMA);
			
			JSONObject programObj = new JSONObject(resultObj);
			JSONArray array = new JSONArray().put(programObj);
			bodyObj.put("programs", array);
			// This handler sends only the modify broadcast and makes no GrpFileController sync
			// call.
			String message = PushCommon.makeMessage(headerObj, bodyObj);
			PushCommon.sendBroadcast("IO", null, message);
		} catch(Exception e) {
			e.printStackTrace();
			responseVO = new ResponseVO(false,"500","Server Exception");
		}
		
		return responseVO;
	}
	/**
	 * 보안 또는 시스템 프로그램 삭제
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO delSurveillanceProgram(HttpServletRequest req, HttpServletResponse res) {
		ResponseVO responseVO			= null;
		
		try {
			// A request without id_array fails at the loop below with "500" before any deletion.
			String[] idArray = req.getParameterValues("id_array");
			JSONArray array = new JSONArray();
			JSONArray programs_array = new JSONArray();
			
			for(String id : idArray) {
				// Each program is read before it is deleted, because the push and sync payloads
				// are built from its stored fields.
				HashMap<String,Object> resultObj = PolicyStore.getSurveillanceProgram(Integer.parseInt(id));
				
				// Deletions happen one id at a time. If a later id fails, the earlier ones stay
				// deleted and no push or sync is sent for any of them.
				PolicyCreator.delSurveillanceProgram(id);
				
				JSONObject programObj = new JSONObject(resultObj);
				array.put(programObj);
				
				JSONObject syncProgramObj = new JSONObject();			
				syncProgramObj.put("image_name", programObj.get("image_name"));
				// getInt requires the stored type to be numeric, since the sync payload carries it
				// as an integer.
				syncProgramObj.put("type", programObj.getInt("type"));
				
				programs_array.put(syncProgramObj);				
			}
			
			responseVO = new ResponseVO(true,"000","sucess");
			
			//event push
			JSONObject headerObj			= new JSONObject();
			JSONObject bodyObj				= new JSONObject();
			headerObj.put("cmd", 1001);
			headerObj.put("domain", "IO");
			headerObj.put("description", "Event Surveillance progrma");
			
			// One broadcast carries every deleted program, with the remove action code.
			bodyObj.put("action", EVENT_REMOVE_SURVEILLANCEPROGRMA);
			bodyObj.put("programs", array);
			String message = PushCommon.makeMessage(headerObj, bodyObj);
			PushCommon.sendBroadcast("IO", null, message);
			
			/**grpserver sync*/
			JSONObject syncObj = new JSONObject();
			// The sync uses "delete": true with the image_name/type pairs collected in the loop. A
			// failure is logged without changing the success response.
			syncObj.put("delete", true);
			syncObj.put("programs", programs_array);
							
			com.cytalix.ef.util.Logger.debug("## syncSurveillancePrograms(del) - ["+syncObj.toString() +"]");
			GrpFileController gfc = new GrpFileController();
			if(!gfc.syncSurveillancePrograms(syncObj.toString())) {
				com.cytalix.ef.util.Logger.error("filed request to grpserver sync(del) surveillance program");
			}
			/**grpserver sync End*/
			
		} catch(Exception e) {
			e.printStackTrace();
			responseVO = new ResponseVO(false,"500","Server Exception");
		}
		
		return responseVO;
	}
	/**
	 * 업무파일저장소 경로 변경
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updCollectPolicyForStorage(HttpServletRequest req, HttpServletResponse res) {
		LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
		/** 변경할 업무파일저장소 */
		String path = req.getParameter("path");
		
		// There is no try block, so a store or filesystem exception propagates to the caller. The
		// path is stored first and the ".machines" subfolder is created after it.
		PolicyCreator.updCollectPolicyForStorage(path);
		FileUtil.makeDir(path+ File.separator+".machines");
		/** audit log*/
		LogWriter.auditLog(login.getUserid(), "modifyCollectionPolicy", "collects policy", true);
		
		return new ResponseVO(true,"000","sucess");
	}
	/**
	 * Collection 허용 MAC Address 추가
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO insEnableCollectorMac(HttpServletRequest req, HttpServletResponse res) {
		/** 추가시킬 MAC Address*/
		String mac = req.getParameter("mac");
		/** 추가시킬 MachineName*/
		String name = req.getParameter("name");
		
		return null;
	}
	/**
	 * 사용자가 변경한 MachineName을 적용시키는 부분
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO requestMachineName(HttpServletRequest req,	HttpServletResponse res) {
		/** 기존 MachineName*/
		String oldName = req.getParameter("old_name");
		/** 변경된 MachineName*/
		String newName = req.getParameter("new_name");
		
		// The new name is looked up first, and a name already held by a collector returns "305"
		// before any push.
		HashMap params = new HashMap();
		params.put("machine_name", newName);
		
		Collector newCollector = PolicyStore.getCollectorMachine(params);
		
		if(newCollector != null) {
			return new ResponseVO(false, "305", "MachineName already exists.");
		}
		
		// The push needs the user currently logged in under the old machine name. When there is
		// none, "206" is returned and nothing changes.
		String userid = UserFactory.getUseridFromActiveSession(oldName, req.getSession());
		
		if(userid==null || userid.isEmpty()) {
			return new ResponseVO(false, "206", "MachineName does not have a correspondig userid");
		}
		
		JSONObject headerObj = new JSONObject();
		JSONObject bodyObj = new JSONObject();
		try {
			// cmd 34 with old_name and new_name is the same push that moveMachineFolder sends.
			headerObj.put("cmd", 34);
			headerObj.put("domain", Conf.getPushDomain());
			headerObj.put("description", "PUSH_CHANGE_MACHINE_NAME");
			
			bodyObj.put("old_name", oldName);
			bodyObj.put("new_name", newName);
		} catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
		}
		
		String message = PushCommon.makeMessage(headerObj, bodyObj);
		
		// sendPush targets one user on the configured push domain. Only after it succeeds is the
		// machine info marked with "CHANGE".
		if(!PushCommon.sendPush(Conf.getPushDomain(), userid, message, true)) {
			return new ResponseVO(false, "206", "Push transfer filsed");
		} else {
			
			SysConfManager.setMachineInfo(oldName, "CHANGE");
			
			// The map is fetched once, and the loop re-checks that same object. The message
			// becomes "success" only if oldName is found in it.
			HashMap<String,Object> chkMachineInfo = SysConfManager.getMachineInfo();
			
			// timeCnt starts at 1 and is incremented after each 100 ms sleep, and the loop stops
			// once it reaches 30. That gives at most 29 checks and 29 sleeps, about 2.9 seconds.
			// The response is code "000" either way, with message "success" or "Not verified".
			int timeCnt=1;
			String msg="Not verified";
			try {
				while(true) {
					if(chkMachineInfo.containsKey(oldName)) {
						msg="success";
						break;
					}
					
					new Thread();
					Thread.sleep(100);	//0.1초 대기
					
					if(++timeCnt >= 30)	{	//최대 약 3초 체크
						break;
					}
				}
			} catch(Exception e) {
				
			}
			
			return new ResponseVO(true,"000",msg);
		}
	}
	/**
	 * MAC Address 개별 차단/허용
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updEnableMachineCollector(HttpServletRequest req, HttpServletResponse res) {
		LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
		
		/** 사용자가 선택한 MachineName리스트*/
		String machineNames[] = req.getParameterValues("machine_list");
		/** MAC Address 차단/허용*/
		String enable = req.getParameter("enable");
		
		try {
			// Boolean.valueOf is true only for "true" in any letter case, so "1", "yes" or a
			// missing parameter all become "0", which means disabled.
			if(enable !=null && Boolean.valueOf(enable)) {
				enable = "1";
			} else {
				enable = "0";
			}
		} catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
			enable = "0";
		}
		
		// Without machine_list, "103" is returned before anything is updated.
		if(machineNames != null) {
			for(int i=0; i < machineNames.length; i++) {
				// Each machine is updated and then audited as setCollectionMachine or
				// resetCollectionMachine. If login is absent, the first audit call throws after
				// the first update.
				PolicyCreator.updEnableCollectorMachine(machineNames[i], enable);
				
				String action = "";
				if("0".equals(enable)) {
					action = "resetCollectionMachine";
				}else {
					action = "setCollectionMachine";
				}
				
				/** audit log*/
				LogWriter.auditLog(login.getUserid(), action, machineNames[i], true);
			}
		}else {
			return new ResponseVO(false,"103","Parameter Error!!!!!!!!!!!!!!!!");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	/**
	 * 수집 클라이언트 목록 보여주는 부분
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO getMachineList(HttpServletRequest req, HttpServletResponse res) {
		/** 검색 타입 */
		String searchType = req.getParameter("search_type");
		/** 검색값 */
		String searchVal = req.getParameter("search_value");
		
		/** 정렬타입 */
		String sort = req.getParameter("sort");
		
		String sOffset = req.getParameter("offset");
		String sPage = req.getParameter("page");
		
		// These are the defaults. If either parse fails, both values are reset. For example,
		// offset "50" with page "x" gives offset 25 and page 1.
		int offset = 25;
		int page = 1;
		try {
			offset = Integer.parseInt(sOffset);
			page = Integer.parseInt(sPage);
		} catch(Exception e) {
			offset = 25;
			page = 1;
		}
		
		// This is a zero-based row offset. For example, page 3 with 25 rows per page starts at row
		// 50.
		int start = (page-1)*offset;
		
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("offset", offset);
		params.put("start", start);
		params.put("sort", sort);
		
		// Exactly one search filter key is set, chosen by search_type. An unknown or missing type
		// lists all machines.
		if("pcname".equals(searchType)) {
			params.put("search_machine_name", searchVal);
		} else if("username".equals(searchType)){
			params.put("user_name", searchVal);
		} else if("orgname".equals(searchType)){
			params.put("org_name", searchVal);
		} else if("userid".equals(searchType)){
			params.put("userid", searchVal);
		}
		
		// The count and the page come from separate queries over the same filters, so total_cnt
		// counts all matches and not only this page.
		int totalCnt = PolicyStore.getCollectorMachineCnt(params);
		List<Collector> machineList = PolicyStore.getCollectorMachineList(params);
		
		// offset 1000 요청 시 세션/사용량 조회 생략
		if(offset!=1000) {
			
			// sessionMap maps machine name to that machine's session JSON. connectionsMap maps
			// each connected client's MAC to the connection's user id.
			HashMap<String,JSONObject> sessionMap = new HashMap<String,JSONObject>();
			HashMap<String,String> connectionsMap = new HashMap<String,String>();
			
			GrpFileController gfc = new GrpFileController(req.getSession());
			
			try {
				/** 모든 클라이언트 세션 리스트 */
				JSONObject sessionObj = gfc.getActiveSession();
				/** 모든 클라이언트 커넥션 리스트 */
				JSONObject connectionsObj = gfc.getActiveConnections();
				
				if(sessionObj != null) {
					JSONArray sessionArray = sessionObj.getJSONArray("active_sessions");
					
					for(int i=0; i<sessionArray.length(); i++) {
						sessionMap.put(sessionArray.getJSONObject(i).getString("machine_name"), sessionArray.getJSONObject(i));
					}
				}
				
				if(connectionsObj != null) {
					// A malformed connections response is ignored, and connectionsMap keeps
					// whatever was added before the error.
					try {
						JSONArray connectionsArray = connectionsObj.getJSONArray("active_connections");
						
						for(int i=0; i<connectionsArray.length(); i++) {
							JSONObject obj = connectionsArray.getJSONObject(i);
							
							JSONArray clientsArray = obj.getJSONArray("clients");
							
							for(int c=0; c < clientsArray.length(); c++) {
								connectionsMap.put(clientsArray.getJSONObject(c).getString("mac"), obj.getString("user_id"));
							}
						}
					} catch(Exception e) {}
				}
				
				String path = "";
				if(machineList != null) {
					for(int i=0; i<machineList.size(); i++) {
						// A machine is active only when it has an active session and that
						// session's mac_address appears among the connected clients. For example,
						// session MAC X with no connection listing X gives inactive.
						if(sessionMap.containsKey(machineList.get(i).getMachine_name())) {
							if(connectionsMap.containsKey(sessionMap.get(machineList.get(i).getMachine_name()).getString("mac_address"))) {
								machineList.get(i).setActive(true);
							} else {
								machineList.get(i).setActive(false);
							}
						} else {
							machineList.get(i).setActive(false);
						}
						
						// The machine folder path has its backslashes turned into forward slashes
						// before the size lookup. The returned size is multiplied by 1024, so 2048
						// becomes 2,097,152.
						path = RepositoryHelper.getMachinesPath(machineList.get(i).getMachine_name(),false);
						String tp = path.replaceAll("\\\\", "/");
						long size = QuotaChecker.getFolderSize(tp)*1024L;
						
						machineList.get(i).setUsed_size(size);
					}
				}
			} catch(Exception e) {
				// An error here stops the enrichment partway through. The list is still returned
				// with code "000", and some machines may lack active and used-size values.
				logger.error(e, e.fillInStackTrace());
			}
		}
		
		HashMap<String,Object> dataMap = new HashMap<String,Object>();
		dataMap.put("machine_list", machineList);
		dataMap.put("total_cnt", totalCnt);
		
		return new ResponseVO(true,"000","sucess",dataMap);
	}
	/**
	 * 사용자의 로그인 아이디를 동시 변경시키는 부분
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updMachineUserid(HttpServletRequest req, HttpServletResponse res) {
		/** 변경시킬 MachineName*/
		String machineName = req.getParameter("machine_name");
		/** 변경시킬 Userid*/
		String userid = req.getParameter("userid");
		
		// Both parameters must be non-empty, or "103" is returned.
		if(machineName == null || machineName.isEmpty() || userid == null || userid.isEmpty()) {
			return new ResponseVO(false,"103","Parameter Error!!!!!!!!!!!!!!!!");
		}
		
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("machine_name", machineName);
		
		// The collector record is loaded by machine name, given the new user id and written back.
		// An unknown name returns "203".
		Collector collector = PolicyStore.getCollectorMachine(params);
		
		if(collector != null) {
			collector.setUser_id(userid);
			
			PolicyCreator.updMachineUserid(collector);
			
			return new ResponseVO(true,"000","sucess");
		} else {
			return new ResponseVO(false,"203","DB does not have value");
		}
	}
	/**
	 * 수집 클라이언트 폴더 용량 제한 
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updMachineSize(HttpServletRequest req, HttpServletResponse res) {
		String machineName = req.getParameter("machine_name");
		String sSize = req.getParameter("size");
		
		/** default = 1GB */
		long size = 1073741824L; 
		
		try {
			// A missing or non-numeric size is logged and replaced by the 1073741824 default
			// (1024^3), which is then written instead of rejecting the request.
			size = Long.parseLong(sSize);
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
		}
		
		Collector params = new Collector();
		params.setMachine_name(machineName);
		params.setSize(size);
		// machine_name is not checked, so a null name is passed on to the update.
		PolicyCreator.updMachineFolderSize(params);
		
		return new ResponseVO(true,"000","sucess");
	}
	/**
	 * 수집 클라이언트 폴더 병합
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO moveMachineFolder(HttpServletRequest req, HttpServletResponse res) {
		/** 병합할 target*/
		String targetName = req.getParameter("target_pcname");
		/** 대상 Dest*/
		String destName = req.getParameter("dest_pcname");
		
		// One params map is reused, and the second put overwrites machine_name, so the two lookups
		// must run in this order: target, then destination.
		HashMap params = new HashMap();
		params.put("machine_name", targetName);
		
		Collector targetCollector = PolicyStore.getCollectorMachine(params);
		params.put("machine_name", destName);
		Collector destCollector = PolicyStore.getCollectorMachine(params);
		
		// Both machines must already exist, or "202" is returned before any push.
		if(targetCollector == null || destCollector == null) {
			return new ResponseVO(false, "202", "parameter machine name null");
		}
		
		// The push goes to the user logged in under the target machine name. When there is none,
		// "206" is returned.
		String userid = UserFactory.getUseridFromActiveSession(targetName, req.getSession());
		
		if(userid==null || userid.isEmpty()) {
			return new ResponseVO(false, "206", "MachineName does not have a correspondig userid");
		}
		
		JSONObject headerObj = new JSONObject();
		JSONObject bodyObj = new JSONObject();
		try {
			// This is the same cmd 34 push as requestMachineName, with the target as old_name and
			// the destination as new_name.
			headerObj.put("cmd", 34);
			headerObj.put("domain", Conf.getPushDomain());
			headerObj.put("description", "PUSH_CHANGE_MACHINE_NAME");
			
			bodyObj.put("old_name", targetName);
			bodyObj.put("new_name", destName);
		} catch(Exception e) {
			logger.error(e, e.fillInStackTrace());
		}
		
		String message = PushCommon.makeMessage(headerObj, bodyObj);
		
		if(!PushCommon.sendPush(Conf.getPushDomain(), userid, message, true)) {
			return new ResponseVO(false, "206", "Push transfer filsed");
		} else {
			
			// Marked "MOVE" rather than "CHANGE", but confirmed by the same polling loop of at
			// most 29 checks, about 2.9 seconds.
			SysConfManager.setMachineInfo(targetName, "MOVE");
			
			HashMap<String,Object> chkMachineInfo = SysConfManager.getMachineInfo();
			
			int timeCnt=1;
			String msg="Not verified";
			try {
				while(true) {
					if(chkMachineInfo.containsKey(targetName)) {
						msg="success";
						break;
					}
					
					new Thread();
					Thread.sleep(100);	//0.1초 대기
					
					if(++timeCnt >= 30)	{	//최대 약 3초 체크
						break;
					}
				}
			} catch(Exception e) {
				
			}
			
			return new ResponseVO(true,"000",msg);
		}
	}	
	/**
	 * 수집 클라이언트 기록 삭제
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO delMachineName(HttpServletRequest req, HttpServletResponse res) {
		LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
		/** 삭제할 MachineName*/
		String machineName = req.getParameter("machine_name");
		// The database record is removed first and the folder afterwards. The folder is resolved
		// from the machine name and deleted as the admin user, and success is returned without
		// checking the delete result.
		PolicyCreator.delEnableCollectorMac(machineName);
		/** 폴더 제거 부분 */
		String targetPath = RepositoryHelper.getMachinesPath(machineName, false);
		FileManager fm = new FileManager(login.getUserid());
		fm.delete(targetPath);
		return new ResponseVO(true,"000","sucess");
	}
	
	/**
	 * 수집대상 csv 파일로 백업
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO bakupCollectTarget(HttpServletRequest req, HttpServletResponse res) {
		// A configured secure file path ("Value") takes precedence. Otherwise the backup goes
		// under REPOSITORY_PATH/collect_policytarget/, and that directory is created if missing.
		HashMap<String,String> secureFilePathObj = PolicyStore.getSecureFilePath();
		String collectTargetBackupPath = "";
		
		if(secureFilePathObj != null && !secureFilePathObj.get("Value").isEmpty()) {
			collectTargetBackupPath = secureFilePathObj.get("Value");
		} else {
			String defPath = SysConfManager.getSystem().getString("REPOSITORY_PATH");
			collectTargetBackupPath = defPath + File.separator +"collect_policytarget" + File.separator;
			
			File tmpDir = new File(collectTargetBackupPath);
			if(!tmpDir.exists()) {
				tmpDir.mkdirs();
			}
		}
		try {
			if(collectTargetBackupPath != null && !collectTargetBackupPath.isEmpty()) {
				
				// The file name is appended directly, so a configured "Value" must end with a path
				// separator for the file to land inside that directory.
				collectTargetBackupPath = collectTargetBackupPath + "collect_target_backup.csv";
				
				File backupFile = new File(collectTargetBackupPath);
				
				// An existing backup is renamed with a suffix of the year, month, day, "_", hour,
				// minute and second. The fields are not zero-padded, so hour 9, minute 5 and
				// second 4 contribute "954".
				if(backupFile.exists()) {
					String today ="";
					
					Calendar cal = Calendar.getInstance();
					
					today= String.valueOf(cal.get(Calendar.YEAR));
					today += String.valueOf(cal.get(Calendar.MONTH)+1);
					today += String.valueOf(cal.get(Calendar.DATE));
					today += "_";
					today += cal.get(Calendar.HOUR_OF_DAY);
					today += cal.get(Calendar.MINUTE);
					today += cal.get(Calendar.SECOND);
					
					File destFile = new File(collectTargetBackupPath + "_" + today);
					backupFile.renameTo(destFile);
				}
				
				// The new backup is always written to the fixed name collect_target_backup.csv.
				PolicyCreator.backupCollectTarget(collectTargetBackupPath);
			} else {
				return new ResponseVO(false, "203", "bakup path is null");
			}
		} catch (Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false, "500", "server Error");
		}
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * 수집대상 csv 파일에서 복원
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO restoreCollectTarget(HttpServletRequest req, HttpServletResponse res) {
		HashMap<String,String> secureFilePathObj = PolicyStore.getSecureFilePath();
		String collectTargetBackupPath = "";
		
		if(secureFilePathObj != null && !secureFilePathObj.get("Value").isEmpty()) {
			collectTargetBackupPath = secureFilePathObj.get("Value");
		} else {
			// The fallback path is the same as in bakupCollectTarget, but the directory is not
			// created here.
			String defPath = SysConfManager.getSystem().getString("REPOSITORY_PATH");
			collectTargetBackupPath = defPath + File.separator +"collect_policytarget" + File.separator;
		}
		try {
			collectTargetBackupPath = collectTargetBackupPath + "collect_target_backup.csv";
			File backupFile = new File(collectTargetBackupPath);
			
			// A missing backup file returns "203" without calling restore.
			if(backupFile != null && backupFile.exists()) {
				PolicyCreator.restoreCollectTarget(collectTargetBackupPath);
			} else {
				return new ResponseVO(false, "203", "bakup file is null");
			}
		} catch (Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false, "500", "server Error");
		}
		return new ResponseVO(true,"000","success");
	}
	
	/**
	 * 강제 패스워드 변경 사용 및 만기 일수 변경 
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO setPasswordExpired(HttpServletRequest req, HttpServletResponse res) {
		String name = req.getParameter("name");
		String value = req.getParameter("value");
		
		// The PASSWORD_EXPIRED policy is loaded, one field is changed, and the whole policy is
		// saved. A name other than "use" or "value" saves it unchanged.
		Policy policy = PolicyStore.getPolicy("PASSWORD_EXPIRED");
		
		if("use".equals(name)) {
			policy.setUse(value);
		} else if("value".equals(name)) {
			// A non-numeric value falls back to 60. For example, "abc" stores 60.
			int val = 60;
			
			try {
				val = Integer.parseInt(value);
			} catch(Exception e) {
				/*IGNORE*/
			}
			
			policy.setValue(val);
		}
		
		PolicyCreator.modifyPolicy(policy);
		
		return new ResponseVO(true,"000","sucess");
	}
	
	/**
	 * 휴지통 보관 기간 변경
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO setTrashKeepTerm(HttpServletRequest req, HttpServletResponse res) {
		String value = req.getParameter("value");
		
		// The value is stored as received, without parsing.
		if(!SysConfManager.updateValue("TRASH_KEEP_DAY", value)) {
			SysConfManager.addValue("TRASH_KEEP_DAY", value, "");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	
	public ResponseVO setBoxUsedMailTerm(HttpServletRequest req, HttpServletResponse res) {
		String value = req.getParameter("value");
		
		// BOX_USED_MAIL_TERM uses the same update-then-add write with the raw value.
		if(!SysConfManager.updateValue("BOX_USED_MAIL_TERM", value)) {
			SysConfManager.addValue("BOX_USED_MAIL_TERM", value, "");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	
	public ResponseVO setBoxUsedMailAlarm(HttpServletRequest req, HttpServletResponse res) {
		String value = req.getParameter("value");
		String num = req.getParameter("number");
		
		// number selects one of three alarm keys. Any other number writes nothing but still
		// reports success.
		if("1".equals(num)) {
			if(!SysConfManager.updateValue("BOX_USED_MAIL_ALARM1", value)) {
				SysConfManager.addValue("BOX_USED_MAIL_ALARM1", value, "");
			}
		} else if("2".equals(num)) {
			if(!SysConfManager.updateValue("BOX_USED_MAIL_ALARM2", value)) {
				SysConfManager.addValue("BOX_USED_MAIL_ALARM2", value, "");
			}
		} else if("3".equals(num)) {
			if(!SysConfManager.updateValue("BOX_USED_MAIL_ALARM3", value)) {
				SysConfManager.addValue("BOX_USED_MAIL_ALARM3", value, "");
			}
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	
	/**
	 * 잠금파일 이력 보관 설정
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO setLockFileDay(HttpServletRequest req, HttpServletResponse res) {
		String value = req.getParameter("value");
		
		// LOCK_FILE_KEEP_DAY is stored raw in the same way.
		if(!SysConfManager.updateValue("LOCK_FILE_KEEP_DAY", value)) {
			SysConfManager.addValue("LOCK_FILE_KEEP_DAY", value, "");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	/**
	 * 이력 보관 설정
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO setRevisionLimit(HttpServletRequest req, HttpServletResponse res) {
		String value = req.getParameter("value");
		
		// The XML config is loaded from the file at GRP_SERVER_PATH so it can be rewritten after
		// the remote call succeeds.
		String confPath = SysConfManager.getSystem().getString("GRP_SERVER_PATH");
		XMLUtil xml = new XMLUtil(confPath);
		
		GrpFileController gfc = new GrpFileController(req.getSession());
		// The GrpFileController call runs first. Only when its "result" is true are the XML file
		// and REVISION_MAX_COUNT updated, and a false result returns "505" with nothing stored.
		JSONObject json = gfc.revisionLimit(value);
		try {
			// Only JSONException is caught. A null response or a non-Boolean "result" throws an
			// exception that leaves the method.
			if((Boolean)json.get("result")) {
				/** grpserver apply.*/
				if(xml.updXMLAttr("server", "revision_limit", value)) {
					// The file is rewritten only when updXMLAttr reports a change, but
					// REVISION_MAX_COUNT below is stored either way.
					if(!xml.craeteXMLFile(confPath)) {
						return new ResponseVO(false,"500","server error");
					}
				}
				
				if(!SysConfManager.updateValue("REVISION_MAX_COUNT", value)) {
					SysConfManager.addValue("REVISION_MAX_COUNT", value, "");
				}
			} else {
				return new ResponseVO(false,"505","api error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new ResponseVO(false,"500","server error");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	/**
	 * 관리자 계정 허용 IP 범위 추가
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO addAdminAllowIp(HttpServletRequest req, HttpServletResponse res) {
		String startIp = req.getParameter("start_ip");
		String endIp = req.getParameter("end_ip");
		
		// Ranges are stored as "start~end" entries joined by "##", for example "A~B##C~D".
		String allowIp = SysConfManager.getSystem().getString("ADMIN_ALLOW_IP").trim();
		
		try {
			//exist startip ~ endip
			if(("##"+allowIp+"##").indexOf("##"+startIp+"~"+endIp+"##")>=0) {
				return new ResponseVO(false,"305","startip~endip exist");
			} else if(allowIp==null || allowIp.isEmpty()) {
				// The first entry is stored without a separator, so the stored text never starts
				// with "##".
				allowIp = startIp+"~"+endIp;
			} else {
				allowIp = allowIp + "##"+startIp+"~"+endIp;
			}
			
			if(!SysConfManager.updateValue("ADMIN_ALLOW_IP", allowIp)) {
				SysConfManager.addValue("ADMIN_ALLOW_IP", allowIp, "");
			}
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	
	/**
	 * 관리자 계정 허용 IP 범위 제거
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO removeAdminAllowIp(HttpServletRequest req, HttpServletResponse res) {
		String[] checkIps = req.getParameterValues("check_ips");
		String allowIp = SysConfManager.getSystem().getString("ADMIN_ALLOW_IP").trim();
		
		try {
			// Each check_ips value must be a whole "start~end" entry. A request without check_ips
			// fails here with "500".
			for(int i=0; i<checkIps.length; i++){
				String wrapped = "##" + allowIp + "##";
				int existsIndex = wrapped.indexOf("##" + checkIps[i] + "##");
				
				if(existsIndex>=0) {
					// The entry and its surrounding separators collapse to one "##", and the outer
					// pair is then stripped. For example, removing "A~B" from "A~B##C~D" gives
					// "##C~D##" and then "C~D". Removing the only entry leaves "##", which becomes
					// "".
					wrapped = wrapped.replace("##" + checkIps[i] + "##", "##");
					allowIp = wrapped.length() > 2 ? wrapped.substring(2, wrapped.length()-2) : "";
				}
			}
			
			if(!SysConfManager.updateValue("ADMIN_ALLOW_IP", allowIp)) {
				SysConfManager.addValue("ADMIN_ALLOW_IP", allowIp, "");
			}
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	
	public ResponseVO getAlarmInfo(HttpServletRequest req, HttpServletResponse res) {
		try {
			String useStorageAlarm = SysConfManager.getSystem().getString("USE_STORAGE_ALARM");
			String useShareFolderAlarm = SysConfManager.getSystem().getString("USE_SHAREFOLDER_ALARM");
			String alarmLimitPercent = SysConfManager.getSystem().getString("ALARM_LIMIT_PERCENT");
			
			// Unset or empty values fall back to "0" for both alarm switches and "85" for the
			// limit percent.
			useStorageAlarm = useStorageAlarm!=null&&!useStorageAlarm.isEmpty()?useStorageAlarm:"0";
			useShareFolderAlarm = useShareFolderAlarm!=null&&!useShareFolderAlarm.isEmpty()?useShareFolderAlarm:"0";
			alarmLimitPercent = alarmLimitPercent!=null&&!alarmLimitPercent.isEmpty()?alarmLimitPercent:"85";
			
			HashMap<String,Object> data = new HashMap<String,Object>();
			data.put("use_storage_alarm", useStorageAlarm);
			data.put("use_sharefolder_alarm", useShareFolderAlarm);
			data.put("alarm_limit_percent", alarmLimitPercent);
			
			return new ResponseVO(true,"000","sucess",data);
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
		
	}
	
	public ResponseVO setAlarmInfo(HttpServletRequest req, HttpServletResponse res) {
		
		try {
			String type = req.getParameter("type");
			String value = req.getParameter("value");
			
			// type selects one of three keys. An unknown type writes nothing and still returns
			// success.
			if("storage".equals(type)) {
				if(!SysConfManager.updateValue("USE_STORAGE_ALARM", value)) {
					SysConfManager.addValue("USE_STORAGE_ALARM", value, "");
				}
			} else if("sharefolder".equals(type)) {
				if(!SysConfManager.updateValue("USE_SHAREFOLDER_ALARM", value)) {
					SysConfManager.addValue("USE_SHAREFOLDER_ALARM", value, "");
				}
			} else if("limitpercent".equals(type)) {
				if(!SysConfManager.updateValue("ALARM_LIMIT_PERCENT", value)) {
					SysConfManager.addValue("ALARM_LIMIT_PERCENT", value, "");
				}
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	/**
	 * no_entry 설정 (grace_period, 확장자 목록)
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO setNoEntry(HttpServletRequest req, HttpServletResponse res) {
		String type = req.getParameter("type");
		String value = req.getParameter("value");
		
		// A type is required and its absence returns "103". An unrecognised type, or "ext_array"
		// with no value, does nothing and returns success.
		if(type == null || type.isEmpty()) {
			return new ResponseVO(false,"103","type is null");
		}
		try {
			String confPath = SysConfManager.getSystem().getString("GRP_SERVER_PATH");
			XMLUtil xml = new XMLUtil(confPath);
			
			if("grace_period".equals(type)) {
				int gracePeriod = getIntegerFromParameter(value);
				
				// 0 is raised to 1 before use, so getIntegerFromParameter's result of 0 never
				// reaches the remote call or the file.
				if(gracePeriod == 0) {
					gracePeriod = 1;
				}
				value = String.valueOf(gracePeriod);
					
				GrpFileController gfc = new GrpFileController(req.getSession());
				// The remote call must report a true "result" before the XML attribute is changed.
				// Otherwise "505" is returned and the file is left untouched.
				JSONObject json = gfc.fileNoEntryTime(value);
				
				if((Boolean)json.get("result")) {
					/** 값은 DB에 적용이 안되고 설정파일에만 적용*/
					if(xml.updXMLAttr("no_entry", "grace_period", value)) {
						if(!xml.craeteXMLFile(confPath)) {
							return new ResponseVO(false,"500","server error");
						}
					}
				} else {
					return new ResponseVO(false,"505","api error");
				}
			} else if("ext_array".equals(type) && value != null) {
				value = value.trim();
				
				// Each entry has all dots removed and is trimmed, and empty entries are skipped.
				// For example, ".txt, .Doc,pdf" yields "txt", "Doc" and "pdf", each with notify
				// "true".
				String[] extArray = value.split(",");
				
				StringBuffer sb = new StringBuffer();
				List<HashMap<String,String>> attrList = new ArrayList<HashMap<String,String>>();
				for(String ext : extArray) {
					if(ext.indexOf(".") >= 0) {
						ext = ext.replace(".", "");
					} 
					
					if(!ext.isEmpty()) {
						ext = ext.trim();
						HashMap<String,String> attrMap = new HashMap<String,String>();
						attrMap.put("ext", ext);
						attrMap.put("notify", "true");
						attrList.add(attrMap);
						
						sb.append("" + ext + ",");
					}
				}
				
				// For the same input, addExt becomes "txt,Doc,pdf", the single string sent to
				// fileNoEntryExt.
				String addExt = sb.toString().replaceAll(",$", "");//제일 마지막 , 제거
				
				com.cytalix.ef.util.Logger.debug("====================================");
				com.cytalix.ef.util.Logger.debug(addExt);
				com.cytalix.ef.util.Logger.debug("====================================");
				GrpFileController gfc = new GrpFileController(req.getSession());
				JSONObject json = gfc.fileNoEntryExt(addExt);
				
				if((Boolean)json.get("result")) {
					/** grpserver apply.*/
					if(xml.addTagwithoutNoValuetoList("no_entry", "target", attrList)) {
						if(!xml.craeteXMLFile(confPath)) {
							return new ResponseVO(false,"500","server error");
						}
					}
				} else {
					return new ResponseVO(false,"505","api error");
				}
			}
		} catch(Exception e) {
			// Any exception, including a failed remote call, returns "500" without logging.
			return new ResponseVO(false,"500","server error");
		}
		
		return new ResponseVO(true,"000","sucess");
	}
	
	/**
	 * 클라이언트 별 활성화/비활성화 설정
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updMountStatus(HttpServletRequest req, HttpServletResponse res) {
		String machineName = req.getParameter("machine_name");
		String status = req.getParameter("status");
		
		int s = 0;
		try {
			// A missing or non-numeric status is logged and written as 0.
			s = Integer.parseInt(status);
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
		}
		
		Collector params = new Collector();
		params.setMachine_name(machineName);
		params.setStatus(s);
		PolicyCreator.updMachineFolderStatus(params);
		
		return new ResponseVO(true,"000","sucess");
	}
	
	/**
	 * 클라이언트 Workfolder Use 설정
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updMachineWorkFolderUse(HttpServletRequest req, HttpServletResponse res) {
		try {
			String use = req.getParameter("use");
			
			if(!SysConfManager.updateValue("MACHINE_WORKFOLDER_USE", use)) {
				SysConfManager.addValue("MACHINE_WORKFOLDER_USE", use, "");
			}
			
			// The audit text shows true only for "1". For example, "0" or a missing value logs
			// "modified PC workfolder use [false]".
			String tmp = String.format("modified PC workfolder use [%s]", (Boolean)("1".equals(use)));
			LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
			LogWriter.auditLog(login.getUserid(), "auditActionModifyPolicy", tmp, true);
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	/**
	 * 클라이언트 별 쓰기 설정
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updmachineWriteEnable(HttpServletRequest req, HttpServletResponse res) {
		String machineName = req.getParameter("machine_name");
		String writeEnable = req.getParameter("write_enable");
		
		int w = 0;
		try {
			// A missing or non-numeric write_enable is logged and written as 0.
			w = Integer.parseInt(writeEnable);
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e, e.fillInStackTrace());
		}
		
		Collector params = new Collector();
		params.setMachine_name(machineName);
		params.setWrite_enable(w);
		PolicyCreator.updMachineFolderWriteEnable(params);
		
		return new ResponseVO(true,"000","sucess");
	}
	
	/**
	 * 사용자가 생성한 PC 기본폴더에 대한 쓰기 설정
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updMachineFolderWriteEnable(HttpServletRequest req, HttpServletResponse res) {
		try {
			String use = req.getParameter("use");
			
			if(!SysConfManager.updateValue("MACHINE_FOLDER_WRITE_ENABLE", use)) {
				SysConfManager.addValue("MACHINE_FOLDER_WRITE_ENABLE", use, "");
			}
			
			// The value is stored raw, and the audit text shows true only when it is "1".
			String tmp = String.format("modified PC default folder write enable [%s]", (Boolean)("1".equals(use)));
			LoginSessionListener login = (LoginSessionListener)req.getSession().getAttribute("EF_ADMIN_LOGIN");
			LogWriter.auditLog(login.getUserid(), "auditActionModifyPolicy", tmp, true);
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	/**
	 * 신뢰드라이브 트레이메세지
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updTrustFileExplorerMsg(HttpServletRequest req, HttpServletResponse res) {
		try {
			// The "value" parameter is stored as TFE_EDIT_MSG with the update-then-add write.
			String use = req.getParameter("value");
			
			if(!SysConfManager.updateValue("TFE_EDIT_MSG", use)) {
				SysConfManager.addValue("TFE_EDIT_MSG", use, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	/**
	 * 메일서버 정보변경
	 * @param req
	 * @param res
	 * @return
	 */
	public ResponseVO updMailHost(HttpServletRequest req, HttpServletResponse res) {
		try {
			// Each mail setting below stores the "value" parameter under one BOX_MAIL_* key with
			// the same update-then-add write, and none of them parses or checks the value.
			String host = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_HOST", host)) {
				SysConfManager.addValue("BOX_MAIL_HOST", host, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updMailPort(HttpServletRequest req, HttpServletResponse res) {
		try {
			// The port is stored as text and not converted to a number.
			String port = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_PORT", port)) {
				SysConfManager.addValue("BOX_MAIL_PORT", port, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updMailAuth(HttpServletRequest req, HttpServletResponse res) {
		try {
			// BOX_MAIL_AUTH_USE takes whatever string is sent.
			String auth = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_AUTH_USE", auth)) {
				SysConfManager.addValue("BOX_MAIL_AUTH_USE", auth, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updStartTls(HttpServletRequest req, HttpServletResponse res) {
		try {
			// BOX_MAIL_STARTTLS_USE is stored raw.
			String startTls = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_STARTTLS_USE", startTls)) {
				SysConfManager.addValue("BOX_MAIL_STARTTLS_USE", startTls, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updMailSsl(HttpServletRequest req, HttpServletResponse res) {
		try {
			// BOX_MAIL_SSL_USE is stored independently of the STARTTLS setting. Nothing here
			// checks the two together.
			String mailSsl = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_SSL_USE", mailSsl)) {
				SysConfManager.addValue("BOX_MAIL_SSL_USE", mailSsl, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updMailId(HttpServletRequest req, HttpServletResponse res) {
		try {
			// BOX_MAIL_ID is stored as received.
			String id = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_ID", id)) {
				SysConfManager.addValue("BOX_MAIL_ID", id, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updMailPasswd(HttpServletRequest req, HttpServletResponse res) {
		try {
			// BOX_MAIL_PASSWD is stored as received.
			String passwd = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_PASSWD", passwd)) {
				SysConfManager.addValue("BOX_MAIL_PASSWD", passwd, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updMailHelper(HttpServletRequest req, HttpServletResponse res) {
		try {
			// BOX_MAIL_HELPER is stored as received.
			String helper = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_HELPER", helper)) {
				SysConfManager.addValue("BOX_MAIL_HELPER", helper, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updMailManager(HttpServletRequest req, HttpServletResponse res) {
		try {
			// BOX_MAIL_MANAGER is stored as received.
			String manager = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_MAIL_MANAGER", manager)) {
				SysConfManager.addValue("BOX_MAIL_MANAGER", manager, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
	
	public ResponseVO updDeployVer(HttpServletRequest req, HttpServletResponse res) {
		try {
			// BOX_DEPLOY_VER is stored as the raw string.
			String deploy_ver = req.getParameter("value");
			
			if(!SysConfManager.updateValue("BOX_DEPLOY_VER", deploy_ver)) {
				SysConfManager.addValue("BOX_DEPLOY_VER", deploy_ver, "");
			}
			
			return new ResponseVO(true,"000","sucess");
		} catch(Exception e) {
			com.cytalix.ef.util.Logger.error(e,e.fillInStackTrace());
			return new ResponseVO(false,"500","server error");
		}
	}
}
