/*
 * Lists the passport scenarios, login and binding, whose codes 1 and 2 getScenario returns.
 */
package com.syvitia.sdk.account.iggpassport.bean;

public enum IGGPassportScenario {
    IGGPassportScenarioLogin(1),
    IGGPassportScenarioBinding(2);

    private final int scenario;

    IGGPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
