/*
 * Progress listener for one file that adds up reported byte counts and, after each report, stores
 * a LinkmailFileTransferInfo in LinkmailSAC under the current session id. That lets a lookup by
 * session id read how far the transfer has gone.
 */
package com.cytalix.ef.linkmail.stream;

import com.cytalix.ef.linkmail.model.LinkmailFileTransferInfo;
import com.cytalix.ef.linkmail.model.LinkmailSAC;
import com.cytalix.ef.session.RequestWrapper;

import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

public class LinkmailStreamClass implements LinkmailStreamListener{
	private String	fFileName;
	private double	fFileSize;	//original file size
	private double	fCurrentSize;
	private LinkmailFileTransferInfo fTranInfo;
	private DecimalFormat fForm;
	/**
	 * The pattern "0" formats the percentage as a whole number with no decimals.
	 */
	private String fDispParrent = "0";
	
	private RequestWrapper fReq;
	
	public LinkmailStreamClass(HttpServletRequest req, String fileName, long fileSize) {
		this.fFileName = fileName;
		this.fFileSize = fileSize;
		
		fReq = new RequestWrapper(req);
		
		fTranInfo = new LinkmailFileTransferInfo();
		fForm = new DecimalFormat(fDispParrent);
	}
	
	@Override
	public void counterChanged(int delta) {
		// Sizes are kept as doubles so the rate below uses floating-point division rather than
		// integer division.
		fCurrentSize += delta;
		
		fTranInfo.setFileName(this.getFileName());
		fTranInfo.setFileSize(this.getFileSize());
		fTranInfo.setCurrentSize(fCurrentSize);
		fTranInfo.setDelta(delta);
		
		// For 512 of 2048 bytes the rate is 25.0, which formats as "25". A zero file size divides
		// by zero and yields an infinite or NaN rate.
		double rate = (fCurrentSize / this.getFileSize()) * 100;
		
		String persent = fForm.format(rate);
		fTranInfo.setPersent(persent);
		
		// The same fTranInfo object is stored on every call, so the map entry is a live reference
		// that later calls keep updating.
		LinkmailSAC.getInstance().setData(fReq.getSession().getId(), fTranInfo);
	}
	
	public String getFileName() {
		return this.fFileName;
	}
	
	public double getFileSize() {
		return this.fFileSize;
	}
}
