/*
 * The answer to the register calls, with only AddMoney's status and message.
 */
package com.quavelix.balajigames.api.response;

public class Register extends AddMoney {
}
