/*
 * The answer to sendGames, read only through AddMoney's status and message.
 */
package com.quavelix.balajigames.api.response;

public class PlayGames extends AddMoney {
}
