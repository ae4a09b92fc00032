package com.cytalix.commons.crypto.keygen;

import com.cytalix.commons.util.HexUtil;
import com.cytalix.commons.util.hash.HashUtil;
import com.cytalix.commons.util.io.FileIOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * <pre>
 *  
 * ServerKey 정보를 구성하는 유틸리티 클래스
 *
 * 정상적인 서비스를 이용하기 위한 서버키 
 * IP(x), MAC ADDRESS(?)의 정보를 가져와서 이중에 동일한 서버임을 알 수
 * 있는 값을 조회하여 이를 MD5 함수를 통해 HASH 한후 조합한다.
 * public 접근자에 따라 정상적인 접근자를 통해서만 접근하도록 한다.
 * </pre>
 */
public class ServerKeyUtil {

	/**
	 * Six two-digit groups joined by five hyphens: 6 × 2 + 5 = 17 chars.
	 */
	private static final int MACADDR_LENGTH = 17;
	
	private static final String WIN_OSNAME = "Windows";
	private static final String LINUX_OSNAME = "Linux";
	private static final String SOLARIS_OSNAME = "SunOS";
	
	/** mac address 정규 표현식 */
	private static final String WIN_MACADDR_REG_EXP = "^[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}-[0-9A-F]{2}$";
	private static final String WIN_MACADDR_EXEC = "ipconfig /all";
	
	/** 운영중인 서버가 윈도우인지 유닉스 인지 판단한다 */
	private int THIS_OS = -1;
	private static final int OS_WINDOWS = 0;
	private static final int OS_LINUX = 1;	
	private static final int OS_SOLARIS = 2;

	private static final String WIN_PATH = "window";
	private static final String LINUX_PATH = "linux";
	private static final String SOLARIS_PATH = "solaris";

	/**
	 * Must be declared before config. loadConfig overwrites it from the bundle, and a later
	 * initializer would reset it to user.dir.
	 */
	private static String LICENSE_HOME = System.getProperty("user.dir");
	
	private static ResourceBundle config = loadConfig();
	
	private String CPUIDCMD = "";	
	private final String CMD_UNIXMACADDR = "/systeminfo 1";
	
	
	/**
	 * Runs during static init while config is still null. If the bundle or license.home is
	 * missing, the error is only printed and LICENSE_HOME keeps user.dir.
	 */
	public static synchronized ResourceBundle loadConfig() {
		
		if(config == null) {		
			try {
				config = ResourceBundle.getBundle("licenseconfig");
				LICENSE_HOME = config.getString("license.home");
			} catch (Throwable t){
				System.out.println(t.getMessage());
			}
		}
		return config;
	}
	
	
	public ServerKeyUtil() throws IOException {
		
		// Must run first, because the command paths depend on THIS_OS. An unsupported OS makes the
		// constructor throw.
		init();	
		
		if(this.THIS_OS == OS_WINDOWS) {
			
			CPUIDCMD = LICENSE_HOME + File.separator + WIN_PATH + "/cpuid.exe";
		} else if(this.THIS_OS == OS_LINUX) {			
			
			CPUIDCMD = LICENSE_HOME + File.separator + LINUX_PATH + "/systeminfo2";
		} else if(this.THIS_OS == OS_SOLARIS) {
			
			CPUIDCMD = LICENSE_HOME + File.separator + SOLARIS_PATH + "/systeminfo2";
		}		
	}
	
	/**
	 * <pre>
	 * 운영체제의 종류를 판단한다
	 * MacAdd 추출, Cpuid 추출 명령을 수행할때 Path 문제적용.
	 * </pre>
	 * @throws IOException
	 */
	private boolean init() throws IOException {
	
		// Matched by prefix of os.name, e.g. "Windows 10". Any other OS throws, so THIS_OS is
		// always one of the three values after construction.
		String os = System.getProperty("os.name");
		
		if(os.startsWith(WIN_OSNAME)) {
			this.THIS_OS = OS_WINDOWS;
		} else if(os.startsWith(LINUX_OSNAME)) {
			this.THIS_OS = OS_LINUX;
		} else if(os.startsWith(SOLARIS_OSNAME)) {
			this.THIS_OS = OS_SOLARIS;
		} else {
			throw new IOException("OS not supported : " + os);
		}
		
		return true;
	}
	
