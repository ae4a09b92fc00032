package com.cytalix.namucare.security;

/**
 * Beans of the security (GWP) programs.
 */
public class Security {
	/**
	 * A security program (GWP) row, looked up by domain or by gwp_md5.
	 */
	public static class SecurityMaster {
		private String domain;
		private String gwp_md5;

		public String getDomain() {
			return domain;
		}
		public void setDomain(String domain) {
			this.domain = domain;
		}
		public String getGwp_md5() {
			return gwp_md5;
		}
		public void setGwp_md5(String gwp_md5) {
			this.gwp_md5 = gwp_md5;
		}
	}
}
