/*
 * Checks input by length and first character, plus a null-safe check of a registration response.
 */
package com.melretec.gamecenter.utils;

import android.text.TextUtils;

import com.melretec.gamecenter.module.register.RegisterResponse;

public class Validator {

    /**
     * Only a length of 11 and a leading "1" are checked, not that every char is a digit.
     */
    public static boolean isPhoneNumber(String number) {
        boolean phoneNumber = TextUtils.isEmpty(number);
        boolean one = PhoneUtils.startsWithOne(number);
        boolean length = true;
        if(number.length() != 11){
            length = false;
        }
           return  !phoneNumber && length &&   one;
    }





    /**
     * Non-empty, with a length from 6 to 20 inclusive.
     */
    public static boolean isValidPassword(String password) {
        return  !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 20;
    }

    public static boolean isValidCode(String code) {
        return !TextUtils.isEmpty(code) && code.length() == 6;

    }

    public static boolean hasSerial(RegisterResponse registerResponse) {

        // Each level is null-checked first; the result is true only when the serial text is
        // non-empty.
        return registerResponse != null &&  registerResponse.data != null &&  !TextUtils.isEmpty( registerResponse.data.serial);
    }
}
