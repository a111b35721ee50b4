/*
 * Fields sent as the check-email JSON body; language defaults to "en".
 */
package com.privaria.email.model;

public class CheckEmailRequest {
    public String email;
    public String app;
    public String language = "en";
    public int isCreate;
}
