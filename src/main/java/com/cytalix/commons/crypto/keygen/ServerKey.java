package com.cytalix.commons.crypto.keygen;

/**
 * <pre>
 * ServerKey.java
 * 서버키클래스.
 * 동일한 서버임을 알리기 위해
 * 서버의 MAC ADDRESS, IP 값을 MD5 로 hv,hash
 * 하여 생성.
 * </pre>
 */
public class ServerKey {

	/** 서버키의 구성요소의 길이 */
	private static int TOCSIZE = 32;
	
	/**
	 * Hashed in place of a CPU id when none can be read, so a key always keeps three parts.
	 */
	public static String NOCPUID = "NOCPUID";
	
	private String macAddr;				// 서버의 mac 주소의 hash 값
	
	private String ip;					// 서버 ip 의 hash 값
	
	private String cpuid;
	
	public ServerKey() {
		
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public String getCpuid() {
		return cpuid;
	}

	public void setCpuid(String cpuid) {
		this.cpuid = cpuid;
	}

	/**
	 * The order ip, MAC, CPU id must match newInstance and ServerKeyUtil, or a key will not parse
	 * back into the same parts.
	 */
	public String toString() {
		
		StringBuffer serverKey = new StringBuffer();
		serverKey.append(ip);
		serverKey.append(macAddr);
		serverKey.append(cpuid);
		return serverKey.toString();		
	}
	
	/**
	 * 사용자의 편의를 위해 서버키는 16진수 문자열의 나열이다. 
	 * 서버키를 넘겨 받아서 (ip hash, macaddress hash, cpuid hash)로 파싱하여 serverKey 객체를 리턴하는 static 메서드 
	 */
	public static ServerKey newInstance(String serverKey) {
		
		// A key must be exactly 96 chars (3 × 32). A null key or any other length gives null, not
		// an exception.
		if(serverKey == null || serverKey.length() != TOCSIZE*3) return null;
		
		StringBuffer cpuid = new StringBuffer();
		StringBuffer ip = new StringBuffer();
		StringBuffer macAddr = new StringBuffer();
		
		// Split by fixed offsets: chars 0–31 are ip, 32–63 MAC and 64–95 CPU id. The content is
		// not checked to be hex.
		for(int i=0; i < TOCSIZE; i++) {
			ip.append(serverKey.charAt(i));
			macAddr.append(serverKey.charAt(i + TOCSIZE));
			cpuid.append(serverKey.charAt(i + TOCSIZE*2));
		}
		
		ServerKey sk = new ServerKey();
		sk.setCpuid(cpuid.toString());
		sk.setIp(ip.toString());
		sk.setMacAddr(macAddr.toString());
		
		return sk;
	}
	
}
