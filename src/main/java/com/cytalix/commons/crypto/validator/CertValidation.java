/*
 * Loads a certificate through CertUtil and checks it against the running host: the expiry string
 * goes into a static field, and the server-restriction values in the certificate's unique key are
 * compared with those of this machine. loadCert must run before the getters. It sets _expireDate,
 * which validExpireDate parses on every call. It also sets isOkServerkey, which getIsOkServerkey
 * returns as 0 for a match or as the failing policy number. Errors, unknown policies and missing
 * keys all give 7. The host key is fetched once per instance and reused by later loadCert calls.
 */
package com.cytalix.commons.crypto.validator;

import com.cytalix.commons.crypto.CertUtil;
import com.cytalix.commons.crypto.Certificate;
import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.commons.crypto.keygen.ServerKey;
import com.cytalix.commons.crypto.keygen.ServerKeyUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CertValidation {

	// 인증서에 정책된 서버 제한키와 서버키가 일치하는지 여부 (0: 일치, 그 외: 불일치한 정책 번호)
	private short isOkServerkey = 0;

	private ServerKey sKey = null;

	private static final String WIN_OSNAME = "Windows";

	private static final String LINUX_OSNAME = "Linux";

	private static final String SOLARIS_OSNAME = "SunOS";

	// / 운영체제 번호
	private int THIS_OS = -1;

	private static final int OS_WINDOWS = 0;

	private static final int OS_UNIX = 1;

	/** 유효기간 */
	private static String _expireDate = "";

	/** 생성자 */
	public CertValidation() throws IOException {
		init();
	}

	/**
	 * The OS name is matched by prefix, so a name such as "Windows 10" maps to OS_WINDOWS, while a
	 * name starting with anything other than Windows, Linux or SunOS makes the constructor throw.
	 */
	private boolean init() throws IOException {
		String os = System.getProperty("os.name");
		if (os.startsWith(WIN_OSNAME))
			THIS_OS = OS_WINDOWS;
		else if (os.startsWith(LINUX_OSNAME) || os.startsWith(SOLARIS_OSNAME))
			THIS_OS = OS_UNIX;
		else {
			throw new IOException("OS not supported : " + os);
		}
		return true;
	}

	/**
	 * 인증서를 검증해서 적합한 인증서인지 판별한다. 1. 인증서 복호화 2. 유효기간 조사(정상/만기)
	 * 3.제한키 조사(제한없음/Mac/IP/CPUID, 혼합, 단일)
	 * 
	 * @param certName
	 * @param pkeyname
	 * @return
	 * @throws CryptoException
	 */
	public Certificate loadCert(String certName, String pkeyname)
			throws CryptoException {
		CertUtil cu = new CertUtil();
		Certificate cert = null;
		try {
			cert = cu.loadCert(certName, pkeyname);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String uniquekey = cert.getUniqueKey();
		// The field is static, so the certificate loaded most recently by any instance decides
		// what validExpireDate checks.
		_expireDate = cert.getExpireDate();
		short serverKeyPolicy = cert.getServerkeyLimit();

		// Any checked exception from the comparison is reported as result 7, the same value as a
		// full-key mismatch.
		try {
			validServerKey(uniquekey, serverKeyPolicy);
		} catch (NoSuchAlgorithmException e) {
			isOkServerkey = 7;
			e.printStackTrace();
		} catch (IOException e) {
			isOkServerkey = 7;
			e.printStackTrace();
		} catch (ParseException e) {
			isOkServerkey = 7;
			e.printStackTrace();
		}
		return cert;
	}

	/**
	 * 라이선스 만기기간체크
	 */
	public boolean validExpireDate() {
		Date licDate = null;
		try {
			// The yyMMdd pattern parses to midnight, local time, of the expiry day.
			licDate = getSomeDate(_expireDate, "yyMMdd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(licDate);
		// One day is added so the licence stays valid through the whole expiry day: today is
		// compared with midnight of the next day, and a result of 0 or less counts as valid.
		cal.add(Calendar.DATE, 1);
		licDate = cal.getTime();
		Date today = new Date();
		int comp = today.compareTo(licDate);
		if (comp > 0) {
			return false;
		} else {
			return true;
		}

	}

	private static Date getSomeDate(String date, String pattern)
			throws ParseException {
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat();

		sdf.applyPattern(pattern);
		Date d = sdf.parse(date);

		return d;
	}

	/**
	 * 라이선스 서버키제한 체크( 맥, IP, CPUID, 혼합, 제한없음 )
	 * 
	 * @param uniquekey
	 * @param serverKeyPolicy
	 * @throws ParseException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	private void validServerKey(String uniquekey, short serverKeyPolicy)
			throws IOException, NoSuchAlgorithmException, ParseException {
		ServerKeyUtil sku = new ServerKeyUtil();
		ServerKey licKey = ServerKey.newInstance(uniquekey);

		// The host key is computed only on the first call and then cached in this instance.
		if (sKey == null) {
			sKey = sku.getServerKey();
		}

		if (licKey != null && sKey != null) {

			String serverKey = "";
			String lickey = "";

			isOkServerkey = 0;
			// Each policy compares only its fields with String.equals. Combined policies join the
			// fields in the same order on both sides, so a policy-4 match needs both the IP and
			// the MAC to be equal.
			switch (serverKeyPolicy) {
			case 0: // 제한없음
				isOkServerkey = 0;
				break;
			case 1:// MAC
				serverKey = sKey.getMacAddr();
				lickey = licKey.getMacAddr();
				if (!serverKey.equals(lickey)) {
					isOkServerkey = 1;
				}
				break;
			case 2:// IP
				serverKey = sKey.getIp();
				lickey = licKey.getIp();
				if (!serverKey.equals(lickey)) {
					isOkServerkey = 2;
				}
				break;
			case 3:// CPU_ID
				serverKey = sKey.getCpuid();
				lickey = licKey.getCpuid();
				if (!serverKey.equals(lickey)) {
					isOkServerkey = 3;
				}
				break;
			case 4:// IP + MAC
				serverKey = sKey.getIp() + sKey.getMacAddr();
				lickey = licKey.getIp() + licKey.getMacAddr();
				if (!serverKey.equals(lickey)) {
					isOkServerkey = 4;
				}
				break;
			case 5:// MAC + CPUID
				serverKey = sKey.getMacAddr() + sKey.getCpuid();
				lickey = licKey.getMacAddr() + licKey.getCpuid();
				if (!serverKey.equals(lickey)) {
					isOkServerkey = 5;
				}
				break;
			case 6:// IP + CPUID
				serverKey = sKey.getIp() + sKey.getCpuid();
				lickey = licKey.getIp() + licKey.getCpuid();
				if (!serverKey.equals(lickey)) {
					isOkServerkey = 6;
				}
				break;
			case 7:// 서버키 전체 비교
				serverKey = sKey.toString();
				lickey = licKey.toString();
				if (!serverKey.equals(lickey)) {
					isOkServerkey = 7;
				}
				break;
			default:
				isOkServerkey = 7;
				break;
			}// EOF switch
		} else {
			// If either key is missing, the result is 7 no matter which policy is set.
			isOkServerkey = 7;
			return;
		}
	}

	/**
	 * The date is parsed again on every call, so the result can change from valid to expired while
	 * the process keeps running.
	 */
	public boolean getIsOkExpiredate() {
		return validExpireDate();
	}

	public short getIsOkServerkey() {
		return isOkServerkey;
	}

}
