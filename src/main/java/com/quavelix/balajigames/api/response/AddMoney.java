package com.quavelix.balajigames.api.response;

/** The server's answer: status "true" or "false" and a message for the user. */
public class AddMoney {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
