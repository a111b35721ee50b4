/*
 * Fields copied into the JSON body of the register-account request.
 */
package com.privaria.email.model;

public class RegisterEmailRequest {
    public String uuid;
    public String passwd;
    public String code;
    public String app;
}
