/*
 * Answers a quota query for one user. It parses the XML request into an XMLBean, then finds the
 * user, the root folder of the user's corporation, that folder's disk size and the user's usage
 * within it. It replies with an IfResponse whose dataSet is built by this class's own six-argument
 * makeResult. Unlike the other handlers, it has no validation step, no DB log and no business
 * call. A failure in parsing or lookup only changes the bean's result to IFH_2001, which switches
 * the reply to the error layout.
 */
package com.cytalix.ef.tbiz.servlet;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.tbiz.bean.XMLBean;
import com.cytalix.ef.user.User;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TVLEFD0004 extends AbstractCIServlet {

	protected void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		XMLBean bean = new XMLBean();
		// The bean starts as a success; either catch below replaces this with IFH_2001.
		bean.setResult("Y");
		try {
			// request message parsing ==================================
			SAXBuilder builder = new SAXBuilder();
			// keep external entities out of the parsed request
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = null;
			// A non-null "mode" parameter reads this class's file under the configured root path
			// instead of the request body.
			if(req.getParameter("mode") != null){
				doc = builder.build(new File(Conf.getRootPath() + File.separator + "TVLEFD0004.txt"));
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
			// After a parse failure the lookups below still run, using whatever fields were
			// parsed.
			bean.setResult("IFH_2001", "요청 메세지가 존재하지 않습니다.");
		}
		// Both values stay 0 if the lookup fails, but then the error layout is sent and they are
		// not shown.
		long quota=0L;
		long used=0L;
		try{
			// A null user makes getCorpid throw; any exception in these lookups ends as IFH_2001.
			User user = UserStore.getUser(bean.getUsr_id());
			// The quota is the disk size of the corporation's root folder, and the used value is
			// this user's usage within that folder's ID.
			ShareFolder sf = RootFolderStore.getRootFolder(user.getCorpid());
			quota = sf.getDisksize();
			used = QuotaChecker.getUsed(sf.getId(), user.getUserid());
		}catch(Exception e){
			bean.setResult("IFH_2001", "요청 메세지가 존재하지 않습니다.");
		}

		ServletOutputStream sos = null;
		try {
			Element IfResponseEL = new Element("IfResponse");
			Element messageIdEL = new Element("messageId").setText(bean.getMsg_id());
			Element applicationIdEL = new Element("applicationId").setText(bean.getApp_id());
			Element serviceIdEL = new Element("serviceId").setText(bean.getSvr_id());
			
			IfResponseEL.addContent(messageIdEL);
			IfResponseEL.addContent(applicationIdEL);
			IfResponseEL.addContent(serviceIdEL);
			// The six-argument overload is what adds customer, user, quota and usage values to a
			// successful reply.
			IfResponseEL.addContent(makeResult(bean.getResult(), bean.getResult_msg(),bean.getCust_id(),bean.getUsr_id(),quota,used));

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
			sos = res.getOutputStream();
			
			sos.write(s.getBytes("UTF-8"));
			sos.flush();
			
		} catch (Exception e) {
		}

		
	}

	
	/**
	 * Builds the reply dataSet. When the code is "Y", it emits CUST_ID, USR_ID, QUOTA and USED
	 * data elements in that order. Any other code emits RESULT "N", ERROR_CODE and ERROR_MESSAGE
	 * instead.
	 */
	protected Element makeResult(String code, String msg,String cust_id,String usr_id,long quota,long used) {
		Element dataSetEL = new Element("dataSet");

		if (code.equals("Y")) {
			 
			// CUST_ID and USR_ID echo the bean's values parsed from the request.
			Element cust_idEL = new Element("data");
			cust_idEL.setAttribute("name","CUST_ID");
			Element cust_id_vEL = new Element("value").setText(cust_id);
			cust_idEL.addContent(cust_id_vEL);
			
			Element usr_idEL = new Element("data");
			usr_idEL.setAttribute("name","USR_ID");
			Element usr_id_vEL = new Element("value").setText(usr_id);
			usr_idEL.addContent(usr_id_vEL);
			
			Element quotaEL = new Element("data");
			quotaEL.setAttribute("name","QUOTA");
			// The long is written as plain decimal text; for example, a quota of 1048576 becomes
			// "1048576" and usage of 2048 becomes "2048".
			Element quota_vEL = new Element("value").setText(new Long(quota).toString());
			quotaEL.addContent(quota_vEL);
			
			Element usedEL = new Element("data");
			usedEL.setAttribute("name","USED");
			Element used_vEL = new Element("value").setText(new Long(used).toString());
			usedEL.addContent(used_vEL);
			
			dataSetEL.addContent(cust_idEL);
			dataSetEL.addContent(usr_idEL);
			dataSetEL.addContent(quotaEL);
			dataSetEL.addContent(usedEL);
			
		} else {
			Element resultEL = new Element("data");
			resultEL.setAttribute("name","RESULT");
			// Error values are wrapped in CDATA, so the message text is written without entity
			// escaping.
			Element result_vEL = new Element("value").setContent(new CDATA("N"));
			resultEL.addContent(result_vEL);
			
			Element error_codeEL = new Element("data");
			error_codeEL.setAttribute("name","ERROR_CODE");
			Element error_code_vEL = new Element("value").setContent(new CDATA(code));
			error_codeEL.addContent(error_code_vEL);
			
			Element error_messageEL = new Element("data");
			error_messageEL.setAttribute("name","ERROR_MESSAGE");
			Element error_message_vEL = new Element("value").setContent(new CDATA(msg));
			error_messageEL.addContent(error_message_vEL);
			
			dataSetEL.addContent(resultEL);
			dataSetEL.addContent(error_codeEL);
			dataSetEL.addContent(error_messageEL);
			
		}

		// Exactly one of the two layouts is returned, always wrapped in a single dataSet element.
		return dataSetEL;
	}

}
