/*
 * A single-method callback that receives each RulesContext it is handed.
 */
package com.dorderex.app;

import com.dorderex.api.models.RulesContext;

/**
 * Receives the rules contexts that DorderexSdk.dispatchRules hands out.
 */
public interface RulesContextListener {

    void onRulesContext(RulesContext rulesContext);
}
