/*
 * Checks that downloadImage reports -1 to its callback when nothing listens on the image URL's
 * port.
 */
package com.privaria.cloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A message picture without an aeskey, fetched over plain HTTP; the callers retry on a failure. */
@RunWith(RobolectricTestRunner.class)
public class CloudMsgInfoTest {

    @Test
    public void aPictureThatCannotBeFetchedIsReportedAsAFailure() throws Exception {
        int port;
        // Binding port 0 takes a free port; closing it at once leaves a port with no listener, so
        // the download's connection fails.
        try (ServerSocket nobody = new ServerSocket(0)) {
            port = nobody.getLocalPort();
        }
        CloudMsgInfo.MsgContent content = new CloudMsgInfo.MsgContent();
        content.setImg("http://127.0.0.1:" + port + "/picture.jpg");
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();

        CloudMsgInfo.downloadImage(content, (result, file) -> results.add(result));

        // poll waits up to 20 s because the callback may come later from another thread; a timeout
        // gives null and fails the check.
        assertEquals(Integer.valueOf(-1), results.poll(20, TimeUnit.SECONDS));
    }
}
