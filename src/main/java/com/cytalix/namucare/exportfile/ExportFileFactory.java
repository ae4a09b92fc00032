/*
 * Approves or rejects a download request with a comment through ExportFileCreate, and reports
 * success as a boolean.
 */
package com.cytalix.namucare.exportfile;

import com.cytalix.namucare.store.dbstore.exportfile.ExportFileCreate;

public class ExportFileFactory {
	
	public static boolean modApproved(String comment,int req_seq){
		// File approval runs only when the request update changed a row, and the result is then
		// the result of the file update.
		if(ExportFileCreate.modApprovedReq(req_seq, comment)){
			return ExportFileCreate.modApprovedFile(req_seq);
		}
		return false;
		
	}
	
	public static boolean modRejected(String comment,int req_seq){
		return ExportFileCreate.modRejectedReq(req_seq, comment);
	}
}
