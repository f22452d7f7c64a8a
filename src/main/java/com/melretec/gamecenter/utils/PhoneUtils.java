/*
 * Reports whether the number text begins with the digit 1.
 */
package com.melretec.gamecenter.utils;

public class PhoneUtils {

    public static boolean startsWithOne(String number) {
        if(number.startsWith("1")){
            return  true;
        }
        return false;
    }
}
