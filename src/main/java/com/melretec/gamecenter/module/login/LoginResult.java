/*
 * Holds a parsed login response: the inherited Result fields plus the account in data, which both
 * login screens store through LoginRecords.
 */
package com.melretec.gamecenter.module.login;

import com.melretec.gamecenter.network.Result;

import java.io.Serializable;

public class LoginResult extends Result implements Serializable {

    public UserInfo data;

    /**
     * Two logins of the same account (user id) are the same record in LoginRecords.
     */
    @Override
    public boolean equals(Object other) {
        // Both sides need non-null data; token, nickname and the other fields play no part in the
        // comparison.
        return other instanceof LoginResult && data != null && ((LoginResult) other).data != null
                && data.userid == ((LoginResult) other).data.userid;
    }

    @Override
    public int hashCode() {
        // Uses the userid itself, e.g. userid 42 hashes to 42, which keeps it consistent with
        // equals; a null data hashes to 0.
        return data == null ? 0 : data.userid;
    }

    public static class UserInfo implements Serializable{

        public int userid;

        public int auth;

        public int unionid;

        public String utype;

        public String auto_login;

        public String nickname;

        public String token;

        public String mobile;
    }

}
