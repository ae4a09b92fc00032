package org.apache.commons.fileupload;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives upload parsing the request's encoding, content type, length and body stream; the length is
 * an int, so it cannot exceed Integer.MAX_VALUE.
 */
public interface RequestContext
{
	/**
	 * 클라이언트가 보낸 <code>HttpServletRequest</code>
	 * 가져옴
	 */
	public HttpServletRequest getRequest(); 
	
	/**
	 * 요청의 문자 인코딩 가져옴.
	 */
	public String getCharacterEncoding();
	
	/**
	 * 요청의 컨텐트 타입 가져옴.
	 *
	 * @return Request context type. 
	 */
	public String getContentType();
	
	/**
	 * 컨텐트 사이즈 (Content-length)
	 *
	 * @return Content length.
	 */
	public int getContentLength();
	
	/**
	 * 요청 바디를 읽는 스트림 가져옴
	 *
	 * @return Input 스트림..
	 *
	 */
	public InputStream getInputStream() throws IOException;
}
