package com.estimote.cloud_plugin.common;

import static org.junit.Assert.assertThrows;

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs;
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody;
import com.google.gson.Gson;

import org.junit.Test;

/** The cloud responses, read by the Gson that GsonFactory builds with its deserializers. */
public class GsonFactoryTest {
    private final Gson gson = new GsonFactory().createGson();

    @Test
    public void rejectsMalformedResponses() {
        // A message without a numeric settings version, and a mesh list inside an envelope.
        assertThrows(RuntimeException.class, () -> gson.fromJson(
                "{\"data\":{\"message_buffer\":\"1fa0\",\"settings_version\":\"x\"}}", CloudMeshMessageBody.class));
        // An object is rejected where a bare mesh list is expected; parsing must throw rather than
        // give a result.
        assertThrows(RuntimeException.class, () -> gson.fromJson("{\"data\":[]}", CloudMeshConfigs.class));
    }
}
