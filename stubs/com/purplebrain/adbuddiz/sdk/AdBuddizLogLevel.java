// Stand-in for the AdBuddiz ad SDK's log level (not served): only the level the code uses.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizLogLevel {
	Info
}
