package com.estimote.cloud_plugin.common

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.reflect.TypeToken

/**
 * Each type argument is the exact type its deserializer in GsonFactory produces and the REST
 * interfaces return, since Gson matches registered adapters by exact Type.
 */
internal class CloudMessageTypeToken : TypeToken<CloudMeshMessageBody>()

/**
 * A named subclass keeps its type argument in the class signature, where TypeToken reads it back,
 * so getType() here yields MeshId and not an erased type.
 */
internal class MeshIdTypeToken : TypeToken<MeshId>()

internal class CloudCommandsTypeToken : TypeToken<CloudCommands>()

/**
 * The token names the nested ManagementCloud.RequestStatus, so only an adapter registered for that
 * exact type matches.
 */
internal class RequestStatusTypeToken : TypeToken<ManagementCloud.RequestStatus>()

internal class CloudMeshConfigsTypeToken : TypeToken<CloudMeshConfigs>()

internal class CloudMeshSettingsVersionTypeToken : TypeToken<CloudMeshSettingsVersion>()

internal class ProximityAttachmentTypeToken : TypeToken<ProximityAttachment>()
