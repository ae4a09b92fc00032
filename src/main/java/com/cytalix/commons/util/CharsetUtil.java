package com.cytalix.commons.util;

public class CharsetUtil {

    /**
     * UTF-8 Format
     */
    public static final String ENCTYPE_UTF8 = "UTF-8";

    /**
     * If you don't know the encoding type, you can specify.
     */
    public static final String ENCTYPE_DEFAULT = ENCTYPE_UTF8;

    public static final String ENCTYPE_EUCKR = "EUC-KR";

    public static final String ENCTYPE_ISO8859_1 = "ISO-8859-1";

}