	/**
	 * <pre>
	 * 서버키를  파일로 저장하는 메서드
	 * </pre>
	 */
	public void saveServerKey() {
		
		try {
			// The part order is ip, MAC, CPU id, as ServerKey.newInstance expects. The target path
			// comes from the serverkey system property.
			StringBuffer sb = new StringBuffer();
			
			sb.append(getHashedIp());
			sb.append(getHashedMacAddr());
			sb.append(getCpuId());		
			
			FileIOUtil.writeToFile(System.getProperty("serverkey"), sb.toString().getBytes());		
		} catch(Exception ex) {}
	}
	
	/**
	 * <pre>
	 * 서버키를 출력하는 메서드
	 * </pre>
	 * @throws Exception
	 */
	public void printServerKey() throws Exception {	
		
		System.out.println("\n================ 라이선스 발급을 위한 사용 안내 ===================");
		System.out.println("정상적인 서비스를  위해서는 서버키를 등록해야 라이선스 발급이 완료됩니다.");
		System.out.println("아래의 안내에 따라 서버키를 추출한 후 제품 담당자에게 서버키를 전달하면 라이선스 발급이 진행됩니다");
		System.out.println("라이선스 발급을 위해서 java가 설치되어야 합니다.");
		System.out.println("\n");
		System.out.println("사용방법 : java -Dserverkey=/efms/license/server.key -jar serverlicense.jar");
		System.out.println("옵션설명 : -Dserverkey 서버키를 추출하여 파일로 저장할 경로");
		System.out.println("           -jar 라이선스 발급 모듈");
		System.out.println("=======================================================================\n\n");
		System.out.println("Server Key : ");
		// Every part is recomputed, which runs the external commands again.
		System.out.println(getHashedIp() + getHashedMacAddr() +getCpuId());
		System.out.println("\n\n");
	}
	
	/**
	 * <pre>
	 * 서버키를 리턴하는 메서드
	 * </pre>
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws ParseException
	 */
	public ServerKey getServerKey() throws NoSuchAlgorithmException, IOException, ParseException {
		
		ServerKey sk = new ServerKey();
		sk.setCpuid(getCpuId());
		sk.setIp(getHashedIp());
		sk.setMacAddr(getHashedMacAddr());
		return sk;
	}
	
