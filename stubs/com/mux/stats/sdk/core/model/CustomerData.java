// Stand-in for the Mux core SDK's CustomerData (Mux's own repository, not the registry).
package com.mux.stats.sdk.core.model;

public class CustomerData {
    public void setCustomerPlayerData(CustomerPlayerData playerData) {
    }

    public void setCustomerVideoData(CustomerVideoData videoData) {
    }
}
