/*
 * Takes a multipart upload, stores it in the logged-in user's private folder and replies with
 * download links. doPost writes each file part to a fresh temp folder, checks that the userid form
 * field matches the session login, and builds the target folder from the domain root, the user id
 * and a directory parsed from the part name. It then copies the files there, ARIA-encrypting them
 * first when Conf.useCrypto() is on, and records one Transmission per file. The reply is one HTML
 * anchor line per link, or "FAIL" on any exception. The temp folder is deleted in every case.
 */
package com.cytalix.ef.linkmail;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.transmit.TransmissionStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.SecurityHelper;
import com.cytalix.ef.transmit.Transmission;
import com.cytalix.ef.util.FileUtil;
import com.cytalix.ef.util.SecurityUtil;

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

/**
 * 	linkmail 공유파일 등록하는 서블릿
 * 
 *
 */
@WebServlet("/LinkmailServlet")
@MultipartConfig(location="C:/filingmail/temp/",
				 maxFileSize = 1024*1024*1024L,
				 fileSizeThreshold = 1024*1024*1024,
				 maxRequestSize = 1024*1024*1024L)
public class LinkmailServlet extends HttpServlet {
	
	private static final long serialVersionUID = -5637722204331472411L;
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		// A timestamp plus a random UUID gives each request its own staging folder, so concurrent
		// uploads do not mix files.
		String folderPath = "C:/filingmail/temp/" + System.currentTimeMillis() + "_" + java.util.UUID.randomUUID().toString() + "/";
		String userid = "";
		String fileName = "";
		String fileDir = "";
		
		FileUtil.makeDir(folderPath);
		
		String corpid = RootFolderStore.getRootFolder().getCorpid();
		String absoluteRoot = RepositoryHelper.getDomainRoot(corpid);
		
