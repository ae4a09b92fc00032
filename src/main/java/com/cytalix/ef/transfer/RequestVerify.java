/*
 * Decides an HTTP status for an upload or download request that a filter has already populated
 * with request attributes: user, parent, path and target, plus file-length for uploads. verify
 * runs its checks in a fixed order, and each failing check overwrites status, so the last failing
 * check wins; for example, a 403 from permissions replaces an earlier 413 or 406. The request URI
 * picks the branch, and a URI naming neither servlet gets only the license check. Both branches
 * store the requesting user in the EF_LOGIN session attribute before the folder lookups that read
 * it.
 */
package com.cytalix.ef.transfer;

import com.cytalix.ef.cert.DomainValidateException;
import com.cytalix.ef.cert.EFCertificate;
import com.cytalix.ef.cert.ExpireLimitException;
import com.cytalix.ef.cert.ServerkeyValidateException;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.resource.QuotaChecker;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.resource.ShareFolderStore;
import com.cytalix.ef.user.User;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Title: 업로드와 다운로드 요청에 대해 라이선스, 용량, 권한을 검사하여 처리 상태를 결정하는 class
 * </p>
 */
public class RequestVerify {

	public RequestVerify() {
	}

	/**
	 * @method : verify
	 * @param (HttpServletRequest)request ...... 필터로 부터 request binding한다.
	 * @return int 요청에 대한 HTTP 상태 코드
	 */
	public int verify(HttpServletRequest request,
			HttpServletResponse response, String currentFolderId) {
		long usedsize = 0;
		int status = HttpServletResponse.SC_OK;
		// License checks run only when licensing is enabled. The first check that throws skips the
		// rest, and each of the three failures maps to 406.
		if (Conf.useLicense()) {
			try {
				EFCertificate.checkExpireDate();
				EFCertificate.checkServerKey();
				EFCertificate.checkDomain(request);
			} catch (ExpireLimitException e) {
				status = HttpServletResponse.SC_NOT_ACCEPTABLE;
			} catch (ServerkeyValidateException e) {
				status = HttpServletResponse.SC_NOT_ACCEPTABLE;
			} catch (DomainValidateException e) {
				status = HttpServletResponse.SC_NOT_ACCEPTABLE;
			}
		}

		// 업로드 일 경우...
		if (request.getRequestURI().indexOf("UploadServlet") != -1) {
			File usedfile = new File((String) request.getAttribute("path")
					+ (String) request.getAttribute("target"));
			if (usedfile.exists()) {
				usedsize = usedfile.length();
			}

			// The session login is created when missing and replaced when its user id differs from
			// the uploading user, so the origin-folder lookup below resolves for the uploader.
			if (request.getSession().getAttribute("EF_LOGIN") == null) {
				request.getSession().setAttribute(
						"EF_LOGIN",
						new LoginSessionListener((User) request
								.getAttribute("user")));
			} else {
				String id = ((LoginSessionListener) request.getSession()
						.getAttribute("EF_LOGIN"))
						.getUserid();
				String uploader = ((User) request.getAttribute("user"))
						.getUserid();
				if (!id.equals(uploader)) {
					// 현재 로그인되어있는 session의 사용자와 upload request를 요청한 사용자의
					// 아이디가 다르다면 그 세션을 바꾸도록한다.
					request.getSession()
							.setAttribute(
									"EF_LOGIN",
									new LoginSessionListener(
											(User) request
													.getAttribute("user")));
				}
			}
			LoginSessionListener lsl = (LoginSessionListener) request
					.getSession().getAttribute("EF_LOGIN");

			// 공유폴더면 origin한 폴더를 찾아오도록 한다.
			ShareFolder originfolder = ShareFolderFactory.getOrginFolder(null,
					(String) request.getAttribute("parent"), lsl);


			/**
			 * folder quota 에 대해서 체크한다.
			 */
			long uploadsize = new Long((String) request
					.getAttribute("file-length")).longValue();
			// Sizes go to the checker in KB by integer division, so 1536 bytes becomes 1 and
			// anything under 1024 bytes becomes 0. file-length must be a decimal string, otherwise
			// the Long parsing above throws out of verify.
			if (!QuotaChecker.check(originfolder.getId(), uploadsize / 1024,
					((User) request.getAttribute("user")).getUserid())) {
				status = HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE;
			}
	 		    // The domain root quota is checked only when the configured host domain contains
	 		    // one fixed host string. This lookup starts from currentFolderId, not the parent
	 		    // attribute, and also receives the response.
	 		    if(Conf.getHostDomain().indexOf("portal-host.example") != -1 ){
			// 도메인 루트 폴더의 quota 도 체크한다.
			ShareFolder originfolder2 = ShareFolderStore.getFolder(currentFolderId);
			ShareFolder rootForder = RootFolderStore.getRootFolder(originfolder2.getCorpid());
			if (!QuotaChecker.check(response, rootForder.getId(), uploadsize / 1024,
					((User) request.getAttribute("user")).getUserid())) {
				status = HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE;
			}
	 		    }

			int permission = originfolder.getPermission();
			// Upload requires code 4 against the origin folder's permission value.
			if (!PermissionChecker.canDo(4, permission)) {
				status = HttpServletResponse.SC_FORBIDDEN;
			}

		}
		// 다운로드 일 경우...
		else if (request.getRequestURI().indexOf("DownloadServlet") != -1) {
			// 먼저 해당 파일이 존재하는지 체크함...
			File downfile = new File(
					(String) request.getAttribute("path"),
					(String) request.getAttribute("target"));
			// The file is resolved as target inside path. A missing file sets 404, but the
			// permission check still runs and can replace it with 403.
			if (!downfile.exists()) {
				status = HttpServletResponse.SC_NOT_FOUND;
			}
			// Unlike the upload branch, this branch always replaces the session login with the
			// request's user.
			request.getSession().setAttribute(
					"EF_LOGIN",
					new LoginSessionListener((User) request
							.getAttribute("user")));
			LoginSessionListener lsl = (LoginSessionListener) request
					.getSession().getAttribute("EF_LOGIN");

			int permission = ShareFolderFactory.getOrginFolder(null,
					(String) request.getAttribute("parent"), lsl)
					.getPermission();

			if (!PermissionChecker.canDo(2, permission)) {
				status = HttpServletResponse.SC_FORBIDDEN;
			}

		}

		return status;
	}

}
