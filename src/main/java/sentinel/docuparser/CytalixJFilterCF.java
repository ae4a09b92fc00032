/*
 * Background thread that scans one file with the native filter and stores how many matches of each
 * detected type it found, keyed by the file path. run calls parseDocument and only prints a
 * failure. parseDocument first runs the filter on the path, then walks the detected types by index
 * from 1 until a type name comes back empty. It maps each type symbol to one count field and
 * inserts or updates the record for the path. The native handle is closed in finally, even when a
 * query or store call throws.
 */
package sentinel.docuparser;

import com.cytalix.ef.privateinfo.PrivateInfo;
import com.cytalix.ef.store.dbstore.privateinfo.PrivateinfoStore;

public class CytalixJFilterCF extends Thread {

	private String path;
	private String userId;
	private String userName;
	private String fileName;

	public CytalixJFilterCF() {
	}

	public CytalixJFilterCF(String path, String userId, String userName, String fileName) {
		this.path = path;
		this.userId = userId;
		this.userName = userName;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		try {
			parseDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseDocument() throws Exception {
		JCFilter cfilter = new JCFilter();
		try {
		// This must run first, because every later query reads the results of this run on the same
		// handle.
		cfilter.Do_Filter("*=cf_class", "file", path);

		int jumin = 0;
		int pass = 0;
		int drive = 0;
		int card = 0;
		int email = 0;
		int mobile = 0;
		int account = 0;
		int phone = 0;
		int corp = 0;
		int business = 0;
		int patern = 0;
		int bad = 0;
		int site = 0;

		// The loop has no bound of its own: it ends only on a null or empty type name, or when a
		// native call or store call throws.
		for (long lSubType = 1; ; lSubType++) {
			String strPVTypeName = cfilter.GetInfo_String2(JCFilter.CFISTR_GetPvTypeName, lSubType);
			String strPVType = cfilter.GetInfo_String2(JCFilter.CFISTR_GetPvTypeSymbol, lSubType);

			if (strPVTypeName == null || strPVTypeName.length() == 0) {
				break;
			}

			long lRXCount = cfilter.GetInfo_Long2(JCFilter.CFILNG_GetPvTypeCount, lSubType);

			// Symbols match case-insensitively, and a symbol outside this list is ignored. The
			// cast to int truncates any count beyond int range.
			if (lRXCount > 0) {
				if ("S".equalsIgnoreCase(strPVType)) // 주민등록번호 
				{
					jumin = (int)lRXCount;
				}
				else if ("F".equalsIgnoreCase(strPVType))
				{
					pass = (int)lRXCount;
				}
				else if ("D".equalsIgnoreCase(strPVType))
				{
					drive = (int)lRXCount;
				}
				else if ("C".equalsIgnoreCase(strPVType)) // 신용카드번호
				{
					card = (int)lRXCount;
				}
				else if ("E".equalsIgnoreCase(strPVType)) // 이메일주소
				{
					email = (int)lRXCount;
				}
				else if ("H".equalsIgnoreCase(strPVType)) // 휴대폰번호
				{
					mobile = (int)lRXCount;
				}
				else if ("A".equalsIgnoreCase(strPVType)) // Account(계좌)
				{
					account = (int)lRXCount;
				}
				else if ("L".equalsIgnoreCase(strPVType)) // 전화번호
				{
					phone = (int)lRXCount;
				}
				else if ("R".equalsIgnoreCase(strPVType))
				{
					corp = (int)lRXCount;
				}
				else if ("B".equalsIgnoreCase(strPVType))
				{
					business = (int)lRXCount;
				}
				else if ("P".equalsIgnoreCase(strPVType))
				{
					patern = (int)lRXCount;
				}

				else if ("X".equalsIgnoreCase(strPVType)) // 민감단어
				{
					bad = (int)lRXCount;
				}

				else if ("T".equalsIgnoreCase(strPVType)) // 사이트
				{
					site = (int)lRXCount;
				}
			}

			// The record is built and written inside the loop, so each type index writes the
			// counts gathered so far. A path absent at the start is inserted on the first pass and
			// updated on later passes, and the last write carries all counts.
			PrivateInfo privateInfo = new PrivateInfo();
			privateInfo.setUserId(userId);
			privateInfo.setUserName(userName);
			privateInfo.setPath(path);
			privateInfo.setFileName(fileName);
			privateInfo.setJumin(jumin);
			privateInfo.setPass(pass);
			privateInfo.setDrive(drive);
			privateInfo.setCard(card);
			privateInfo.setEmail(email);
			privateInfo.setMobile(mobile);
			privateInfo.setAccount(account);
			privateInfo.setPhone(phone);
			privateInfo.setCorp(corp);
			privateInfo.setBusiness(business);
			privateInfo.setPatern(patern);
			privateInfo.setBad(bad);
			privateInfo.setSite(site);

			if (!PrivateinfoStore.isExistPrivateInfo(path)) {
				PrivateinfoStore.insertPrivateInfo(privateInfo);
			} else {
				PrivateinfoStore.updatePrivateInfo(privateInfo);
			}

		}

		} finally {
			cfilter.close();
		}
	}

}
