/*
 * String keys for role, client, account, server, game and op fields; each value is the lowercase
 * form of its constant's name.
 */
package com.velrorex.oversea.sdk.base;

public class GameType {
    public final static String ROLE_ID = "role_id";
    public final static String CLIENT_ID = "client_id";
    public final static String ROLE_NAME = "role_name";
    public final static String ACCOUNT = "account";
    public final static String SERVER_ID = "server_id";
    public final static String SERVER_NAME = "server_name";
    public final static String GAME_ID = "game_id";
    public final static String OP_ID = "op_id";
}
