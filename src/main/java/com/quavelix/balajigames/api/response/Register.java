package com.quavelix.balajigames.api.response;

/** The server's answer to a registration: status and message. */
public class Register extends AddMoney {
}
