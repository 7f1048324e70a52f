/*
 * Checks that the proximity cloud made by EstimoteProximityCloudFactory turns the local cloud
 * server's device list into a map from device id to attachment, and that a rejected app token
 * reaches the subscriber as an HttpException. The shared CloudManagerConfiguration singleton is
 * pointed at the server before any cloud is created. create() builds a fresh cloud for each token.
 * await() then pumps the main looper, because results are delivered on the main thread and would
 * otherwise never arrive.
 */
package com.estimote.cloud_plugin.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.cloud_plugin.common.EstimoteCloudCredentials;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import games.outgo.stubs.EstimoteCloud;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The proximity cloud, created by its factory, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EstimoteProximityCloudFactoryTest {

    @Test
    public void mapsEachDeviceWithAnAttachmentAndReportsARefusalAsAnError() throws Exception {
        try (EstimoteCloud cloud = EstimoteCloud.start(0)) {
            cloud.addDevice("", null, "{\"attachment\":{\"room\":\"cellar\"}}");
            // The factory receives this singleton at create(), so the URL and port must be set
            // before create() runs on the next lines. The port is read back from the running
            // server rather than fixed.
            CloudManagerConfiguration.INSTANCE.setCloudEndpointBaseURL("http://127.0.0.1");
            CloudManagerConfiguration.INSTANCE.setCloudEndpointPort(String.valueOf(cloud.port()));

            // The single emitted value is the whole map, so values().get(0) is the mapping under
            // test.
            Map<String, ProximityAttachment> map = await(create(EstimoteCloud.APP_TOKEN)
                    .getDeviceIdToProximityAttachmentMapping().test()).assertNoErrors().values().get(0);
            assertEquals(Set.of("dev1", "dev3"), map.keySet());
            assertTrue(map.get("dev1").hasPair("room", "kitchen"));
            assertTrue(map.get("dev3").hasPair("room", "hall"));
            // The first request the server recorded must be a GET of the device list path, joined
            // as method, space and path.
            assertEquals("GET /v2/devices/", cloud.requests().get(0).get("method") + " " + cloud.requests().get(0).get("path"));

            // A second cloud with a different token gets a refusal. The cast below would throw if
            // the error were not an HttpException.
            Throwable refusal = await(create("wrong").getDeviceIdToProximityAttachmentMapping().test()).errors().get(0);
            assertEquals(401, ((HttpException) refusal).code());
        }
    }

    /**
     * Each call builds a new factory and cloud from the configuration singleton, fixed SDK info
     * and the server's app id paired with the given token.
     */
    private static ProximityCloud create(String appToken) {
        Context context = RuntimeEnvironment.getApplication();
        return new EstimoteProximityCloudFactory(context, CloudManagerConfiguration.INSTANCE,
                new CloudSdkInfo("1.0", "cloud-test", "15"), new EstimoteCloudCredentials(EstimoteCloud.APP_ID, appToken))
                .create();
    }

    /** Runs the main looper until the call ends; its outcome must arrive on the main thread. */
    private static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Each pass waits 10 ms for a terminal event, then drains the main looper so queued
        // deliveries run. The loop stops on termination or at the deadline.
        while (!observer.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer within 10 s", observer.isTerminated());
        // The delivering thread must be the main looper's thread, not a network thread.
        assertSame(Looper.getMainLooper().getThread(), observer.lastThread());
        return observer;
    }
}
