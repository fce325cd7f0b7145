// Stand-in for the Mobvista SDK's frame of campaigns (the SDK is not served): only the type that
// a native ad listener names.
package com.mobvista.msdk.out;

public class Frame {
}
