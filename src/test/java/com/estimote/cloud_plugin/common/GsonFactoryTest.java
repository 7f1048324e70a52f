package com.estimote.cloud_plugin.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId;
import com.estimote.internal_plugins_api.cloud.management.CloudCommands;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment;
import com.google.gson.Gson;

import org.junit.Test;

/** The cloud responses, read by the Gson that GsonFactory builds with its deserializers. */
public class GsonFactoryTest {
    private final Gson gson = new GsonFactory().createGson();

    @Test
    public void readsEachResponseThroughItsDeserializer() {
        CloudMeshMessageBody message = gson.fromJson(
                "{\"data\":{\"message_buffer\":\"1fa0\",\"settings_version\":\"42\"}}", CloudMeshMessageBody.class);
        assertArrayEquals(new byte[]{0x1f, (byte) 0xa0}, message.getData());
        assertEquals(42L, message.getSettingsVersion());

        MeshId meshId = gson.fromJson(
                "{\"data\":{\"settings\":{\"advertisers\":{\"mesh\":[{\"mesh_identifier\":123}]}}}}", MeshId.class);
        assertEquals(Long.valueOf(123), meshId.getMeshId());
        assertNull(gson.fromJson("{\"data\":{}}", MeshId.class).getMeshId());

        CloudCommands commands = gson.fromJson("{\"data\":[\"cmdA\",\"cmdB\"]}", CloudCommands.class);
        assertEquals(java.util.Arrays.asList("cmdA", "cmdB"), commands.getCommands());

        assertSame(ManagementCloud.RequestStatus.COMPLETE, gson.fromJson("{}", ManagementCloud.RequestStatus.class));

        CloudMeshConfigs configs = gson.fromJson(
                "[{\"mesh_identifier\":123,\"devices\":[\"dev1\",\"dev2\"]}]", CloudMeshConfigs.class);
        assertEquals(123L, configs.getCloudMeshConfigs().get(0).getMeshId());
        assertEquals(java.util.Arrays.asList("dev1", "dev2"), configs.getCloudMeshConfigs().get(0).getDeviceIds());

        assertEquals(7, gson.fromJson("{\"data\":{\"settings_version\":7}}", CloudMeshSettingsVersion.class)
                .getSettingsVersion());

        ProximityAttachment attachment = gson.fromJson("{\"identifier\":\"dev1\",\"shadow\":{\"tags\":[\"not json\","
                + "\"{\\\"attachment\\\":{\\\"room\\\":\\\"kitchen\\\",\\\"floor\\\":\\\"1\\\"}}\"]}}",
                ProximityAttachment.class);
        assertEquals("dev1", attachment.getDeviceId());
        assertEquals(java.util.Arrays.asList("room", "floor"), attachment.getKeys());
        assertTrue(attachment.hasPair("room", "kitchen"));
        assertTrue(attachment.hasPair("floor", null));
        assertFalse(attachment.hasPair("room", "hall"));
    }

    @Test
    public void rejectsMalformedResponses() {
        // A message without a numeric settings version, and a mesh list inside an envelope.
        assertThrows(RuntimeException.class, () -> gson.fromJson(
                "{\"data\":{\"message_buffer\":\"1fa0\",\"settings_version\":\"x\"}}", CloudMeshMessageBody.class));
        assertThrows(RuntimeException.class, () -> gson.fromJson("{\"data\":[]}", CloudMeshConfigs.class));
    }
}
