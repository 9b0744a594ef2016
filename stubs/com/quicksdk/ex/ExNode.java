// Stand-in for the game-aggregation framework (QuickSDK), which no registry serves:
// the step an error report belongs to.
package com.quicksdk.ex;

public enum ExNode {
	INIT, LOGIN, LOGOUT, PAY, EXIT
}
