/*
 * Stand-in for the AgentWeb library's PreAgentWeb: the created AgentWeb before its first page;
 * ready() then go(url) loads the page.
 */
package com.just.agentweb;

public class PreAgentWeb {

    private final AgentWeb mAgentWeb;
    private boolean isReady;

    PreAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        isReady = true;
        return this;
    }

    public AgentWeb go(String url) {
        if (!isReady) {
            ready();
        }
        return mAgentWeb.go(url);
    }
}
