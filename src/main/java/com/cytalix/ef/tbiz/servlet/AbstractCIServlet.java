/*
 * Shared base for the interface servlets. Subclasses implement service; copy a request's dataSet
 * elements into an XMLBean with parseDataSet; check the bean with isValid; and build the reply's
 * dataSet element with makeResult. The helpers hold no fields and work only on their arguments.
 */
package com.cytalix.ef.tbiz.servlet;

import com.cytalix.ef.tbiz.bean.XMLBean;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.CDATA;
import org.jdom.Element;

public abstract class AbstractCIServlet extends HttpServlet {
	
	/**
	 * Redeclared abstract so each concrete servlet must supply its own request handling in place
	 * of HttpServlet's per-method dispatch.
	 */
	protected abstract  void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;
	
	/**
	 * Walks each child and matches its name attribute against a fixed set of keys, storing the
	 * text of the child's value element in the matching bean field. Unknown names are skipped, and
	 * a repeated name overwrites the earlier value. Each child must be an Element with a name
	 * attribute, or the cast or the equals call throws out of the method. Returns the same bean it
	 * was given.
	 */
	protected XMLBean parseDataSet(XMLBean bean, List dataSetList){
		
		Iterator iter = dataSetList.iterator();
		
		while (iter.hasNext()) {
			Element el = (Element)iter.next();
			
			if (el.getAttributeValue("name").equals("CUST_ID")) {
				bean.setCust_id(el.getChildText("value"));	//고객사 ID
			} else if (el.getAttributeValue("name").equals("USR_ID")) {
				bean.setUsr_id(el.getChildText("value"));	//도메인 URL
			} else if (el.getAttributeValue("name").equals("CTRT_ID")) {
				bean.setCtrt_id(el.getChildText("value")); //계약 번호
			} else if (el.getAttributeValue("name").equals("PROD_CD")) {
				bean.setProd_cd(el.getChildText("value")); //상품코드
			} else if (el.getAttributeValue("name").equals("CTRT_STAT")) {
				bean.setCtrt_stat(el.getChildText("value")); //계약 상태
			} else if (el.getAttributeValue("name").equals("CUST_NM")) {
				bean.setCust_nm(el.getChildText("value")); //고객명
			} else if (el.getAttributeValue("name").equals("USER_COUNT")) {
				// A missing or non-numeric value, e.g. "12a", makes parseInt throw; the exception
				// is discarded and the field keeps its previous value (0 on a fresh bean), while
				// "12" sets 12.
				try{
					bean.setUser_count(Integer.parseInt(el.getChildText("value"))); //사용자 수
				}catch(Exception e){}					
			}  else if (el.getAttributeValue("name").equals("EQT_INSTL_CNT")) {
				try{
					bean.setEqt_instl_cnt(Integer.parseInt(el.getChildText("value")));
				}catch(Exception e){}					
			}  else if (el.getAttributeValue("name").equals("EQT_INSTL_AMT")) {
				try{
					bean.setEqt_instl_amt(Integer.parseInt(el.getChildText("value")));
				}catch(Exception e){}					
			} else if (el.getAttributeValue("name").equals("CHARGE_NM")) {
				bean.setCharge_nm(el.getChildText("value")); //담당자명
			} else if (el.getAttributeValue("name").equals("CP_TEL_NO")) {
				bean.setCp_tel_no(el.getChildText("value")); //담당자 전화번호
			} else if (el.getAttributeValue("name").equals("CP_MPHON_NUM")) {
				bean.setCp_mphon_num(el.getChildText("value")); //담당자 휴대전화번호
			} else if (el.getAttributeValue("name").equals("CP_EML")) {
				bean.setCp_eml(el.getChildText("value")); //담당자 이메일 주소
			} else if (el.getAttributeValue("name").equals("CUST_ADMIN_ID")) {
				bean.setCust_admin_id(el.getChildText("value")); //Top 관리자 ID
			} else if (el.getAttributeValue("name").equals("CUST_ADMIN_NM")) {
				bean.setCust_admin_nm(el.getChildText("value")); //Top 관리자 명
			} else if (el.getAttributeValue("name").equals("USR_ADMIN_ID")) {
				bean.setUsr_admin_id(el.getChildText("value")); //실제 서비스 관리자 ID
			} else if (el.getAttributeValue("name").equals("PYM_ACNT_ID")) {
				bean.setPym_acnt_id(el.getChildText("value")); //결재 대상 대표 계정 ID
			} else if (el.getAttributeValue("name").equals("ADMIN_PROD_CD")) {
				bean.setAdmin_prod_cd(el.getChildText("value")); //관리자용 상품 코드
			} else if (el.getAttributeValue("name").equals("FLAG")) {
				bean.setFlag(el.getChildText("value"));	//플래그
			}			
		}		
		return bean;
	}
	
	/**
	 * Checks only the customer id: null or "" fails, and any other string, even one of blanks,
	 * passes. A subclass that overrides isValid must call super.isValid itself to keep this check,
	 * as TVLEFD0001 does.
	 */
	protected boolean isValid(XMLBean bean){
		boolean result = true;
		if(bean.getCust_id() == null || bean.getCust_id().equals("")){
			result = false;
		}		
		return result;
	}
	
	/**
	 * Builds a dataSet with one data entry per item, each value wrapped in CDATA. Code "Y" yields
	 * only RESULT Y; any other code, e.g. ("IFH_2001", msg), yields RESULT N, then ERROR_CODE
	 * IFH_2001, then ERROR_MESSAGE msg. code must be non-null because equals is called on it.
	 */
	protected Element makeResult(String code, String msg){
		Element dataSetEL = new Element("dataSet");

		if(code.equals("Y")){
			Element resultEL = new Element("data");
			resultEL.setAttribute("name", "RESULT");
			Element result_vEL = new Element ("value").setContent(new CDATA("Y"));	
			resultEL.addContent(result_vEL);
			dataSetEL.addContent(resultEL);
		}else{
			Element resultEL = new Element("data");
			resultEL.setAttribute("name", "RESULT");
			Element result_vEL = new Element ("value").setContent(new CDATA("N"));	
			resultEL.addContent(result_vEL);

			Element error_codeEL = new Element("data");
			error_codeEL.setAttribute("name", "ERROR_CODE");
			Element error_code_vEL = new Element ("value").setContent(new CDATA(code));	
			error_codeEL.addContent(error_code_vEL);

			Element error_messageEL = new Element("data");
			error_messageEL.setAttribute("name", "ERROR_MESSAGE");
			Element error_message_vEL = new Element ("value").setContent(new CDATA(msg));	
			error_messageEL.addContent(error_message_vEL);
			
			dataSetEL.addContent(resultEL);
			dataSetEL.addContent(error_codeEL);
			dataSetEL.addContent(error_messageEL);
		}
		
		return dataSetEL;
	}
}
