// Stand-in for the OPPO (heytap) push data message: an empty message; none arrives here.
package com.heytap.msp.push.mode;

public class DataMessage {
}
