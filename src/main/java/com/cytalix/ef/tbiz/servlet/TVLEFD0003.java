/*
 * Parses an XML user request, validates it against stored users and folders, and logs it. It then
 * creates, modifies or removes a user through TBizServiceManager according to the request's flag,
 * replies with an IfResponse XML and updates the log row with the outcome. The bean's result field
 * starts as "Y". Parse, validation and logging failures set it to IFH_2001, and service failures
 * set it to IFH_7006. Only a bean still at "Y" reaches the flag dispatch, and the log update
 * always runs last using the index returned by the first log write.
 */
package com.cytalix.ef.tbiz.servlet;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.cert.UserLimitException;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.tbiz.LogWriter;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.tbiz.TBizServiceManager;
import com.cytalix.ef.tbiz.bean.XMLBean;
import com.cytalix.ef.user.InvalidUserException;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TVLEFD0003 extends AbstractCIServlet {

	protected void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		XMLBean bean = new XMLBean();
		// The bean starts as a success; each step below may overwrite this.
		bean.setResult("Y");
		try {
			// request message parsing ==================================
			SAXBuilder builder = new SAXBuilder();
			// keep external entities out of the parsed request
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = null;
			// A non-null "mode" parameter switches input to this class's file under the configured
			// root path.
			if(req.getParameter("mode") != null){
				doc = builder.build(new File(Conf.getRootPath() + File.separator + "TVLEFD0003.txt"));
			}else{
				doc = builder.build(req.getInputStream());
			}
			Element IfRequestEL = doc.getRootElement();

			bean.setMsg_id(IfRequestEL.getChildText("messageId"));
			bean.setApp_id(IfRequestEL.getChildText("applicationId"));
			bean.setSvr_id(IfRequestEL.getChildText("serviceId"));
			
			Element dataSetEL = IfRequestEL.getChild("dataSet");
			List dataList = dataSetEL.getChildren();
			parseDataSet(bean, dataList);
			// end -- request message parsing ==================================
		} catch (Exception e) {
			Logger.error(e);
			bean.setResult("IFH_2001", "요청 메세지가 존재하지 않습니다.");
		}

		// This class's isValid looks up users and folders. For example, a "C" request for an
		// existing user ID fails here with IFH_2001 before any create is attempted.
		if (!super.isValid(bean) || !isValid(bean)) {
			bean.setResult("IFH_2001", "요청 메세지가 존재하지 않습니다.");
		}
		
		// == DB Log START ==========================
		try {
			// The index stored here links this request's log row to the final updateLog call.
			bean.setIdx(LogWriter.log(bean));
		} catch (Exception e) {
			Logger.error(e);
			bean.setResult("IFH_2001", "요청 메세지가 존재하지 않습니다.");
		}
		// == DB Log END ==========================
		
		// business logic start -------------------------
		if (bean.getResult().equals("Y")){
			// A flag other than C, U or D matches no branch and leaves the result at "Y" with no
			// user change made.
			if(bean.getFlag().equals("C")){
				
				try {
					// Every exception type caught around this call maps to the same IFH_7006 code,
					// so the reply does not say which check failed.
					TBizServiceManager.addUser(bean);
				} catch (UserException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (CreateFailureException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (ServerkeyValidateException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (ExpireLimitException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (CryptoException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (UserLimitException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				}
				
			}else if(bean.getFlag().equals("U")){
				try {
					TBizServiceManager.modifyUser(bean);
				} catch (UserException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (InvalidUserException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (CreateFailureException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				}
			}else if(bean.getFlag().equals("D")){
				try {
					// Removal takes only the user ID; the other request fields are not passed.
					TBizServiceManager.removeUser(bean.getUsr_id());
				} catch (CreateFailureException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (UserException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (InvalidUserException e) {
					bean.setResult("IFH_7006", "대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				}
			}
		}
		// business logic end -------------------------

		ServletOutputStream sos = null;
		try {
			Element IfResponseEL = new Element("IfResponse");
			Element messageIdEL = new Element("messageId")
					.setText(bean.getMsg_id());
			
			Element applicationIdEL = new Element("applicationId")
			.setText(bean.getApp_id());
			
			Element serviceIdEL = new Element("serviceId")
			.setText(bean.getSvr_id());
			
			IfResponseEL.addContent(messageIdEL);
			IfResponseEL.addContent(applicationIdEL);
			IfResponseEL.addContent(serviceIdEL);
			IfResponseEL.addContent(makeResult(bean.getResult(), bean.getResult_msg()));

			// Out Message 내보낸다.
			Document doc = new Document(IfResponseEL);
			XMLOutputter out = new XMLOutputter();
			Format f = out.getFormat();
			f.setEncoding("UTF-8"); // encoding 처리
			f.setLineSeparator("\n"); // line separator는 줄바꾸기 처리를 한번만.
			f.setIndent("  "); // 들여쓰기
			f.setTextMode(Format.TextMode.TRIM);
			out.setFormat(f);
			String s = out.outputString(doc);
			// The full reply text is logged at debug level before it is sent.
			Logger.debug(s);
			sos = res.getOutputStream();
			
			sos.write(s.getBytes("UTF-8"));
			sos.flush();
			
		} catch (Exception e) {
			Logger.error(e);
		}

		try {
			// This uses the index from the earlier log write and the final result code.
			LogWriter.updateLog(bean.getIdx(), bean.getResult());
		} catch (CreateFailureException e) {
			Logger.error(e);
		}
	}

	protected boolean isValid(XMLBean bean) {
		// 필수값 체크
		boolean result = true;

		// For a create, the admin ID is upper-cased before looking up its private root folder. A
		// null admin ID or a folder without an ID makes the request invalid.
		if (bean.getFlag().equals("C")) {
			ShareFolder sf = bean.getUsr_admin_id() == null ? null : RootFolderStore
					.getRootPrivateFolder(bean.getUsr_admin_id()
							.toUpperCase());

			if (sf == null || sf.getId()==null) {
				result = false;
			}
			// Creating a user ID that already exists is rejected.
			User user = UserStore.getUser(bean.getUsr_id());
			if (user !=null) {
				result = false;
			}
		} else {
			// Every flag other than "C" requires the user to exist already.
			User user = UserStore.getUser(bean.getUsr_id());
			if (user == null) {
				result = false;
			}
		}

		return result;
	}

}
