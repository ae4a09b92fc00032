package com.cytalix.ef.transfer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>Title: </p>
 * <p>Description: Server Response와 관련된 처리를 담당하는 class</p>
 */

public class ResponseUtil {

	private static Logger log = Logger.getLogger(ResponseUtil.class);

  /**
   * msg 를 응답 본문으로 클라이언트에 전송한다.
   */

	public static void makeResponseMsg(HttpServletResponse response, String msg){
		ServletOutputStream sos = null;
        try{
			sos = response.getOutputStream();
			sos.write(new String(msg).getBytes());
			sos.flush();
      }
      catch(Exception e){
		   e.printStackTrace();
      }finally{
    	  if(sos!=null){
    		  try {
				sos.close();
			} catch (Exception e) {
			}
    	  }
      }
	}
}
