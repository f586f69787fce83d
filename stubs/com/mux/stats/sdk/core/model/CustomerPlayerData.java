// Stand-in for the Mux core SDK's CustomerPlayerData (Mux's own repository, not the registry).
package com.mux.stats.sdk.core.model;

public class CustomerPlayerData {
    public void setEnvironmentKey(String environmentKey) {
    }

    public void setViewerUserId(String viewerUserId) {
    }

    public void setExperimentName(String experimentName) {
    }

    public void setSubPropertyId(String subPropertyId) {
    }

    public void setPlayerName(String playerName) {
    }

    public void setPlayerInitTime(Long playerInitTime) {
    }
}
