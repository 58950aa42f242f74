package com.quavelix.balajigames.api.response;

/** The server's answer to a bid: status and message. */
public class PlayGames extends AddMoney {
}
