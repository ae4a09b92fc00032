/*
 * Servlet that takes a multipart upload of an .eml file plus a kind field and files a copy under
 * the domain's .email tree. doPost saves each uploaded file into a fresh temp folder and parses
 * the last one saved. It reads sender and recipient addresses from the first two space-separated
 * words of that file's name. A mail domain is reversed into nested folders ending in an incoming,
 * outgoing or internal folder chosen by kind, and the copy is named after the cleaned subject. The
 * temp folder is then removed and a JSON result of ok or fail is written.
 */
package com.cytalix.ef.eml;

import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.util.EmlParser;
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

@WebServlet("/ArchivingServlet")
@MultipartConfig(location = "/filingmail/eml/temp/", maxFileSize=1073741824, fileSizeThreshold=1073741824, maxRequestSize=1073741824)
public class ArchivingServlet extends HttpServlet {

	private static final long serialVersionUID = -3804417365060848183L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Time plus a random UUID gives each request its own temp folder, so concurrent uploads do
		// not overwrite each other's files.
		String folderPath = "/filingmail/eml/temp/"+System.currentTimeMillis()+"_"+java.util.UUID.randomUUID()+"/";
		String kind = "";
		String fileName = "";
		
		FileUtil.makeDir(folderPath);

		String corpid = RootFolderStore.getRootFolder().getCorpid();
		String absoluteRoot = RepositoryHelper.getDomainRoot(corpid);
		// the domain folder is named after the domain id as given (CorpFactory); folder rows keep it upper-cased
		String emailRoot = absoluteRoot + File.separator + "." + corpid.toLowerCase() + File.separator + ".email" + File.separator;
		
