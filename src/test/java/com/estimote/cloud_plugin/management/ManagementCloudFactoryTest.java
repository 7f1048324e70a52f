/*
 * Tests the ManagementCloud built by ManagementCloudFactory against a local EstimoteCloud server
 * that is started fresh for each test and closed after it. setUp points the shared
 * CloudManagerConfiguration.INSTANCE at the server's port before a test calls create, which builds
 * the cloud with a given app id and token. Each call's TestObserver goes through await or single,
 * which drive the main looper until the call ends and check that it ended on the main thread.
 * Results are checked twice: in the values the calls return, and in the server's state and its log
 * of requests, including their headers.
 */
package com.estimote.cloud_plugin.management;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.cloud_plugin.common.EstimoteCloudCredentials;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.CloudCommands;
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport;
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest;
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import games.outgo.stubs.EstimoteCloud;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The management cloud, created by its factory, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagementCloudFactoryTest {
    /**
     * The Robolectric application context; the cookie test writes to its shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private EstimoteCloud cloud;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so each test sees its own seeded data and request log and
        // not another test's.
        cloud = EstimoteCloud.start(0);
        CloudManagerConfiguration.INSTANCE.setCloudEndpointBaseURL("http://127.0.0.1");
        CloudManagerConfiguration.INSTANCE.setCloudEndpointPort(String.valueOf(cloud.port()));
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    @Test
    public void runsItsTenCallsAgainstTheCloudWithItsHeaders() throws Exception {
        ManagementCloud management = create(EstimoteCloud.APP_ID, EstimoteCloud.APP_TOKEN);
        CloudDeviceId dev1 = new CloudDeviceId("dev1");

        // The request log below shows that this call makes two requests: the device lookup finds
        // mesh 1001, and then its message buffer is read.
        CloudMeshMessage message = single(management.getMeshMessageForDevice(dev1).test());
        assertEquals(1001L, message.getMeshId());
        assertArrayEquals(new byte[]{0x1f, (byte) 0xa0}, message.getData());
        assertEquals(42L, message.getSettingsVersion());
        assertEquals(new CloudMeshSettingsVersion(42), single(management.getMeshSettingsVersion(1001).test()));
        // The server keeps the buffer as hex text: the bytes 0x1f, 0xa0, -1 become "1fa0ff", so -1
        // is written as ff.
        await(management.putMeshMessageBuffer(new CloudMeshMessage(1001, new byte[]{0x1f, (byte) 0xa0, -1}, 42)).test())
                .assertComplete();
        assertEquals("1fa0ff", cloud.mesh(1001).get("buffer"));
        assertEquals(List.of("blink", "reboot"), single(management.getCommandsForDevice(dev1).test()).getCommands());
        // Confirming only blink removes just that command, and reboot stays on the device.
        await(management.confirmCommands(dev1, new CloudCommands(List.of("blink"))).test()).assertComplete();
        assertEquals(List.of("reboot"), cloud.device("dev1").get("commands"));
        await(management.deleteCommands(dev1).test()).assertComplete();
        assertEquals(List.of(), cloud.device("dev1").get("commands"));
        assertEquals(List.of(new CloudMeshConfig(1001, List.of("dev1", "dev2"))), single(management.getMeshesList().test()));
        // Of the two requests for version 42, dev1 comes back in the first list of the response
        // and dev3 in the second.
        assertEquals(new MeshSettingsConfirmationResponse(List.of("dev1"), List.of("dev3")),
                single(management.confirmMeshSettings(List.of(new MeshSettingsConfirmationRequest("dev1", 42),
                        new MeshSettingsConfirmationRequest("dev3", 42))).test()));
        // The response carries the new report's id (1) as JSON in its data; the server keeps the
        // report list under "report".
        assertEquals(1, single(management.sendMeshScanReport(new MeshScanReport(42, 1700000000L, List.of("r1"))).test())
                .getData().getAsJsonObject().get("id").getAsInt());
        assertEquals(List.of("r1"), ((Map<?, ?>) cloud.reports().get(0)).get("report"));
        CloudMeshMessage update = new CloudMeshMessage(1001, new byte[]{1}, 43);
        // updateSettingsVersion emits the very message object it was given, and the server stores
        // version 43 for dev2.
        assertSame(update, single(management.updateSettingsVersion("dev2", update).test()));
        assertEquals(43L, cloud.device("dev2").get("settings_version"));

        List<String> calls = new ArrayList<>();
        // Every request must carry the same Accept, User-Agent and Basic Authorization headers;
        // the User-Agent holds the "cloud-test", "1.0" and "15" given to CloudSdkInfo in create.
        for (Map<String, String> request : cloud.requests()) {
            calls.add(request.get("method") + " " + request.get("path"));
            assertEquals("application/json", request.get("Accept"));
            assertEquals("Gra terenowa (robolectric; Android 15) cloud-test/1.0 like EstimoteSDK/4.12.0",
                    request.get("User-Agent"));
            assertEquals("Basic " + Base64.getEncoder().encodeToString("outdoor-quest:stand-in-token".getBytes()),
                    request.get("Authorization"));
        }
        // Eleven requests for the ten calls: the mesh message for a device takes a device lookup
        // and a buffer read.
        assertEquals(List.of("GET /v3/devices/dev1", "GET /v3/mesh/1001/message_buffer", "GET /v3/mesh/1001/message_buffer",
                "PUT /v3/mesh/1001/message_buffer", "GET /v3/devices/dev1/commands", "POST /v3/devices/dev1/commands/confirm",
                "DELETE /v3/devices/dev1/commands", "GET /v2/mesh", "POST /v2/mesh/confirm", "POST /v3/asset_tracking/reports",
                "POST /v3/devices/dev2"), calls);
    }

    @Test
    public void sendsTheStoredCookieInsteadOfTheCredentialsAndDeliversRefusalsAsErrors() throws Exception {
        ManagementCloud wrongToken = create(EstimoteCloud.APP_ID, "wrong");
        // A wrong token is refused with 401, and the refusal reaches the observer as an
        // HttpException error, not a value.
        assertEquals(401, ((HttpException) await(wrongToken.getMeshesList().test()).errors().get(0)).code());

        // commit writes at once, so the cookie is stored before the next call is made.
        context.getSharedPreferences("estimote", Context.MODE_PRIVATE).edit()
                .putString("auth_cookie", cloud.sessionCookie()).commit();
        assertEquals(1, single(wrongToken.getMeshesList().test()).size());
        // Index 1 is the second request, the retry after the refusal: it sends the cookie and no
        // Authorization header, so the wrong token no longer matters.
        Map<String, String> last = cloud.requests().get(1);
        assertEquals(cloud.sessionCookie(), last.get("Cookie"));
        assertFalse(last.containsKey("Authorization"));

        // An unknown device gives 404 as an error in the same way.
        assertEquals(404, ((HttpException) await(wrongToken.getCommandsForDevice(new CloudDeviceId("dev9")).test())
                .errors().get(0)).code());
    }

    @Test
    public void completesWithNoMessageForADeviceWithoutAMeshOrAMeshWithAnEmptyBuffer() throws Exception {
        // Mesh 2002 gets an empty buffer and dev4 is put in it.
        cloud.addMesh(2002, "", 5);
        cloud.addDevice("dev4", 2002L);
        ManagementCloud management = create(EstimoteCloud.APP_ID, EstimoteCloud.APP_TOKEN);

        // For dev3 the call completes with no value after only the device lookup, so no buffer is
        // read.
        await(management.getMeshMessageForDevice(new CloudDeviceId("dev3")).test()).assertNoValues().assertComplete();
        assertEquals(1, cloud.requests().size());
        await(management.getMeshMessageForDevice(new CloudDeviceId("dev4")).test()).assertNoValues().assertComplete();
        // Index 1 is dev4's device lookup and index 2 the read of mesh 2002's buffer; the empty
        // buffer yields no value, only completion.
        assertEquals("/v3/mesh/2002/message_buffer", cloud.requests().get(2).get("path"));
    }

    private ManagementCloud create(String appId, String appToken) {
        return new ManagementCloudFactory(context, CloudManagerConfiguration.INSTANCE,
                new CloudSdkInfo("1.0", "cloud-test", "15"), new EstimoteCloudCredentials(appId, appToken)).create();
    }

    /** Runs the main looper until the call ends; its outcome must arrive on the main thread. */
    private static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 ms at a time and otherwise runs the main looper's queued work, for at
        // most 10 s.
        while (!observer.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // isTerminated holds for an error as well as for completion, so error cases also pass
        // through await.
        assertTrue("no answer within 10 s", observer.isTerminated());
        // The last event must have been delivered on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), observer.lastThread());
        return observer;
    }

    private static <T> T single(TestObserver<T> observer) throws InterruptedException {
        // Requires the call to end without error and with exactly one value, and returns that
        // value.
        return await(observer).assertNoErrors().assertValueCount(1).values().get(0);
    }
}
