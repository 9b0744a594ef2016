/*
 * Static holder whose single synchronized setter replaces all four fields together, each of which
 * is read back by its own synchronized getter.
 */
package com.quicksdk.apiadapter.jizhigame;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Last role info the game reported (setGameRoleInfo or pay). A null role clears the values to "".
 */
public class CheckGameRoleInfo {
    private static String gameRoleID = "";
    private static String gameRoleLevel = "";
    private static String gameRoleName = "";
    private static String vipLevel = "";

    public static synchronized void setGameRoleInfo(GameRoleInfo roleInfo) {
        if (roleInfo == null) {
            gameRoleID = gameRoleLevel = gameRoleName = vipLevel = "";
            return;
        }
        // Values are stored exactly as the role returns them, so a null field stays null here
        // rather than becoming "".
        gameRoleID = roleInfo.getGameRoleID();
        gameRoleLevel = roleInfo.getGameUserLevel();
        gameRoleName = roleInfo.getGameRoleName();
        vipLevel = roleInfo.getVipLevel();
    }

    public static synchronized String getGameRoleID() {
        return gameRoleID;
    }

    public static synchronized String getGameRoleLevel() {
        return gameRoleLevel;
    }

    public static synchronized String getGameRoleName() {
        return gameRoleName;
    }

    public static synchronized String getVipLevel() {
        return vipLevel;
    }
}
