/*
 * Four nested static holders with no behaviour. Each pairs a process_name with other fields
 * through plain getters and setters that store and return values without checks. Nothing in the
 * code links the classes; the process_name field is all they have in common.
 */
package com.cytalix.namucare.process;

/**
 * Beans of the managed processes. In this package a bare Process names this class, not
 * java.lang.Process.
 */
public class Process {
	/**
	 * A folder rule of a process.
	 */
	public static class NamucareProcessFolder {
		private String process_name;
		private String division;
		private String mode;
		/**
		 * mode and target are free strings, and the setters enforce no allowed values.
		 */
		private String target;

		public String getProcess_name() {
			return process_name;
		}
		public void setProcess_name(String process_name) {
			this.process_name = process_name;
		}
		public String getDivision() {
			return division;
		}
		public void setDivision(String division) {
			this.division = division;
		}
		public String getMode() {
			return mode;
		}
		public void setMode(String mode) {
			this.mode = mode;
		}
		public String getTarget() {
			return target;
		}
		public void setTarget(String target) {
			this.target = target;
		}
	}

	/**
	 * Holds only a name and a free-text description, and both stay null until set.
	 */
	public static class NamucareProcessInfo {
		private String process_name;
		private String description;

		public String getProcess_name() {
			return process_name;
		}
		public void setProcess_name(String process_name) {
			this.process_name = process_name;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
	}

	/**
	 * One known MD5 of a process executable.
	 */
	public static class NamucareProcessMd5 {
		private String process_name;
		/**
		 * Kept as given text with no length or case check, so any comparison against it depends on
		 * how the writer formatted it.
		 */
		private String md5;

		public String getProcess_name() {
			return process_name;
		}
		public void setProcess_name(String process_name) {
			this.process_name = process_name;
		}
		public String getMd5() {
			return md5;
		}
		public void setMd5(String md5) {
			this.md5 = md5;
		}
	}

	/**
	 * Allows a process for one org or corp (target_type).
	 */
	public static class NamucareUseableProcess {
		private String process_name;
		private String target_id;
		/**
		 * An int, so an unset bean reads 0; no constant in this class says which value means org
		 * and which means corp.
		 */
		private int target_type;

		public String getProcess_name() {
			return process_name;
		}
		public void setProcess_name(String process_name) {
			this.process_name = process_name;
		}
		public String getTarget_id() {
			return target_id;
		}
		public void setTarget_id(String target_id) {
			this.target_id = target_id;
		}
		public int getTarget_type() {
			return target_type;
		}
		public void setTarget_type(int target_type) {
			this.target_type = target_type;
		}
	}
}