		try {
			Collection<Part> parts = request.getParts();
			for (Part part : parts) {
				if (part.getName().equals("kind")) {
					String paramValue = getStringFromStream(part.getInputStream());					
					// getStringFromStream adds a newline after each line, which is why kind is
					// trimmed before it is compared.
					kind = paramValue;
				}
				
				for (String headerName : part.getHeaderNames()) {
					String header = part.getHeader(headerName);
					if (header.contains("filename")) {
						// Takes the text from the last filename=" in the header; for example,
						// form-data; name="f"; filename="a/b.eml" becomes a/b.eml once the prefix
						// and quotes are removed. Platform separators then become |, so only the
						// last path segment is kept.
						String file = header.substring(header.lastIndexOf("filename=\""));
						file = file.replace("filename=", "");
						file = file.replace("\"", "");
						
						file = file.replace(File.separator, "|");
						fileName = file.substring(file.lastIndexOf("|")+1);
						
						fileName = fileName.replace(":", "");
						fileName = fileName.replace("?", "");
						fileName = fileName.replace("<", "");
						fileName = fileName.replace(">", "");
						fileName = fileName.replace("|", "");
						fileName = fileName.replace("*", "");
						// Canonical check that the stripped name still resolves inside the temp
						// folder before the bytes are written.
						ensureWithin(folderPath, folderPath + fileName);
						// written by path (replacing, as part.write does): the container would place a path given to part.write below the multipart location
						java.nio.file.Files.copy(part.getInputStream(), new File(folderPath + fileName).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);						
					}
				}
			}

			EmlParser parser = new EmlParser();
			// fileName holds the last file part seen, so with several files only that one is
			// parsed and filed.
			EmlData emlData = parser.parse(folderPath + fileName);
	        // The file name needs at least two space-separated words of the form id@domain, or the
	        // indexing below throws and the request answers fail.
	        String[] names = fileName.split(" ");
			for(int i=0; i< names.length; i++) {
			}
			String fromName = names[0];     //포맷 = "아이디@메일그룹ID.사업부.회사.com"
			String toName = names[1];       //포맷 = "아이디@메일그룹ID.사업부.회사.com"
			String fromDir = fromName.substring(fromName.indexOf("@")+1);             //fromDir 포맷 "메일그룹ID.사업부.회사.com"
			String toDir = toName.substring(toName.indexOf("@")+1);                   //toDir 포맷 "메일그룹ID.사업부.회사.com"
			String fromID = fromName.substring(0,fromName.indexOf("@"));              //fromID 포맷 "아이디"
			String toID = toName.substring(0,toName.indexOf("@"));                    //toID 포맷 "아이디"
		      
			
			kind = kind.trim();
			String[] fromDirs = fromDir.split("\\.");
			String[] toDirs = toDir.split("\\.");
			String[] internalDirs = toDir.split("\\.");
			String makeFromDir = "";
			String makeToDir = "";
			String makeInternalDir = "";
			
			// Domain labels are joined in reverse order, so grp.div.corp.com becomes
			// com/corp/div/grp/ before the ID folders are added.
			for(int i=fromDirs.length-1; i>=0; i--) {
				makeFromDir += fromDirs[i] + File.separator;
			}

			for(int i=toDirs.length-1; i>=0; i--) {
				makeToDir += toDirs[i] + File.separator;
			}
			
			for(int i=toDirs.length-1; i>=0; i--) {
				makeInternalDir += toDirs[i] + File.separator;
			}
			//makeFromDir = <역순 도메인>/<fromID>/incoming/<toID>/
			makeFromDir += fromID + File.separator + "incoming" + File.separator + toID + File.separator;
			//makeToDir = <역순 도메인>/<toID>/outgoing/<fromID>/
			makeToDir += toID + File.separator + "outgoing" + File.separator + fromID + File.separator;
			//makeInternalDir = <역순 도메인>/<toID>/internal/<fromID>/
			makeInternalDir += toID + File.separator + "internal" + File.separator + fromID + File.separator;
			
			String makeFromLast = emailRoot + makeFromDir;
			String makeToLast = emailRoot + makeToDir;
			String makeInternalLast = emailRoot + makeInternalDir;
			
			String subject = emlData.getSubject();
			if(subject == null) {
				subject = fileName;
			}
			// Characters not allowed in file names become underscores; a subject longer than 30
			// characters keeps its first 29 and ends in (...).eml.
			subject = subject.replaceAll("[\\\\/:*?\"<>|]", "_");
			
			if(subject.length() > 30) {
				subject = subject.substring(0,29);
				subject = subject + "(...)" + ".eml";
			} else {
				subject += ".eml";
			}
			
			// Each destination folder is checked to stay under emailRoot, and the file name to
			// stay in that folder, since the address parts and subject come from the upload; any
			// other kind copies nothing yet still answers ok.
			if("in".equals(kind)){
				ensureWithin(emailRoot, makeFromLast);
				ensureWithin(makeFromLast, makeFromLast + subject);
				FileUtil.makeDir(makeFromLast);
				FileUtil.copyFile(folderPath + fileName, makeFromLast + subject);      //eml파일을 emailRoot안 저장
			}
			else if("out".equals(kind)){
				ensureWithin(emailRoot, makeToLast);
				ensureWithin(makeToLast, makeToLast + subject);
				FileUtil.makeDir(makeToLast);
				FileUtil.copyFile(folderPath + fileName, makeToLast + subject);
			}
			else if("internal".equals(kind)){
				ensureWithin(emailRoot, makeInternalLast);
				ensureWithin(makeInternalLast, makeInternalLast + subject);
				FileUtil.makeDir(makeInternalLast);
				FileUtil.copyFile(folderPath + fileName, makeInternalLast + subject);
			}
			
			// The temp folder is deleted here on success and in the catch on failure, so a failed
			// upload leaves no files behind.
			FileUtil.deleteFolder(new File(folderPath));
			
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
	 * Throws unless the canonical form of path equals base or lies below it; the separator in the
	 * prefix test rejects siblings, such as /tmp/ab against base /tmp/a.
	 */
	private static void ensureWithin(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Path outside of base folder: " + path);
		}
	}
	
	/**
	 * Reads the whole stream as UTF-8, ending every line with a newline, and closes the stream in
	 * every case; a read error is printed and the text read so far is returned.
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
