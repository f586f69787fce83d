// Stand-in for the OpenTok Android SDK's MuteForcedInfo (see Session; no peer ever forces a mute).
package com.opentok.android;

public class MuteForcedInfo {
}
