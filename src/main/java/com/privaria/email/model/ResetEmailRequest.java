/*
 * Fields copied into the JSON body of the reset-account request.
 */
package com.privaria.email.model;

public class ResetEmailRequest {
    public String uuid;
    public String passwd;
    public String code;
    public String app;
}
