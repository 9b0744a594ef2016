/*
 * Holds a process-wide, mutable choice between the online and sandbox environments, starting as
 * ONLINE; isSandbox and the getter read the same static field the setter writes.
 */
package com.zensatra.sdk;

public class SdkEnvironment {

    public enum Environment {
        ONLINE,
        SANDBOX
    }

    public static Environment environment = Environment.ONLINE;

    public static boolean isSandbox() {
        return environment == Environment.SANDBOX;
    }

    public static void setEnvironment(Environment newEnvironment) {
        environment = newEnvironment;
    }

    public static Environment getEnvironment() {
        return environment;
    }

}
