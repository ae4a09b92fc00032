/*
 * Java wrapper over a native library, loaded by name when the class loads, that keeps one native
 * handle in m_pCFIFCE. Each public method gets the handle through GetCFE, which creates it on
 * first use, and passes it to the matching native call. The int constants are the type codes taken
 * by the string and long query methods. Callers run Do_Filter before querying its results and call
 * close to release the handle. Any call made after close creates a fresh handle.
 */
package sentinel.docuparser;

import java.io.Closeable;
import java.io.IOException;

public class JCFilter implements Closeable {
	public static final int CFISTR_GetResult = 0; // Result
	public static final int CFISTR_GetHeaders = 1; // Headers
	public static final int CFISTR_GetSpanText = 21; // GetSpanText
	public static final int CFISTR_GetPvTypeSymbol = 90; // PVTypeSymbol
	public static final int CFISTR_GetPvTypeName = 91; // PVTypeName

	public static final int CFILNG_GetResult = 0; // Result
	public static final int CFILNG_GetTextLength = 1; // TextLength
	public static final int CFILNG_GetSubFiles = 2; // SubFiles
	public static final int CFILNG_GetTotalSpans = 20; // TotalSpans
	public static final int CFILNG_GetGetSpanType = 21; // GetSpanType
	public static final int CFILNG_GetPvTypeCount = 22; // PVTypeCount
	public static final int CFILNG_GetVersion = 99; // FilterVersion

	/**
	 * Zero marks "no handle": GetCFE creates one only while the field is zero, and close releases
	 * only a non-zero value.
	 */
	protected long m_pCFIFCE = 0;

	// ---------------------------- Native Methods
	// -------------------------------
	static {
		try
		{
			System.loadLibrary("xdcfjni");
		} 
		catch (Exception e)
		{
		}
	}

	protected native long cfInitialize() throws Exception;

	protected native void cfUninitialize(long p_CF) throws Exception;

	protected native long cfDo_Filter(long p_CF, String pcszChk, String pcszType, String pcszFile) throws Exception;

	protected native String cfGetInfo_String(long p_CF, long nType) throws Exception;

	protected native String cfGetInfo_String2(long p_CF, long nType, long nSubType) throws Exception;

	protected native long cfGetInfo_Long(long p_CF, long nType) throws Exception;

	protected native long cfGetInfo_Long2(long p_CF, long nType, long nSubType) throws Exception;

	protected native long cfGetCounts(long p_CF, String pcszChk) throws Exception;

	// ---------------------------- public Interfaces -------------------------------

	public long GetCFE() throws IOException {
		// If cfInitialize throws, the exception is dropped and 0 is returned, so the native call
		// gets 0 and the next call tries to initialize again.
		if (m_pCFIFCE == 0)
			try {
				m_pCFIFCE = cfInitialize();
			} catch (Exception e) {
			}

		return m_pCFIFCE;
	}

	@Override
	public void close() throws IOException {
		if (m_pCFIFCE != 0) {
			// The field is cleared before the native release, so a second close does nothing even
			// if cfUninitialize throws, and one handle is never released twice.
			long pCFIFCE = m_pCFIFCE;
			m_pCFIFCE = 0;
			try {
				cfUninitialize(pCFIFCE);
			} catch (Exception e) {
			}
		}
	}

	// -----------------------------------------------------------------------------
	public long Do_Filter(String pcszChk, String pcszType, String pcszFile) throws Exception {
		return cfDo_Filter(GetCFE(), pcszChk, pcszType, pcszFile);
	}

	public String GetInfo_String(long nType) throws Exception {
		return cfGetInfo_String(GetCFE(), nType);
	}

	public String GetInfo_String2(long nType, long nSubType) throws Exception {
		return cfGetInfo_String2(GetCFE(), nType, nSubType);
	}

	public long GetInfo_Long(long nType) throws Exception {
		return cfGetInfo_Long(GetCFE(), nType);
	}

	public long GetInfo_Long2(long nType, long nSubType) throws Exception {
		return cfGetInfo_Long2(GetCFE(), nType, nSubType);
	}

	public long GetCounts(String pcszChk) throws Exception {
		return cfGetCounts(GetCFE(), pcszChk);
	}
	// -----------------------------------------------------------------------------

}
