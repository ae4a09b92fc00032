/*
 * Converts bytes to a hex string, two digits per byte, in upper or lower case. Its main method
 * prints what SHA256Util.createGrpIOPasswd returns for a fixed string.
 */
package com.cytalix.ef.util;

public class test {
    public static String byteArrayToHexaString(byte[] bin, boolean isUp) {
        StringBuilder hexString = new StringBuilder(0);

        for (int i = 0; i < bin.length; i++) {
            // The mask maps a negative byte into 0–255: byte -1 becomes 255, printed "ff".
            int tempByte = bin[i] & 0xff;       // 하위 8비트만 사용한다.

            if(isUp) {
                String hexValue = Integer.toHexString(tempByte).toUpperCase();     // 16진수를 문자로 변환
                if (0x10 <= tempByte) {
                    hexString.append(hexValue);
                } else {
                    // Adding a char to a String concatenates, so byte 10 gives "0" + "a" = "0a".
                    hexString.append('0' + hexValue);
                }
            }else{
                String hexValue = Integer.toHexString(tempByte).toLowerCase();     // 16진수를 문자로 변환
                if (0x10 <= tempByte) {
                    hexString.append(hexValue);
                } else {
                    hexString.append('0' + hexValue);
                }
            }
        }

            return hexString.toString();
    }

    public static void main(String[] args) {
        String encrypted = SHA256Util.createGrpIOPasswd("CHANGE_ME");
        System.out.println(encrypted);
    }
}
