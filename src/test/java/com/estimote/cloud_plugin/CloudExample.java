/*
 * Runs the example as a Robolectric JUnit test, either through the test runner or through main,
 * against a local EstimoteCloud server. The server starts on port 0, so a free port is chosen, and
 * the shared CloudManagerConfiguration.INSTANCE is pointed at that port before either factory is
 * built with it. Each cloud call's stream goes through items, which drives the main looper until
 * the stream ends and returns what it emitted, and the example prints chosen fields of the
 * results. The server is closed by try-with-resources whether run returns or throws.
 */
package com.estimote.cloud_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.estimote.cloud_plugin.common.EstimoteCloudCredentials;
import com.estimote.cloud_plugin.management.ManagementCloudFactory;
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;

import games.outgo.stubs.EstimoteCloud;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The cloud example (README): starts the cloud stand-in on a free port, points
 * CloudManagerConfiguration at it, creates both clouds on Robolectric and prints what they return.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {

    /**
     * Lets the example run without a test tool: JUnitCore runs the class, the stack trace of each
     * failure is printed, and the exit code is 0 only when every test passed, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(CloudExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Port 0 leaves the choice of port to the system; cloud.port() then gives the real one for
        // the configuration.
        try (EstimoteCloud cloud = EstimoteCloud.start(0)) {
            CloudManagerConfiguration.INSTANCE.setCloudEndpointBaseURL("http://127.0.0.1");
            CloudManagerConfiguration.INSTANCE.setCloudEndpointPort(String.valueOf(cloud.port()));
            Context context = RuntimeEnvironment.getApplication();
            CloudSdkInfo sdkInfo = new CloudSdkInfo("1.0", "cloud-example", "15");
            EstimoteCloudCredentials credentials =
                    new EstimoteCloudCredentials(EstimoteCloud.APP_ID, EstimoteCloud.APP_TOKEN);

            ManagementCloud management = new ManagementCloudFactory(
                    context, CloudManagerConfiguration.INSTANCE, sdkInfo, credentials).create();
            // get(0) needs at least one emitted item; items has already asserted that the stream
            // completed without errors, but an empty stream would still fail here with an index
            // error.
            System.out.println("meshes: " + items(management.getMeshesList()).get(0));
            for (CloudMeshMessage m : items(management.getMeshMessageForDevice(new CloudDeviceId("dev1")))) {
                System.out.println("message for dev1: mesh " + m.getMeshId() + ", bytes "
                        + Arrays.toString(m.getData()) + ", settings version " + m.getSettingsVersion());
            }
            System.out.println("commands for dev1: "
                    + items(management.getCommandsForDevice(new CloudDeviceId("dev1"))).get(0).getCommands());

            ProximityCloud proximity = new EstimoteProximityCloudFactory(
                    context, CloudManagerConfiguration.INSTANCE, sdkInfo, credentials).create();
            // The attachment mapping comes as a single value, so toObservable turns it into a
            // stream with one item, the whole map, which is then printed entry by entry.
            items(proximity.getDeviceIdToProximityAttachmentMapping().toObservable()).get(0).forEach(
                    (id, attachment) -> System.out.println("attachment of " + id + ": keys " + attachment.getKeys()));
        }
    }

    /** The clouds answer on the main looper: runs it until the stream ends, and gives its items. */
    private static <T> List<T> items(Observable<T> stream) throws InterruptedException {
        // test() subscribes at once, so the call starts before the looper is driven.
        TestObserver<T> observer = stream.test();
        long end = System.currentTimeMillis() + 10_000;
        // Each pass waits up to 10 ms for the stream to end and, if it has not, runs the work
        // queued on the main looper; the loop stops at the end or after 10 s.
        while (!observer.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the example if the 10 s ran out before completion, or if the stream ended with an
        // error.
        observer.assertComplete().assertNoErrors();
        return observer.values();
    }
}
