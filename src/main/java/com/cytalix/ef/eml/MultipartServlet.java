/*
 * Servlet that takes uploaded mail files together with MailFrom and MailTo fields and copies every
 * saved file into each recipient's private incoming folder. doPost saves file parts into a fresh
 * temp folder, reduces the sender to the ID before @, and splits MailTo on commas into recipients.
 * For each recipient the files go to .private/.<recipientID>/incoming/<senderID>/ under the domain
 * root, after a check that the path stays inside the private root. The temp folder is then removed
 * and a JSON result of ok or fail is written.
 */
package com.cytalix.ef.eml;

import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collection;

import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.json.simple.JSONObject;

@WebServlet("/MultipartServlet")
@MultipartConfig(location = "/filingmail/eml/temp/", maxFileSize=1073741824, fileSizeThreshold=1073741824, maxRequestSize=1073741824)
public class MultipartServlet extends HttpServlet {

	private static final long serialVersionUID = -3804417365060848183L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The folder is unique to this request and is later listed as a whole, so only this
		// request's files are copied.
		String folderPath = "/filingmail/eml/temp/"+System.currentTimeMillis()+"_"+java.util.UUID.randomUUID()+"/";
		
		FileUtil.makeDir(folderPath);

		String corpid = RootFolderStore.getRootFolder().getCorpid();
		String absoluteRoot = RepositoryHelper.getDomainRoot(corpid);
		// the domain folder is named after the domain id as given (CorpFactory); folder rows keep it upper-cased
		String privateRoot = absoluteRoot + File.separator + "." + corpid.toLowerCase() + File.separator + ".private" + File.separator;
		
		try {
			String mailFrom = "";
			String mailTo = "";
			
			Collection<Part> parts = request.getParts();
			for (Part part : parts) {
				// Text fields keep a trailing newline from getStringFromStream; the ID extraction
				// below cuts before the @, so the newline never reaches the ID.
				if (part.getName().equals("MailFrom")) {
					String paramValue = getStringFromStream(part.getInputStream());
					mailFrom = paramValue;
				}
				
				if (part.getName().equals("MailTo")) {
					String paramValue = getStringFromStream(part.getInputStream());
					mailTo = paramValue;
				}
				
				for (String headerName : part.getHeaderNames()) {
					String header = part.getHeader(headerName);
					if (header.contains("filename")) {
						// The header text after the last filename=" is reduced to its last path
						// segment, with a few characters not allowed in file names removed, as in
						// ArchivingServlet.
						String file = header.substring(header.lastIndexOf("filename=\""));
						file = file.replace("filename=", "");
						file = file.replace("\"", "");
						
						file = file.replace(File.separator, "|");
						String fileName = file.substring(file.lastIndexOf("|")+1);
						fileName = fileName.replace(":", "");
						fileName = fileName.replace("?", "");
						fileName = fileName.replace("<", "");
						fileName = fileName.replace(">", "");
						fileName = fileName.replace("|", "");
						fileName = fileName.replace("*", "");
						ensureWithin(folderPath, folderPath + fileName);
						// written by path (replacing, as part.write does): the container would place a path given to part.write below the multipart location
						java.nio.file.Files.copy(part.getInputStream(), new File(folderPath + fileName).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);						
					}
				}
			}
			
			if(mailFrom.indexOf("<") >= 0) {
				mailFrom = mailFrom.substring(mailFrom.indexOf("<")+1); //mailFrom에서 < 이후 문자열 자르기, mailFrom pattern : 이름(직급)<아이디@도메인>
			}
			
			mailFrom = mailFrom.replace(">", "");     //mailFrom pattern : 아이디@도메인
			String mailFromID = "";
			
			if(mailFrom.indexOf("@") > 0) {
				mailFromID = mailFrom.substring(0,mailFrom.indexOf("@")); //송신자ID
			}
			
			mailTo = mailTo.replace(">", "");
			String[] toList = mailTo.split(",");     //파일링시스템에 등록된 수신자이메일 주소, pattern : 이름(직급)<아이디@도메인>, ...
			
			String copyPrivateRoot = privateRoot;
			if(toList != null && toList.length > 0) {
				String[] fileList = FileUtil.list(folderPath);
				
				for(int i=0; i<toList.length; i++) {
					String userid = "";
					// With no < in the entry, indexOf gives -1, so the whole entry is kept.
					toList[i] = toList[i].substring(toList[i].indexOf("<") + 1); // the address after the name, as for mailFrom
					if(toList[i].indexOf("@") > 0) {
						userid = toList[i].substring(0,toList[i].indexOf("@")); //수신자ID
					}
					
					// trim removes spaces left from the comma-separated list or around the ID.
					userid = userid.trim();
					
					if(fileList != null && fileList.length > 0) {
						copyPrivateRoot = privateRoot + "." + userid + File.separator + "incoming" + File.separator + mailFromID + File.separator;
						// The recipient ID comes from the request, so the built folder must stay
						// under privateRoot, or an IOException ends the request with fail.
						ensureWithin(privateRoot, copyPrivateRoot);
						FileUtil.makeDir(copyPrivateRoot);
						
						for(int k=0; k<fileList.length; k++) {
							// Every file in the temp folder is copied for each recipient under its
							// saved name.
							FileUtil.copyFile(folderPath + "/" + fileList[k], copyPrivateRoot + fileList[k]);
						}
					}
				}
			}
			
			FileUtil.deleteFile(folderPath);
			
			JSONObject json = new JSONObject();
			json.put("result", "ok");
			
			PrintWriter out = response.getWriter();
			out.println(json.toString());
			
		}catch(Exception ex){
			ex.printStackTrace();
			try {
				FileUtil.deleteFolder(new File(folderPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			JSONObject json = new JSONObject();
			json.put("result", "fail");
			
			PrintWriter out = response.getWriter();
			out.println(json.toString());
		}
	}
	
	/**
	 * Same canonical containment check as in ArchivingServlet: the path must equal base or lie
	 * below base plus a separator.
	 */
	private static void ensureWithin(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Path outside of base folder: " + path);
		}
	}
	
	/**
	 * UTF-8 reader that adds a newline after every line and closes the stream in every case,
	 * returning whatever was read before an error.
	 */
	public String getStringFromStream(InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		try {
			while ( (line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
