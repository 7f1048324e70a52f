/*
 * Fills the managementCloud field of an already existing ManagementCloudFactory instead of
 * constructing one. Each injectMembers call writes whatever the ManagementCloud provider returns
 * at that moment and overwrites any earlier value, so the field holds a ManagementCloud only after
 * injectMembers has run on that instance.
 */
package com.estimote.cloud_plugin.management;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ManagementCloudFactory_MembersInjector implements MembersInjector<ManagementCloudFactory> {
  private final Provider<ManagementCloud> managementCloudProvider;

  public ManagementCloudFactory_MembersInjector(Provider<ManagementCloud> managementCloudProvider) {
    this.managementCloudProvider = managementCloudProvider;
  }

  public static MembersInjector<ManagementCloudFactory> create(Provider<ManagementCloud> managementCloudProvider) {
    return new ManagementCloudFactory_MembersInjector(managementCloudProvider);
  }

  @Override
  public void injectMembers(ManagementCloudFactory instance) {
    instance.managementCloud = managementCloudProvider.get();
  }
}
