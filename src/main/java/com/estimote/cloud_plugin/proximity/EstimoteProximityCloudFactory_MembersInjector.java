/*
 * Sets the proximityCloud field of an existing EstimoteProximityCloudFactory rather than
 * constructing one. Every injectMembers call stores whatever the ProximityCloud provider returns
 * at that moment and replaces any earlier value, so the field is populated only once injectMembers
 * has run on that instance.
 */
package com.estimote.cloud_plugin.proximity;

import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class EstimoteProximityCloudFactory_MembersInjector implements MembersInjector<EstimoteProximityCloudFactory> {
  private final Provider<ProximityCloud> proximityCloudProvider;

  public EstimoteProximityCloudFactory_MembersInjector(Provider<ProximityCloud> proximityCloudProvider) {
    this.proximityCloudProvider = proximityCloudProvider;
  }

  public static MembersInjector<EstimoteProximityCloudFactory> create(Provider<ProximityCloud> proximityCloudProvider) {
    return new EstimoteProximityCloudFactory_MembersInjector(proximityCloudProvider);
  }

  @Override
  public void injectMembers(EstimoteProximityCloudFactory instance) {
    instance.proximityCloud = proximityCloudProvider.get();
  }
}
