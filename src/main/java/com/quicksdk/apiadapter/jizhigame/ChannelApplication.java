/*
 * An Application subclass that adds nothing to the platform class.
 */
package com.quicksdk.apiadapter.jizhigame;

import android.app.Application;

public class ChannelApplication extends Application
{
}
