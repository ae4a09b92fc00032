/*
 * Command-line driver that runs the native filter on the file named by the first argument. It then
 * calls each query in turn: version, counts, headers and result, then every detected type and the
 * spans that belong to it. The returned values are neither printed nor kept.
 */
package sentinel.docuparser;

import java.util.HashMap;
import java.util.Map;

public class JFilterCFSample {


    public static void main(String[] args) throws Exception {
    	
        Map params = getOptions(args);
        // With no arguments the map is empty, so usage runs and the process exits with status 1.
        if (params.size() == 0) {
            usage();
            System.exit(1);
        }

        String srcFile = (String)params.get("srcfile");
        
        JCFilter cfilter = new JCFilter();
        cfilter.Do_Filter("*=cf_class", "file", srcFile);

        // ---------------------------------------------------------
        cfilter.GetInfo_Long(JCFilter.CFILNG_GetVersion);
        cfilter.GetCounts("SFDC");

        // 1. Headers / Result
        cfilter.GetInfo_String(JCFilter.CFISTR_GetHeaders);
        cfilter.GetInfo_String(JCFilter.CFISTR_GetResult);

        // 2. Spans
        long lTotalSpans = cfilter.GetInfo_Long(JCFilter.CFILNG_GetTotalSpans);

        // Types are numbered from 1 until a type name comes back empty, while spans are numbered
        // from 0 to lTotalSpans minus 1.
        for (long lSubType = 1; ; lSubType++)
        {
            String strPVTypeName = cfilter.GetInfo_String2(JCFilter.CFISTR_GetPvTypeName, lSubType);

            if (strPVTypeName == null || strPVTypeName.length() == 0)
            {
                break;
            }

            long lRXCount = cfilter.GetInfo_Long2(JCFilter.CFILNG_GetPvTypeCount, lSubType);

            if (0 < lRXCount)
            {

                long lSpanIndex = 0;
                for (long lll = 0; lll < lTotalSpans; ++lll)
                {
                    // A span belongs to the type when its span-type query equals the type index.
                    // For example, with 5 spans and type 2, each span reporting 2 adds one to
                    // lSpanIndex and has its text fetched.
                    if (cfilter.GetInfo_Long2(JCFilter.CFILNG_GetGetSpanType, lll) == lSubType)
                    {
                        lSpanIndex++;
                        cfilter.GetInfo_String2(JCFilter.CFISTR_GetSpanText, lll);
                    }
                }
            }
        }
    }

    /**
     * Only the first argument is kept, under "srcfile", and later arguments are ignored.
     */
    public static Map getOptions(String args[]) {
        Map map = new HashMap();
        for (int i = 0; i < args.length; i++) {
            if (i == 0) {
                map.put("srcfile", args[i]);
            }
        }
        return map;
    }

    public static void usage() {
    }
}
