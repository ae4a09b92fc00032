/*
 * Supplies the configured mail account id and password to JavaMail when a session asks for
 * authentication.
 */
package com.cytalix.ef.util;

import com.cytalix.ef.config.Conf;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 메일 전송 인증시 사용
 * 
 *
 */
public class EFAuthenticator extends Authenticator {
    /**
     * Read once per instance, at construction.
     */
    private String userid = Conf.getMailID();
    private String passwd = Conf.getMailPasswd();

    public EFAuthenticator() {
        super();
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userid, passwd);
    }
}
