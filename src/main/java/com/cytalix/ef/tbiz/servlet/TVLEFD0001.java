/*
 * Handles one customer registration request. It parses the XML body, or a file under the
 * configured root path when a mode parameter is present, copies the header ids and dataSet into an
 * XMLBean, and validates them. The bean is logged before any target work; only while the result is
 * still "Y" does it remove, modify or add the domain keyed by the upper-cased user id. It then
 * writes an IfResponse echoing the header ids plus the makeResult dataSet, and finally updates the
 * log row with the result code.
 */
package com.cytalix.ef.tbiz.servlet;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.cert.UserLimitException;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.org.InvalidOrgException;
import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.tbiz.LogWriter;
import com.cytalix.ef.tbiz.TBizServiceManager;
import com.cytalix.ef.tbiz.bean.XMLBean;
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

/**
 * 고객사 자동등록을 위해 사용
 * 
 * TVLEFD0001
 */
public class TVLEFD0001 extends AbstractCIServlet {
	
	
	protected void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		
		XMLBean bean = new XMLBean();
		// Starts as success: each later failure overwrites this with an error code, and target
		// work runs only if the value is still "Y".
		bean.setResult("Y");		
		try{
			SAXBuilder builder = new SAXBuilder();		
			//외부 엔티티 및 외부 DTD 로딩 비활성화
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = null;
			
			// Any value of mode, even an empty one, switches input to TVLEFD0001.txt under
			// Conf.getRootPath(); only an absent parameter reads the request body.
			if(req.getParameter("mode") != null){
				doc = builder.build(new File(Conf.getRootPath() + File.separator + "TVLEFD0001.txt"));
			}else{
				doc = builder.build(req.getInputStream());
			}
			
			// A missing header child leaves that id null; a missing dataSet makes getChildren
			// throw, which the catch below records as IFH_2001.
			Element IfRequestEL = doc.getRootElement();
			bean.setMsg_id(IfRequestEL.getChildText("messageId"));		
			bean.setApp_id(IfRequestEL.getChildText("applicationId"));
			bean.setSvr_id(IfRequestEL.getChildText("serviceId"));
	
			Element dataSetEL = IfRequestEL.getChild("dataSet");
			List dataList = dataSetEL.getChildren();
			parseDataSet(bean, dataList);
		}catch(Exception e){
			Logger.error(e);
			bean.setResult("IFH_2001", "요청 메세지가 존재하지 않습니다.");
		}
		
		// Runs both the base check (customer id) and this class's check (product code, user id,
		// contract status); failing either gives IFH_2001, as a parse failure already has.
		if(!super.isValid(bean) || !isValid(bean)){
			bean.setResult("IFH_2001", "요청 메세지가 존재하지 않습니다.");
		}
		
		//자사 디비에 기본적으로 로그를 남긴다.
		try{			
			// Logged before the target call so a row exists even for rejected requests; the
			// returned index is kept for updateLog at the end.
			bean.setIdx(LogWriter.log(bean));
		}catch(Exception e){
			Logger.error(e);
			bean.setResult("IFH_2001", "요청 메세지가 존재하지 않습니다.");
		}
		
		//로그를 다 남겼으니 정상인 경우에 타겟으로 접속한다.
		if(bean.getResult().equals("Y")){
			
			// Reached only with result "Y", so isValid has already ensured ctrt_stat and usr_id
			// are non-null; status "90" removes the domain, and any other value adds or updates
			// it.
			if(bean.getCtrt_stat().equals("90")){
				try {
					TBizServiceManager.removeDomain(bean.getUsr_id().toUpperCase());
				} catch (InvalidCorpException e) {		
					bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (CreateFailureException e) {		
					bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				} catch (UserException e) {
					bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
				}
			}else{
				//동일한 도메인이 있는 경우는 수정모드로, 아닐경우 등록으로 
				Corp corp = CorpStore.getCorp(bean.getUsr_id().toUpperCase());		
				// An existing corp with a non-empty id means the domain already exists, so only
				// its status is changed; otherwise a new domain is created from the bean.
				if(corp != null && !corp.getCorpid().equals("")){			
					try {
						TBizServiceManager.modifyDomainStatus(bean);
					} catch (InvalidCorpException e) {		
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (CreateFailureException e) {		
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					}			
				}else{
					try {
						TBizServiceManager.addDomain(bean);
					} catch (InvalidCorpException e) {		
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (CreateFailureException e) {		
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (UserException e) {
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (ConflictException e) {		
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (InvalidOrgException e) {
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (ServerkeyValidateException e) {		
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (ExpireLimitException e) {		
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (CryptoException e) {
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					} catch (UserLimitException e) {
						bean.setResult("IFH_7006","대상 시스템 처리 오류입니다.(target 시스템에서 오류 발생)");
					}		
				}
			}			
		}
		
		// The reply echoes the request's header ids whatever the result; a failure while writing
		// it is only logged, and the log update below still runs.
		ServletOutputStream sos = null;
		try {						
			Element IfResponseEL = new Element("IfResponse");

			Element messageIdEL = new Element("messageId").setText(bean.getMsg_id());
			Element applicationIdEL = new Element("applicationId").setText(bean.getApp_id());
			Element serviceIdEL = new Element("serviceId").setText(bean.getSvr_id());
		
			IfResponseEL.addContent(messageIdEL);
			IfResponseEL.addContent(applicationIdEL);
			IfResponseEL.addContent(serviceIdEL);
			IfResponseEL.addContent(makeResult(bean.getResult(),bean.getResult_msg()));
		
			Document doc = new Document(IfResponseEL);
			XMLOutputter out = new XMLOutputter();
			Format f = out.getFormat();
			f.setEncoding("UTF-8");
			f.setLineSeparator("\n");
			f.setIndent("  ");
			// TRIM mode with two-space indent and "\n" line ends; the string is then encoded as
			// UTF-8 to match the declared encoding.
			f.setTextMode(Format.TextMode.TRIM);
			out.setFormat(f);
			String s = out.outputString(doc);		
		
			sos = res.getOutputStream();			
			sos.write(s.getBytes("UTF-8"));
			sos.flush();	
				
		}catch(Exception e) {			
			Logger.error(e);			
		}
		
		//작업 끝났으니 로그 업데이트 한다.
		try{
			// Records the final result code against the row from LogWriter.log, using whatever
			// index the bean holds (0 if that call threw).
			LogWriter.updateLog(bean.getIdx(), bean.getResult());
		}catch(CreateFailureException e){
			Logger.error(e);
		}		
	}
	
	/**
	 * Overrides the base check for this service: the product code must be non-empty, while the
	 * user id and contract status need only be non-null, so "" passes for both. service
	 * dereferences both later.
	 */
	protected boolean isValid(XMLBean bean){
		boolean result = true;
		if(bean.getProd_cd() == null || bean.getProd_cd().equals("") || bean.getUsr_id() == null || bean.getCtrt_stat() == null){
			result = false;
		}		
		return result;
	}	
}