	/**
	 * <pre>
	 * 서버의 CPU ID 추출
	 * </pre>
	 * @throws NoSuchAlgorithmException
	 */
	private String getCpuId() throws NoSuchAlgorithmException {
		
		InputStream in = null;		
		String out = "";
		
		try {

			Runtime rt = Runtime.getRuntime();

			// 명령을 실행한다.
			Process p = rt.exec(CPUIDCMD);
			in = p.getInputStream();

			// 실행결과를 읽는다.
			int c;
			while ((c = in.read()) != -1) {
				out += new String((new Character( (char)c)).toString());
			}			
			
		} catch (Exception e) {
			// An exec or read failure still yields a full-length part, made by hashing NOCPUID.
			return getHashedString(ServerKey.NOCPUID);
		} finally {
			
			try {
				
				if(in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Output is hashed untrimmed, so a change in trailing whitespace changes the key. Blank
		// output falls back to NOCPUID.
		if(out == null || out.trim().length() == 0) return getHashedString(ServerKey.NOCPUID); 
		return getHashedString(out);
	}
	
	/**
	 * <pre>
	 * 서버 아이피 추출
	 * </pre>
	 * @throws UnknownHostException
	 * @throws NoSuchAlgorithmException
	 */
	private String getHashedIp() throws UnknownHostException, NoSuchAlgorithmException {
		
		// Uses the address the local host name resolves to. If that changes, the key changes.
		String ip = InetAddress.getLocalHost().getHostAddress();
		return getHashedString(ip);
	}
	
	/**
	 * <pre>
	 * MAC Address 추출 및 hash
	 * </pre>
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws ParseException
	 */
	private String getHashedMacAddr() throws IOException, NoSuchAlgorithmException, ParseException{
		
		String macAddr = null;
		
		if(this.THIS_OS == OS_WINDOWS) {
			macAddr = winMacAddress(winIpConfigCommand());
		}
		else if(this.THIS_OS == OS_LINUX) {
			
			// exec splits the command on whitespace, so 1 is passed to systeminfo as an argument.
			macAddr = unixMacAddress(LICENSE_HOME + File.separator
					+LINUX_PATH + CMD_UNIXMACADDR);
		}
		else if(this.THIS_OS == OS_SOLARIS) {
			
			macAddr = unixMacAddress(LICENSE_HOME + File.separator
					+ SOLARIS_PATH + CMD_UNIXMACADDR);
		}
		
		// macAddr cannot stay null here, because the constructor only allows the three handled OS
		// values.
		return getHashedString(macAddr);
	}
	
	/**
	 * Every key part goes through this MD5 step, so all parts share one format.
	 */
	private String getHashedString(String src) throws NoSuchAlgorithmException {
		String str = HexUtil.getHex(HashUtil.getHash("MD5", src));
		return str;
	}
	
	private String unixMacAddress(String cmd)
			throws NoSuchAlgorithmException {

		InputStream in = null;		
		String out = "";
		try {

			Runtime rt = Runtime.getRuntime();

			// 명령을 실행한다.
			Process p = rt.exec(cmd);
			in = p.getInputStream();

			// 실행결과를 읽는다.
			int c;
			// Each byte becomes one char. On failure, whatever was read so far, possibly empty, is
			// returned instead of an error.
			while ((c = in.read()) != -1) {
				out += new String((new Character( (char)c)).toString());
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {							
				if(in != null)in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return out;
	}
	
	/**
	 * <pre>
	 * 윈도우의 MAC Address 를 파싱한다
	 * </pre>
	 * @throws ParseException
	 */
	private static final String winMacAddress(String ipconfigOutput)
			throws ParseException {
		String localHost = null;
		try {
			localHost = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			throw new ParseException(ex.getMessage(), 0);
		}

		// Keeps the last MAC-shaped value seen and returns it at the first line ending with the
		// local IP. This picks the adapter whose block lists its MAC before that address.
		StringTokenizer tokenizer = new StringTokenizer(ipconfigOutput, "\n");
		String lastMacAddress = null;

		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken().trim();

			// see if line contains IP address
			if (line.endsWith(localHost) && lastMacAddress != null) {
				// we have the correct adapter
				return lastMacAddress;
			} else {
				// see if line contains MAC address
				int macAddressPosition = line.indexOf(":");
				// Lines without a colon, or starting with one, are skipped. Only the text after
				// the first colon is tested.
				if (macAddressPosition <= 0)
					continue;

				String macAddressCandidate = line
						.substring(macAddressPosition + 1).trim();
				if (winIsMacAddress(macAddressCandidate)) {
					lastMacAddress = macAddressCandidate;
					continue;
				}
			}
		}
		// Reached when no line ends with the local IP after a MAC was seen.
		ParseException ex = new ParseException("cannot read MAC address from ["
				+ ipconfigOutput + "]", 0);
		ex.printStackTrace();
		throw ex;
	}

	/**
	 * <pre>
	 * 해당 라인이 MAC ADDRESS 인지 판단한다
	 * </pre>
	 */
	private static final boolean winIsMacAddress(String macAddressCandidate) {

		// Accepts only uppercase hex with hyphens, e.g. 00-1A-2B-3C-4D-5E. The colon form and
		// lowercase are rejected.
		if (macAddressCandidate.length() != MACADDR_LENGTH)
			return false;
		if (!macAddressCandidate.matches(WIN_MACADDR_REG_EXP))
			return false;

		return true;
	}

	/**
	 * <pre>
	 * ipconfig /all 실행 결과를 읽는다.
	 * </pre>
	 * @throws IOException
	 */
	private static final String winIpConfigCommand() throws IOException {

		Process p = Runtime.getRuntime().exec(WIN_MACADDR_EXEC);

		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());

		StringBuffer buffer = new StringBuffer();
		// Reads stdout to the end, one byte per char. Stderr is not read.
		for (;;) {
			int c = stdoutStream.read();
			if (c == -1)
				break;
			buffer.append((char) c);
		}
		String outputText = buffer.toString();

		stdoutStream.close();

		return outputText;
	}	
	
}
