package com.cytalix.ef.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public class StringUtil {
    
    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(StringUtil.class);
    
    public static String getCharset(String src)
    {
        int frCode = 0;
        byte[] frBytes = src.getBytes();

        for(int f=0; f < frBytes.length; f++)
        {
            if(f == 1)
                frCode = frBytes[f];
        }

        if(frCode == -121)
            return "KSC5601";
        else if(frCode == -83)
            return "UTF8";

        return "";
    }

    
   
    /**
     * String Encode
     *
     * @param String src
     * @param String charset
     * @return String
     * **/
    public static String encode(String src, String charset)
    {
        if(src == null) return "";
        try {
            return new String(src.getBytes("ISO-8859-1"), charset);
        } catch (java.io.UnsupportedEncodingException ex) {
            return "";
        }
    }

    /**
     * String 을 KR로 변환
     * 넘어온 String 값을 KSC5601로 변환
     *
     * @param String src
     * @return String
     * **/
    public static String toKr(String src)
    {
        return encode(src, "KSC5601");
    }

   
    /**
     * String 을 UTF8 로 변환
     * 넘어온 String 값을 UFT-8로 변환
     *
     * @param String src
     * @return String
     * **/
    public static String toUTF8(String src)
    {
        return encode(src, "UTF8");
    }


    /**
     * 한글입력
     * 한글을 알파벳형식으로 변환...
     *
     * @param String other
     * @return String
     * **/
    public static String toEn(String other)
    {
        if(other == null) return "";
        try {
            return new String(other.getBytes("KSC5601"), "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException ex) {
            return other; // 원본을 넘김
        }
    }

    /**
     * 유니코드 이스케이프 문자열(역슬래시 u + 16진수)을 문자로 변환
     *
     * @param text
     * @return   java.lang.String
     */
    public static String decode(String text)
    {
        StringBuffer sb = new StringBuffer();
        char temp = '\u0000';
        for(int index = text.indexOf("\\u"); index > -1; index = text.indexOf("\\u"))
        {
            int newStartPos = 0;
            try {
                temp = (char)Integer.parseInt(text.substring(index + 2, index + 6),16);
                newStartPos = index + 6;
            } catch(Exception e)
            {
                try {
                    temp = (char)Integer.parseInt(text.substring(index + 2, index + 4),16);
                    newStartPos = index + 4;
                } catch(Exception e2) {
                    sb.append(text.substring(0, index + 2));
                    text = text.substring(index + 2);
                    continue;
                }
            }
            sb.append(text.substring(0, index));
            sb.append(String.valueOf(temp));
            String.valueOf(text.substring(newStartPos));
            text = text.substring(newStartPos);
        }
        sb.append(text);
        return sb.toString();
    }

    /**
     * 공백을 제외한 각 문자를 유니코드 이스케이프 문자열로 변환
     *
     * @param text
     * @return   java.lang.String
     */
    public static String encode(String text)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < text.length(); i++){
            if(text.charAt(i) == ' '){
                sb.append(" ");
            }
            else{
                sb.append("\\u").append(String.format("%04x", (int)text.charAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * <PRE>
     * 1. MethodName : toHTML
     * 2. ClassName  : StringUtil
     * 3. Comment    : 텍스트를 HTML로 변환
     * </PRE>
     * @param content
     * @return String
     */
    public static String toHTML(String content)
    {
        return content.replaceAll("\n","<br>");
    }

    // 현재경로에 부모 경로 값을 구해옴
    public static String getParent(String source, boolean seperator)
    {
        int pos = source.lastIndexOf("/");
        return ( pos == -1 ) ? "" : source.substring(0, pos + (seperator ? 1:0));
    }
    public static String getParent(String source)
    {
        return getParent(source, true);
    }

    // 현재경로에서 마지막 값을 구해옴
    public static String getPrincipal(String source, String seperator)
    {
        int pos = source.lastIndexOf(seperator);
        return ( pos == -1 ) ? source : source.substring(pos + 1);
    }
    public static String getPrincipal(String source)
    {
        int pos = source.lastIndexOf("/");
        return ( pos == -1 ) ? source : source.substring(pos + 1);
    }

    public static String getChild(String source, int pos)
    {
        int loop = 0;
        String result = "";
        String temp;
        StringTokenizer findDepth = new StringTokenizer(source, "/");
        while(findDepth.hasMoreTokens()){
            temp = findDepth.nextToken();
            if(++loop > pos)
                result += "/"+temp;
        }
        if(result.length() > 0 && result.charAt(0)=='/')
            result = result.substring(1);

        return result;
    }

    public static String getRealPath(String source)
    {
        StringTokenizer findDepth = new StringTokenizer(source, "/", true);
        String temp = "";
        StringBuffer sb = new StringBuffer();
        while(findDepth.hasMoreTokens()) {
            temp = findDepth.nextToken();
            sb.append(getPrincipal(temp, ":"));
        }
        return sb.toString();
    }

    public static String getFolderid(String source)
    {
        StringTokenizer findDepth = new StringTokenizer(source, ":", true);
        String temp = "";
        StringBuffer sb = new StringBuffer();
        if(findDepth.hasMoreTokens()) {
            temp = findDepth.nextToken();
            sb.append(temp);
        }
        return sb.toString();
    }

    public static String printFileSize(long byteSize)
    {
        String[] gubn = {"KB", "MB", "GB", "TB"};
        String size = new String();
        int gubnKey = 0;
        double changeSize = 0;

        try
        {
            if(byteSize >= 1024) {
                double dSize = (double)byteSize / 1024;

                byteSize = (long)((double)byteSize / 1024);

                int x = 0;
                while ((double)byteSize / 1024 > 0) {
                    gubnKey     = x;
                    changeSize  = dSize;

                    dSize       = (double)byteSize / 1024;
                    byteSize    = (long)((double)byteSize / 1024);
                    x++;
                }

                size = String.format("%.1f", changeSize) + gubn[gubnKey];
            } else {
                size = byteSize + "byte";
            }
        } catch(Exception e) {
            size = "0.0KB";
        }
        return size;
    }

    public static String getFileName(String fileName)
    {
        int pos = fileName.lastIndexOf(".");
        return ( pos == -1 ) ? fileName : fileName.substring(0, pos);
    }

    public static String getFileExt(String fileName)
    {
        int pos = fileName.lastIndexOf(".");
        return ( pos == -1 ) ? "" : fileName.substring(pos + 1);
    }

    public static String renamePolicy(String savePath,String originName,String newName) {
        int seq = 0 ;

        String renamePath = originName;
        String renameFileName = getFileName(originName);
        String renameFileExt = getFileExt(originName);
        File file;

        do{
            seq++;
            file = new File(savePath+File.separator+newName+renamePath);

            if(!file.exists()){
                break;
            }else{
                renamePath = renameFileName+"("+seq+")"+(!renameFileExt.equals("")?".":"")+renameFileExt;
            }
        }while(true);

        return renamePath;
    }

    public static String renamePolicy(String savePath,String originName) {
        return renamePolicy(savePath,originName,"");
    }


    /**
     * 크로스 사이트 스크립팅 방어 XSS
     * 넘어온 String 문자열에 HTML 태그 및 기타 다른 Script 의 실행을 방지하기 위해 엔코딩 처리 해 준다.
     *
     * @param sInvalid 위험문자가 포함된 문자열..
     * @return String 처리후에 문자열..
     */
    public static String XSSFilter ( Object sInvalid ){

        if( sInvalid == null ){
            return null;
        }else{
            return XSSFilter((String)sInvalid) ;
        }
    }

    public static String XSSFilter ( String sInvalid )
    {

        String sValid = sInvalid ;

        if( sValid != null && ! "".equals(sValid) ){

            // < > & ' " 검색해서 엔코딩 처리..
            sValid = sValid.replaceAll("&", "&amp;") ; // & --> &amp;
            sValid = sValid.replaceAll("<", "&lt;") ; // < --> &lt;
            sValid = sValid.replaceAll(">", "&gt;") ; // > --> &gt;
            sValid = sValid.replaceAll("\"","&quot;") ; // " --> &quot;
            sValid = sValid.replaceAll("'", "&#039;") ; // ' --> &#039;

        }

        return sValid;

    }

    /**
     * SQL Injection 하기 위한 위험한 키워드가 들어오는지 검사한다.
     *      대소문자에 관계없이 or 또는 and 가 들어오면 해당 문자열을 공백으로 처리한다.
     * @param  String / Object sInvalid 위험한 문자열..
     * @return String / Object sValid 처리된 문자열 or 원본 오브젝트..
     */
    public static String SQLInjectionFilter( Object sInvalid ){
        if( sInvalid == null ){
            return null ;
        }else{
            return SQLInjectionFilter((String)sInvalid) ;
        }
    }

    public static String SQLInjectionFilter (String sInvalid){
        String sValid = sInvalid ;
        if( sValid != null && !"".equals(sValid) ){
            // the text itself is kept; only the quote is escaped
            sValid = sValid.replaceAll("'", "''");// ' --> '' 치환
        }
        return sValid;
    }
    
    public static String getParentPath(String path) {
    	String rtn = "";
    	try {
    		rtn = path.split(":")[0];
    	}catch(Exception e) {
    		
    	}
    	return rtn;
    }
}