		try {
			Collection<Part> parts = request.getParts();
			for(Part part : parts) {
				
				if (part.getName().equals("userid")) {
					String paramValue = getStringFromStream(part.getInputStream());
					userid = paramValue;
				}
				
				
				// fileDir and fileName are overwritten by each file part, so the last part with a
				// directory in its name decides saveDir for every file.
				for(String headerName : part.getHeaderNames()) {
					String header = part.getHeader(headerName);
					if(header.contains("filename")) {
						// For `form-data; name="docs/a.txt"; filename="a.txt"`, the substring
						// starts at `; name="`, is cut at the last ";", and loses the prefix and
						// quotes, giving `docs/a.txt`, so fileDir becomes "docs". A slash at index
						// 0 or no slash leaves fileDir unchanged.
						String name = header.substring(header.lastIndexOf("; name=\""));
						name = name.substring(0, name.lastIndexOf(";"));
						name = name.replace("; name=\"", "");
						name = name.replace("\"", "");
						if(name.lastIndexOf("/") > 0) {
							fileDir = name.substring(0, name.lastIndexOf("/"));
						}
						
						//name이 fileName으로 사용하면 name=폴더명/파일명 -> 폴더 없으면 파일저장 안되는 오류
						//filename에서 파일명 추출
						String file = header.substring(header.lastIndexOf("filename=\""));
						file = file.replace("filename=", "");
						file = file.replace("\"", "");
						
						// Separators in the client's filename become "|" so only the last segment
						// is kept, e.g. `dir\a.txt` on Windows gives `a.txt`.
						file = file.replace(File.separator, "|");
						
						fileName = file.substring(file.lastIndexOf("|") +1);
						
						// Checked against canonical paths, so a name such as ".." cannot write
						// outside the staging folder.
						if(!isInside(new File(folderPath), new File(folderPath + fileName))) {
							throw new IOException("Invalid file name: " + fileName);
						}
						
						// written by path (replacing, as part.write does): the container would place a path given to part.write below the multipart location
						java.nio.file.Files.copy(part.getInputStream(), new File(folderPath + fileName).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			
			userid = userid.trim();
			UserStore.getUser(userid);
			// the files go to the private folder of the user logged in in this session
			LoginSessionListener login = (LoginSessionListener) request.getSession().getAttribute("EF_LOGIN");
			// The upload is accepted only if the session holds a login whose id equals the trimmed
			// userid field.
			if(login == null || !login.getUserid().equals(userid)) {
				throw new IOException("Not logged in as: " + userid);
			}
			
			// the domain folder is named after the domain id as given (CorpFactory); folder rows keep it upper-cased
			String privateDir = absoluteRoot + File.separator + "." + corpid.toLowerCase() + File.separator + ".private" + File.separator;
			String userDir = privateDir + "." + userid + File.separator;
			String saveDir = userDir;
			
			if(!"".equals(fileDir)) {
				saveDir += fileDir +  File.separator;
			}
			
			// The first check keeps the user id from leaving the private area; the second keeps
			// the client-supplied fileDir inside the user's folder.
			if(!isInside(new File(privateDir), new File(userDir)) || !isInside(new File(userDir), new File(saveDir))) {
				throw new IOException("Invalid save path: " + saveDir);
			}
			
			FileUtil.makeDir(saveDir);
			
			// The file list is taken before encryption, so the suffixed temporary files made below
			// never appear in it.
			String[] fileList = FileUtil.list(folderPath);
			
			if(fileList != null && fileList.length > 0) {
				
				int i=0;
				
				if(Conf.useCrypto()) {
					for(i=0;i<fileList.length;i++) {
						String inFile = folderPath + fileList[i];
						String outFile = saveDir + fileList[i];
						
						String rand = new Long(System.currentTimeMillis()).toString();
						File file = new File(inFile);
						File encfile = new File(file.getAbsolutePath() + "." + rand);

						// On success the ciphertext replaces the original under the same name, so
						// the copy below stores encrypted content. If encryption fails, the
						// plaintext is copied unchanged.
						if(SecurityUtil.encryptFileByARIA(file,encfile)) {
							file.delete();
							encfile.renameTo(file);
						}
						
						FileUtil.copyFile(inFile, outFile);
					}
					
				} else {
					for(i=0;i<fileList.length;i++) {
						String inFile = folderPath + fileList[i];
						String outFile = saveDir + fileList[i];
						
						FileUtil.copyFile(inFile, outFile);
					}
				}
				
			}
			
			//파일 가져오는 userid를 조회해야함
			String id = RootFolderStore.getPrivateFolder(RootFolderStore.getRootFolder().getCorpid(), userid).getId();
			
			StringBuffer sb = new StringBuffer();
			
			if(fileList != null && fileList.length > 0) {
				for(int i=0;i<fileList.length;i++) {
					
					String idx = SecurityHelper.getKey(TransmissionStore.getSequence());
					// The port is omitted when it is 80; for port 8080 the link reads
					// host:8080/mail/download.jsp?idx=...
					String link = "http://" + Conf.getHostDomain() + (Conf.getHostPort() == 80 ? "" : ":"+String.valueOf(Conf.getHostPort())) + "/mail/download.jsp?idx=" + idx;	
					
					// With no directory in the part name, fileDir is empty and the stored path
					// becomes "/name".
					String target = fileDir + "/" + fileList[i];
					
					Transmission tr = new Transmission();
					
					tr.setId(SecurityHelper.getKey(new Long(System.currentTimeMillis()).toString()));
					tr.setIdx(idx);
					tr.setFolderid(id);
					tr.setPath(target);
					tr.setStatus(1);
					
					SysConf sysConf = SysConfManager.getSystem();
					
					// A missing or non-numeric SHARE_LIMITCOUNT throws here and ends in the FAIL
					// reply, although transmissions for earlier files in this loop are already
					// created.
					tr.setLimitcount(Integer.parseInt((String) sysConf.get("SHARE_LIMITCOUNT")));
					tr.setLimitdate((String) sysConf.get("SHARE_LIMITDATE"));
					
					TransmissionCreator.transmit(tr);
					
					sb.append("<br><a href='"+link+"' target='_blank'>"+link+"</a>\r\n");
					
				}
			}
			
			PrintWriter out = response.getWriter();
			out.println(sb.toString());
			
		} catch (Exception ex) {
			ex.printStackTrace();
			PrintWriter out = response.getWriter();
			out.println("FAIL");
		} finally {
			// Runs on success and on failure, so staged plaintext copies never outlive the
			// request.
			FileUtil.deleteFolder(new File(folderPath));
		}
	}
	
	/**
	 * A separator is appended to the base before the prefix test, so base C:/t/x does not count
	 * C:/t/x2/f as inside. The base itself counts as inside.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * Reads the stream as UTF-8 and appends "\n" after every line, so a field "alice" returns
	 * "alice\n". Callers trim the result. A read error is printed and the text read so far is
	 * returned, and the stream is closed in all cases.
	 */
	public String getStringFromStream(InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		
		try{
			while ((line = br.readLine()) != null) {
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
